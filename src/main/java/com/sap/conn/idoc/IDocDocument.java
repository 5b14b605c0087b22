package com.sap.conn.idoc;

import java.io.Serializable;
import java.util.Date;

/**
 * The object representation of an IDoc.
 */
public interface IDocDocument extends IDocRecord, Serializable
{

  /** The constant value for {@link #checkSyntax(int)} indicating that
  the mandatory fields in the document record have to be present. (1). */
  public static final int CHECK_MANDATORY_DOCUMENT_FIELDS = 0x00000001;


  /** The constant value for {@link #checkSyntax(int)} indicating that
  the occurrence limits of the segments of the document have to be
  observed. (8). */
  public static final int CHECK_SEGMENTS_OCCURRENCE_LIMITS = 0x00000008;


  /** The constant value for {@link #checkSyntax(int)} indicating that
  the document record field values have to be present in the permitted value range. (2). */
  public static final int CHECK_DOCUMENT_FIELD_VALUES = 0x00000002;


  /** The constant value for {@link #checkSyntax(int)} indicating that
  only the current segment is to be checked. (65536). */
  public static final int CHECK_CURRENT_SEGMENT_ONLY = 0x00010000;


  /** The constant value for {@link #checkSyntax(int)} indicating that
  the mandatory child segments of the current segment of the document have to be
  present. (4). */
  public static final int CHECK_MANDATORY_CHILD_SEGMENTS =  IDocDocument.CHECK_MANDATORY_SEGMENTS;


  /** The constant value for {@link #checkSyntax(int)} indicating that
  the mandatory segments of the document have to be present. (4). */
  public static final int  CHECK_MANDATORY_SEGMENTS = 0x00000004;


  /** The constant value for {@link #checkSyntax(int)} indicating that
  the occurrence limits of the child segments of the current segment of the document
  have to be observed. (8). */
  public static final int  CHECK_CHILD_SEGMENTS_OCCURRENCE_LIMITS = IDocDocument.CHECK_SEGMENTS_OCCURRENCE_LIMITS;


  /** The constant value for {@link #checkSyntax(int)} indicating that
  the segment field values have to be present in the permitted value range. (512). */
  public static final int CHECK_SEGMENT_FIELD_VALUES = 0x00000200;


// PUBLIC operations


// GENERAL ELEMENTS

  // method checkMandatoryFields
  /** Checks all mandatory fields of the document record. This check is not
   *  performed during the addition of the fields.
   *  @throws IDocSyntaxException if the mandatory fields are not present.
   */

  public void checkMandatoryFields() throws IDocSyntaxException;


  // method checkSyntax
  /** Performs the syntax checks of this document.
   *  @throws IDocSyntaxException if the syntax of this document is not correct
   *  @throws IDocMetaDataUnavailableException if the meta data could not be found
   */

  public void checkSyntax() throws IDocMetaDataUnavailableException, IDocSyntaxException;


  // method checkSyntax
  /** Checks the IDoc for required fields and valid values.
   *
   * @param flags The desired checks. You can combine the following options:
   *        {@link #CHECK_MANDATORY_DOCUMENT_FIELDS},
   *        {@link #CHECK_DOCUMENT_FIELD_VALUES},
   *        {@link #CHECK_MANDATORY_SEGMENTS},
   *        {@link #CHECK_SEGMENTS_OCCURRENCE_LIMITS} and
   *        {@link #CHECK_SEGMENT_FIELD_VALUES}.
   *        Combine the flags with the bit OR operator (|).
   * @throws IDocSyntaxException if the IDoc does not satisfy the desired check(s)
   * @throws IDocMetaDataUnavailableException if meta data for the IDoc or one of its
   * segments could not be found
   */

  public void checkSyntax(int flags) throws IDocMetaDataUnavailableException, IDocSyntaxException;


  // method disableFieldValueChecking
  /** Disables value checking of record fields. */

  public void disableFieldValueChecking();


  // method disableFieldValueChecking
  /** Disables value checking of record fields.
   *  @param recursive
   *             Specifies whether this method should be executed recursively:
   *             <br/><b>true</b> executes recursively.
   *             <br/><b>false</b> does not execute recursively.
   */

  public void disableFieldValueChecking(boolean recursive);


  // method enableFieldValueChecking
  /** Enables value checking of record fields if previously disabled.
   *  @param recursive
   *             Specifies whether this method should be executed recursively:
   *             <br/><b>true</b> executes recursively.
   *             <br/><b>false</b> does not execute recursively.
   */

  public void enableFieldValueChecking(boolean recursive);


  // method enableFieldValueChecking
  /** Enables value checking of record fields if previously disabled.
   */

  public void enableFieldValueChecking();


  // method getNumSegments
  /** Returns the number of segments of this document.
   *  @return the number of segments
   */

  public int getNumSegments();


  // method getNumSegments
  /** Returns the number of segments of this document with the specified segment name.
   *  @param name the name of the segment that is to be searched for
   *  @return the number of segments
   */

  public int getNumSegments(String name);


  // method getRootSegment
  /** Retrieves the root segment of the document from the document object.
   *
   *  <p>Once you have obtained the root segment, you can use the segment object to obtain
   *  information about segments related to it.</p>
   *
   *  @return the root segment of this document
   */

  public IDocSegment getRootSegment();


  // GENERAL ELEMENTS - CONTROL RECORD

  /**
   * Gets the archive key from the control record.
   *
   * @return The archive key for this IDoc document
   */
  public String getArchiveKey(); 


  /** Gets the SAP client from the control record.
   *
   *  @return the SAP client in the control record of an IDoc
   */

  public String getClient();


  /**
   * Gets the creation date from the IDoc control record to date format.
   *
   * <p>It contains the creation date for the control record of an IDoc.</p>
   *
   * @return Creation date for the control record of an IDoc
   */
  public Date getCreationDate(); 


  /**
   * Gets the creation date from the IDoc control record.
   *
   * <p>It contains the creation date for the control record of an IDoc.</p>
   *
   * @return Creation date for the control record of an IDoc
   */
  public String getCreationDateAsString(); 


  /**
   Gets the creation time from the IDoc control record to date format.

   It contains the creation time for the control record of an IDoc.

   @return The creation time of the control record of an IDoc
   */
  public Date getCreationTime(); 


  /**
   Gets the creation time from the IDoc control record.

   It contains the creation time for the control record of an IDoc.

   @return The creation time of the control record of an IDoc
   */
  public String getCreationTimeAsString(); 


  /**
   Gets the direction from the IDoc control record.

   It contains the direction the IDoc is processed.

   @return The direction the IDoc is processed
   */
  public String getDirection(); 


  /**
   * Gets the EDI message ID from the IDoc control record.
   *
   * @return The EDI message ID of an IDoc
   */
  public String getEDIMessage(); 


  /**
   * Gets the EDI message group from the IDoc control record.
   *
   * @return The EDI message group of an IDoc
   */
  public String getEDIMessageGroup(); 


  /**
   * Gets the EDI message type from the IDoc control record.
   *
   * @return The EDI message type of an IDoc
   */
  public String getEDIMessageType(); 


  /**
   * Gets the EDI standard flag from the IDoc control record.
   *
   * @return The EDI standard flag of an IDoc
   */
  public String getEDIStandardFlag(); 


  /**
   * Gets the EDI standard version from the IDoc control record.
   *
   * @return The EDI standard version of an IDoc
   */
  public String getEDIStandardVersion(); 


  /**
   * Gets the EDI transmission file number from the IDoc control record.
   *
   * @return The EDI transmission file number of an IDoc
   */
  public String getEDITransmissionFile(); 


  /**
   * Gets the express flag from the IDoc control record.
   *
   * @return The express flag of an IDoc
   */
  public String getExpressFlag(); 


  /**
   * Gets the IDoc number from the IDoc control record.
   *
   * @return The IDoc number of an IDoc
   */
  public String getIDocNumber(); 


  /**
   * Gets the IDoc SAP release from the IDoc control record.
   *
   * @return The IDoc SAP release of an IDoc
   */
  public String getIDocSAPRelease(); 


  /**
   * Gets the IDoc compound type from the IDoc control record.
   *
   * @return The IDoc compound type of an IDoc
   */
  public String getIDocCompoundType(); 


  /**
   * Gets the IDoc type from the IDoc control record.
   *
   * @return The IDoc type of an IDoc
   */
  public String getIDocType(); 


  /**
   * Gets the IDoc type extension from the IDoc control record.
   *
   * @return The IDoc type extension of an IDoc
   */
  public String getIDocTypeExtension(); 


  /**
   * Gets the message code from the IDoc control record.
   *
   * @return The message code of an IDoc
   */
  public String getMessageCode(); 


  /**
   * Gets the message function from the IDoc control record.
   *
   * @return The message function of an IDoc
   */
  public String getMessageFunction(); 


  /**
   * Gets the message type from the IDoc control record.
   *
   * @return The message type of an IDoc
   */
  public String getMessageType(); 


  /**
   * Gets the output mode from the IDoc control record.
   *
   * @return The output mode of an IDoc
   */
  public String getOutputMode(); 


  /**
   * Gets the recipient address from the IDoc control record.
   *
   * @return The recipient address of an IDoc
   */
  public String getRecipientAddress(); 


  /**
   * Gets the recipient logical address from the IDoc control record.
   *
   * @return The recipient logical address of an IDoc
   */
  public String getRecipientLogicalAddress(); 


  /**
   * Gets the recipient partner function from the IDoc control record.
   *
   * @return The recipient partner function of an IDoc
   */
  public String getRecipientPartnerFunction(); 


  /**
   * Gets the recipient partner number from the IDoc control record.
   *
   * @return The recipient partner number of an IDoc
   */
  public String getRecipientPartnerNumber(); 


  /**
   * Gets the recipient partner type from the IDoc control record.
   *
   * @return The recipient partner type of an IDoc
   */
  public String getRecipientPartnerType(); 


  /**
   * Gets the recipient port from the IDoc control record.
   *
   * @return The recipient port of an IDoc
   */
  public String getRecipientPort(); 


  /**
   * Gets the sender address from the IDoc control record.
   *
   * @return The sender address of an IDoc
   */
  public String getSenderAddress(); 


  /**
   * Gets the sender logical address from the IDoc control record.
   *
   * @return The sender logical address of an IDoc
   */
  public String getSenderLogicalAddress(); 


  /**
   * Gets the sender partner function from the IDoc control record.
   *
   * @return The sender partner function of an IDoc
   */
  public String getSenderPartnerFunction(); 


  /**
   * Gets the sender partner number from the IDoc control record.
   *
   * @return The sender partner number of an IDoc
   */
  public String getSenderPartnerNumber(); 


  /**
   * Gets the sender partner type from the IDoc control record.
   *
   * @return The sender partner type of an IDoc
   */
  public String getSenderPartnerType(); 


  /**
   * Gets the sender port from the IDoc control record.
   *
   * @return The sender port of an IDoc
   */
  public String getSenderPort(); 


  /**
   * Gets the serialization from the IDoc control record.
   *
   * @return The serialization of an IDoc
   */
  public String getSerialization(); 


  /**
   * Gets the status of the IDoc from the IDoc control record.
   *
   * @return The status of the IDoc
   */
  public String getStatus(); 


  /**
   * Gets the table structure name from the IDoc control record.
   *
   * @return The table structure name of an IDoc
   */
  public String getTableStructureName(); 


  /**
   * Gets the test flag from the IDoc control record.
   *
   * @return The test flag of an IDoc
   */
  public String getTestFlag(); 


  /**
   * Sets the archive key field of the control record.
   *
   * @param archiveKey The new archive key
   */
  public void setArchiveKey(String archiveKey) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets the SAP client of the control record.
   *
   * @param client The SAP client of the IDoc
   */
  public void setClient(String client) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets the creation date of the control record.
   *
   * @param date The date of the creation of the IDoc
   */
  public void setCreationDate(Date date) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets the creation date of the IDoc.
   *
   * @param date The date of the creation of the IDoc
   */
  public void setCreationDate(String date) throws IDocConversionException, IDocSyntaxException; 


  /**
   Sets the creation time of the control record.

   @param time the creation time of the control record of an IDoc
   */
  public void setCreationTime(Date time) throws IDocConversionException, IDocSyntaxException; 


  /**
   Sets the creation time of the IDoc.

   @param time the creation time of the control record of an IDoc
   */
  public void setCreationTime(String time) throws IDocConversionException, IDocSyntaxException; 


  /**
   Sets the direction of an IDoc.

   @param direction the direction of the IDoc
   */
  public void setDirection(String direction) throws IDocConversionException, IDocSyntaxException; 


  /**
   Sets the EDI message ID of the IDoc.

   @param message the EDI message ID of the IDoc
   */
  public void setEDIMessage(String message) throws IDocConversionException, IDocSyntaxException; 


  /**
   Sets the EDI message group of an IDoc.

   @param messageGroup the EDI message group of the IDoc
   */
  public void setEDIMessageGroup(String messageGroup) throws IDocConversionException, IDocSyntaxException; 


  /**
   Sets the EDI message type of the IDoc.

   @param messageType the EDI message type of the IDoc
   */
  public void setEDIMessageType(String messageType) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets EDI standard flag
   */
  public void setEDIStandardFlag(String flag) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets EDI standard version of the IDoc.
   */
  public void setEDIStandardVersion(String version) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets EDI transmission file of the IDoc.
   */
  public void setEDITransmissionFile(String file) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets IDoc number of the IDoc.
   */
  public void setIDocNumber(String number) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets IDoc SAP release of the IDoc.
   */
  public void setIDocSAPRelease(String release) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets IDoc compound type of the IDoc.
   */
  public void setIDocCompoundType(String compoundType) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets IDoc type of the IDoc.
   */
  public void setIDocType(String idocType) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets IDoc type extension of the IDoc.
   */
  public void setIDocTypeExtension(String extension) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets message code of the IDoc.
   */
  public void setMessageCode(String code) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets message function of the IDoc.
   */
  public void setMessageFunction(String function) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets message type of the IDoc.
   */
  public void setMessageType(String type) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets output mode of the IDoc.
   */
  public void setOutputMode(String outputMode) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets recipient address of the IDoc.
   */
  public void setRecipientAddress(String address) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets recipient logical address of the IDoc.
   */
  public void setRecipientLogicalAddress(String logicalAddress) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets recipient partner function of the IDoc.
   */
  public void setRecipientPartnerFunction(String function) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets recipient partner number of the IDoc.
   */
  public void setRecipientPartnerNumber(String number) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets recipient partner type of the IDoc.
   */
  public void setRecipientPartnerType(String type) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets recipient port of the IDoc.
   */
  public void setRecipientPort(String recipientPort) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets sender address of the IDoc.
   */
  public void setSenderAddress(String address) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets sender logical address of the IDoc.
   */
  public void setSenderLogicalAddress(String logicalAddress) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets sender partner function of the IDoc.
   */
  public void setSenderPartnerFunction(String function) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets sender partner number of the IDoc.
   */
  public void setSenderPartnerNumber(String number) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets sender partner type of the IDoc.
   */
  public void setSenderPartnerType(String type) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets sender port of the IDoc.
   */
  public void setSenderPort(String port) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets serialization of the IDoc.
   */
  public void setSerialization(String serialization) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets status of the IDoc.
   */
  public void setStatus(String status) throws IDocConversionException, IDocSyntaxException; 


  /**
   * Sets test flag of the IDoc.
   */
  public void setTestFlag(String testFlag) throws IDocConversionException, IDocSyntaxException; 

}

// end of source file
