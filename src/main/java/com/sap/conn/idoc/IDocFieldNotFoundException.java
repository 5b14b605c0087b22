package com.sap.conn.idoc;

/** Exception thrown when the field name could not be found in the
 *  current Idoc document/segment.
 *  This exception occurs whenever the program tries to access an Idoc
 *  field with an incorrect or obsolete name.
 */
public class IDocFieldNotFoundException extends IDocElementException
{

  private static final long serialVersionUID = 1000L;

// PUBLIC operations

  /** Constructs an IdocFieldNotFoundException.
  *  @param document the document for which the field was not found
  *  @param field the field name which caused the exception.
  *  @param message the detail message string.
  */
  public IDocFieldNotFoundException(IDocRecord document, String field, String message)
  {
    // Always group IDOC_ERROR_FIELD_NOT_FOUND; record and field are kept so getMessage() can add
    // document, segment and field context.
    super(IDocException.IDOC_ERROR_FIELD_NOT_FOUND, document, field, message);
  }

}

// end of source file
