package com.sap.conn.idoc;

/** Exception thrown when an illegal IDoc type, IDoc type extension, message type
 *  or message code are requested.
 */
public class IDocIllegalTypeException extends IDocElementException
{
  private static final long serialVersionUID = 1000L;

// PUBLIC operations


  /** Constructs an IDocIllegalTypeException.
   *  @param document the record that caused the exception.
   *  @param message the detail message string.
   */

  public IDocIllegalTypeException(IDocRecord document, String message)
  {
    // Without a field name getFieldName() returns null and the message carries only document or
    // segment context.
    super(IDocException.IDOC_ERROR_ILLEGAL_TYPE, document, message);
  }


  /** Constructs an IDocIllegalTypeException.
   *  @param document the record that caused the exception.
   *  @param field the field in which the error occurred.
   *  @param message the detail message string.
   */

  public IDocIllegalTypeException(IDocRecord document, String field, String message)
  {
    // Same group as the other constructor; the field name adds a FIELD part to the message.
    super(IDocException.IDOC_ERROR_ILLEGAL_TYPE, document, field, message);
  }

}

// end of source file
