package com.sap.conn.idoc;

/**
 * This exception is thrown when meta data for the IDoc library is not available.
 */
public class IDocMetaDataUnavailableException extends IDocException
{
  private static final long serialVersionUID = 1000L;

// PUBLIC operations

  /** Creates an exception with a specified message.
   *  @param message the message for the exception
   */

  public IDocMetaDataUnavailableException(String message)
  {
    // Not an element exception, so no record or field is carried, only the group and the message.
    super(IDocException.IDOC_ERROR_METADATA_UNAVAILABLE, message);
  }


  /** Creates an exception with a specified message and root cause.
   *  @param message the message for the exception
   *  @param cause
   *             <code>Throwable</code> that caused this exception.
   */

  public IDocMetaDataUnavailableException(String message, Throwable cause)
  {
    // Same group; the cause is kept for getCause().
    super(IDocException.IDOC_ERROR_METADATA_UNAVAILABLE, message, cause);
  }

}

// end of source file
