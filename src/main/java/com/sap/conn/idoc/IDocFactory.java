package com.sap.conn.idoc;

/** This class is the central access point of the IDoc interface.
 *  It contains the methods to create IDoc documents and document list objects.
 *  Moreover, it offers the possibility to set or query IDoc library properties.
 *  <p>
 *  The {@link IDocDocumentList} interface lets you hold IDoc documents
 *  of the same document type.
 *  <p>
 *  Use the {@link IDocXMLProcessor} interface if you want to generate an IDoc
 *  document object from an IDoc in its XML format, or to generate its XML
 *  representation.
 *
 */
public interface IDocFactory
{


  /** The name of the property to set the trace level of the IDoc library. */
  public static final String TRACE_LEVEL = "idoc.trace_level";

  /** The name of the property to set the trace path of the IDoc library. */
  public static final String TRACE_PATH = "idoc.trace_path";

  /** The constant value for indicating that the default IDoc version be used. */
  public static final char IDOC_VERSION_DEFAULT = 0x30;

  /** The constant value for indicating that an IDoc of IDoc version 2 be generated. */
  public static final char IDOC_VERSION_2 = 0x32;

  /** The constant value for indicating that an IDoc of IDoc version 3 be generated. */
  public static final char IDOC_VERSION_3 = 0x33;


  // CREATION ELEMENTS

  // method createIDocDocument
  /** Creates a new IDoc document for document type parameters.
   *
   * @param repository
   *         the repository contains meta data for one or more IDoc document type classes.
   * @param basicIdocType
   *         the type of the IDoc document.
   * @return
   *         an IDoc document of the specified type.
   * @exception IDocMetaDataUnavailableException
   *         when no IDoc document with this IDoc type exists in this repository
   */
  public IDocDocument createIDocDocument(IDocRepository repository, String basicIdocType)
    throws IDocMetaDataUnavailableException;


  /** Creates an new Idoc document for document type parameters.
   *
   * @param repository
   *         the repository contains meta data for one or more IDoc document type classes.
   * @param idocTypeExtension
   *         the (optional) type extension of the IDoc document type.
   *         Specify null for standard IDoc document types in R/3.
   * @param basicIdocType
   *         the type of the IDoc document.
   * @return
   *         an IDoc document of the specified document and release.
   * @exception IDocMetaDataUnavailableException
   *         when no IDoc document with this IDoc type, type extension, and release
   *         exists in this repository
   */
  public IDocDocument createIDocDocument(IDocRepository repository, String basicIdocType, String idocTypeExtension)
    throws IDocMetaDataUnavailableException;


  /** Creates an new Idoc document for document type parameters.
   *
   * @param repository
   *         The repository contains meta data for one or more IDoc document type classes.
   * @param idocTypeExtension
   *         The (optional) type extension of the IDoc document type.
   *         Specify <b>null</b> for standard IDoc document types in R/3.
   * @param basicIdocType
   *         The type of the IDoc document.
   * @param idocMessageType
   *         The message type assigned to this IDoc document IDoc type
   * @return
   *         An IDoc document with the specified document and release.
   * @exception IDocMetaDataUnavailableException
   *         When no IDoc document with this IDoc type, type extension, and release
   *         exists in this repository.
   */
  public IDocDocument createIDocDocument(IDocRepository repository, String basicIdocType, String idocTypeExtension,
                                         String idocMessageType) throws IDocMetaDataUnavailableException;


  /** Creates an new Idoc document from the supplied parameters.
   *
   * @param repository The repository containing meta data for one or more IDoc document type classes.
   * @param idocTypeExtension (optional) type extension of the IDoc document type - <b>null</b> for standard IDoc document types in R/3.
   * @param basicIdocType the type of the IDoc document.
   * @param idocMessageType the message type assigned to this IDoc document IDoc type
   * @param idocMessageTypeExtension the (optional) message code assigned to this IDoc document IDoc type -
   *               Use <b>null</b> for standard IDoc document types in R/3.
   * @return an IDoc document with the specified document and release.
   * @exception IDocMetaDataUnavailableException when no IDoc document with this IDoc type, type extension, and release
   *               exists in this repository.
   */
  public IDocDocument createIDocDocument(IDocRepository repository, String basicIdocType, String idocTypeExtension,
                                         String idocMessageType, String idocMessageTypeExtension)
    throws IDocMetaDataUnavailableException;


  /** Creates an new Idoc document for document type parameters.
   *
   * @param basicIdocType
   *         The document type of the IDoc.
   * @param repository
   *         The repository contains meta data for one or more IDoc document type classes.
   * @param idocTypeExtension
   *         The (optional) type extension of the IDoc document type.
   *         Specify <b>null</b> for standard IDoc document types in R/3.
   * @return
   *         An IDoc document with the specified document and release.
   * @exception IDocMetaDataUnavailableException
   *         When no IDoc document with this IDoc type, type extension, and release
   *         exists in this repository.
   */
  public IDocDocument createIDocDocument(String basicIdocType, IDocRepository repository, String idocTypeExtension)
    throws IDocMetaDataUnavailableException;


  /** Creates an new Idoc document for document type parameters.
  *
  * @param basicIdocType
  *         The type of the IDoc document.
  * @param repository
  *         The repository contains meta data for one or more IDoc document type classes.
  * @param idocTypeExtension
  *         The (optional) type extension of the IDoc document type.
  *         Specify <b>null</b> for standard IDoc document types in R/3.
  * @param idocMessageType
  *         The message type assigned to this IDoc document IDoc type.
  *         Specify <b>null</b> for standard IDoc document types in R/3.
  * @return
  *         An IDoc document for the specified document type.
  * @exception IDocMetaDataUnavailableException
  *         When no IDoc document with this IDoc type, type extension, and message type exists in this repository
  */
  public IDocDocument createIDocDocument(String basicIdocType, IDocRepository repository, String idocTypeExtension,
                                         String idocMessageType) throws IDocMetaDataUnavailableException;


  /** Creates a new Idoc document for document type parameters.
  *
  * @param basicIdocType
  *         The type of the IDoc document.
  * @param repository
  *         The repository contains meta data for one or more IDoc document type classes.
  * @param idocTypeExtension
  *         The (optional) type extension of the IDoc document type.
  *         Specify <b>null</b> for standard IDoc document types in R/3.
  * @param idocMessageType
  *         The message type assigned to this IDoc document IDoc type.
  *         Specify <b>null</b> for standard IDoc document types in R/3.
  * @param idocMessageCode
  *         the (optional) message code assigned to this IDoc document IDoc type -
  *         Use null for standard IDoc document types in R/3
  * @return
  *         An IDoc document for the specified document type.
  * @exception IDocMetaDataUnavailableException
  *         When no IDoc document with this IDoc type, type extension, and message type exists in this repository
  */
  public IDocDocument createIDocDocument(String basicIdocType, IDocRepository repository, String idocTypeExtension,
                                         String idocMessageType, String idocMessageCode)
    throws IDocMetaDataUnavailableException;


  /** Creates a new Idoc document for document type parameters.
  *
  * @param basicIdocType
  *         The type of the IDoc document.
  * @param repository
  *         The repository contains meta data for one or more IDoc document type classes.
  * @param idocTypeExtension
  *         The (optional) type extension of the IDoc document type.
  *         Specify <b>null</b> for standard IDoc document types in R/3.
  * @param idocMessageType
  *         The message type assigned to this IDoc document IDoc type.
  *         Specify <b>null</b> for standard IDoc document types in R/3.
  * @param idocMessageCode
  *         the (optional) message code assigned to this IDoc document IDoc type -
  *         Use null for standard IDoc document types in R/3
  * @param systemRelease
  *         The (optional) system release assigned to this IDoc document.
  * @return
  *         The IDoc document for the specified document type.
  * @exception IDocMetaDataUnavailableException
  *         When no IDoc document with this IDoc type, type extension, and message type exists in this repository
  */
  public IDocDocument createIDocDocument(String basicIdocType, IDocRepository repository, String idocTypeExtension,
                                         String idocMessageType, String idocMessageCode, String systemRelease)
    throws IDocMetaDataUnavailableException;


  /** Creates a new IDoc document list for document type parameters.
   *
   * @param repository
   *         the repository contains meta data for one or more IDoc document type classes.
   * @param basicIdocType
   *         the type of the IDoc document.
   * @return
   *         an IDoc document list of the specified document type.
   * @exception IDocMetaDataUnavailableException
   *         when no IDoc document meta data with this IDoc type exist in this repository.
   */
  public IDocDocumentList createIDocDocumentList(IDocRepository repository, String basicIdocType)
    throws IDocMetaDataUnavailableException;


  /** Creates an new Idoc document list for document type parameters.
   *
   * @param repository
   *         the repository contains meta data for one or more IDoc document type classes.
   * @param idocTypeExtension
   *         specifies the (optional) type extension of the IDoc document type.
   *         Specify <b>null</b> for standard IDoc document types in R/3.
   * @param basicIdocType
   *         the type of the IDoc document.
   * @return
   *         an IDoc document list of the specified document and release.
   * @exception IDocMetaDataUnavailableException
   *         when no IDoc document meta data with this IDoc type, type extension, and release
   *         exist in this repository.
   */
  public IDocDocumentList createIDocDocumentList(IDocRepository repository, String basicIdocType, String idocTypeExtension)
    throws IDocMetaDataUnavailableException;


  /** Creates a new Idoc document list for document type parameters.
   *  if no IDoc document meta data of the requested document type can be found in the
   *  repository, an exception is thrown.
   *
   * @param repository
   *         the repository contains meta data for one or more IDoc document type classes.
   * @param basicIdocType
   *         the type of the IDoc document.
   * @param idocTypeExtension
   *         specifies the optional type extension of the IDoc document type.
   *         Specify <b>null</b> for standard IDoc document types in R/3.
   * @param idocMessageType
   *         specifies the message type assigned to this IDoc document IDoc type
   * @return
   *         an IDoc document list with the specified document type and release.
   * @exception IDocMetaDataUnavailableException
   *         when no IDoc document meta data with this IDoc type, type extension, and release
   *         exist in this repository.
   */
  public IDocDocumentList createIDocDocumentList(IDocRepository repository, String basicIdocType, String idocTypeExtension,
                                                 String idocMessageType) throws IDocMetaDataUnavailableException;


  /** Creates a new IDoc document list object for document type parameters.
   * If no IDoc meta data of the requested document type can be found in the repository, an exception is thrown.
   *
   * @param repository
   *         the <i>repository</i> contains meta data for one or more IDoc document type classes.
   * @param basicIdocType
   *         the type of the IDoc document.
   * @param idocTypeExtension
   *         specifies the optional type extension of the IDoc document type.
   *         Specify <b>null</b> for standard IDoc document types in R/3.
   * @param idocMessageType
   *         specifies the message type assigned to this IDoc document IDoc type
   * @param idocMessageCode
   *         specifies the (optional) message code assigned to this IDoc document IDoc type.
   *         Use <b>null</b> for standard IDoc document types in R/3.
   * @return
   *         an IDoc document list with the specified document type and release.
   * @exception IDocMetaDataUnavailableException
   *         when no IDoc document meta data with this IDoc type, type extension, and release
   *         exist in this repository.
   */
  public IDocDocumentList createIDocDocumentList(IDocRepository repository, String basicIdocType, String idocTypeExtension,
                                                 String idocMessageType, String idocMessageCode)
    throws IDocMetaDataUnavailableException;


  /** Creates an new Idoc document list for document type parameters.
   *
   * @param basicIdocType
   *         the type of the IDoc document.
   * @param repository
   *         the repository contains meta data for one or more IDoc document type classes.
   * @param idocTypeExtension
   *         specifies the optional type extension of the IDoc document type.
   *         Specify <b>null</b> for standard IDoc document types in R/3.
   * @return
   *         an IDoc document list of the specified document and release.
   * @exception IDocMetaDataUnavailableException
   *         when no IDoc document meta data with this IDoc type, type extension, and release
   *         exists in this repository.
   */
  public IDocDocumentList createIDocDocumentList(String basicIdocType, IDocRepository repository, String idocTypeExtension)
    throws IDocMetaDataUnavailableException;


  /** Creates a new Idoc document list for document type parameters.
   *  If no IDoc meta data of the requested document type can be found in the repository, an exception is thrown.
   *
   * @param basicIdocType
   *         the type of the IDoc document.
   * @param repository
   *         the <i>repository</i> contains meta data for one or more IDoc document type classes.
   * @param idocTypeExtension
   *         the optional type extension of the IDoc document type.
   *         Specify <b>null</b> for standard IDoc document types in R/3.
   * @param idocMessageType
   *         specifies the message type assigned to this IDoc document IDoc type
   * @return
   *         an IDoc document list with the specified document type and release.
   * @exception IDocMetaDataUnavailableException
   *         when no IDoc document meta data with this IDoc type, type extension, and release
   *         exist in this repository.
   */
  public IDocDocumentList createIDocDocumentList(String basicIdocType, IDocRepository repository, String idocTypeExtension,
                                                 String idocMessageType) throws IDocMetaDataUnavailableException;


  /** Creates an new Idoc document list for document type parameters.
   *
   * @param basicIdocType
   *         the type of the IDoc document.
   * @param repository
   *         the repository contains meta data for one or more IDoc document type classes.
   * @param idocTypeExtension
   *         specifies the optional type extension of the IDoc document type.
   *         Specify <b>null</b> for standard IDoc document types in R/3.
   * @param idocMessageType
   *         specifies the message type assigned to this IDoc document IDoc type
   * @param idocMessageTypeExtension
   *         specifies the (optional) message code assigned to this IDoc document IDoc type.
   *         Use <b>null</b> for standard IDoc document types in R/3.
   * @return
   *           an IDoc document list with the specified document type and release.
   * @exception IDocMetaDataUnavailableException
   *           when no IDoc document meta data with this IDoc type, type extension, and release
   *           exist in this repository.
   */
  public IDocDocumentList createIDocDocumentList(String basicIdocType, IDocRepository repository, String idocTypeExtension,
                                                 String idocMessageType, String idocMessageTypeExtension)
    throws IDocMetaDataUnavailableException;


  /** Creates an new Idoc document list for document type parameters.
   *
   * @param basicIdocType
   *         the type of the IDoc document.
   * @param repository
   *         the repository contains meta data for one or more IDoc document type classes.
   * @param idocTypeExtension
   *         Specify the type extension of the IDoc document type.
   * @param idocMessageType
   *         the message type assigned to this IDoc document IDoc type.
   * @param idocMessageTypeExtension
   *         specifies the (optional) message code assigned to this document IDoc type.
   *         Use <b>null</b> for standard IDoc document types in R/3.
   * @param systemRelease
   *         the (optional) system release of this IDoc document list.
   * @return an IDoc document list for the specified document type.
   * @exception IDocMetaDataUnavailableException
   *         when no IDoc meta data with this IDoc type and type
   *         extension exist in this repository.
   */
  public IDocDocumentList createIDocDocumentList(String basicIdocType, IDocRepository repository, String idocTypeExtension,
                                                 String idocMessageType, String idocMessageTypeExtension,
                                                 String systemRelease)
    throws IDocMetaDataUnavailableException;


  // GENERAL ELEMENTS

  // method getVersion
  /** Gets the version of the IDoc interface.
   *  @return the version string.
  */

  public String getVersion();


  // method getIDocXMLProcessor
  /** Gets an IDocXMLProcessor instance to convert IDoc objects
   *  from/to XML.
   *  @return the IDoc XML processor.
  */

  public IDocXMLProcessor getIDocXMLProcessor();


  // method setProperty
  /** Sets an IDoc-specific property for the IDoc library.
   *  @param name the name of the IDoc property to set
   *  @param value the value of the IDoc property to set
   */

  public void setProperty (String name, String value);


  /** Gets an IDoc-specific property of the IDoc library.
   *  @param name the name of the IDoc property to get
   *  @return the value of the IDoc property
   */
  public String getProperty(String name);
}

// end of source file
