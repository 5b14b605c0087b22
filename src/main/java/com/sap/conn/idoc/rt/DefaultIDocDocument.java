/*
 * Represents an IDoc document as a control record plus a tree of segments hanging from one root
 * segment. The constructors pick the control-record layout (EDI_DC40 or EDI_DC) and store it in
 * m_controlStructVersion. Every getter and setter switches on that value to reach a field by fixed
 * index, or by field name when the version is neither 40 nor 31. The repository-based constructor
 * looks up the root segment meta data, builds the root segment, and writes type, extension,
 * compound type and creation date and time. Syntax checks and the field-value-checking switches
 * start at the document and are handed down to the root segment, and toString prints the control
 * fields followed by a text drawing of the segment tree.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.util.Int;
import com.sap.conn.idoc.rt.util.Utils;

import java.util.Date;

/**
 * The control record's fields live in the inherited record storage and are read and written
 * through getString, getDate, getTime and setValue. Segment data is reached only through
 * m_rootSegment.
 */
public class DefaultIDocDocument
	extends BasicIDocRecord
	implements IDocDocument
{
    
    /**
     * Fixed serialization id; changing it makes documents serialized with the old id unreadable by
     * this class.
     */
    private static final long serialVersionUID = 1000L;

    
	/**
	 * Delegates to the six-argument constructor. The control structure name has to be chosen
	 * inline because this(...) must be the first statement.
	 */
	protected DefaultIDocDocument(IDocRepository repository, String type, String extension, String sapRelease, String applicationRelease) throws IDocMetaDataUnavailableException
	{
		// A null or empty release selects EDI_DC40. Otherwise the text returned by
		// Utils.removeAllDotsFromString is compared as a string with "4": a result such as "31H"
		// (first char '3' below '4') selects EDI_DC, and one such as "46C" selects EDI_DC40.
		this((sapRelease != null && sapRelease.length() > 0 ? 
				   (Utils.removeAllDotsFromString(sapRelease).compareTo("4") >= 0 ? "EDI_DC40" :
																					"EDI_DC")	: "EDI_DC40"), repository, type, extension, sapRelease, applicationRelease);
	}

	/**
	 * Builds a document with only the control record for the given structure. No repository lookup
	 * happens, TABNAM is not written, and m_rootSegment stays null, so the methods that
	 * dereference the root segment (checkSyntax, getNumSegments, toString, the field-checking
	 * switches) fail on such a document until it is assigned.
	 */
	protected DefaultIDocDocument(String controlStructureName) throws IDocMetaDataUnavailableException
	{
		super(StaticControlStructures.getControlStructureMetaData(controlStructureName));
		
		// Any name other than the two known ones leaves m_controlStructVersion at 0, which routes
		// every accessor to lookup by field name.
		if ("EDI_DC40".equals(controlStructureName))
		{
			m_controlStructVersion = 40;
		}
		else if ("EDI_DC".equals(controlStructureName))
		{
			m_controlStructVersion = 31;
		}
	}

	/**
	 * Builds a complete document: the control record for the named structure, the root segment
	 * from repository meta data, and the initial control fields.
	 */
	protected DefaultIDocDocument(String controlStructureName, IDocRepository repository, String type, String extension, String sapRelease, String applicationRelease) throws IDocMetaDataUnavailableException
	{
		super(StaticControlStructures.getControlStructureMetaData(controlStructureName));

		try
		{
			// The version must be set before setTableStructureName because every setter switches
			// on it; with the default 0 the write would go by field name instead of to index 0.
			if ("EDI_DC40".equals(controlStructureName))
			{
				m_controlStructVersion = 40;
				setTableStructureName("EDI_DC40");
			}
			else if ("EDI_DC".equals(controlStructureName))
			{
				m_controlStructVersion = 31;
				setTableStructureName("EDI_DC");
			}
	
			// The repository may resolve the given type and extension to its own values, which are
			// read back from the meta data below.
			IDocSegmentMetaData rootSegmentMetaData = repository.getRootSegmentMetaData(type, extension, sapRelease, applicationRelease);
			
			// The message names only the parts that are non-empty. For example, type "T1" with a
			// null extension, release "46C" and an empty application release gives: The meta data
			// for the IDoc type "T1" for system release "46C" is unavailable.
			if (rootSegmentMetaData == null)
			{
				throw new IDocMetaDataUnavailableException("The meta data for the IDoc type \"" + 
														   type + "\" " + 
														   ((extension == null || extension.length() <= 0) ? "" : "with extension \"" + extension + "\" ") + 
														   ((sapRelease == null || sapRelease.length() <= 0) ? "" : "for system release \"" + sapRelease + "\" ") + 
														   ((applicationRelease == null || applicationRelease.length() <= 0) ? "" : "and application release \"" + applicationRelease + "\" ") +
														   "is unavailable.");
			}
			
			// Created before the type and date fields are written. A failure in those setters,
			// which the catch blocks swallow, therefore still leaves the root segment in place.
			m_rootSegment = new DefaultIDocSegment(this, rootSegmentMetaData, false);
	
			// Type and extension are taken from the meta data rather than the arguments, so the
			// control record names the segment tree that was actually built.
			type = rootSegmentMetaData.getIDocType();
			extension = rootSegmentMetaData.getIDocTypeExtension();
			
			setIDocType(type);
			setIDocTypeExtension(extension);
			
			// The compound type is written for the EDI_DC layout, or for EDI_DC40 when the release
			// text sorts below "4"; in the EDI_DC40 case setIDocCompoundType keeps it only in
			// m_iDocCompoundType. Here sapRelease is compared with its dots still in place, unlike
			// in the delegating constructor.
			if (m_controlStructVersion == 31 || (sapRelease != null && sapRelease.compareTo("4") < 0))
			{
				setIDocCompoundType(repository.getIDocCompoundType(type, extension));
			}
			
			// One Date feeds both fields, so creation date and creation time describe the same
			// instant.
			Date timestamp = new Date();
			setCreationDate(timestamp);        
			setCreationTime(timestamp);        
		}
		catch(IDocConversionException exc)
		{
			// Failures while initializing the control record fields are ignored.
		}
		catch(IDocSyntaxException exc)
		{
			// Failures while initializing the control record fields are ignored.
		}
	}
	
	/**
	 * Checks seven control fields in a fixed order and throws at the first one that is null or
	 * empty, so one call reports only one missing field. The exception carries that field's name;
	 * an empty sender port with the four fields before it set gives "SNDPOR". Values are read
	 * through the version-aware getters, so the check works for either layout and for name lookup.
	 */
	public void checkMandatoryFields() throws IDocSyntaxException
	{
		String value = getMessageType();
		
		if (value == null || value.length() == 0)
		{
			throw new IDocSyntaxException(this, 
									      "MESTYP",
										  "Missing mandatory field: MessageType (MESTYP)");
		}

		value = getIDocType();
		
		if (value == null || value.length() == 0)
		{
			throw new IDocSyntaxException(this, 
										  "IDOCTYP",
										  "Missing mandatory field: IDocType (IDOCTYP)");
		}
		
		value = getRecipientPartnerType();
		
		if (value == null || value.length() == 0)
		{		
			throw new IDocSyntaxException(this, 
										  "RCVPRT",
										  "Missing mandatory field: RecipientPartnerType (RCVPRT)");
		}
		
		value = getRecipientPartnerNumber();
		
		if (value == null || value.length() == 0)
		{		
			throw new IDocSyntaxException(this, 
										  "RCVPRN",
										  "Missing mandatory field: RecipientPartnerNumber (RCVPRN)");
		}

		value = getSenderPort();
		
		if (value == null || value.length() == 0)
		{		
			throw new IDocSyntaxException(this, 
										  "SNDPOR",
										  "Missing mandatory field: SenderPort (SNDPOR)");
		}
		
		value = getSenderPartnerType();
		
		if (value == null || value.length() == 0)
		{		
			throw new IDocSyntaxException(this, 
										  "SNDPRT",
										  "Missing mandatory field: SenderPartnerType (SNDPRT)");
		}
		
		value = getSenderPartnerNumber();
		
		if (value == null || value.length() == 0)
		{
			throw new IDocSyntaxException(this, 
										  "SNDPRN",
										  "Missing mandatory field: SenderPartnerNumber (SNDPRN)");
		}
	}
	
	/**
	 * Convenience entry that runs the full check with the fixed option mask below.
	 */
	public void checkSyntax() throws IDocMetaDataUnavailableException, IDocSyntaxException
	{
		// Every check but CHECK_CURRENT_SEGMENT_ONLY; the mandatory control fields are checked
		// before the segments.
		checkSyntax(CHECK_SEGMENT_FIELD_VALUES | CHECK_SEGMENTS_OCCURRENCE_LIMITS | CHECK_MANDATORY_SEGMENTS
				| CHECK_DOCUMENT_FIELD_VALUES | CHECK_MANDATORY_DOCUMENT_FIELDS);
	}

	public void checkSyntax(int options) throws IDocMetaDataUnavailableException, IDocSyntaxException
	{
		// CHECK_MANDATORY_DOCUMENT_FIELDS is handled here at document level. The full option set,
		// apart from CHECK_CURRENT_SEGMENT_ONLY, is still passed on to the root segment.
		if ((options & CHECK_MANDATORY_DOCUMENT_FIELDS) != 0)
		{
			// Runs before the segment check, so a missing control field is reported even when the
			// segments also contain errors.
			checkMandatoryFields();
		}
	
		// the root segment has no parent to check against
		options &= ~CHECK_CURRENT_SEGMENT_ONLY;
		
		m_rootSegment.checkSyntax(options);
	}
	
	@Override
	public void disableFieldValueChecking()
	{
		// Defaults to updating the segments as well as the document.
		disableFieldValueChecking(true);
	}

	/**
	 * Clears the document-level flag. With applyToSegments false the segments keep their own
	 * setting, so the document and its segments can then differ.
	 */
	public void disableFieldValueChecking(boolean applyToSegments)
	{
		m_checkFieldValuesOnSet = false;
		
		if (applyToSegments)
		{
			// Passes true to the root segment's own method.
			m_rootSegment.disableFieldValueChecking(true);
		}
	}
	
	@Override
	public void enableFieldValueChecking()
	{
		// Defaults to updating the segments as well as the document.
		enableFieldValueChecking(true);
	}
	
	/**
	 * Mirror of disableFieldValueChecking(boolean): sets the flag and, when asked, hands true to
	 * the root segment.
	 */
	public void enableFieldValueChecking(boolean applyToSegments)
	{
		m_checkFieldValuesOnSet = true;

		if (applyToSegments)
		{
			m_rootSegment.enableFieldValueChecking(true);
		}
	}
	
	/**
	 * Counts the root itself plus every descendant; a root with two children that each have one
	 * child gives 4 + 1 = 5.
	 */
	public int getNumSegments()
	{
		return m_rootSegment.getNumDescendants() + 1;
	}
     
	/**
	 * When the root's type matches, returns 1 without counting descendants, so descendants of the
	 * same type are not added. Otherwise the whole count comes from the root's descendants. A null
	 * type compares unequal to the root's type and goes to the descendant count.
	 */
	public int getNumSegments(String segmentType)
	{
		if (m_rootSegment.getType().equals(segmentType))
		{
			return 1;
		}
		else
		{
			return m_rootSegment.getNumDescendants(segmentType);
		}
	}
     
	public IDocSegment getRootSegment()
	{
		return m_rootSegment;
	}
    
	/**
	 * Like every accessor below, picks the field by fixed position for EDI_DC (31) and EDI_DC40
	 * (40) and by name for any other version. The name lookup's IDocFieldNotFoundException is
	 * wrapped in IDocRuntimeException because these getters declare no checked exceptions.
	 */
	public String getArchiveKey() 
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(27);
			case 40:  return getString(34);
			default:  try { return getString("ARCKEY"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
     
	/**
	 * The client sits at the same position in both layouts, so both cases read index 1.
	 */
	public String getClient()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(1);
			case 40:  return getString(1);
			default:  try { return getString("MANDT"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
   	  
	/**
	 * Parses the stored text into a Date. A conversion failure also becomes an
	 * IDocRuntimeException, so callers who need the raw value even when it does not parse should
	 * use getCreationDateAsString.
	 */
	public Date getCreationDate() 
	{
		try
		{
			switch(m_controlStructVersion)
			{
				case 31:  return getDate(28);
				case 40:  return getDate(29);
				default:  return getDate("CREDAT");
			}
	  	}
	    catch(IDocConversionException exc) { throw new IDocRuntimeException(exc); }
		catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
	}
	
	/**
	 * Returns the stored text without conversion; toString uses this form so that printing never
	 * depends on the value parsing.
	 */
	public String getCreationDateAsString()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(28);
			case 40:  return getString(29);
			default:  try { return getString("CREDAT"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	/**
	 * Same error wrapping as getCreationDate, reading the time field instead.
	 */
	public Date getCreationTime() 
	{
		try
		{
			switch(m_controlStructVersion)
			{
				case 31:  return getTime(29);
				case 40:  return getTime(30);
				default:  return getTime("CRETIM");
			}
		}
		catch(IDocConversionException exc) { throw new IDocRuntimeException(exc); }
		catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
	}
	
	public String getCreationTimeAsString()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(29);
			case 40:  return getString(30);
			default:  try { return getString("CRETIM"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}      
	
	/**
	 * Positions are not a fixed offset apart between the layouts: direction is index 6 in EDI_DC
	 * but 5 in EDI_DC40.
	 */
	public String getDirection()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(6);
			case 40:  return getString(5);
			default:  try { return getString("DIRECT"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getEDIMessage()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(26);
			case 40:  return getString(33);
			default:  try { return getString("REFMES"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getEDIMessageGroup()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(25);
			case 40:  return getString(32);
			default:  try { return getString("REFGRP"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getEDIMessageType()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(14);
			case 40:  return getString(16);
			default:  try { return getString("STDMES"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getEDIStandardFlag() 
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(12);
			case 40:  return getString(14);
			default:  try { return getString("STD"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
     
	public String getEDIStandardVersion()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(13);
			case 40:  return getString(15);
			default:  try { return getString("STDVRS"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getEDITransmissionFile()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(24);
			case 40:  return getString(31);
			default:  try { return getString("REFINT"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
          
	/**
	 * The two layouts put this field far apart (36 against 7), so each field has to be mapped
	 * separately for each version.
	 */
	public String getExpressFlag()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(36);
			case 40:  return getString(7);
			default:  try { return getString("EXPRSS"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	/**
	 * When the value was written through setIDocNumber, the text returned here includes the left
	 * padding that setter added.
	 */
	public String getIDocNumber()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(2);
			case 40:  return getString(2);
			default:  try { return getString("DOCNUM"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getIDocSAPRelease()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(3);
			case 40:  return getString(3);
			default:  try { return getString("DOCREL"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	/**
	 * For EDI_DC40 no record field is read: the value comes from m_iDocCompoundType and is null
	 * until setIDocCompoundType stores one. For other versions a non-null stored value takes
	 * precedence over the record's DOCTYP, matching the setter's fallback.
	 */
	public String getIDocCompoundType()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(5);
			case 40:  return m_iDocCompoundType;
			default:  if (m_iDocCompoundType != null)
					  {
						return m_iDocCompoundType;
					  }
					  else
					  {
					  	try { return getString("DOCTYP"); } 
						catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
					  }
		}
	}
      
	public String getIDocType()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(31);
			case 40:  return getString(9);
			default:  try { return getString("IDOCTYP"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getIDocTypeExtension()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(32);
			case 40:  return getString(10);
			default:  try { return getString("CIMTYP"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getMessageCode()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(15);
			case 40:  return getString(12);
			default:  try { return getString("MESCOD"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getMessageFunction()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(16);
			case 40:  return getString(13);
			default:  try { return getString("MESFCT"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	/**
	 * The first value checkMandatoryFields tests.
	 */
	public String getMessageType()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(30);
			case 40:  return getString(11);
			default:  try { return getString("MESTYP"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getOutputMode()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(17);
			case 40:  return getString(6);
			default:  try { return getString("OUTMOD"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getRecipientAddress()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(10);
			case 40:  return getString(27);
			default:  try { return getString("RCVSAD"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
    public String getRecipientLogicalAddress()
    {
		switch(m_controlStructVersion)
		{
			case 31:  return getString(11);
			case 40:  return getString(28);
			default:  try { return getString("RCVLAD"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
    }     
 
	public String getRecipientPartnerFunction()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(33);
			case 40:  return getString(25);
			default:  try { return getString("RCVPFC"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getRecipientPartnerNumber()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(9);
			case 40:  return getString(26);
			default:  try { return getString("RCVPRN"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getRecipientPartnerType()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(8);
			case 40:  return getString(24);
			default:  try { return getString("RCVPRT"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getRecipientPort()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(7);
			case 40:  return getString(23);
			default:  try { return getString("RCVPOR"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getSenderAddress()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(22);
			case 40:  return getString(21);
			default:  try { return getString("SNDSAD"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getSenderLogicalAddress()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(23);
			case 40:  return getString(22);
			default:  try { return getString("SNDLAD"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
       
	public String getSenderPartnerFunction()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(34);
			case 40:  return getString(19);
			default:  try { return getString("SNDPFC"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getSenderPartnerNumber()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(21);
			case 40:  return getString(20);
			default:  try { return getString("SNDPRN"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
     
	public String getSenderPartnerType()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(20);
			case 40:  return getString(18);
			default:  try { return getString("SNDPRT"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getSenderPort()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(19);
			case 40:  return getString(17);
			default:  try { return getString("SNDPOR"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
     
	public String getSerialization()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(35);
			case 40:  return getString(35);
			default:  try { return getString("SERIAL"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public String getStatus()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(4);
			case 40:  return getString(4);
			default:  try { return getString("STATUS"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	/**
	 * TABNAM is at position 0 in both layouts; the repository constructor writes the structure
	 * name here.
	 */
	public String getTableStructureName()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(0);
			case 40:  return getString(0);
			default:  try { return getString("TABNAM"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
     
	public String getTestFlag()
	{
		switch(m_controlStructVersion)
		{
			case 31:  return getString(18);
			case 40:  return getString(8);
			default:  try { return getString("TEST"); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
    
    // Setter
	public void setArchiveKey(String value) throws IDocConversionException, IDocSyntaxException
	{
		// Setters follow the getters' mapping: index for 31 and 40, name otherwise. Conversion and
		// syntax errors from setValue reach the caller as checked exceptions; only a missing field
		// is wrapped.
		switch(m_controlStructVersion)
		{
			case 31:  setValue(27, value); break;
			case 40:  setValue(34, value); break;
			default:  try { setValue("ARCKEY", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}

	/**
	 * Left-pads a value of one or two characters to three using chars from
	 * DefaultIDocRuntime.ZERO_CHARARRAY: "5" gets two prepended and "12" gets one. Null, empty,
	 * and values of three or more chars go to setValue unchanged.
	 */
	public void setClient(String value) throws IDocConversionException, IDocSyntaxException
	{
		if (value != null && value.length() > 0 && value.length() < 3)
		{
			StringBuffer strBuf = new StringBuffer(3);

			// Appends exactly 3 - length chars from the start of the array, so the result has
			// length 3.
			strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3 - value.length());
			strBuf.append(value);
			
			value = strBuf.toString();
		}
		
		switch(m_controlStructVersion)
		{
			case 31:  setValue(1, value); break;
			case 40:  setValue(1, value); break;
			default:  try { setValue("MANDT", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}

	/**
	 * Writes the Date into the creation-date field; the constructor passes the same Date here and
	 * to setCreationTime.
	 */
	public void setCreationDate(Date value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(28, value); break;
			case 40:  setValue(29, value); break;
			default:  try { setValue("CREDAT", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}   
	
	/**
	 * String form, for callers that already hold the field text; conversion follows setValue's
	 * rules.
	 */
	public void setCreationDate(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(28, value); break;
			case 40:  setValue(29, value); break;
			default:  try { setValue("CREDAT", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setCreationTime(Date value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(29, value); break;
			case 40:  setValue(30, value); break;
			default:  try { setValue("CRETIM", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
	
	public void setCreationTime(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(29, value); break;
			case 40:  setValue(30, value); break;
			default:  try { setValue("CRETIM", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
	
	public void setDirection(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(6, value); break;
			case 40:  setValue(5, value); break;
			default:  try { setValue("DIRECT", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}

	public void setEDIMessage(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(26, value); break;
			case 40:  setValue(33, value); break;
			default:  try { setValue("REFMES", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setEDIMessageGroup(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(25, value); break;
			case 40:  setValue(32, value); break;
			default:  try { setValue("REFGRP", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setEDIMessageType(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(14, value); break;
			case 40:  setValue(16, value); break;
			default:  try { setValue("STDMES", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setEDIStandardFlag(String value) throws IDocConversionException, IDocSyntaxException 
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(12, value); break;
			case 40:  setValue(14, value); break;
			default:  try { setValue("STD", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setEDIStandardVersion(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(13, value); break;
			case 40:  setValue(15, value); break;
			default:  try { setValue("STDVRS", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setEDITransmissionFile(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(24, value); break;
			case 40:  setValue(31, value); break;
			default:  try { setValue("REFINT", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	/**
	 * Pads values of 1 to 15 chars to 16 on the left with chars from
	 * DefaultIDocRuntime.ZERO_CHARARRAY; "123" gets 13 prepended, and a one-char number reads 15
	 * chars from that array. Values of 16 or more chars, empty values and null are passed on
	 * unchanged.
	 */
	public void setIDocNumber(String value) throws IDocConversionException, IDocSyntaxException
	{
		if (value != null && value.length() > 0 && value.length() < 16)
		{
			StringBuffer strBuf = new StringBuffer(16);

			strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 16 - value.length());
			strBuf.append(value);
			
			value = strBuf.toString();
		}
		
		switch(m_controlStructVersion)
		{
			case 31:  setValue(2, value); break;
			case 40:  setValue(2, value); break;
			default:  try { setValue("DOCNUM", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }       
		}
	}

	public void setIDocSAPRelease(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(3, value); break;
			case 40:  setValue(3, value); break;
			default:  try { setValue("DOCREL", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}

	/**
	 * Where the value goes depends on the layout: into record index 5 for EDI_DC, only into this
	 * object for EDI_DC40, and by name otherwise.
	 */
	public void setIDocCompoundType(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(5, value); break;
			// Truncates to 8 chars and keeps the value only in this object without touching the
			// record; "ABCDEFGHIJ" is stored as "ABCDEFGH", and null is stored as null.
			case 40:  if (value != null && value.length() > 8)
					  {
						m_iDocCompoundType = value.substring(0,8);
					  }
					  else
					  {
						m_iDocCompoundType = value;
					  }  
					  break;
			// Unlike the other setters, a missing DOCTYP field is not an error: the value is kept
			// in m_iDocCompoundType with the same 8-char cut, and getIDocCompoundType returns that
			// stored value first.
			default:  try { setValue("DOCTYP", value); }
					  catch(IDocFieldNotFoundException exc) 
					  { 
						if (value != null && value.length() > 8)
						{
						  m_iDocCompoundType = value.substring(0,8);
						}
						else
						{
						  m_iDocCompoundType = value;
						}  
					  }
		}
	}
      
	/**
	 * The repository constructor calls this with the type taken from the root segment meta data.
	 */
	public void setIDocType(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(31, value); break;
			case 40:  setValue(9, value); break;
			default:  try { setValue("IDOCTYP", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}

	public void setIDocTypeExtension(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(32, value); break;
			case 40:  setValue(10, value); break;
			default:  try { setValue("CIMTYP", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}

	public void setMessageCode(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(15, value); break;
			case 40:  setValue(12, value); break;
			default:  try { setValue("MESCOD", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setMessageFunction(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(16, value); break;
			case 40:  setValue(13, value); break;
			default:  try { setValue("MESFCT", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}

   
	public void setMessageType(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(30, value); break;
			case 40:  setValue(11, value); break;
			default:  try { setValue("MESTYP", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
     
	public void setOutputMode(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(17, value); break;
			case 40:  setValue(6, value); break;
			default:  try { setValue("OUTMOD", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}

	public void setRecipientAddress(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(10, value); break;
			case 40:  setValue(27, value); break;
			default:  try { setValue("RCVSAD", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
   
	public void setRecipientLogicalAddress(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(11, value); break;
			case 40:  setValue(28, value); break;
			default:  try { setValue("RCVLAD", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
    
	public void setRecipientPartnerFunction(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(33, value); break;
			case 40:  setValue(25, value); break;
			default:  try { setValue("RCVPFC", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setRecipientPartnerNumber(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(9, value); break;
			case 40:  setValue(26, value); break;
			default:  try { setValue("RCVPRN", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setRecipientPartnerType(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(8, value); break;
			case 40:  setValue(24, value); break;
			default:  try { setValue("RCVPRT", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setRecipientPort(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(7, value); break;
			case 40:  setValue(23, value); break;
			default:  try { setValue("RCVPOR", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setSenderAddress(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(22, value); break;
			case 40:  setValue(21, value); break;
			default:  try { setValue("SNDSAD", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
    
	public void setSenderLogicalAddress(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(23, value); break;
			case 40:  setValue(22, value); break;
			default:  try { setValue("SNDLAD", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setSenderPartnerFunction(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(34, value); break;
			case 40:  setValue(19, value); break;
			default:  try { setValue("SNDPFC", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setSenderPartnerNumber(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(21, value); break;
			case 40:  setValue(20, value); break;
			default:  try { setValue("SNDPRN", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setSenderPartnerType(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(20, value); break;
			case 40:  setValue(18, value); break;
			default:  try { setValue("SNDPRT", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
     
	public void setSenderPort(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(19, value); break;
			case 40:  setValue(17, value); break;
			default:  try { setValue("SNDPOR", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	/**
	 * Serialization shares index 35 in both layouts, unlike most fields.
	 */
	public void setSerialization(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(35, value); break;
			case 40:  setValue(35, value); break;
			default:  try { setValue("SERIAL", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	/**
	 * Status is at index 4 in both layouts.
	 */
	public void setStatus(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(4, value); break;
			case 40:  setValue(4, value); break;
			default:  try { setValue("STATUS", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
     
	/**
	 * Called by the repository constructor right after m_controlStructVersion is set, so the
	 * structure name lands in the position of the chosen layout.
	 */
	protected void setTableStructureName(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(0, value); break;
			case 40:  setValue(0, value); break;
			default:  try { setValue("TABNAM", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
      
	public void setTestFlag(String value) throws IDocConversionException, IDocSyntaxException
	{
		switch(m_controlStructVersion)
		{
			case 31:  setValue(18, value); break;
			case 40:  setValue(8, value); break;
			default:  try { setValue("TEST", value); }
					  catch(IDocFieldNotFoundException exc) { throw new IDocRuntimeException(exc); }
		}
	}
    
	/**
	 * Lists every control field, one per line as Name = value, using the string getters so dates
	 * and times appear as stored. It then appends the segment tree. Any exception from a getter
	 * propagates, such as a failed name lookup on a version-0 document.
	 */
	@Override
	public String toString()
	{
		StringBuilder strBuf = new StringBuilder(500);
		
		strBuf.append("ArchiveKey = ");
		strBuf.append(getArchiveKey());
		strBuf.append("\nClient = ");
		strBuf.append(getClient());
		strBuf.append("\nCreationDate = ");
		strBuf.append(getCreationDateAsString());
		strBuf.append("\nCreationTime = ");
		strBuf.append(getCreationTimeAsString());
		strBuf.append("\nDirection = ");
		strBuf.append(getDirection());
		strBuf.append("\nEDIMessage = ");
		strBuf.append(getEDIMessage());
		strBuf.append("\nEDIMessageGroup = ");
		strBuf.append(getEDIMessageGroup());
		strBuf.append("\nEDIMessageType = ");
		strBuf.append(getEDIMessageType());
		strBuf.append("\nEDIStandardFlag = ");
		strBuf.append(getEDIStandardFlag());
		strBuf.append("\nEDIStandardVersion = ");
		strBuf.append(getEDIStandardVersion());
		strBuf.append("\nEDITransmissionFile = ");
		strBuf.append(getEDITransmissionFile());
		strBuf.append("\nExpressFlag = ");
		strBuf.append(getExpressFlag());
		strBuf.append("\nIDocNumber = ");
		strBuf.append(getIDocNumber());
		strBuf.append("\nIDocSAPRelease = ");
		strBuf.append(getIDocSAPRelease());
		strBuf.append("\nIDocCompoundType = ");
		strBuf.append(getIDocCompoundType());
		strBuf.append("\nIDocType = ");
		strBuf.append(getIDocType());
		strBuf.append("\nIDocTypeExtension = ");
		strBuf.append(getIDocTypeExtension());
		strBuf.append("\nMessageCode = ");
		strBuf.append(getMessageCode());
		strBuf.append("\nMessageFunction = ");
		strBuf.append(getMessageFunction());
		strBuf.append("\nMessageType = ");
		strBuf.append(getMessageType());
		strBuf.append("\nOutputMode = ");
		strBuf.append(getOutputMode());
		strBuf.append("\nSenderAddress = ");
		strBuf.append(getSenderAddress());
		strBuf.append("\nSenderLogicalAddress = ");
		strBuf.append(getSenderLogicalAddress());
		strBuf.append("\nSenderPartnerFunction = ");
		strBuf.append(getSenderPartnerFunction());
		strBuf.append("\nSenderPartnerNumber = ");
		strBuf.append(getSenderPartnerNumber());
		strBuf.append("\nSenderPartnerType = ");
		strBuf.append(getSenderPartnerType());
		strBuf.append("\nSenderPort = ");
		strBuf.append(getSenderPort());
		strBuf.append("\nSerialization = ");
		strBuf.append(getSerialization());
		strBuf.append("\nRecipientAddress = ");
		strBuf.append(getRecipientAddress());
		strBuf.append("\nRecipientLogicalAddress = ");
		strBuf.append(getRecipientLogicalAddress());
		strBuf.append("\nRecipientPartnerFunction = ");
		strBuf.append(getRecipientPartnerFunction());
		strBuf.append("\nRecipientPartnerNumber = ");
		strBuf.append(getRecipientPartnerNumber());
		strBuf.append("\nRecipientPartnerType = ");
		strBuf.append(getRecipientPartnerType());
		strBuf.append("\nRecipientPort = ");
		strBuf.append(getRecipientPort());
		strBuf.append("\nStatus = ");
		strBuf.append(getStatus());
		strBuf.append("\nTestFlag = ");
		strBuf.append(getTestFlag());
      
      // Show the IDoc tree
      IDocSegment segment = m_rootSegment;

      // tree[k] holds how many children are still to be drawn under the segment last seen at
      // relative depth k - 1. With 100 slots and index depth + 1 written, the relative depth must
      // stay at or below 98.
      int[] tree = new int[100];
      int rootlevel = segment.getHierarchyLevel();

      int hlevel = 0;

      // Seeds depth 1 with the root's child count; the root itself is printed on its own line with
      // no connector.
      tree[1] = segment.getNumChildren();

      strBuf.append("\n");
      strBuf.append(segment.getRecordMetaData().getName());
      strBuf.append(" (Type: ");
      strBuf.append(segment.getType());
      strBuf.append(")\n");

      // Walks the segments in the order successive getNext calls return them, starting after the
      // root. The drawing relies on a segment's descendants following it directly.
      for(segment = segment.getNext(); segment != null; segment = segment.getNext())
      {
    	hlevel = segment.getHierarchyLevel();  
    	  
    	// Records how many children this segment has, so its descendants know whether to draw a
    	// bar in its column.
    	tree[hlevel - rootlevel + 1] = segment.getNumChildren();

        // For each ancestor column 1 to d - 1, where d is the relative depth, draws "!   " while
        // that level still has children pending, else blanks. This first pass forms the connector
        // line that ends in "!".
        for (int i=1; i < hlevel-rootlevel; i++)
        {
          if (tree[i] > 0)
          {
            strBuf.append("!   ");
          }
          else
          {
            strBuf.append("    ");
          }
        }
        strBuf.append("!\n");

        // Same column prefix again, now for the line carrying "+-- " and the segment's name and
        // type.
        for (int i=1; i < hlevel-rootlevel; i++)
        {
          if (tree[i] > 0)
          {
            strBuf.append("!   ");
          }
          else
          {
            strBuf.append("    ");
          }
        }
        strBuf.append("+-- ");
        strBuf.append(segment.getRecordMetaData().getName());
        strBuf.append(" (Type: ");
        strBuf.append(segment.getType());
        strBuf.append(")\n");
        
        // One child of the parent at depth d - 1 has now been drawn. Trace for root R with
        // children A (child A1) and B: tree[1] = 2; A prints "+-- A" and leaves tree[1] = 1; A1
        // sees tree[1] > 0 and prints "!   +-- A1", the bar leading down to B; B then leaves
        // tree[1] = 0.
        tree[hlevel-rootlevel]--;
      }
		
	  return strBuf.toString();
	}

	/**
	 * Delegates entirely to the base record's clone; nothing specific to this class is done here.
	 */
	@Override
	public Object clone()
	{
	  return super.clone();
	}

	/**
	 * 40 for EDI_DC40, 31 for EDI_DC, and 0 for any other structure name, which sends every
	 * accessor to field-name lookup.
	 */
	protected int  m_controlStructVersion = 0;
	/**
	 * Only the repository constructor assigns it; with the control-structure-only constructor it
	 * stays null.
	 */
	protected IDocSegment m_rootSegment = null;
	/**
	 * Holds the compound type where the record does not: for EDI_DC40 always, and for other
	 * versions when DOCTYP is missing. Values stored through setIDocCompoundType are at most 8
	 * chars.
	 */
	protected String m_iDocCompoundType = null;

	/**
	 * Static, so one counter holder, starting at 0, is shared by all documents of this class.
	 */
	protected static transient Int m_greatestJCoIDocNumber = new Int(0);
}
