package com.sap.conn.idoc;

import java.io.Serializable;

/**
 * Holds a list of IDoc documents of a certain type.
 */
public interface IDocDocumentList extends Serializable
{

// PUBLIC operations


  // method add
  /** Adds an IDoc document to this list.
   *  @param idocDocument The IDoc which is to be added to this document list.
   *  @return <code>true</code> if the document is added.
   *  @throws IDocIllegalTypeException if the document cannot be added to this document list,
   *          e.g. because it has not the same type as the IDoc document list.
   */

  public boolean add(IDocDocument idocDocument) throws IDocIllegalTypeException;


  // method addNew
  /** Creates a new {@link IDocDocument} and adds it to the document list.
   *  @return the added document.
   *  @exception IDocMetaDataUnavailableException
   *                     when meta data are not available for the document
   *                     that should be created.
   */

  public IDocDocument addNew() throws IDocMetaDataUnavailableException;


  /**
   Returns the application release of this document list.

   @return the application release
   */
  public String getApplicationRelease();


  /**
   Returns the IDoc type of this document list.

   @return the IDoc type of this list
   */
  public String getIDocType();


  /**
   Returns the IDoc type extension of the list's type.

   @return the extension of the IDoc type
   */
  public String getIDocTypeExtension();


  /**
  Returns the system release of this document list.
   @return The system release of this document list
   */
  public String getSystemRelease();


  // method clear
  /** Removes all the IDoc documents from the IDoc document list.
   */

  public void clear();


  /** Increases the capacity of this IDoc document list instance, if required, to ensure that it can
   *  hold at least the number of elements specified by the minimum capacity argument.
   *
   * @param minCapacity the minimum size
   */

  public void ensureCapacity(int minCapacity);


  // method first
  /** Retrieves the first document object from the document list.
   * @return the first document from this list
   */

  public IDocDocument first();


  // method get
  /** Returns the IDoc document at the position in the document list
   *  specified by the index.
   *  @param index the index of the IDoc document to be returned
   *  @return the IDoc document at the given position.
   */

  public IDocDocument get(int index);


  // method getNext
  /** Returns the succeeding IDoc document of the given document. If the given document
   *  is the last document of this document list, the method returns <code>null</code>.
   *  @param document the document for which the method is to return the succeeding document.
   *  @return the succeeding document, or <code>null</code> if the given document was the last of this list.
   */

  public IDocDocument getNext(IDocDocument document);


  /**
  Gets the number of documents held in this document list
   * @return number of documents held
   */
  public int getNumDocuments();


  // method getPrevious
  /** Returns the preceding IDoc document of the given document. If the given document
   *  is the first document of this list, the method returns <code>null</code>.
   *  @param document The document for which the method is to return the preceding document;
   *  @return the preceding document, or <code>null</code> if the given document was the first of this list.
   */

  public IDocDocument getPrevious(IDocDocument document);


  // method indexOf
  /** Retrieves the index of the specified IDoc document.
   *  Returns -1 if the IDoc document is not in this list.
   * @param document the IDoc document that is to be searched for
   * @return the index of the IDoc document or -1 if this document is not in this list.
   */

  public int indexOf(IDocDocument document);


  /**
  Retrieves the index of the specified IDoc document in a list of documents starting with
  the index specified.  The index of the left-most position in the list is zero.

  @param document the IDoc document that is to be searched for
  @param fromIndex the start position in the list
  @return the index of the IDoc document or -1 if this document is not in this list.
   */
  public int indexOf(IDocDocument document, int fromIndex);


  // method isEmpty
  /** Checks if this IDoc document list is empty.
   *  @return <code>true</code> if this list is empty;
   *          <code>false</code> if the document list is not empty.
   */

  public boolean isEmpty();


  // method iterator
  /** Creates a new iterator over the IDoc documents in this list. The iterator starts
   *  with the first element contained in the list.
   *  @return an iterator over the IDoc documents in this list
   */

  public IDocDocumentIterator iterator();


  // method last
  /** Retrieves the last document object from the document list.
   *  @return the last document in this list.
   */

  public IDocDocument last();


  /**
   Retrieves the index of the last occurrence of the specified IDoc document in a list of documents.
   The index of the left-most position in the list is zero.
   Returns -1 if the IDoc document is not in this list.
   */
  public int lastIndexOf(IDocDocument document);


  // method remove
  /** Removes the IDoc document at the position in the document list
   *  specified by the index. Following indices are shifted.
   *  @param index the index of the IDoc document to be removed
   *  @return the IDoc document that has been removed from this list.
   */

  public IDocDocument remove(int index);


  // method remove
  /** Removes the IDoc document from the document list.
   *  @param document the IDoc document which is to be removed
   *  @return <code>true</code> if the IDoc document was found and removed;
   *          <code>false</code> if this IDoc document was not found in this list.
   */

  public boolean remove(IDocDocument document);


  // method size
  /** Gets the current size of the document list.
   * @return size of the document list
   */

  public int size();


  // method toArray
  /** Creates an array of the elements in this list.
   * @return the array of the elements in this list.
   */

  public IDocDocument[] toArray();


  /**
  Trims the capacity of this IDoc document list to its current size.
   */
  public void trimToSize();


}

// end of source file
