package com.sap.conn.idoc;

/**
 * Root class for exceptions for IDoc.  The exception group identifies
 * the kind of error; see the IDOC_ERROR constants in this class.
 */


public class IDocException extends Exception
{
  private static final long serialVersionUID = 1000L;


// PUBLIC operations


  /** A serious internal error has occurred.  The IDoc library
   *  cannot be initialized properly, or some necessary resources do not exist.
   */
  public static final int IDOC_ERROR_INITIALIZATION = 0;


  /** Syntax and occurrence constraint check for an IDoc has failed. */
  public static final int IDOC_ERROR_SYNTAX = 1;


  /** The requested operation is not supported. */

  public static final int IDOC_ERROR_UNSUPPORTED_OPERATION = 2;


  /** The meta data requested from the IDoc library is not available.
  */
  public static final int IDOC_ERROR_METADATA_UNAVAILABLE = 3;


  /** An illegal IDoc type, IDoc type extension, IDoc message type or message code has been specified. */
  public static final int IDOC_ERROR_ILLEGAL_TYPE = 4;


  /** A field was not found in the current document meta data and/or
   *  document control record. */
  public static final int IDOC_ERROR_FIELD_NOT_FOUND = 5;


  /** A value could not be converted to or from the type of the field. */
  public static final int IDOC_ERROR_FIELD_CONVERSION = 6;


  /** An XML parsing error has occurred during an IDoc document instantiation */
  public static final int IDOC_ERROR_PARSE_FAILURE = 7;


  /** Constructs an <code>IDocException</code> with the specified group and detail message.

      @param group the exception group of this exception instance, which is one of the
                   IDoc exception group codes listed in this class
      @param message short, localized English message for this exception
   */
  public IDocException(int group, String message)
  {
    // No cause; getCause() returns null.
    this(group, message, null);
  }


  /** Constructs an <code>IDocException</code> with the specified group, detail message,
      and cause.

      @param group the exception group of this exception instance, which is one of the
                   IDoc exception group codes listed in this class
      @param message short, localized English message for this exception
      @param cause   <code>Throwable</code> that caused this internal <code>IDocException</code>.
   */
  public IDocException(int group, String message, Throwable cause)
  {
    super(message, cause);
    // Any int is accepted; values outside the constants make getKey() return "IDOC_ERROR_UNKNOWN".
    m_group = group;
  }


  /** Returns the group for this exception.  See the IDOC_ERROR codes
  *  in this class for more information.
  *
  * @return one of the IDOC_ERROR exception group constants in this class.
  */
  public final int getGroup()
  {
    return m_group;
  }


  /** Returns the localized message for this exception.  See {@link Exception#getLocalizedMessage()}.
  *  @return the localized message to display to the user.
  */
  @Override
  public String getLocalizedMessage()
  {
    // Returns the same prefixed text as getMessage(), so both give identical output.
    return getMessage();
  }


  /** Returns the group keyword for this exception.  The keyword is the
   *  programmatic name of the group constant.
   *
   * @return the group keyword
   */
  public String getKey()
  {
    // Each returned string must equal its constant's name; a new group needs a case here or it
    // reports IDOC_ERROR_UNKNOWN.
    switch(m_group)
    {
      case IDOC_ERROR_INITIALIZATION  : return "IDOC_ERROR_INITIALIZATION";
      case IDOC_ERROR_SYNTAX: return "IDOC_ERROR_SYNTAX";
      case IDOC_ERROR_UNSUPPORTED_OPERATION: return "IDOC_ERROR_UNSUPPORTED_OPERATION";
      case IDOC_ERROR_METADATA_UNAVAILABLE  : return "IDOC_ERROR_METADATA_UNAVAILABLE";
      case IDOC_ERROR_ILLEGAL_TYPE    : return "IDOC_ERROR_ILLEGAL_TYPE";
      case IDOC_ERROR_FIELD_NOT_FOUND  : return "IDOC_ERROR_FIELD_NOT_FOUND";
      case IDOC_ERROR_FIELD_CONVERSION  : return "IDOC_ERROR_FIELD_CONVERSION";
      case IDOC_ERROR_PARSE_FAILURE : return "IDOC_ERROR_PARSE_FAILURE";
    }
    return "IDOC_ERROR_UNKNOWN";
  }


  /** Creates a contextual message for this exception.  See {@link Exception#getMessage()}.
  *  @return the full message text for this exception.
  */
  @Override
  public String getMessage()
  {
    // A null message, e.g. that of a wrapped cause, is shown as "null".
    String m = String.valueOf(super.getMessage());
    StringBuilder msg = new StringBuilder(m.length() + 40);
    // Group 6 with "bad value" gives "(6) IDOC_ERROR_FIELD_CONVERSION: bad value";
    // IDocParseException strips this prefix by length, so changing the format breaks that
    // constructor.
    msg.append('(').append(m_group).append(") ")
        .append(getKey()).append(": ")
        .append(m);
    return msg.toString();
  }


// GROUP ELEMENTS - group

  // group m_group
  /** the exception group of this exception instance, which is one of the
  *      IDoc exception group codes listed in this class.*/

  private int      m_group;

}

// end of source file
