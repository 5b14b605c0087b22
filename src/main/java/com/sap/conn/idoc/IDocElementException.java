package com.sap.conn.idoc;

/**
 * This exception is a superclass for exceptions in document elements, which can be
 * identified by the <code>IDoc segment</code> and <code>field name</code>.
 */
public class IDocElementException extends IDocException
{
  private static final long serialVersionUID = 1000L;

// PROTECTED operations

  /** Creates an exception with a specified message.
   *  @param group
   *             the exception group of this exception instance, which is one of the
   *             IDoc exception group codes listed in
   *             {@link com.sap.conn.idoc.IDocException}.
   *  @param message
   *             short, localized English message for this exception.
   */
  protected IDocElementException(int group, String message)
  {
    super(group, message);
    // The record and field constructors chain here and then overwrite these, so whichever one a
    // constructor does not set stays null.
    m_record = null;
    m_fieldName = null;
  }


  /** Creates an exception with a specified message and root cause.
   *  @param group
   *             the exception group of this exception instance, which is one of the
   *             IDoc exception group codes listed in
   *             {@link com.sap.conn.idoc.IDocException}.
   *  @param message
   *             short, localized English message for this exception.
   *  @param cause
   *             <code>Throwable</code> that caused this exception.
   */
  protected IDocElementException(int group, String message, Throwable cause)
  {
    super(group, message, cause);
    m_record = null;
    m_fieldName = null;
  }



  /** Creates an exception with a specified message.
      @param group
                 the exception group of this exception instance, which is one of the
                 IDoc exception group codes listed in
                 {@link com.sap.conn.idoc.IDocException}.
      @param record
                 document record to which the exception applies
      @param message
                 the detail message for this exception.
   */
  protected IDocElementException(int group, IDocRecord record, String message)
  {
    // Only the record is set, so getFieldName() returns null and getMessage() omits the FIELD
    // part.
    this(group, message);
    m_record = record;
  }


  /** Creates an exception with a specified message and root cause.
   *  @param group
   *             the exception group of this exception instance, which is one of the
   *             IDoc exception group codes listed in
   *             {@link com.sap.conn.idoc.IDocException}.
   *  @param record
   *             document record to which the exception applies
   *  @param message
   *             the message for this exception.
   *  @param cause
   *             <code>Throwable</code> that caused this exception.
   */
  protected IDocElementException(int group, IDocRecord record, String message, Throwable cause)
  {
    this(group, message, cause);
    m_record = record;
  }


  /** Creates an exception with a specified message.
   *  @param group
   *             the exception group of this exception instance, which is one of the
   *             IDoc exception group codes listed in
   *             {@link com.sap.conn.idoc.IDocException}.
   *  @param record
   *             the record for which the exception has occurred
   *  @param field
   *             the erroneous field in the record
   *  @param message
   *             the message for this exception.
   */

  protected IDocElementException(int group, IDocRecord record, String field, String message)
  {
    // Both record and field are set, which lets getMessage() look up the field's datatype and
    // value in the record.
    this(group, message);
    m_record = record;
    m_fieldName = field;
  }

  /** Creates an exception with a specified message and root cause.
   *  @param group
   *             the exception group of this exception instance, which is one of the
   *             IDoc exception group codes listed in
   *             {@link com.sap.conn.idoc.IDocException}.
   *  @param record
   *             the record for which the exception has occurred
   *  @param field
   *             the erroneous field in the record
   *  @param message
   *             the message for this exception.
   *  @param cause
   *             <code>Throwable</code> that caused this exception.
   */

  protected IDocElementException(int group, IDocRecord record, String field, String message, Throwable cause)
  {
    this(group, message, cause);
    m_record = record;
    m_fieldName = field;
  }


// PUBLIC operations


  // method getDocument
  /** Gets the erroneous document, or null if no root document can be
   *  determined.
   *  @return the erroneous document.
   */

  public IDocDocument getDocument()
  {
    // A document is returned as is, and a segment reports its owning document; any other record
    // kind, or no record, yields null.
    if ( m_record instanceof IDocDocument )
      return (IDocDocument) m_record;

    if ( m_record instanceof IDocSegment )
      return ((IDocSegment) m_record).getDocument();

    return null;
  }


  // method getFieldName
  /** Gets the name of the erroneous field, or null if no such field has
   *  been identified.
   *  @return the field name.
   */

  public String getFieldName()
  {
    return m_fieldName;
  }


  // method getMessage
  /** Creates a contextual message text describing the circumstances of
   *  this exception. See {@link Exception#getMessage()}.
   *  @return the full message text for this exception.
   */
  @Override
  public String getMessage()
  {
    String supermessage = super.getMessage();
    // super.getMessage() is already prefixed, e.g. "(6) IDOC_ERROR_FIELD_CONVERSION: msg"; the
    // extra 300 chars only presize the buffer for the context.
    StringBuilder msg = new StringBuilder(supermessage.length() + 300);
    msg.append(supermessage);
    String sep = "\n";

    IDocDocument doc = getDocument();
    if ( doc != null )
    {
      msg.append(sep).append("DOCUMENT: type=").append(doc.getIDocType());
      // sep doubles as a scratch variable for the extension and the number, so it must be reset to
      // "; " before the next section appends.
      sep = doc.getIDocTypeExtension();
      if ( sep != null && sep.length() > 0 )
        msg.append(", type extension=").append(sep);
      sep = doc.getIDocNumber();
      if ( sep != null && sep.length() > 0 )
        msg.append(", number=").append(sep);
      sep = "; ";
    }

    IDocSegment segment = getSegment();
    if ( segment != null )
    {
      msg.append(sep).append("SEGMENT: type=").append(segment.getType());
      msg.append(", definition=").append(segment.getDefinition());
      sep = "; ";
    }
    IDocRecord rcd = getRecord();

    // A RECORD line is added only when the record is neither a document nor a segment, since those
    // already printed their own context.
    if ( rcd != null && doc == null && segment == null )
    {
      IDocRecordMetaData rmd = rcd.getRecordMetaData();
      String name = ( rmd != null ) ? rmd.getName() : null;
      if ( name != null )
      {
        msg.append("\nRECORD: meta data name=").append(name);
        sep = "; ";
      }
    }

    String fieldName = getFieldName();
    if ( fieldName != null )
    {
      // sep is "\n" when no earlier section was printed, and "; " otherwise.
      msg.append(sep).append("FIELD: name=").append(fieldName);
      if ( rcd != null )
      {
        // The lookups may throw, e.g. for an unknown field, and ignoring that keeps getMessage()
        // from failing; the datatype may already be appended without a value.
        try
        {
          IDocRecordMetaData rmd = rcd.getRecordMetaData();
          if ( rmd != null )
            msg.append(", datatype=").append(rmd.getDatatype(fieldName).name());
          String value = rcd.getString(fieldName);
          msg.append(", value=").append(value);
        }
        catch(Throwable ex)
        {
          // DO NOT take this exception (if any) into account.
          // The displayed error context info is only supplemental info
          // for the main exception.
        }
      }
    }
    return msg.toString();
  }


  // method getRecord
  /** Retrieves the record for which the exception occurred.
   *  @return the record for which the exception occurred.
   */

  public IDocRecord getRecord()
  {
    return m_record;
  }


  // method getSegment
  /** Determines the segment for which the exception occurred, or <b>null</b> if
   *  the exception does not apply to a segment.
   *  @return the segment for which the exception occurred.
   */

  public IDocSegment getSegment()
  {
    // Any record that is not a segment, including a document, yields null.
    return (m_record instanceof IDocSegment)? (IDocSegment) m_record: null;
  }


// GROUP ELEMENTS - fields

  // group field - record
  /** the record for which the exception occurred. */

  private IDocRecord   m_record    ;


  // group field - fieldName
  /** the name of the erroneous field */

  private String       m_fieldName ;

}

// end of source file
