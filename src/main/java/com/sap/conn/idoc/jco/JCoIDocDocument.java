package com.sap.conn.idoc.jco;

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
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.rt.ConnectionAttributes;

import java.util.Hashtable;

/**
 * IDoc document whose control record sits in a raw char buffer laid out like a JCo IDOC_CONTROL
 * row. It converts between JCo IDOC_CONTROL/IDOC_DATA tables and the document's segment tree, in
 * both directions.
 */
public class JCoIDocDocument extends DefaultIDocDocument {

	/**
	 * The version ID for this class.
	 */
	static final long serialVersionUID = 1000L;
    
	
	/**
	 * Create a new (empty) IDoc document with a specific version 
	 * of IDoc control records of the SAP system.
	 *  
	 * @param repository		The IDoc repository object.
	 * @param iDocType			The type of the new IDoc.
	 * @param iDocTypeExtension	The type extension of the new IDoc, or 
	 *						    <code>null</code> if no extension should be applied.
	 * @param systemRelease		The SAP Basis Release.
	 * @param applicationRelease The application release.
	 * @throws IDocMetaDataUnavailableException When the repository meta data for the new IDoc is
	 *		   unavailable.
	 */
	protected JCoIDocDocument(
			IDocRepository repository, 
			String iDocType, 
			String iDocTypeExtension, 
			String systemRelease, 
			String applicationRelease 
	) throws IDocMetaDataUnavailableException {
		super(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}
	
	
	/**
	 * Create a new (empty) IDoc document with a specific version 
	 * of IDoc control records of the SAP system.
	 *  
	 * @param controlStructName	The control structure to use (e.g. "EDI_DC" or "EDI_DC40").
	 * @param repository		The IDoc repository object.
	 * @param iDocType			The type of the new IDoc.
	 * @param iDocTypeExtension	The type extension of the new IDoc, or 
	 * 						    <code>null</code> if no extension should be applied.
	 * @param systemRelease		The SAP Basis Release.
	 * @param applicationRelease The application release.
	 * @throws IDocMetaDataUnavailableException When the repository meta data for the new IDoc is
	 * 		   unavailable.
	 */
	protected JCoIDocDocument(
			String controlStructName,
			IDocRepository repository, 
			String iDocType, 
			String iDocTypeExtension, 
			String systemRelease, 
			String applicationRelease
	) throws IDocMetaDataUnavailableException {
		super(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}
	
	
	/**
	 * Creates and returns a new IDoc object from the specified 
	 * row of an IDOC_CONTROL rec. table and the corresponding 
	 * rows of the segment data rec. table.
	 * 
	 * @param repository			The IDoc repository object.
	 * @param tabControl			A raw table with the IDOC_CONTROL rec. table.
	 * @param idxTabControl			The row index of the IDOC_CONTROL rec. record.
	 * @param tabData				A raw table with the IDOC_DATA rec. table.
	 * @param idxTabData			The row index of the IDOC_DATA rec. record.
	 * @param binaryDataCharset		The character set used by the remote partner 
	 * 		  system to encode binary segment data.
	 * @return						A new IDoc object.
	 * @throws IDocMetaDataUnavailableException Thrown if the meta data of a segment 
	 *      	   of the IDoc is not found in the repository.
	 */
	protected static JCoIDocDocument createIDocDocument(
		final IDocRepository repository, 
		final RawTable tabControl, 
		final int idxTabControl, 
		final RawTable tabData, 
		final int idxTabData, 
		final String binaryDataCharset
	)
		throws IDocMetaDataUnavailableException 
	{
		
		// Version 0 means an unrecognised structure name. In that case every column is later
		// looked up by name instead of by index.
		String controlStructName = tabControl.getMetaData().getName();
		int	   controlStructVersion = 0;	// 31 => EDI_DC / 40 => EDI_DC40
		if ("EDI_DC40".equals(controlStructName)) {
			controlStructVersion = 40;
		} else if ("EDI_DC".equals(controlStructName)) {
			controlStructVersion = 31;
		}
		
		// Create IDoc of type ... of control row idxTabControl
		tabControl.setRow(idxTabControl);
		String idocType = getIDocType(tabControl, controlStructVersion);
		String idocTypeExtension = getIDocTypeExtension(tabControl, controlStructVersion);

		JCoIDocDocument document = new JCoIDocDocument(controlStructName, repository, idocType, idocTypeExtension, null, null);
		
		// - Copy the control record row into the document's raw buffer ...
		char[] controlBuffer = tabControl.getRowBuffer(idxTabControl);
		// Copies only as much as both buffers hold, so a longer table row is cut short. With a
		// shorter row, the remainder of the document buffer is left as it was.
		System.arraycopy(controlBuffer, 0, document.getRawBuffer(), 0, Math.min(controlBuffer.length, document.getRawBufferLength()));
		
		String dataStructName = tabData.getMetaData().getName();
		int    dataStructVersion = 0;  // 31 => EDI_DD / 40 => EDI_DD40
		// The binary-data variants share the column positions of their plain structures, so they
		// get the same version.
		if ("EDI_DD40".equals(dataStructName) || "EDI_DD40_WITH_BINARY_DATA".equals(dataStructName)) {
			dataStructVersion = 40;
		} else if ("EDI_DD".equals(dataStructName) || "EDI_DD_WITH_BINARY_DATA".equals(dataStructName)) {
			dataStructVersion = 31;
		}
		
		// get root segment meta data from repository
		IDocSegmentMetaData rootSegmentMetaData = repository.getRootSegmentMetaData(idocType, idocTypeExtension, null, null);
		
		// Thrown before any segment is built. The document created above is then discarded.
		if (rootSegmentMetaData == null) {
			throw new IDocMetaDataUnavailableException(
					"The meta data for the IDoc type \""
				+ idocType
				+ "\" "
				+ (idocTypeExtension.length() > 0 ? 
					  "with extension \""
					+ idocTypeExtension 
					+ "\" "
					: ""
				)
				+ "is unavailable.");
		}
		
		// create the IDoc root segment
		document.m_rootSegment = new JCoIDocSegment(document, rootSegmentMetaData, false);
		
		// - Process the data records of the table idocdata ...
		JCoIDocSegment segment = null;
		JCoIDocSegment parentSegment = null;
		IDocSegmentMetaData segmentMetaData = null;
		// Segments keyed by their segment-number string exactly as read from the table. Each row's
		// parent number must be "000000" or the number of an earlier row, so parents must come
		// before their children.
		Hashtable segments = new Hashtable(101);
		// The root is registered as "000000", so top-level rows (PSGNUM "000000") attach to it.
		// The writers below number the root 0 for the same reason.
		segments.put("000000", document.m_rootSegment);
		 	
		String segmentName   = null;
		String segmentNumber = null;
		String parentSegmentNumber = null;
		String segmentDataString = null;
		byte[] segmentDataByteArray = null;
		// setRow and nextRow move the table's shared current-row cursor, so the whole read runs
		// under the table's monitor. Any other code that moves this cursor must lock on the same
		// table object.
		synchronized (tabData) {
			tabData.setRow(idxTabData);
			String iDocNumber;
			String segmentIDocNumber;
			iDocNumber = document.getIDocNumber();
			switch (dataStructVersion) {
				// In both layouts DOCNUM is column 2. The other columns differ per version.
				case 31: segmentIDocNumber = tabData.getString(2); break;	// DOCNUM_31
				case 40: segmentIDocNumber = tabData.getString(2); break;   // DOCNUM_40
				default: segmentIDocNumber = tabData.getString("DOCNUM");
			}
			// The data row at idxTabData must belong to the IDoc of the chosen control row.
			// Otherwise segments of another IDoc would be attached.
			if (!iDocNumber.equals(segmentIDocNumber)) {
				throw new IDocRuntimeException(
					"IDoc no. "
					+ iDocNumber
					+ " of control table row "
					+ idxTabControl
					+ " does not match IDoc no. "
					+ segmentIDocNumber 
					+ " of data table row "
					+ idxTabData
					+ "."
				);
			}

			// Consumes consecutive data rows that carry this IDoc number. It stops at the first
			// row with a different DOCNUM or at the end of the table, and the cursor stays on that
			// next row.
			do {
				switch (dataStructVersion) {
					case 31: 
						segmentName   = tabData.getString(4);  // SEGNAM_31
						segmentNumber = tabData.getString(3);  // SEGNUM_31
						parentSegmentNumber = tabData.getString(5); // PSGNUM_31
						// A column type of TYPE_BYTE marks SDATA as the binary variant, which is read as
						// bytes and decoded with binaryDataCharset below.
						if (tabData.getMetaData().getType(8) == IDocRecordMetaData.TYPE_BYTE) { // SDATA_31_WITH_BINARY
							segmentDataByteArray = tabData.getByteArray(8); 
						} else { 
							segmentDataString = tabData.getString(8);
						}
						break;  
					case 40: 
						segmentName   = tabData.getString(0);  // SEGNAM_40
						segmentNumber = tabData.getString(3);  // SEGNUM_40
						parentSegmentNumber = tabData.getString(4); // PSGNUM_40
						if (tabData.getMetaData().getType(6) == IDocRecordMetaData.TYPE_BYTE) { // SDATA_40_WITH_BINARY
							segmentDataByteArray = tabData.getByteArray(6);
						} else {
							segmentDataString = tabData.getString(6);
						}
						break;  
					default:
					    segmentName   = tabData.getString("SEGNAM");
						segmentNumber = tabData.getString("SEGNUM");
						parentSegmentNumber = tabData.getString("PSGNUM");
						if (tabData.getMetaData().getType("SDATA") == IDocRecordMetaData.TYPE_BYTE) { // binary SDATA
							segmentDataByteArray = tabData.getByteArray("SDATA");
						} else {
							segmentDataString = tabData.getString("SDATA");
						}
						break;
				}
				parentSegment = (JCoIDocSegment) segments.get(parentSegmentNumber);
				// Get the IDocSegmentMetaData corresponding to this segment from
				// the parent segment's meta data instead of the repository ...
				segmentMetaData = parentSegment.getSegmentMetaData()
							.getChildMatchingDefinition(segmentName);
				if (segmentMetaData == null) {
					throw new IDocMetaDataUnavailableException(
						"Matching meta data for segment definition \""
						+ segmentName
						+ "\" not found "
						+ "when processing IDoc no. "
						+ iDocNumber
						+ " of type \""
						+ idocType
						+ "\" "
						+ (idocTypeExtension.length() > 0 ? 
							  "with extension \""
							+ idocTypeExtension 
							+ "\"."
							: "."
						)
					);
				}
				
				// Conversion and syntax errors are rethrown unchecked, because this method
				// declares only IDocMetaDataUnavailableException.
				try {
					if (segmentDataString != null) {
						segment = new JCoIDocSegment(document, segmentMetaData, false, segmentDataString);
					} else {
						segment = new JCoIDocSegment(document, segmentMetaData, false, segmentDataByteArray, binaryDataCharset);
					}
				} catch (IDocConversionException exc) {
					throw new IDocRuntimeException(exc);
				} catch (IDocSyntaxException exc) {
					throw new IDocRuntimeException(exc);
				}
				
				// Registered so later rows can name this segment as their parent. A repeated
				// segment number replaces the earlier entry for later lookups.
				segments.put(segmentNumber, segment);
				parentSegment.addChild(segment);
				
				// Reads the next row's DOCNUM for the loop test. Running past the last row sets it
				// to null, which ends the loop.
				if (tabData.nextRow()) {
					switch (dataStructVersion) {
						case 31: segmentIDocNumber = tabData.getString(2); break;	// DOCNUM_31
						case 40: segmentIDocNumber = tabData.getString(2); break;   // DOCNUM_40
						default: segmentIDocNumber = tabData.getString("DOCNUM");
					}
				} else {
					segmentIDocNumber = null;
				}
				
			} while (iDocNumber.equals(segmentIDocNumber));
		}
		
		return document;

	}
	
	
	/**
	 * Create a new JCoFunction object for a given IDoc with the 
	 * version information from the JCoAttributes.
	 * 
	 * @param doc				An IDoc document.
	 * @param iDocVersion		The IDoc version (0: determined from attributes / 2: IDoc version 2 / 3: IDoc version 3),
	 *      	   				which determines the type of JCo function that is created.
	 * @param options			Not used.
	 * @param attributes		Access to connection parameters.
	 * @return					A new function pointing to
	 * 
	 * 			<ul>
	 * 			  <li><code>IDOC_INBOUND_ASYNCHRONOUS</code></li>
	 *            <li><code>IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA</code></li>
	 *            <li><code>INBOUND_IDOC_PROCESS</code></li>
	 *            <li><code>INBOUND_IDOC_PROCESS_WITH_BINARY_DATA</code></li>
	 *          </ul>
	 */
	protected static JCoFunction createJCoFunction(final IDocDocument doc, final char iDocVersion, final int options, final JCoAttributes attributes) {

		JCoFunction function = null;
		String systemRelease = null;
		boolean isUnicode = false;
		String codepage = null;
		if (attributes != null) {
			systemRelease = attributes.getPartnerRelease();
			codepage = attributes.getPartnerCodepage();
			isUnicode = JCoStaticRepositories.isPartnerSystemUnicode(attributes);
		}
		// Any version other than '0', '2' or '3' is treated as '0', so it is determined from the
		// partner release.
		char version = iDocVersion;
		if (version != '0' && version != '2' && version != '3') {
			version = '0';
		}
		
		JCoStaticRepository jcoStaticRepository = JCoStaticRepositories.getJCoStaticRepository(systemRelease);

		RawTable controlTable = null;
		RawTable dataTable = null;  
		// The release is compared as a string. For example, "31I" sorts before "4" and selects the
		// 3.x tables, while "46C" or a null or empty release (with version '0' or '3') selects the
		// 4.x tables. Version '2' always selects the 3.x tables.
		if (   (systemRelease != null && systemRelease.length() != 0 && systemRelease.compareTo("4") < 0 )
			|| (version != '0' 
				&& version != '3'
			   )
		) {
			// The binary-data function is used only when attributes are present, the partner is
			// not Unicode and the own side uses more than one byte per char.
			if (isUnicode || attributes == null || ((ConnectionAttributes) attributes).getOwnBytesPerChar() <= 1) {
				// can be processed with EDI_DD table
				function = jcoStaticRepository.getFunction("INBOUND_IDOC_PROCESS");
			} else {
				// must be processed with EDI_DD_WITH_BINARY_DATA table
				function = jcoStaticRepository.getFunction("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA");
			}
			controlTable = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL");
			dataTable = (RawTable) function.getTableParameterList().getTable("IDOC_DATA"); 
		} else {
			// version 3 or 0 with a partner release of 4 or higher ...
			if (isUnicode || attributes == null || ((ConnectionAttributes) attributes).getOwnBytesPerChar() <= 1) {
				// can be processed with EDI_DD40 table
				function = jcoStaticRepository.getFunction("IDOC_INBOUND_ASYNCHRONOUS");
			} else {
				// must be processed with EDI_DD40_WITH_BINARY_DATA table
				function = jcoStaticRepository.getFunction("IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA");
			}
			controlTable = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
			dataTable = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_REC_40");
		}
		 
		// Only non-root segments become data rows. A document holding just the root returns the
		// function with empty tables.
		int numSegments = doc.getNumSegments() - 1; // exclude root segment from counting 
		if (numSegments > 0) {
			String iDocNumber = createJCoIDocNumber(doc);
						
			// One control row, and below one data row per non-root segment. For example, 5
			// segments including the root give 4 data rows.
			controlTable.ensureBufferCapacity(1);
			// Dispatches to the raw-buffer overload, which can copy the control buffer whole.
			if (doc instanceof JCoIDocDocument) {
				JCoIDocDocument coDoc = (JCoIDocDocument) doc;
				appendRowToJCoControlTable(controlTable, coDoc, iDocNumber);
			} else {
				appendRowToJCoControlTable(controlTable, doc, iDocNumber);
			}
			
			dataTable.ensureBufferCapacity(numSegments);
			// The partner codepage serves as the charset for binary segment data.
			appendRowsToJCoDataTable(dataTable, doc, iDocNumber, codepage);
		}
		return function;
	}
	
	
	/**
	 * Returns the IDoc number from the IDoc document to be written. If the
	 * document does not have an IDoc number, a JCo internal number
	 * is returned.
	 * 
	 * @param document The IDoc document to be written.
	 * @return The IDoc number to be used for writing.
	 */
	protected static String createJCoIDocNumber(IDocDocument document) {
		
		String iDocNumber = document.getIDocNumber();
		if (iDocNumber == null || iDocNumber.length() == 0) {
			// Locks the shared counter so concurrent callers never receive the same internal
			// number.
			synchronized (m_greatestJCoIDocNumber) {
				// create a JCo internal IDoc number ...
				m_greatestJCoIDocNumber.increment();
				iDocNumber = m_greatestJCoIDocNumber.toString();
			}
		}
		
		return iDocNumber;
	}

	
	/**
	 * Append a row filled with the control data from the IDoc document to the 
	 * specified JCo IDoc control table (IDOC_CONTROL rec. or IDOC_CONTROL_REC_40).
	 * 
	 * @param table			A JCo table with the layout of an IDOC_CONTROL or 
	 *		 				an IDOC_CONTROL_REC_40 rec. table.
	 * @param document		The IDoc document which provides the data for the new table row.
	 * @param iDocNumber	The IDoc number,
	 * @return				If the append operation completed successfully, the function returns 
	 *		   				<code>true</code>, otherwise <code>false</code>.
	 */	
	protected static boolean appendRowToJCoControlTable(JCoTable table, IDocDocument document, String iDocNumber) {
		// fill a row of an EDI_DC or EDI_DC40 control table
		String tableName = table.getMetaData().getName();
		boolean retSuccess = false;

		// Left-pads DOCNUM to 16 characters from ZERO_CHARARRAY. A 4-character number gets 12
		// leading characters, and longer numbers are kept as they are.
		if (iDocNumber.length() < 16) {
			StringBuffer strBuf = new StringBuffer(16);
			strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 16-iDocNumber.length());
			strBuf.append(iDocNumber);
			iDocNumber = strBuf.toString();
		}

		// Column indices follow the fixed layout of each structure, and the order differs between
		// EDI_DC and EDI_DC40. For any other table name no row is appended and false is returned.
		if ("EDI_DC".equals(tableName)) {
			table.appendRow();
			String client = document.getClient();
			// The client is padded to 3 characters only when it has 1 or 2. An empty client stays
			// empty.
			if (client.length() > 0 && client.length() < 3) {
				StringBuffer strBuf = new StringBuffer(3);
				strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3-client.length());
				strBuf.append(client);
				client = strBuf.toString();
			}
			table.setValue (0,  "EDI_DC");
			table.setValue (1,  client);
			table.setValue (2,  iDocNumber);
			table.setValue (3,  document.getIDocSAPRelease());
			table.setValue (4,  document.getStatus());
			table.setValue (5,  document.getIDocCompoundType());
			table.setValue (6,  document.getDirection());
			table.setValue (7,  document.getRecipientPort());
			table.setValue (8,  document.getRecipientPartnerType());
			table.setValue (9,  document.getRecipientPartnerNumber());
			table.setValue (10, document.getRecipientAddress());
			table.setValue (11, document.getRecipientLogicalAddress());
			table.setValue (12, document.getEDIStandardFlag());
			table.setValue (13, document.getEDIStandardVersion());
			table.setValue (14, document.getEDIMessageType());
			table.setValue (15, document.getMessageCode());
			table.setValue (16, document.getMessageFunction());
			table.setValue (17, document.getOutputMode());
			table.setValue (18, document.getTestFlag());
			table.setValue (19, document.getSenderPort());
			table.setValue (20, document.getSenderPartnerType());
			table.setValue (21, document.getSenderPartnerNumber());
			table.setValue (22, document.getSenderAddress());
			table.setValue (23, document.getSenderLogicalAddress());
			table.setValue (24, document.getEDITransmissionFile());
			table.setValue (25, document.getEDIMessageGroup());
			table.setValue (26, document.getEDIMessage());
			table.setValue (27, document.getArchiveKey());
            table.setValue (28, document.getCreationDateAsString());
			table.setValue (29, document.getCreationTimeAsString());
			table.setValue (30, document.getMessageType());
			table.setValue (31, document.getIDocType());
			table.setValue (32, document.getIDocTypeExtension());
            table.setValue (33, document.getRecipientPartnerFunction());
            table.setValue (34, document.getSenderPartnerFunction());
            table.setValue (35, document.getSerialization());
            table.setValue (36, document.getExpressFlag());
			retSuccess = true;
		} else if ("EDI_DC40".equals(tableName)) {
			table.appendRow();
			String client = document.getClient();
			if (client.length() > 0 && client.length() < 3) {
				StringBuffer strBuf = new StringBuffer(3);
				strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3-client.length());
				strBuf.append(client);
				client = strBuf.toString();
			}
			table.setValue (0,  "EDI_DC40");
			table.setValue (1,  client);
			table.setValue (2,  iDocNumber);
			table.setValue (3,  document.getIDocSAPRelease());
			table.setValue (4,  document.getStatus());
			table.setValue (5,  document.getDirection());
			table.setValue (6,  document.getOutputMode());
			table.setValue (7,  document.getExpressFlag());
			table.setValue (8,  document.getTestFlag());
			table.setValue (9,  document.getIDocType());
			table.setValue (10, document.getIDocTypeExtension());
			table.setValue (11, document.getMessageType());
			table.setValue (12, document.getMessageCode());
			table.setValue (13, document.getMessageFunction());
			table.setValue (14, document.getEDIStandardFlag());
			table.setValue (15, document.getEDIStandardVersion());
			table.setValue (16, document.getEDIMessageType());
			table.setValue (17, document.getSenderPort());
			table.setValue (18, document.getSenderPartnerType());
			table.setValue (19, document.getSenderPartnerFunction());
			table.setValue (20, document.getSenderPartnerNumber());
			table.setValue (21, document.getSenderAddress());
			table.setValue (22, document.getSenderLogicalAddress());
			table.setValue (23, document.getRecipientPort());
			table.setValue (24, document.getRecipientPartnerType());
			table.setValue (25, document.getRecipientPartnerFunction());
			table.setValue (26, document.getRecipientPartnerNumber());
			table.setValue (27, document.getRecipientAddress());
			table.setValue (28, document.getRecipientLogicalAddress());
			table.setValue (29, document.getCreationDateAsString());
			table.setValue (30, document.getCreationTimeAsString());
			table.setValue (31, document.getEDITransmissionFile());
			table.setValue (32, document.getEDIMessageGroup());
			table.setValue (33, document.getEDIMessage());
			table.setValue (34, document.getArchiveKey());
			table.setValue (35, document.getSerialization());
			retSuccess = true;
		}
		
		return retSuccess;
	}
	

	/**
	 * Append a row filled with the control data from the IDoc document to the 
	 * specified table (IDOC_CONTROL rec. or IDOC_CONTROL_REC_40). This provides 
	 * the extra optimization to copy a JCoIDoc control record 1:1 to a row. In this 
	 * case, the meta data for the IDoc that is to be appended and for the table 
	 * must be the same. Otherwise, the operation will be 
	 * redirected to the standard implementation.
	 * 
	 * @param table			A raw table with the layout of an IDOC_CONTROL_REC 
	 * 						or IDOC_CONTROL_REC_40 table.
	 * @param document		The IDoc document which provides the data for the new table row.
	 * @param iDocNumber	The IDoc number,
	 * @return				If the append operation completed successfully, the function returns
	 * 		   				<code>true</code>, otherwise <code>false</code>.
	 */	
	protected static boolean appendRowToJCoControlTable(RawTable table, JCoIDocDocument document, String iDocNumber) {
		boolean retSuccess = false;
		
		String name = document.getBaseMetaData().getName();
		// The fast path applies only when the document's control structure has the same name as
		// the table, so the raw buffer layout matches the row.
		if (name != null && name.equals(table.getMetaData().getName())) {
			// Optimized loading
			// assuming that the column names of the destination structure to where the rows 
			// will be appended match the column names of the JCoIDocDocument's metadata 
			table.appendRawRow(document.getRawBuffer());
			// The copied buffer still holds the document's own DOCNUM, so the column is
			// overwritten with the padded number passed in.
			if (iDocNumber.length() < 16) {
				StringBuffer strBuf = new StringBuffer(16);
				strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 16-iDocNumber.length());
				strBuf.append(iDocNumber);
				iDocNumber = strBuf.toString();
			}
			// The version of the document's control structure picks index or name lookup, matching
			// the reading side.
			switch (document.m_controlStructVersion) {
				case 31: table.setValue(2, iDocNumber); break;
				case 40: table.setValue(2, iDocNumber); break;
				default: table.setValue("DOCNUM", iDocNumber); 
			}
			String client = document.getClient();
			// The client column is rewritten only when padding is needed. Otherwise the value
			// copied from the buffer stays.
			if (client.length() > 0 && client.length() < 3) {
				StringBuffer strBuf = new StringBuffer(3);
				strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3-client.length());
				strBuf.append(client);
				client = strBuf.toString();
				switch (document.m_controlStructVersion) {
					case 31: table.setValue(1, client); break;
					case 40: table.setValue(1, client); break;
					default: table.setValue("MANDT", client); 
				}
			}
			retSuccess = true;
		} else {
			// use standard implementation
			retSuccess = appendRowToJCoControlTable(table, (IDocDocument)document, iDocNumber);
		}
		
		return retSuccess;
	}	
	

	
	/**
	 * Append one or more rows filled with the object tree's segment data
	 * to the specified data rec. table (IDOC_DATA rec. or IDOC_DATA_REC_40).
	 * 
	 * @param table					A JCo table with the layout of an IDOC_DATA or 
	 * 								an IDOC_DATA_REC_40 rec. table.
	 * @param document				The IDoc document which provides the data for the new table row.
	 * @param iDocNumber			The IDoc number,
	 * @param binaryDataCharset		The character set used by the remote partner 
	 * 		  system to encode binary segment data.
	 * @return						If the append operation completed successfully, the function returns
	 * 		   						<code>true</code>, otherwise <code>false</code>.
	 */
	protected static boolean appendRowsToJCoDataTable(RawTable table, IDocDocument document, String iDocNumber, String binaryDataCharset) {
		// fill a data table IDOC_DATA_REC or IDOC_DATA_REC_40 (either EDI_DD or EDI_DD40)
		String tableName = table.getMetaData().getName();
		IDocSegment rootSegment = document.getRootSegment();
		boolean retSuccess = false;
		
		// Returns true for a recognised table even when the root has no children and nothing is
		// appended. Other table names give false.
		if ("EDI_DD40".equals(tableName) || "EDI_DD40_WITH_BINARY_DATA".equals(tableName)) {
			if (rootSegment != null && rootSegment.getNumChildren() > 0) {
				String client = document.getClient();
				if (client.length() > 0 && client.length() < 3) {
					StringBuffer strBuf = new StringBuffer(3);
					strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3-client.length());
					strBuf.append(client);
					client = strBuf.toString();
				}
				if (iDocNumber.length() < 16) {
					StringBuffer strBuf = new StringBuffer(16);
					strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 16-iDocNumber.length());
					strBuf.append(iDocNumber);
					iDocNumber = strBuf.toString();
				}
				// Numbering starts with the root as 0, so top-level segments get parent number 0,
				// matching the "000000" root key used when reading.
				appendChildRowsToJCoDataTable40(table, client, iDocNumber, rootSegment, 0, binaryDataCharset);
			}
			retSuccess = true;
		} else if ("EDI_DD".equals(tableName) || "EDI_DD_WITH_BINARY_DATA".equals(tableName)) {
			if (rootSegment != null && rootSegment.getNumChildren() > 0) {
				String client = document.getClient();
				if (client.length() > 0 && client.length() < 3) {
					StringBuffer strBuf = new StringBuffer(3);
					strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 3-client.length());
					strBuf.append(client);
					client = strBuf.toString();
				}
				if (iDocNumber.length() < 16) {
					StringBuffer strBuf = new StringBuffer(16);
					strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 16-iDocNumber.length());
					strBuf.append(iDocNumber);
					iDocNumber = strBuf.toString();
				}
				appendChildRowsToJCoDataTable31(table, client, iDocNumber, rootSegment, 0, binaryDataCharset);
			}
			retSuccess = true;
		} 
		
		return retSuccess;
	}
	
	
	/**
	 * @param table					A JCo table with the layout of an IDOC_DATA or 
	 * 								an IDOC_DATA_REC_40 rec. table.
	 * @param client				The client string.
	 * @param iDocNumber			The IDoc number,
	 * @param parent				The segment that provides the data for the new table row.
	 * @param parentSegmentNumber	The segment number of the parent.
	 * @param binaryDataCharset		The character set used by the remote partner 
	 * 		  system to encode binary segment data.
	 * @return 						The segment number of the last appended segment
	 * 		   						(can be the parent or a child segment).
	 */
	private static int appendChildRowsToJCoDataTable31(RawTable table, String client, String iDocNumber, IDocSegment parent, int parentSegmentNumber, String binaryDataCharset) {
		// Depth-first numbering in tree order. The return value is the last number used, so the
		// next sibling continues after all descendants. For example, root children A (with child
		// A1) and B give A=1, A1=2, B=3. A1 has parent 000001 and B has parent 000000.
		IDocSegment segment = null;
		int segmentNumber = parentSegmentNumber;
		int numChilds = parent.getNumChildren();
		String str = null;
		StringBuffer strBuf = new StringBuffer(6);
		for (int i = 0; i < numChilds; i++) {
			segment = parent.getChild(i);
			segmentNumber++;
			table.appendRow();
 
			table.setValue(0, "EDI_DD"); // TABNAM
			table.setValue(1, client); // MANDT
			table.setValue(2, iDocNumber); // DOCNUM_31
			str = Integer.toString(segmentNumber);
			// Six-character segment number, e.g. 12 becomes "000012". The buffer is cleared after
			// each use because it is reused for every column.
			strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 6-str.length());
			strBuf.append(str);
			table.setValue(3, strBuf.toString()); // SEGNUM_31
			strBuf.setLength(0);
			table.setValue(4, segment.getSegmentMetaData().getName()); // SEGNAM_31
			str = Integer.toString(parentSegmentNumber);
			strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 6-str.length());
			strBuf.append(str);
			table.setValue(5, strBuf.toString()); // PSGNUM_31
			strBuf.setLength(0);
			str = Integer.toString(segment.getHierarchyLevel());
			// The hierarchy level is padded to 2 characters, e.g. 3 becomes "03".
			strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 2-str.length());
			strBuf.append(str);
			table.setValue(6, strBuf.toString()); // hierarchy level
			strBuf.setLength(0);
			
			// Column 7 is always written empty.
			table.setValue(7, "");
			
			// Segment data is written straight into the row buffer at the SDATA column's offset
			// and length, as bytes in the binary variant and as chars otherwise.
			if (segment instanceof JCoIDocSegment) {
				if (table.getMetaData().getType(8) == IDocRecordMetaData.TYPE_BYTE) { 
					// SDATA_31_WITH_BINARY
					((JCoIDocSegment)segment).copyDataToByteArray(table.getRowBuffer(), table.getJavaBufferOffset(8), table.getJavaBufferLength(8), binaryDataCharset);
				} else {
					// SDATA_31
					((JCoIDocSegment)segment).copyDataToCharArray(table.getRowBuffer(), table.getJavaBufferOffset(8), table.getJavaBufferLength(8));
				}
			} else {
				if (table.getMetaData().getType(8) == IDocRecordMetaData.TYPE_BYTE) {
					JCoIDocRuntime.copySegmentDataToByteArray(segment, table.getRowBuffer(), table.getJavaBufferOffset(8), table.getJavaBufferLength(8), binaryDataCharset);
				} else {
					JCoIDocRuntime.copySegmentDataToCharArray(segment, table.getRowBuffer(), table.getJavaBufferOffset(8), table.getJavaBufferLength(8));
				}
			}
			if (segment.getNumChildren() > 0) {
				segmentNumber = appendChildRowsToJCoDataTable31(table, client, iDocNumber, segment, segmentNumber, binaryDataCharset);
			}
		}
		return segmentNumber;
	}
	

	/**
	 * @param table					A JCo table with the layout of an IDOC_DATA or 
	 * 								an IDOC_DATA_REC_40 rec. table.
	 * @param client				The client string.
	 * @param iDocNumber			The IDoc number,
	 * @param parent				The segment that provides the data for the new table row.
	 * @param parentSegmentNumber	The segment number of the parent.
	 * @param binaryDataCharset		The character set used by the remote partner 
	 * 		  system to encode binary segment data.
	 * @return						The segment number of the last appended segment
	 * 		   						(can be the parent or a child segment).
	 */
    private static int appendChildRowsToJCoDataTable40(RawTable table, String client, String iDocNumber, IDocSegment parent, int parentSegmentNumber, String binaryDataCharset) {
        // Same numbering as the 3.x variant, with the 4.x layout: segment name in column 0, level
        // in column 5 and SDATA in column 6.
        IDocSegment segment = null;
        int segmentNumber = parentSegmentNumber;
        int numChilds = parent.getNumChildren();
        String str = null;
        StringBuffer strBuf = new StringBuffer(6);
        for (int i = 0; i < numChilds; i++) {
            segment = parent.getChild(i);
            segmentNumber++;
            table.appendRow();

            table.setValue(0, segment.getSegmentMetaData().getName()); // SEGNAM_40
            table.setValue(1, client); // MANDT
            table.setValue(2, iDocNumber); // DOCNUM_40
            str = Integer.toString(segmentNumber);
            strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 6-str.length());
            strBuf.append(str);
            table.setValue(3, strBuf.toString()); // SEGNUM_40
            strBuf.setLength(0);
            table.setValue(4, parentSegmentNumber); // PSGNUM_40
            str = Integer.toString(segment.getHierarchyLevel());
            strBuf.append(DefaultIDocRuntime.ZERO_CHARARRAY, 0, 2-str.length());
            strBuf.append(str);
            table.setValue(5, strBuf.toString()); // hierarchy level
            strBuf.setLength(0);

            if (segment instanceof JCoIDocSegment) {
                if (table.getMetaData().getType(6) == IDocRecordMetaData.TYPE_BYTE) { 
                    // SDATA_40_WITH_BINARY
                    ((JCoIDocSegment)segment).copyDataToByteArray(table.getRowBuffer(), table.getJavaBufferOffset(6), table.getJavaBufferLength(6), binaryDataCharset);
                } else {
                    // SDATA_40
                    ((JCoIDocSegment)segment).copyDataToCharArray(table.getRowBuffer(), table.getJavaBufferOffset(6), table.getJavaBufferLength(6));
                }
            } else {
                if (table.getMetaData().getType(6) == IDocRecordMetaData.TYPE_BYTE) {
                    JCoIDocRuntime.copySegmentDataToByteArray(segment, table.getRowBuffer(), table.getJavaBufferOffset(6), table.getJavaBufferLength(6), binaryDataCharset);
                } else {
                    JCoIDocRuntime.copySegmentDataToCharArray(segment, table.getRowBuffer(), table.getJavaBufferOffset(6), table.getJavaBufferLength(6));
                }
            }
            if (segment.getNumChildren() > 0) {
                segmentNumber = appendChildRowsToJCoDataTable40(table, client, iDocNumber, segment, segmentNumber, binaryDataCharset);
            }
        }
        return segmentNumber;
    }

    
    /**
	 * Returns the IDoc type from an IDOC_CONTROL rec. table of the 
	 * specified structure version.
	 * 
	 * @param controlTab			The IDOC_CONTROL rec. table.
	 * @param controlStructVersion	The version (31 => EDI_DC / 40 => EDI_DC40).
	 * @return The IDoc type.
	 */
	protected static String getIDocType(RawTable controlTab, int controlStructVersion) {
		// The column holding IDOCTYP depends on the layout. An unrecognised version falls back to
		// lookup by name.
		switch (controlStructVersion) {
			case 31: return controlTab.getString(31);	// IDOCTYP_31
			case 40: return controlTab.getString(9); 	// IDOCTYP_40
			default: return controlTab.getString("IDOCTYP");
		}
	}
	
	
	/**
	 * Returns the IDoc type extension from an IDOC_CONTROL rec. table of the 
	 * specified structure version.
	 * 
	 * @param controlTab			The IDOC_CONTROL rec. table.
	 * @param controlStructVersion	The version (31 => EDI_DC / 40 => EDI_DC40).
	 * @return The IDoc type extension.
	 */
	protected static String getIDocTypeExtension(RawTable controlTab, int controlStructVersion) {
		// The column holding CIMTYP depends on the layout. An unrecognised version falls back to
		// lookup by name.
		switch (controlStructVersion) {
			case 31: return controlTab.getString(32);	// CIMTYP_31
			case 40: return controlTab.getString(10); 	// CIMTYP_40
			default: return controlTab.getString("CIMTYP");
		}
	}
	
	
	
}
