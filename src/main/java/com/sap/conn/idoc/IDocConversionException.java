package com.sap.conn.idoc;

/**
 * This exception is thrown when a field conversion failed.
 */
public class IDocConversionException extends IDocElementException
{
  /**
   * Fixed version id so serialized instances stay readable as long as the fields do not change.
   */
  private static final long serialVersionUID = 1000L;

// PUBLIC operations

  /** Creates an exception with a specified message. The message
   *  should describe the cause of the exception.
   * @param record the record that contains the field for which the exception occurred
   * @param field the field for which the exception occurred
   * @param message the message for the exception
   */

  public IDocConversionException(IDocRecord record, String field, String message)
  {
    // The group is always IDOC_ERROR_FIELD_CONVERSION, so getGroup() and getKey() report a
    // conversion failure whatever record or field is passed.
    super(IDocException.IDOC_ERROR_FIELD_CONVERSION, record, field, message);
  }


  /** Creates an exception with a specified message and root cause. The message
   *  should describe the cause of the exception.
   * @param record the record that contains the field for which the exception occurred
   * @param field the field for which the exception occurred
   * @param message the message for the exception
   * @param cause the cause exception
   */

  public IDocConversionException(IDocRecord record, String field, String message, Throwable cause)
  {
    // Same group as above; the cause is passed on as the Throwable cause and is not folded into
    // the message.
    super(IDocException.IDOC_ERROR_FIELD_CONVERSION, record, field, message, cause);
  }

}

// end of source file
