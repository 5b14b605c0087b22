/*
 * Converts IDoc documents to and from the raw control and data tables of JCo function calls.
 * createIDocDocument reads one control row plus the data rows that carry the same IDoc number, and
 * rebuilds the segment tree by looking up each row's parent segment number among the segments
 * already built. createJCoFunction goes the other way: it picks a function from the IDoc version,
 * partner release and codepage, then fills the control table (as a raw row or field by field) and
 * the data table through a depth-first recursion that renumbers segments. Both directions choose
 * column positions from the structure name (31 layout, 40 layout, or access by field name), and a
 * static counter shared by all threads supplies IDoc numbers to documents that have none.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.DefaultIDocDocument;
import com.sap.conn.idoc.rt.DefaultIDocRuntime;
import com.sap.conn.idoc.rt.DefaultIDocSegment;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.idoc.rt.util.Int;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.util.Hashtable;

/**
 * Segments of this document are created as JCoIDocSegment through createDefaultIDocSegment, so the
 * static converters below can cast them and read or write their data directly in raw table rows.
 */
public class JCoIDocDocument extends DefaultIDocDocument {

	static final long serialVersionUID = 1000;

	/**
	 * Shared by every thread. Only createJCoIDocNumber changes it, and it does so while holding
	 * the lock on this object.
	 */
	protected static transient Int m_greatestJCoIDocNumber = new Int(0);

	protected JCoIDocDocument(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException {
		super(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/**
	 * Passes only the control structure name to the superclass; no repository or IDoc type is
	 * given here.
	 */
	protected JCoIDocDocument(String controlStructName) {
		super(controlStructName);
	}

	protected JCoIDocDocument(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException {
		super(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/*--- static factory methods ---*/
	protected static JCoIDocDocument createIDocDocument(IDocRepository repository, RawTable tabControl, int idxTabControl, RawTable tabData, int idxTabData, boolean tabDataContainsTypes, String binaryDataCharset, boolean usePartnerProfileRelease) throws IDocMetaDataUnavailableException {

		// The structure name selects the column layout: 40 and 31 read columns by fixed position,
		// while 0 means an unknown layout whose columns are read by field name.
		String controlStructName = tabControl.getMetaData().getName();
		int controlStructVersion = 0;

		if ("EDI_DC40".equals(controlStructName)) {
			controlStructVersion = 40;
		} else if ("EDI_DC".equals(controlStructName)) {
			controlStructVersion = 31;
		}

		String idocType = null;
		String idocTypeExtension = null;
		String systemRelease = null;
		String applicationRelease = null;

		// The table has a single row cursor, so setRow and the reads that follow must happen under
		// one lock; otherwise another thread could move the cursor in between and this code would
		// read a different row.
		synchronized (tabControl) {

			tabControl.setRow(idxTabControl);

			switch (controlStructVersion) {
				case 31 :
					idocType = tabControl.getString(31); /* IDOCTYP */
					idocTypeExtension = tabControl.getString(32); /* CIMTYP */
					break;
				case 40 :
					idocType = tabControl.getString(9); /* IDOCTYP */
					idocTypeExtension = tabControl.getString(10); /* CIMTYP */
					break;
				default :
					idocType = tabControl.getString("IDOCTYP");
					idocTypeExtension = tabControl.getString("CIMTYP");
					break;
			}

			// The partner profile is consulted only when the caller asks for it and the repository
			// is a SAPRepository; otherwise both releases stay null when they reach the
			// constructor.
			if (usePartnerProfileRelease && repository instanceof SAPRepository) {

				String[] iDocOutboundMessageRelease = ((SAPRepository) repository).getIDocOutboundMessageRelease(
						tabControl.getString("MANDT"),
						tabControl.getString("RCVPRN"),
						tabControl.getString("RCVPRT"),
						tabControl.getString("RCVPFC"),
						tabControl.getString("MESTYP"),
						tabControl.getString("MESCOD"),
						tabControl.getString("MESFCT"),
						tabControl.getString("TEST"));

				// A null result leaves both releases null. Element 0 is taken as the system
				// release and element 1 as the application release.
				if (iDocOutboundMessageRelease != null) {
					systemRelease = iDocOutboundMessageRelease[0];
					applicationRelease = iDocOutboundMessageRelease[1];
				}
			}
		}

		// The constructor resolves metadata for the type read above; an
		// IDocMetaDataUnavailableException from it propagates to the caller unchanged.
		JCoIDocDocument document = new JCoIDocDocument(controlStructName, repository, idocType, idocTypeExtension, systemRelease, applicationRelease);

		// Copies the control row's raw chars into the document buffer, up to the shorter of the
		// two lengths. For example, a 10-char row copied into an 8-char buffer copies 8 chars, and
		// a 6-char row copied into it leaves the last 2 buffer chars as they were.
		char[] controlBuffer = tabControl.getRowBuffer(idxTabControl);
		System.arraycopy(controlBuffer, 0, document.getRawBuffer(), 0, Math.min(controlBuffer.length, document.getRawBufferLength()));

		String dataStructName = tabData.getMetaData().getName();
		int dataStructVersion = 0;

		// The 31 layout always forces definition lookup, because its name column is read with
		// getChildMatchingDefinition regardless of what the caller passed.
		if ("EDI_DD40".equals(dataStructName) || "EDI_DD40_WITH_BINARY_DATA".equals(dataStructName)) {
			dataStructVersion = 40;
		} else if ("EDI_DD".equals(dataStructName) || "EDI_DD_WITH_BINARY_DATA".equals(dataStructName)) {
			dataStructVersion = 31;
			tabDataContainsTypes = false;
		}

		synchronized (tabData) {

			tabData.setRow(idxTabData);

			// The IDoc number comes from the control buffer just copied. The first data row must
			// carry the same number, which catches control and data row indexes that point at
			// different IDocs.
			String iDocNumber = document.getIDocNumber();
			String segmentIDocNumber = null;

			switch (dataStructVersion) {
				case 31 :
					segmentIDocNumber = tabData.getString(2); /* DOCNUM */
					break;
				case 40 :
					segmentIDocNumber = tabData.getString(2); /* DOCNUM */
					break;
				default :
					segmentIDocNumber = tabData.getString("DOCNUM");
					break;
			}

			if (!iDocNumber.equals(segmentIDocNumber)) {
				throw new IDocRuntimeException("IDoc no. " + iDocNumber + " of control table row " + idxTabControl + " does not match IDoc no. " + segmentIDocNumber + " of data table row " + idxTabData + ".");
			}

			JCoIDocSegment segment = null;
			JCoIDocSegment parentSegment = null;
			IDocSegmentMetaData segmentMetaData = null;
			String segmentName = null;
			String segmentNumber = null;
			String parentSegmentNumber = null;
			String segmentDataString = null;
			byte[] segmentDataByteArray = null;
			// Maps a segment number string to its built segment. The root is registered as
			// "000000", so rows whose parent number is "000000" attach to it.
			Hashtable<String, JCoIDocSegment> segments = new Hashtable<String, JCoIDocSegment>(89);

			/* add root segment */
			segment = (JCoIDocSegment) document.m_rootSegment;
			segmentNumber = "000000";
			segment.setSegmentNumber(segmentNumber);

			segments.put(segmentNumber, segment);

			/* walk through data table rows to create child segments - based on the assumption that a parent segment row precedes its child rows */
			do {

				switch (dataStructVersion) {

					case 31 :
						/* segment definition, segment number, parent segment number, segment data */
						segmentName = tabData.getString(4); /* SEGNAM */
						segmentNumber = tabData.getString(3); /* SEGNUM */
						parentSegmentNumber = tabData.getString(5); /* PSGNUM */

						// The column type decides how SDATA is read: as bytes, which are decoded
						// later with binaryDataCharset, or as a string.
						if (tabData.getMetaData().getType(8) == IDocRecordMetaData.TYPE_BYTE) { /* SDATA */
							segmentDataByteArray = tabData.getByteArray(8);
						} else {
							segmentDataString = tabData.getString(8);
						}

						break;

					case 40 :
						/* segment type, segment number, parent segment number, segment data */
						segmentName = tabData.getString(0); /* SEGNAM */
						segmentNumber = tabData.getString(3); /* SEGNUM */
						parentSegmentNumber = tabData.getString(4); /* PSGNUM */

						if (tabData.getMetaData().getType(6) == IDocRecordMetaData.TYPE_BYTE) { /* SDATA */
							segmentDataByteArray = tabData.getByteArray(6);
						} else {
							segmentDataString = tabData.getString(6);
						}

						break;

					default :
						/* segment type, segment number, parent segment number, segment data */
						segmentName = tabData.getString("SEGNAM");
						segmentNumber = tabData.getString("SEGNUM");
						parentSegmentNumber = tabData.getString("PSGNUM");

						if (tabData.getMetaData().getType("SDATA") == IDocRecordMetaData.TYPE_BYTE) { /* SDATA */
							segmentDataByteArray = tabData.getByteArray("SDATA");
						} else {
							segmentDataString = tabData.getString("SDATA");
						}

						break;

				}

				/* assume a parent segment number of the child segment corresponds to one of the preceding segments */
				parentSegment = segments.get(parentSegmentNumber);
				/* when no parent segment was found, assume the assumption is wrong */
				if (parentSegment == null) {
					throw new IDocRuntimeException("Matching data table row with parent segment number \"" + parentSegmentNumber + "\" for child segment " + ((tabDataContainsTypes) ? "type \"" : "definition \"") + segmentName + "\" with segment number \"" + segmentNumber + "\" was not found up to the current row number " + idxTabData + " when processing IDoc no. " + iDocNumber + " of type \"" + idocType + ((idocTypeExtension.length() > 0) ? "\" with extension \"" + idocTypeExtension + "\"." : "\"."));
				}

				/* determine segment meta data */
				if (tabDataContainsTypes) {
					segmentMetaData = parentSegment.getSegmentMetaData().getChildByType(segmentName);
				} else {
					segmentMetaData = parentSegment.getSegmentMetaData().getChildMatchingDefinition(segmentName);
				}

				/* when no segment meta data were found, throw an exception to indicate that this IDoc document cannot be represented using the current IDoc metadata */
				if (segmentMetaData == null) {
					throw new IDocMetaDataUnavailableException("Matching meta data for segment " + ((tabDataContainsTypes) ? "type \"" : "definition \"") + segmentName + "\" was not found when processing IDoc no. " + iDocNumber + " of type \"" + idocType + ((idocTypeExtension.length() > 0) ? "\" with extension \"" + idocTypeExtension + "\"." : "\"."));
				}

				/* create a child segment, copy the (un)converted data to it, and add it to its parent segment */
				try {
					if (segmentDataString != null) {
						segment = new JCoIDocSegment(document, segmentMetaData, true, false, segmentNumber, segmentDataString);
					} else {
						segment = new JCoIDocSegment(document, segmentMetaData, true, false, segmentNumber, segmentDataByteArray, binaryDataCharset);
					}
				} catch (IDocConversionException exc) {
					throw new IDocRuntimeException(exc);
				} catch (IDocSyntaxException exc) {
					throw new IDocRuntimeException(exc);
				}

				// Registering the segment lets later rows name it as their parent. A duplicate
				// segment number replaces the earlier entry, so later children attach to the newer
				// segment.
				segments.put(segmentNumber, segment);
				parentSegment.addChild(segment);

				// Reads the DOCNUM of the next row to decide whether that row still belongs to
				// this IDoc. When there is no next row, the value is null and the loop ends.
				if (tabData.nextRow()) {
					switch (dataStructVersion) {
						case 31 :
							segmentIDocNumber = tabData.getString(2); /* DOCNUM */
							break;
						case 40 :
							segmentIDocNumber = tabData.getString(2); /* DOCNUM */
							break;
						default :
							segmentIDocNumber = tabData.getString("DOCNUM");
							break;
					}
				} else {
					segmentIDocNumber = null;
				}

			} while (iDocNumber.equals(segmentIDocNumber));
		}

		return document;
	}

	protected static JCoFunction createJCoFunction(IDocDocument document, char iDocVersion, int options, JCoAttributes attributes, String queueName) {

		JCoFunction function = null;

		/* determine release and codepage of partner system */
		String systemRelease = null;
		String codepage = null;
		boolean isUnicode = false;
		// Without attributes, the release and codepage stay null, Unicode stays false and the
		// partner counts as non-ABAP. In that case the queue check below never throws and the
		// old-interface release rule never applies.
		boolean isNonAbapPartner = true;

		if (attributes != null) {
			systemRelease = attributes.getPartnerRelease();
			codepage = attributes.getPartnerCodepage();
			isUnicode = JCoStaticRepositories.isPartnerSystemUnicode(attributes);
			char partnerType = attributes.getPartnerType();
			// Only partner types '2' and '3' are treated as ABAP partners for the release checks.
			isNonAbapPartner = partnerType != '2' && partnerType != '3';
		}

		/* check IDoc version */
		if (iDocVersion != '0' && iDocVersion != '2' && iDocVersion != '3' && iDocVersion != 'Q' && iDocVersion != 'I' && iDocVersion != '8') {
			iDocVersion = '0';
		}

		/* check queue name */
		boolean useInQueue = false;
		if (queueName != null && queueName.length() > 0 && (iDocVersion == 'Q' || iDocVersion == 'I' || iDocVersion == '8')) {
			// Releases are compared as strings. For an ABAP partner, "620" sorts below "64" and
			// throws, "700" passes, and a null or empty release also throws; a non-ABAP partner
			// never throws here.
			if ((systemRelease == null || systemRelease.length() <= 0 || systemRelease.compareTo("64") < 0) && isNonAbapPartner == false) {
				throw new IDocRuntimeException("Queueing of IDocs at application layer requires an SAP AS ABAP backend system of at least release 6.40 (SAP_BASIS)." + ((attributes != null) ? " The release of system " + attributes.getSystemID() + " is only " + systemRelease : ""));
			}
			useInQueue = true;
		}

		/* static repository for the partner system release */
		JCoStaticRepository jcoStaticRepository = JCoStaticRepositories.getJCoStaticRepository(systemRelease);

		/* create JCoFunction and determine JCoTables */
		RawTable controlTable = null;
		RawTable dataTable = null;

		// The old interface is used for version '2', or for an ABAP partner whose release string
		// sorts below "4". Its control table is IDOC_CONTROL and its data table is IDOC_DATA.
		if (iDocVersion == '2' || (systemRelease != null && systemRelease.length() > 0 && systemRelease.compareTo("4") < 0 && isNonAbapPartner == false)) {
			/* INBOUND_IDOC_PROCESS */
			if (!isUnicode && attributes != null && attributes.getOwnBytesPerChar() > 1) {
				if (Trace.isOn(Trace.INFO3)) {
					Trace.fireTrace(Trace.INFO3, new StringBuilder(112).append("[IDocRFC] Faking binary meta data for the client. Conversion for codepage " + codepage + " will be done in the IDocLibrary.").toString());
				}
				function = jcoStaticRepository.getFunction("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA");
			} else {
				function = jcoStaticRepository.getFunction("INBOUND_IDOC_PROCESS");
			}

			controlTable = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL");

			dataTable = (RawTable) function.getTableParameterList().getTable("IDOC_DATA");

		} else {
			/* IDOC_INBOUND_ASYNCHRONOUS(_IN_QUEUE) */
			if (!isUnicode && attributes != null && attributes.getOwnBytesPerChar() > 1) {
				if (Trace.isOn(Trace.INFO3)) {
					Trace.fireTrace(Trace.INFO3, new StringBuilder(112).append("[IDocRFC] Faking binary meta data for the client. Conversion for codepage " + codepage + " will be done in the IDocLibrary.").toString());
				}
				function = jcoStaticRepository.getFunction((useInQueue) ? "IDOC_INBOUND_IN_QUEUE_WITH_BINARY_DATA" : "IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA");
			} else {
				function = jcoStaticRepository.getFunction((useInQueue) ? "IDOC_INBOUND_IN_QUEUE" : "IDOC_INBOUND_ASYNCHRONOUS");
			}

			// Both the queued and the non-queued variants take their control record from
			// IDOC_CONTROL_REC_40.
			controlTable = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");

			if (useInQueue) {
				dataTable = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_QUEUE");
				/* set the queue name as first import parameter */
				function.getImportParameterList().setValue(0, queueName);
			} else {
				dataTable = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_REC_40");
			}
		}

		/* copy IDoc document data to JCoFunction tables */
		int numSegments = document.getNumSegments() - 1;

		if (numSegments > 0) {

			// When the document has no number yet, this draws a fresh one from the shared counter;
			// the same string is then written to both tables.
			String iDocNumber = createJCoIDocNumber(document);

			/* copy control record to the control table */
			controlTable.ensureBufferCapacity(1);
			// A JCoIDocDocument has a raw control buffer that can be copied as a whole row; any
			// other document has its row composed field by field.
			if (document instanceof JCoIDocDocument) {
				appendRowToJCoControlTable(controlTable, (JCoIDocDocument) document, iDocNumber); // use raw rows
			} else {
				copyControlDataToJCoControlTable(controlTable, document, iDocNumber); // compose row from control fields
			}

			/* copy segment data to the data table */
			dataTable.ensureBufferCapacity(numSegments);
			appendRowsToJCoDataTable(dataTable, useInQueue, document, iDocNumber, codepage);

		}

		return function;
	}

	/**
	 * Returns the document's own number if it has one; otherwise the shared counter is incremented
	 * and then read. Both steps happen inside one synchronized block, so two threads cannot read
	 * the counter between the same pair of increments.
	 */
	protected static String createJCoIDocNumber(IDocDocument document) {

		String iDocNumber = document.getIDocNumber();

		/* add an IDoc number when the IDoc document does not have one yet */
		if (iDocNumber == null || iDocNumber.length() == 0) {
			synchronized (m_greatestJCoIDocNumber) {
				m_greatestJCoIDocNumber.increment();
				iDocNumber = m_greatestJCoIDocNumber.toString();
			}
		}

		return iDocNumber;
	}

	/**
	 * Appends nothing and returns false when the table is neither EDI_DC nor EDI_DC40; the caller
	 * must check the result.
	 */
	protected static boolean copyControlDataToJCoControlTable(JCoTable table, IDocDocument document, String iDocNumber) {

		String tableName = table.getMetaData().getName();
		boolean retSuccess = false;

		/* fix IDoc number */
		if (iDocNumber.length() < 16) {
			StringBuilder sb = new StringBuilder(16);
			sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 16 - iDocNumber.length());
			sb.append(iDocNumber);
			iDocNumber = sb.toString();
		}

		if ("EDI_DC".equals(tableName)) {
			table.appendRow();

			String client = document.getClient();
			// Pads the client to 3 chars, so "5" becomes "005". An empty client, or one of 3 or
			// more chars, is left as it is.
			if (client.length() > 0 && client.length() < 3) {
				StringBuilder sb = new StringBuilder(3);
				sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3 - client.length());
				sb.append(client);
				client = sb.toString();
			}

			table.setValue(0, "EDI_DC");
			table.setValue(1, client); /* MANDT */
			table.setValue(2, iDocNumber); /* DOCNUM */
			table.setValue(3, document.getIDocSAPRelease()); /* DOCREL */
			table.setValue(4, document.getStatus()); /* STATUS */
			table.setValue(5, document.getIDocCompoundType()); /* DOCTYP */
			table.setValue(6, document.getDirection()); /* DIRECT */
			table.setValue(7, document.getRecipientPort()); /* RCVPOR */
			table.setValue(8, document.getRecipientPartnerType()); /* RCVPRT */
			table.setValue(9, document.getRecipientPartnerNumber()); /* RCVPRN */
			table.setValue(10, document.getRecipientAddress()); /* RCVSAD */
			table.setValue(11, document.getRecipientLogicalAddress()); /* RCVLAD */
			table.setValue(12, document.getEDIStandardFlag()); /* STD */
			table.setValue(13, document.getEDIStandardVersion()); /* STDVRS */
			table.setValue(14, document.getEDIMessageType()); /* STDMES */
			table.setValue(15, document.getMessageCode()); /* MESCOD */
			table.setValue(16, document.getMessageFunction()); /* MESFCT */
			table.setValue(17, document.getOutputMode()); /* OUTMOD */
			table.setValue(18, document.getTestFlag()); /* TEST */
			table.setValue(19, document.getSenderPort()); /* SNDPOR */
			table.setValue(20, document.getSenderPartnerType()); /* SNDPRT */
			table.setValue(21, document.getSenderPartnerNumber()); /* SNDPRN */
			table.setValue(22, document.getSenderAddress()); /* SNDSAD */
			table.setValue(23, document.getSenderLogicalAddress()); /* SNDLAD */
			table.setValue(24, document.getEDITransmissionFile()); /* REFINT */
			table.setValue(25, document.getEDIMessageGroup()); /* REFGRP */
			table.setValue(26, document.getEDIMessage()); /* REFMES */
			table.setValue(27, document.getArchiveKey()); /* ARCKEY */
			table.setValue(28, document.getCreationDateAsString()); /* CREDAT */
			table.setValue(29, document.getCreationTimeAsString()); /* CRETIM */
			table.setValue(30, document.getMessageType()); /* MESTYP */
			table.setValue(31, document.getIDocType()); /* IDOCTP/IDOCTYP */
			table.setValue(32, document.getIDocTypeExtension()); /* CIMTYP */
			table.setValue(33, document.getRecipientPartnerFunction()); /* RCVPFC */
			table.setValue(34, document.getSenderPartnerFunction()); /* SNDPFC */
			table.setValue(35, document.getSerialization()); /* SERIAL */
			table.setValue(36, document.getExpressFlag()); /* EXPRSS */
			retSuccess = true;

		} else if ("EDI_DC40".equals(tableName)) {
			// The 40 layout orders its fields differently from the 31 layout above, for example
			// express flag at 7 and type at 9, so the two blocks cannot share positions.
			table.appendRow();

			String client = document.getClient();
			if (client.length() > 0 && client.length() < 3) {
				StringBuilder sb = new StringBuilder(3);
				sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3 - client.length());
				sb.append(client);
				client = sb.toString();
			}

			table.setValue(0, "EDI_DC40");
			table.setValue(1, client); /* MANDT */
			table.setValue(2, iDocNumber); /* DOCNUM */
			table.setValue(3, document.getIDocSAPRelease()); /* DOCREL */
			table.setValue(4, document.getStatus()); /* STATUS */
			table.setValue(5, document.getDirection()); /* DIRECT */
			table.setValue(6, document.getOutputMode()); /* OUTMOD */
			table.setValue(7, document.getExpressFlag()); /* EXPRSS */
			table.setValue(8, document.getTestFlag()); /* TEST */
			table.setValue(9, document.getIDocType()); /* IDOCTP/IDOCTYP */
			table.setValue(10, document.getIDocTypeExtension()); /* CIMTYP */
			table.setValue(11, document.getMessageType()); /* MESTYP */
			table.setValue(12, document.getMessageCode()); /* MESCOD */
			table.setValue(13, document.getMessageFunction()); /* MESFCT */
			table.setValue(14, document.getEDIStandardFlag()); /* STD */
			table.setValue(15, document.getEDIStandardVersion()); /* STDVRS */
			table.setValue(16, document.getEDIMessageType()); /* STDMES */
			table.setValue(17, document.getSenderPort()); /* SNDPOR */
			table.setValue(18, document.getSenderPartnerType()); /* SNDPRT */
			table.setValue(19, document.getSenderPartnerFunction()); /* SNDPFC */
			table.setValue(20, document.getSenderPartnerNumber()); /* SNDPRN */
			table.setValue(21, document.getSenderAddress()); /* SNDSAD */
			table.setValue(22, document.getSenderLogicalAddress()); /* SNDLAD */
			table.setValue(23, document.getRecipientPort()); /* RCVPOR */
			table.setValue(24, document.getRecipientPartnerType()); /* RCVPRT */
			table.setValue(25, document.getRecipientPartnerFunction()); /* RCVPFC */
			table.setValue(26, document.getRecipientPartnerNumber()); /* RCVPRN */
			table.setValue(27, document.getRecipientAddress()); /* RCVSAD */
			table.setValue(28, document.getRecipientLogicalAddress()); /* RCVLAD */
			table.setValue(29, document.getCreationDateAsString()); /* CREDAT */
			table.setValue(30, document.getCreationTimeAsString()); /* CRETIM */
			table.setValue(31, document.getEDITransmissionFile()); /* REFINT */
			table.setValue(32, document.getEDIMessageGroup()); /* REFGRP */
			table.setValue(33, document.getEDIMessage()); /* REFMES */
			table.setValue(34, document.getArchiveKey()); /* ARCKEY */
			table.setValue(35, document.getSerialization()); /* SERIAL */
			retSuccess = true;
		}

		return retSuccess;
	}

	protected static boolean appendRowToJCoControlTable(RawTable table, JCoIDocDocument document, String iDocNumber) {

		boolean retSuccess = false;

		// A raw copy is valid only when the document's control structure is the same as the
		// table's; on any mismatch the row is composed field by field instead.
		String name = document.getBaseMetaData().getName();

		if (name != null && name.equals(table.getMetaData().getName())) {
			// The whole raw row is copied as is; only DOCNUM and, when it needs padding, MANDT are
			// overwritten afterwards.
			table.appendRawRow(document.getRawBuffer());

			/* fix IDoc number */
			if (iDocNumber.length() < 16) {
				StringBuilder sb = new StringBuilder(16);
				sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 16 - iDocNumber.length());
				sb.append(iDocNumber);
				iDocNumber = sb.toString();
			}

			// m_controlStructVersion comes from the superclass. Both known layouts keep DOCNUM at
			// position 2, and any other layout is written by field name.
			switch (document.m_controlStructVersion) {
				case 31 :
					table.setValue(2, iDocNumber);
					break;

				case 40 :
					table.setValue(2, iDocNumber);
					break;

				default :
					table.setValue("DOCNUM", iDocNumber);
					break;
			}

			// The client is rewritten only when padding changed it, because the raw row already
			// holds the unpadded value.
			String client = document.getClient();
			if (client.length() > 0 && client.length() < 3) {
				StringBuilder sb = new StringBuilder(3);
				sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3 - client.length());
				sb.append(client);
				client = sb.toString();

				/* fix client in the control record */
				switch (document.m_controlStructVersion) {
					case 31 :
						table.setValue(1, client);
						break;

					case 40 :
						table.setValue(1, client);
						break;

					default :
						table.setValue("MANDT", client);
						break;
				}
			}

			retSuccess = true;

		} else {
			retSuccess = copyControlDataToJCoControlTable(table, document, iDocNumber);
		}

		return retSuccess;
	}

	/**
	 * Returns true for both data layouts even when the root has no children and no rows are
	 * written; any other table name yields false with no rows.
	 */
	protected static boolean appendRowsToJCoDataTable(RawTable table, boolean fillTableWithTypes, IDocDocument document, String iDocNumber, String binaryDataCharset) {

		String tableName = table.getMetaData().getName();
		IDocSegment rootSegment = document.getRootSegment();
		boolean retSuccess = false;

		if ("EDI_DD40".equals(tableName) || "EDI_DD40_WITH_BINARY_DATA".equals(tableName)) {

			if (rootSegment != null && rootSegment.getNumChildren() > 0) {

				String client = document.getClient();
				if (client.length() > 0 && client.length() < 3) {
					StringBuilder sb = new StringBuilder(3);
					sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3 - client.length());
					sb.append(client);
					client = sb.toString();
				}

				if (iDocNumber.length() < 16) {
					StringBuilder sb = new StringBuilder(16);
					sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 16 - iDocNumber.length());
					sb.append(iDocNumber);
					iDocNumber = sb.toString();
				}

				// Numbers are cleared before renumbering so that no segment keeps a number from an
				// earlier send; on failure they are cleared again, so a partly renumbered tree is
				// not left behind.
				document.clearSegmentNumbers(); // ensure there are no 'old' segment numbers

				if (rootSegment instanceof JCoIDocSegment) {
					((JCoIDocSegment) rootSegment).setSegmentNumber("000000");
				}
				try {
					// The recursion starts with parent number 0 under the root; the last number it
					// returns is not needed here.
					appendChildRowsToJCoDataTable40(table, fillTableWithTypes, client, iDocNumber, rootSegment, 0, binaryDataCharset); // add data segments recursively
				} catch (RuntimeException re) {
					document.clearSegmentNumbers();
					throw re;
				}
			}

			retSuccess = true;

		} else if ("EDI_DD".equals(tableName) || "EDI_DD_WITH_BINARY_DATA".equals(tableName)) {

			if (rootSegment != null && rootSegment.getNumChildren() > 0) {

				String client = document.getClient();
				if (client.length() > 0 && client.length() < 3) {
					StringBuilder sb = new StringBuilder(3);
					sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3 - client.length());
					sb.append(client);
					client = sb.toString();
				}

				if (iDocNumber.length() < 16) {
					StringBuilder sb = new StringBuilder(16);
					sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 16 - iDocNumber.length());
					sb.append(iDocNumber);
					iDocNumber = sb.toString();
				}

				document.clearSegmentNumbers(); // ensure there are no 'old' segment numbers

				if (rootSegment instanceof JCoIDocSegment) {
					((JCoIDocSegment) rootSegment).setSegmentNumber("000000");
				}
				try {
					appendChildRowsToJCoDataTable31(table, client, iDocNumber, rootSegment, 0, binaryDataCharset); // add data segments recursively
				} catch (RuntimeException re) {
					document.clearSegmentNumbers();
					throw re;
				}
			}

			retSuccess = true;
		}

		return retSuccess;
	}

	/**
	 * Appends one row per descendant in depth-first pre-order and returns the last number used, so
	 * siblings continue after a whole subtree. For example, with root children A (child A1) and B:
	 * A is 1 with parent 0, A1 is 2 with parent 1, and B is 3 with parent 0.
	 */
	private static int appendChildRowsToJCoDataTable31(RawTable table, String client, String iDocNumber, IDocSegment parent, int parentSegmentNumber, String binaryDataCharset) {

		IDocSegment segment = null;
		JCoIDocSegment jcoSegment = null;
		String segmentName = null;
		String strSegmentNumber = null;
		int segmentNumber = parentSegmentNumber;
		int numChilds = parent.getNumChildren();
		String str = null;
		StringBuilder sb = new StringBuilder(6);

		for (int i = 0; i < numChilds; i++) {
			segment = parent.getChild(i);
			segmentNumber++;

			/* determine the segment definition name, falling back to the segment meta data */
			segmentName = segment.getDefinition();
			if (segmentName == null || segmentName.length() == 0) {
				if (segment.getSegmentMetaData() != null) {
					segmentName = segment.getSegmentMetaData().getDefinition();
				}
			}

			if (segmentName == null || segmentName.length() == 0) {
				IDocRuntimeException ire = new IDocRuntimeException(new StringBuilder(120).append("Segment definition name for child segment no. ").append(i + 1).append(" of parent segment ").append(parent.getDefinition()).append(" is ").append((segmentName == null) ? "null" : "an empty string").toString());
				if (Trace.isOn(1)) {
					Trace.fireTraceCritical("[IDocAPI] IDoc send operation failed because required meta data is unavailable", ire);
				}
				throw ire;
			}

			// Appending the row only after the name check means a failing segment leaves no
			// half-filled row in the table.
			table.appendRow();

			/* segment definition, segment number, parent segment number, hierarchy level, segment data */
			table.setValue(0, "EDI_DD");
			table.setValue(1, client);
			table.setValue(2, iDocNumber);

			// Zero-pads to 6 chars, so 7 becomes "000007". The padded string is also stored on
			// JCoIDocSegment instances below.
			str = Integer.toString(segmentNumber);
			sb.setLength(0);
			sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 6 - str.length());
			sb.append(str);
			strSegmentNumber = sb.toString();
			table.setValue(3, strSegmentNumber);

			table.setValue(4, segmentName);

			str = Integer.toString(parentSegmentNumber);
			sb.setLength(0);
			sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 6 - str.length());
			sb.append(str);
			table.setValue(5, sb.toString());

			// The hierarchy level is padded to 2 chars, so level 3 becomes "03".
			str = Integer.toString(segment.getHierarchyLevel());
			sb.setLength(0);
			sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 2 - str.length());
			sb.append(str);
			table.setValue(6, sb.toString());

			table.setValue(7, "");

			// Both branches write SDATA straight into the current row buffer at the column's
			// offset and length. The JCoIDocSegment branch also records the segment's new number.
			if (segment instanceof JCoIDocSegment) {
				jcoSegment = (JCoIDocSegment) segment;
				jcoSegment.setSegmentNumber(strSegmentNumber);
				if (table.getMetaData().getType(8) == IDocRecordMetaData.TYPE_BYTE) { /* SDATA */
					jcoSegment.copyDataToByteArray(table.getRowBuffer(), table.getJavaBufferOffset(8), table.getJavaBufferLength(8), binaryDataCharset);
				} else {
					jcoSegment.copyDataToCharArray(table.getRowBuffer(), table.getJavaBufferOffset(8), table.getJavaBufferLength(8));
				}
			} else {
				if (table.getMetaData().getType(8) == IDocRecordMetaData.TYPE_BYTE) { /* SDATA */
					JCoIDocSegment.copyDataToByteArray(segment, table.getRowBuffer(), table.getJavaBufferOffset(8), table.getJavaBufferLength(8), binaryDataCharset);
				} else {
					JCoIDocSegment.copyDataToCharArray(segment, table.getRowBuffer(), table.getJavaBufferOffset(8), table.getJavaBufferLength(8));
				}
			}

			// Recursing before moving to the next sibling places every child row directly after
			// its parent row, which is the order createIDocDocument requires when it reads the
			// rows back.
			if (segment.getNumChildren() > 0) {
				segmentNumber = appendChildRowsToJCoDataTable31(table, client, iDocNumber, segment, segmentNumber, binaryDataCharset);
			}
		}

		return segmentNumber;
	}

	/**
	 * Same numbering as the 31 variant, but column 0 holds the segment name (a type or a
	 * definition, depending on fillTableWithTypes), there is no structure-name column, the parent
	 * number is written at 4, the level at 5 and SDATA at 6.
	 */
	private static int appendChildRowsToJCoDataTable40(RawTable table, boolean fillTableWithTypes, String client, String iDocNumber, IDocSegment parent, int parentSegmentNumber, String binaryDataCharset) {

		IDocSegment segment = null;
		JCoIDocSegment jcoSegment = null;
		String segmentName = null;
		String strSegmentNumber = null;
		int segmentNumber = parentSegmentNumber;
		int numChilds = parent.getNumChildren();
		String str = null;
		StringBuilder sb = new StringBuilder(6);

		for (int i = 0; i < numChilds; i++) {
			segment = parent.getChild(i);
			segmentNumber++;

			// With fillTableWithTypes, the name is the segment type, with the metadata type as
			// fallback; otherwise it is the definition, chosen the same way as in the 31 variant.
			if (fillTableWithTypes) {
				/* determine the segment type name, falling back to the segment meta data */
				segmentName = segment.getType();
				if (segmentName == null || segmentName.length() == 0) {
					if (segment.getSegmentMetaData() != null) {
						segmentName = segment.getSegmentMetaData().getType();
					}
				}
			} else {
				/* determine the segment definition name, falling back to the segment meta data */
				segmentName = segment.getDefinition();
				if (segmentName == null || segmentName.length() == 0) {
					if (segment.getSegmentMetaData() != null) {
						segmentName = segment.getSegmentMetaData().getDefinition();
					}
				}
			}

			if (segmentName == null || segmentName.length() == 0) {
				IDocRuntimeException ire = new IDocRuntimeException(new StringBuilder(120).append("Segment ").append((fillTableWithTypes) ? "type" : "definition").append(" name for child segment no. ").append(i + 1).append(" of parent segment ").append(parent.getDefinition()).append(" is ").append((segmentName == null) ? "null" : "an empty string").toString());
				if (Trace.isOn(1)) {
					Trace.fireTraceCritical("[IDocAPI] IDoc send operation failed because required meta data is unavailable", ire);
				}
				throw ire;
			}

			table.appendRow();

			/* segment type, segment number, parent segment number, hierarchy level, segment data */
			table.setValue(0, segmentName);
			table.setValue(1, client);
			table.setValue(2, iDocNumber);

			str = Integer.toString(segmentNumber);
			sb.setLength(0);
			sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 6 - str.length());
			sb.append(str);
			strSegmentNumber = sb.toString();
			table.setValue(3, strSegmentNumber);

			// The parent number is passed as an int here, whereas the 31 variant pads it to a
			// 6-char string.
			table.setValue(4, parentSegmentNumber);

			str = Integer.toString(segment.getHierarchyLevel());
			sb.setLength(0);
			sb.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 2 - str.length());
			sb.append(str);
			table.setValue(5, sb.toString());

			if (segment instanceof JCoIDocSegment) {
				jcoSegment = (JCoIDocSegment) segment;
				jcoSegment.setSegmentNumber(strSegmentNumber);
				if (table.getMetaData().getType(6) == IDocRecordMetaData.TYPE_BYTE) { /* SDATA */
					jcoSegment.copyDataToByteArray(table.getRowBuffer(), table.getJavaBufferOffset(6), table.getJavaBufferLength(6), binaryDataCharset);
				} else {
					jcoSegment.copyDataToCharArray(table.getRowBuffer(), table.getJavaBufferOffset(6), table.getJavaBufferLength(6));
				}
			} else {
				if (table.getMetaData().getType(6) == IDocRecordMetaData.TYPE_BYTE) { /* SDATA */
					JCoIDocSegment.copyDataToByteArray(segment, table.getRowBuffer(), table.getJavaBufferOffset(6), table.getJavaBufferLength(6), binaryDataCharset);
				} else {
					JCoIDocSegment.copyDataToCharArray(segment, table.getRowBuffer(), table.getJavaBufferOffset(6), table.getJavaBufferLength(6));
				}
			}

			if (segment.getNumChildren() > 0) {
				segmentNumber = appendChildRowsToJCoDataTable40(table, fillTableWithTypes, client, iDocNumber, segment, segmentNumber, binaryDataCharset);
			}
		}

		return segmentNumber;
	}

	/*--- methods overridden from DefaultIDocDocument ---*/
	@Override
	protected DefaultIDocSegment createDefaultIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldDatatypesOnSet, boolean checkFieldValuesOnSet) {
		// Makes every segment the superclass creates a JCoIDocSegment, which the root-segment cast
		// in createIDocDocument and the faster copy paths in the append methods rely on.
		return new JCoIDocSegment(document, segmentMetaData, checkFieldDatatypesOnSet, checkFieldValuesOnSet);
	}
}
