package com.sap.conn.idoc;

import java.util.Iterator;

/**
 * This class is an iterator over an IDoc document list.
 */
public interface IDocDocumentIterator extends Iterator
{

// PUBLIC operations


// GENERAL ELEMENTS

  // method next
  /** Returns the next document object in the iteration.
   *  @return the next document object in the iteration.
   */

  public IDocDocument next();

}

// end of source file
