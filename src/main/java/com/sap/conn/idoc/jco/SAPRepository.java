package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.BasicIDocRepository;
import com.sap.conn.idoc.rt.DefaultIDocFieldMetaData;
import com.sap.conn.idoc.rt.DefaultIDocRecordMetaData;
import com.sap.conn.idoc.rt.DefaultIDocSegmentMetaData;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.idoc.rt.util.Int;
import com.sap.conn.idoc.rt.util.ObjectList;
import com.sap.conn.idoc.rt.util.Utils;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.rt.AbapRepository;
import com.sap.conn.jco.rt.DefaultConnectionManager;
import com.sap.conn.jco.rt.RfcDestination;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Implementation of interface
 * {@link com.sap.conn.idoc.IDocRepository IDocRepository} for a physical R/3
 * system. It is connected to an {@link com.sap.conn.jco.JCoDestination
 * JCoDestination} and queries the IDoc meta data via function modules.
 */
class SAPRepository extends BasicIDocRepository {

	static final long serialVersionUID = 1000L;

	/**
	 * Creates a new repository object that is associated with a
	 * {@link com.sap.conn.jco.JCoDestination JCoDestination}.
	 * 
	 * Parameter <p>destination must point to a SAP system.
	 * 
	 * @param name
	 *            The Name of the repository.
	 * @param destination
	 *            The SAP system to which the repository is associated to.
	 * @throws com.sap.conn.jco.JCoException
	 *             if an exception occurs
	 */
	protected SAPRepository(String name, JCoDestination destination)
			throws JCoException {
		super(name);
		try {
			// A destination whose repository is not an AbapRepository is rejected here, with the
			// ClassCastException turned into an IDocRuntimeException.
			m_abapRepository = (AbapRepository) destination.getRepository();
		} catch (ClassCastException cce) {
			throw new IDocRuntimeException(
					"Destination schould point on physical R/3 system");
		}
		m_connectionProvider = new ConnectionProvider();
	}

	protected SAPRepository(String name, AbapRepository abapRepository) {
		super(name);
		m_abapRepository = abapRepository;
		m_connectionProvider = new ConnectionProvider();
	}

	/**
	 * List of client pool names.
	 */
	protected transient ObjectList m_clientPoolNameList = new ObjectList(3);

	/**
	 * Holds semaphores to sychronize meta data queries.
	 */
	protected transient Hashtable<String, Object> m_querySemaphores = new Hashtable<>(11);

	/**
	 * Holds a semaphore object to synchronize creation and queries for the
	 * idoc compound type cache.
	 */
	protected transient Object m_iDocCompoundTypeQuerySemaphore = new Object();

	/**
	 * Number of root segment meta data entries, which are stored in the
	 * segment meta data cache under an additional idoc compound type key. If
	 * it is zero, no such entries have to be removed.
	 */
	protected int m_iDocCompoundTypeKeysInSegmentMetaDataCache = 0;

	/**
	 * Flag, if idoc compound types has been queried.
	 */
	protected boolean m_iDocCompoundTypesQueried = false;

	/**
	 * Repository of the SAP system to which this repository is associated to.
	 */
	private transient AbapRepository m_abapRepository;

	/**
	 * Executes the meta data function modules.
	 */
	private transient ConnectionProvider m_connectionProvider;

	/**
	 * This subclass gives access to internalExecute of DefaultConnectionManager. The destination
	 * must be an RfcDestination, or the cast throws a ClassCastException.
	 */
	class ConnectionProvider extends DefaultConnectionManager {
		final void execute(JCoFunction function, JCoDestination dest)
				throws JCoException {
			super.internalExecute(function, (RfcDestination) dest, true);
		};
	}

	/**
	 * Enters field meta data value ranges in the corresponding field meta data
	 * instances. Therefore all field meta data instances has to be accessible
	 * via the parameters <p>recordMetaDataHashtable and
	 * <p>fieldMetaDataIndexHashtable. Parameter <p>metaFValuesTable must
	 * already be filled with the meta data field values table of the function
	 * to query meta data from the R/3 system.
	 * 
	 * @param recordMetaDataHashtable
	 *            contains record meta data, stored via their idoc segment type
	 *            as hash key
	 * @param fieldMetaDataIndexHashtable
	 *            contains the indices of fields inside their record meta data
	 *            instances, which again are found in
	 *            <p>recordMetaDataHashtable
	 * @param metaFValuesTable
	 *            meta data values table. This is normally an
	 *            {@link com.sap.conn.jco.JCoTable JCoTable}.
	 */
	protected static void addFieldMetaDataValueRanges(
			Hashtable recordMetaDataHashtable,
			Hashtable fieldMetaDataIndexHashtable, JCoTable metaFValuesTable) {
		// An empty values table has nothing to add, and its first row must not be read.
		if (metaFValuesTable.getNumRows() == 0) {
			return;
		}

		DefaultIDocRecordMetaData recordMetaData = null;
		DefaultIDocFieldMetaData fieldMetaData = null;
		Integer integer = null;
		int fieldIndex = -1;
		String type = null;
		String nextType = null;
		String fieldName = null; // field name in function field list
		String nextFieldName = null; // next field name in function field list
		boolean nextRow = true;

		// get first row
		// and initialize loop
		metaFValuesTable.firstRow();
		type = metaFValuesTable.getString(0);
		fieldName = metaFValuesTable.getString(1);

		// Rows must be grouped by type (column 0) and, within a type, by field name (column 1), so
		// that each group is walked once. Rows for an unknown type or field are read and skipped
		// without error.
		do {
			// get record meta data
			recordMetaData = (DefaultIDocRecordMetaData) recordMetaDataHashtable
					.get(type);

			while (true) {
				// get field meta data
				fieldMetaData = null;
				if (recordMetaData != null) {
					integer = (Integer) fieldMetaDataIndexHashtable
							.get(DefaultIDocFieldMetaData.createKey(type,
									fieldName));
					if (integer != null) {
						fieldIndex = integer.intValue();
						// The stored index is checked against the record's field count, so an
						// index that does not fit adds nothing instead of throwing.
						if (fieldIndex >= 0
								&& fieldIndex < recordMetaData.getNumFields()) {
							fieldMetaData = recordMetaData
									.getFieldMetaData(fieldIndex);
						}
					}
				}

				// add value ranges of all rows of the current field
				do {
					if (fieldMetaData != null) {
						// Columns 2 to 4 of each row go into addValueRange, so one field can
						// collect several ranges.
						fieldMetaData.addValueRange(metaFValuesTable.getString(2),
								metaFValuesTable.getString(3), metaFValuesTable
										.getString(4));
					}

					// get next row
					nextRow = metaFValuesTable.nextRow();
					if (nextRow) {
						nextType = metaFValuesTable.getString(0);
						nextFieldName = metaFValuesTable.getString(1);
					}
				} while (nextRow && fieldName.equals(nextFieldName)
						&& type.equals(nextType));

				// When the table is exhausted, nextFieldName still holds the last row's name. This
				// does no harm because the loop then breaks on nextRow.
				fieldName = nextFieldName;

				// A new type leaves the inner loop, and the outer loop fetches the record meta
				// data for that type.
				if (!nextRow || !type.equals(nextType)) {
					break;
				}
			}

			type = nextType;
		} while (nextRow);
	}

	/**
	 * Adds R/3 IDoc types with their idoc compound types to the idoc compound
	 * types cache. The keys of parameter <p>iDocCompoundTypesHashtable must be
	 * created with <code>createIDocCompoundTypeKey</code>.
	 * 
	 * @param iDocCompoundTypesHashtable
	 *            Hashtable with R/3 IDoc types with corresponding idoc compound
	 *            types as values.
	 * @see #createIDocCompoundTypesHashtable
	 */
	protected void addIDocCompoundTypesToCache(
			Hashtable<String, String> iDocCompoundTypesHashtable) {

		// Null or empty input leaves the cache unchanged; in particular the cache is not created.
		if (iDocCompoundTypesHashtable == null
				|| iDocCompoundTypesHashtable.size() == 0) {
			return;
		}

		// The cache is created once under the instance lock, and the second null check keeps two
		// threads from both creating it. The first table is cloned, so the caller's table is not
		// itself used as the cache.
		if (m_iDocCompoundTypesCache == null) {
			// create whole cache and add IDoc types
			synchronized (this) {
				if (m_iDocCompoundTypesCache == null) {
					m_iDocCompoundTypesCache = (Hashtable) iDocCompoundTypesHashtable
							.clone();
					return;
				}
			}
		}

		// add single IDoc types
		String key = null;
		// Later tables are merged entry by entry, and existing keys take the new value.
		Enumeration en = iDocCompoundTypesHashtable.keys();
		while (en.hasMoreElements()) {
			key = (String) en.nextElement();
			m_iDocCompoundTypesCache.put(key, iDocCompoundTypesHashtable
					.get(key));
		}
	}

	/**
	 * After clear the compound types are queried again on demand. An existing cache is replaced by
	 * an empty one, together with a reset of the extra-key counter, under the same lock used to
	 * create it.
	 */
	public void clear() {
		super.clear();
		if (m_iDocCompoundTypesCache != null) {
			synchronized (this) {
				m_iDocCompoundTypesCache = new Hashtable(51);
				m_iDocCompoundTypeKeysInSegmentMetaDataCache = 0;
				m_iDocCompoundTypesQueried = false;
			}
		} else {
			m_iDocCompoundTypesQueried = false;
		}
	}

	/**
	 * Creates the hashtable with R/3 idoc types and korresponding idoc compound
	 * types from parameters <p>tabEDIDOFields and
	 * <p>tabEDIDOData. These informations are stored in the R/3 system in
	 * table EDIDO.
	 * 
	 * @param tabEDIDOFields
	 *            tab fields table from the RFC_READ_TABLE function to query from
	 *            table EDIDO
	 * @param tabEDIDOData
	 *            tab data table from the RFC_READ_TABLE function to query from
	 *            table EDIDO
	 * @return Hashtable with R/3 IDoc types and idoc compound types or
	 *         <code>null</code>
	 * @see #addIDocCompoundTypesToCache
	 */
	protected static Hashtable<String, String> createIDocCompoundTypesHashtable(
			JCoTable tabEDIDOFields, JCoTable tabEDIDOData) {

		// A null result, here or below, keeps m_iDocCompoundTypesQueried false in
		// getIDocCompoundType, so the query is repeated on a later call.
		if (tabEDIDOFields == null || tabEDIDOData == null) {
			return null;
		}

		int numRowsData = tabEDIDOData.getNumRows();

		if (numRowsData == 0 || tabEDIDOFields.getNumRows() == 0) {
			return null;
		}

		int iDocCompoundTypeOffset = -1; // meta data field parameters
		int iDocCompoundTypeEnd = 0;
		int iDocTypeOffset = -1;
		int iDocTypeEnd = 0;
		int iDocTypeExtensionOffset = -1;
		int iDocTypeExtensionEnd = 0;
		boolean complete = false;
		String fieldName = null;

		tabEDIDOFields.firstRow();
		// Each FIELDS row gives a name, an offset and a length, and the end is offset plus length.
		// For example, offset 10 and length 30 select characters 10 to 39 of each data row. The
		// scan stops as soon as DOCTYP, IDOCTYP and CIMTYP are all known.
		do {
			fieldName = tabEDIDOFields.getString(0);
			if ("DOCTYP".equals(fieldName)) {
				iDocCompoundTypeOffset = tabEDIDOFields.getInt(1);
				iDocCompoundTypeEnd = iDocCompoundTypeOffset
						+ tabEDIDOFields.getInt(2);
				if (iDocTypeOffset >= 0 && iDocTypeExtensionOffset >= 0) {
					complete = true;
				}
			} else if ("IDOCTYP".equals(fieldName)) {
				iDocTypeOffset = tabEDIDOFields.getInt(1);
				iDocTypeEnd = iDocTypeOffset + tabEDIDOFields.getInt(2);
				if (iDocCompoundTypeOffset >= 0 && iDocTypeExtensionOffset >= 0) {
					complete = true;
				}
			} else if ("CIMTYP".equals(fieldName)) {
				iDocTypeExtensionOffset = tabEDIDOFields.getInt(1);
				iDocTypeExtensionEnd = iDocTypeExtensionOffset
						+ tabEDIDOFields.getInt(2);
				if (iDocCompoundTypeOffset >= 0 && iDocTypeOffset >= 0) {
					complete = true;
				}
			}
		} while (tabEDIDOFields.nextRow() && !complete);

		// If any of the three columns is missing, the DATA rows cannot be split, so no table is
		// returned.
		if (!complete) {
			return null;
		}

		// create hashtable
		Hashtable<String, String> iDocCompoundTypesHashtable = new Hashtable<>(numRowsData);
		String dataRow = null;
		String iDocType = null;
		String iDocTypeExtension = null;
		String iDocCompoundType = null;
		String key = null;

		tabEDIDOData.firstRow();
		do {
			// Every DATA row must reach the largest end offset, otherwise substring throws, and
			// queryIDocCompoundTypes turns that into null. The cut values are trimmed of padding
			// blanks.
			dataRow = tabEDIDOData.getString(0);
			iDocCompoundType = dataRow.substring(iDocCompoundTypeOffset,
					iDocCompoundTypeEnd).trim();
			iDocType = dataRow.substring(iDocTypeOffset, iDocTypeEnd).trim();
			iDocTypeExtension = dataRow.substring(iDocTypeExtensionOffset,
					iDocTypeExtensionEnd).trim();
			key = createIDocCompoundTypeKey(iDocType, iDocTypeExtension);
			// A later row with the same type and extension overwrites the earlier compound type.
			iDocCompoundTypesHashtable.put(key, iDocCompoundType);
		} while (tabEDIDOData.nextRow());

		return iDocCompoundTypesHashtable;
	}

	/**
	 * Creates the root segment meta data tree for R/3 3.1 systems from the
	 * segment table queried by function module EDI_IDOC_SYNTAX_GET or
	 * EDI_IDOC_MERGE_WITH_EXTENSION. If the table names another IDoc type
	 * than requested, the root segment meta data is additionally cached under
	 * the key of the requested IDoc type.
	 * 
	 * @param iDocType
	 *            IDoc type
	 * @param iDocTypeExtension
	 *            IDoc type extension
	 * @param systemRelease
	 *            R/3 system release
	 * @param metaSegmentsTable
	 *            meta data segment table
	 * @return IDoc root segment meta data (<pclass="code">ROOT</pre>)
	 */
	protected IDocSegmentMetaData createRootSegmentMetaData31(
			String iDocType, String iDocTypeExtension, String systemRelease,
			JCoTable metaSegmentsTable) {

		DefaultIDocSegmentMetaData rootSegmentMetaData = null;
		DefaultIDocSegmentMetaData segmentMetaData = null;
		DefaultIDocSegmentMetaData parentSegmentMetaData = null;
		DefaultIDocRecordMetaData recordMetaData = null;
		Int segmentMetaDataLength = new Int();
		Hashtable<Integer, DefaultIDocSegmentMetaData> segmentMetaDataHashtable = new Hashtable<>(51);
		Integer segmentMetaDataNumber = null;
		Integer parentSegmentMetaDataNumber = null;
		String segmentMetaDataType = null;
		String segmentMetaDataDefinition = null;
		String segmentMetaDataDescription = null;
		boolean segmentMetaDataIsMandatory = false;
		long segmentMetaDataMinOccurrence = 0L;
		long segmentMetaDataMaxOccurrence = 0L;

		boolean nextRow = metaSegmentsTable.getNumRows() > 0;

		if (nextRow) {
			metaSegmentsTable.firstRow();
			String rootSegmentIDocCompoundTypeKey = null;
			String iDocCompoundType = metaSegmentsTable.getString(11);
			if (iDocCompoundType != null && iDocCompoundType.length() > 0) {
				String realIDocType = metaSegmentsTable.getString(0);
				String realIDocTypeExtension = metaSegmentsTable.getString(1);
				// If the first row names another IDoc type or extension than requested, the tree
				// is built under the real type. It is also cached under the requested key, so
				// later lookups with the requested names hit the cache.
				if ((realIDocType != null && realIDocType.length() > 0
						&& !realIDocType.equals(iDocType))
						|| (realIDocTypeExtension != null
								&& realIDocTypeExtension.length() > 0
								&& !realIDocTypeExtension.equals(iDocTypeExtension))) {
					// remember the requested key, continue with the real IDoc type
					rootSegmentIDocCompoundTypeKey = DefaultIDocSegmentMetaData
							.createKey(iDocType, iDocTypeExtension,
									systemRelease, null, "ROOT");
					iDocType = realIDocType;
					iDocTypeExtension = realIDocTypeExtension;
				}
				addIDocCompoundTypeToCache(iDocType, iDocTypeExtension,
						iDocCompoundType);
			}
			// The root takes one less than column 10 of the first row, the value each child
			// segment passes at the same position.
			rootSegmentMetaData = JCoIDocRuntime.get()
					.createIDocRootSegmentMetaData(iDocType,
							iDocTypeExtension, systemRelease, null, "ROOT",
							metaSegmentsTable.getInt(10) - 1,
							"General root segment");
			// Segment number 0 stands for the root, so rows whose parent number is 0 are attached
			// directly to it.
			segmentMetaDataHashtable.put(new Integer(0), rootSegmentMetaData);
			// put returns null only when the key was new, so the counter counts distinct extra
			// keys and an overwrite leaves it unchanged. The remove methods decrement it once for
			// each extra key they actually remove.
			if (rootSegmentIDocCompoundTypeKey != null
					&& m_segmentMetaDataCache.put(
							rootSegmentIDocCompoundTypeKey,
							rootSegmentMetaData) == null) {
				++m_iDocCompoundTypeKeysInSegmentMetaDataCache;
			}
		} else {
			// With an empty table the root gets 0 and no compound type is looked up.
			rootSegmentMetaData = JCoIDocRuntime.get()
					.createIDocRootSegmentMetaData(iDocType,
							iDocTypeExtension, systemRelease, null, "ROOT", 0,
							"General root segment");
		}

		// create segment meta data for each row
		while (nextRow) {
			segmentMetaDataNumber = new Integer(metaSegmentsTable.getInt(2));
			parentSegmentMetaDataNumber = new Integer(metaSegmentsTable.getInt(5));
			segmentMetaDataType = metaSegmentsTable.getString(3);
			// querySegmentDefinition31 writes the segment length into segmentMetaDataLength, and
			// queryRecordMetaData31 reads it right after. The same Int is reused for every row, so
			// this order must stay. Each row costs three RFC calls.
			segmentMetaDataDefinition = querySegmentDefinition31(
					segmentMetaDataType, systemRelease, segmentMetaDataLength);
			// Only the character 'X' marks a mandatory segment; any other value means optional.
			segmentMetaDataIsMandatory = metaSegmentsTable.getChar(7) == 'X';
			segmentMetaDataMinOccurrence = metaSegmentsTable.getLong(8);
			segmentMetaDataMaxOccurrence = metaSegmentsTable.getLong(9);
			segmentMetaDataDescription = querySegmentDescription31(segmentMetaDataType);
			recordMetaData = queryRecordMetaData31(segmentMetaDataType,
					segmentMetaDataLength.value());

			segmentMetaData = JCoIDocRuntime.get().createIDocSegmentMetaData(
					iDocType, iDocTypeExtension, systemRelease, null,
					segmentMetaDataType, segmentMetaDataDefinition,
					metaSegmentsTable.getInt(10), segmentMetaDataDescription,
					segmentMetaDataIsMandatory, segmentMetaDataMinOccurrence,
					segmentMetaDataMaxOccurrence, false, recordMetaData);

			// enter in hashtable
			parentSegmentMetaData = segmentMetaDataHashtable
					.get(parentSegmentMetaDataNumber);
			// The parent is looked up before this row is entered, so a parent must appear in an
			// earlier row. A parent number that no earlier row had leaves the parent null, and
			// addChild then throws a NullPointerException.
			segmentMetaDataHashtable.put(segmentMetaDataNumber,
					segmentMetaData);

			// add to parent
			parentSegmentMetaData.addChild(segmentMetaData);

			// next row
			nextRow = metaSegmentsTable.nextRow();
		}

		// The tree is locked only after all rows are attached.
		rootSegmentMetaData.lock();

		return rootSegmentMetaData;
	}

	/**
	 * Creates the root segment meta data tree for R3 4.0 systems. This tree
	 * reflects the IDoc syntax itself based on the meta data values queried by
	 * function module IDOCTYPE_READ_COMPLETE for table PT_SEGMENTS.
	 * 
	 * @param iDocType
	 *            IDoc type
	 * @param iDocTypeExtension
	 *            IDoc type extension
	 * @param systemRelease
	 *            R/3 system release
	 * @param applicationRelease
	 *            R/3 application release
	 * @param metaSegmentsTable
	 *            meta data segment table. This is normally an
	 *            {@link com.sap.conn.jco.JCoTable JCoTable}.
	 * @param recordMetaDataHashtable
	 *            This Hashtable instance contains prepared IDoc record meta
	 *            data instances, stored via their segment type. An IDoc record
	 *            meta data instance can be used by several segment meta data
	 *            instances.
	 * @return IDoc root segment meta data (<pclass="code">ROOT</pre>)
	 */
	protected static IDocSegmentMetaData createRootSegmentMetaData40(
			String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease, JCoTable metaSegmentsTable,
			Hashtable recordMetaDataHashtable) {

		DefaultIDocSegmentMetaData rootSegmentMetaData = null;
		DefaultIDocSegmentMetaData segmentMetaData = null;
		DefaultIDocSegmentMetaData parentSegmentMetaData = null;
		DefaultIDocRecordMetaData recordMetaData = null;
		Hashtable segmentMetaDataHashtable = new Hashtable(51);
		Integer segmentMetaDataNumber = null;
		Integer parentSegmentMetaDataNumber = null;
		String segmentMetaDataType = null;
		boolean segmentMetaDataIsParent = false;

		// create the root segment meta data
		boolean nextRow = metaSegmentsTable.getNumRows() > 0;

		if (nextRow) {
			metaSegmentsTable.firstRow();
			rootSegmentMetaData = JCoIDocRuntime
					.get().createIDocRootSegmentMetaData(iDocType,
							iDocTypeExtension, systemRelease,
							applicationRelease, "ROOT",
							metaSegmentsTable.getInt(11) - 1,
							"General root segment");
			segmentMetaDataHashtable.put(new Integer(0), rootSegmentMetaData);
		} else {
			rootSegmentMetaData = JCoIDocRuntime
					.get().createIDocRootSegmentMetaData(iDocType,
							iDocTypeExtension, systemRelease,
							applicationRelease, "ROOT", 0,
							"General root segment");
		}

		// create segment meta data for each row
		while (nextRow) {
			segmentMetaDataNumber = new Integer(metaSegmentsTable.getInt(0));
			segmentMetaDataType = metaSegmentsTable.getString(1);
			parentSegmentMetaDataNumber = new Integer(metaSegmentsTable.getInt(6));
			segmentMetaDataIsParent = metaSegmentsTable.getChar(7) == 'X';

			// Null if the fields table had no entry for this segment type; the segment is then
			// created with null record meta data.
			recordMetaData = (DefaultIDocRecordMetaData) recordMetaDataHashtable
					.get(segmentMetaDataType);

			// Parent and other segments keep their mandatory flag and occurrences in different
			// columns, chosen by the flag in column 7.
			if (segmentMetaDataIsParent) {
				// parent segment: mandatory flag and occurrences from columns 13 to 15
				segmentMetaData = JCoIDocRuntime
						.get().createIDocSegmentMetaData(iDocType,
								iDocTypeExtension, systemRelease,
								applicationRelease, segmentMetaDataType,
								metaSegmentsTable.getString(2),
								metaSegmentsTable.getInt(11),
								metaSegmentsTable.getString(12),
								metaSegmentsTable.getChar(13) == 'X',
								metaSegmentsTable.getLong(14),
								metaSegmentsTable.getLong(15),
								metaSegmentsTable.getChar(3) == 'X',
								recordMetaData);
			} else {
				// other segment: mandatory flag and occurrences from columns 8 to 10
				segmentMetaData = JCoIDocRuntime
						.get().createIDocSegmentMetaData(iDocType,
								iDocTypeExtension, systemRelease,
								applicationRelease, segmentMetaDataType,
								metaSegmentsTable.getString(2),
								metaSegmentsTable.getInt(11),
								metaSegmentsTable.getString(12),
								metaSegmentsTable.getChar(8) == 'X',
								metaSegmentsTable.getLong(9),
								metaSegmentsTable.getLong(10),
								metaSegmentsTable.getChar(3) == 'X',
								recordMetaData);
			}

			// enter in hashtable
			parentSegmentMetaData = (DefaultIDocSegmentMetaData) segmentMetaDataHashtable
					.get(parentSegmentMetaDataNumber);
			segmentMetaDataHashtable.put(segmentMetaDataNumber,
					segmentMetaData);

			// add to parent
			parentSegmentMetaData.addChild(segmentMetaData);

			// next row
			nextRow = metaSegmentsTable.nextRow();
		}

		rootSegmentMetaData.lock();

		return rootSegmentMetaData;
	}

	/**
	 * Creates a Hashtable containing {@link com.sap.conn.idoc.rt.DefaultIDocRecordMetaData
	 * DefaultIDocRecordMetaData} instances for R3 40 systems. For every segment
	 * meta data structure type of an IDoc only one IDoc record meta data
	 * instance is created and can be used by multiple segment meta data
	 * instances.
	 * 
	 * @param metaFieldsTable
	 *            contains the field informations, queried by the function
	 *            module
	 * @param metaFValuesTable
	 *            contains the value ranges of the fields, queried by the
	 *            functions module
	 * @return Hashtable containing {@link com.sap.conn.idoc.rt.DefaultIDocRecordMetaData
	 *         DefaultIDocRecordMetaData} instances.
	 */
	protected static Hashtable<String, DefaultIDocRecordMetaData> createRecordMetaDataHashtable40(
			JCoTable metaFieldsTable, JCoTable metaFValuesTable) {

		// An empty field table gives an empty result and skips the value ranges entirely.
		if (metaFieldsTable.getNumRows() == 0) {
			return new Hashtable<>(0);
		}

		Hashtable<String, DefaultIDocRecordMetaData> recordMetaDataHashtable = new Hashtable<>(51);
		// maps the key of a field to its index (Integer) inside its record
		Hashtable fieldMetaDataIndexHashtable = new Hashtable(1000);
		DefaultIDocRecordMetaData recordMetaData = null;
		DefaultIDocFieldMetaData fieldMetaData = null;
		String type = null; // field structure type in function field list
		String nextType = null; // next field structure type in function field
								// list
		int startOffset = 0; // offset of first field in function field list
		int fieldIndex = 0; // field index, used in field index hashtable
		boolean nextRow = true; // more rows to read in function field list?
		String fieldName = null; // field name in function field list
		int internalLength = 0; // internal data type (SAP-internal) length in
								// bytes
		int outputLength = 0; // output (SAP-internal) length in bytes
		int offset = 0; // field offset (in bytes)
		String dataTypeName = null; // ABAP internal data type name
		String dataElementName = null; // data element name
		String domainName = null; // data domain
		String description = null; // field description
		String checkTableName = null; // name, if field is used as foreign key
		boolean isISOCode = false; // is field value ISO code?

		// get first row
		metaFieldsTable.firstRow();
		type = metaFieldsTable.getString(0);
		// The start offset is taken once from the first row and subtracted from every field of
		// every type. Example: a first field at 63 and a later field at 73 give offset 10.
		startOffset = metaFieldsTable.getInt(5);

		// Rows of one structure type must be contiguous. A type that shows up again later starts a
		// new record, which replaces the earlier one under the same key.
		do {
			recordMetaData = JCoIDocRuntime.get()
					.createIDocRecordMetaData(type);

			// loop over fields of current field structure type in function
			// field list
			fieldIndex = 0;
			// fieldIndex counts from 0 for each type, in the same order the fields are added to
			// the record. The index stored below therefore matches getFieldMetaData in
			// addFieldMetaDataValueRanges.
			do {
				fieldName = metaFieldsTable.getString(1);
				internalLength = metaFieldsTable.getInt(2);
				outputLength = metaFieldsTable.getInt(3);
				offset = metaFieldsTable.getInt(5) - startOffset;
				dataTypeName = metaFieldsTable.getString(9);
				dataElementName = metaFieldsTable.getString(7);
				domainName = metaFieldsTable.getString(8);
				description = metaFieldsTable.getString(10);
				checkTableName = metaFieldsTable.getString(12);
				isISOCode = metaFieldsTable.getChar(11) == 'X';

				fieldMetaData = JCoIDocRuntime.get()
						.createIDocFieldMetaData(fieldName, internalLength,
								outputLength, dataTypeName, dataElementName,
								domainName, description, checkTableName,
								isISOCode);
				// The output length is used in both length positions, while the internal length
				// goes only into the field meta data.
				recordMetaData.add(fieldName, 0, outputLength, offset,
						outputLength, offset, 0, description, null,
						fieldMetaData);

				fieldMetaDataIndexHashtable.put(DefaultIDocFieldMetaData
						.createKey(type, fieldName), new Integer(fieldIndex));

				// Get next row and index.
				nextRow = metaFieldsTable.nextRow();
				if (nextRow) {
					nextType = metaFieldsTable.getString(0);
					++fieldIndex;
				}
			} while (nextRow && type.equals(nextType));

			// The record length is offset plus output length of the type's last field, e.g. offset
			// 10 and length 5 give 15.
			recordMetaData.setRecordLength(offset + outputLength, offset
					+ outputLength);

			recordMetaData.lock();
			recordMetaDataHashtable.put(type, recordMetaData);

			type = nextType;
		} while (nextRow);

		// Value ranges are added after all records exist, because they are found through the field
		// index table filled above.
		addFieldMetaDataValueRanges(recordMetaDataHashtable,
				fieldMetaDataIndexHashtable, metaFValuesTable);

		return recordMetaDataHashtable;
	}

	/**
	 * Creates an IDoc segment record meta data instance of name
	 * <p>recordName for R3 3.1 systems. Field descriptions are taken from
	 * <p>metaFieldInfoTable3, if it exists and its field fits the field of
	 * <p>metaFieldInfoTable1. Therefore <p>metaFieldInfoTable1 must already
	 * be filled with the meta data table contents queried by
	 * {@link #queryRecordMetaData31 queryRecordMetaData31}.
	 * 
	 * @param recordName
	 *            is the name of the segment record
	 * @param maxRecordLength
	 *            is the maximum creation record length. No further fields are
	 *            added once a field reaches this length.
	 * @param metaFieldInfoTable1
	 *            contains the field informations, queried by the function
	 *            module
	 * @param metaFieldInfoTable3
	 *            contains alternative field informations or <code>null</code>
	 * @return IDoc segment record meta data instance
	 */
	protected static DefaultIDocRecordMetaData createRecordMetaData31(
			String recordName, int maxRecordLength,
			JCoTable metaFieldInfoTable1, JCoTable metaFieldInfoTable3) {

		// initialize record meta data
		DefaultIDocRecordMetaData recordMetaData = JCoIDocRuntime
				.get().createIDocRecordMetaData(recordName);

		DefaultIDocFieldMetaData fieldMetaData = null;
		String fieldName = null;
		int internalLength = 0;
		int outputLength = 0;
		int offset = 0;
		String dataTypeName = null;
		String dataElementName = null;
		String domainName = null;
		String description = null;

		// get first row
		metaFieldInfoTable1.firstRow();
		if (metaFieldInfoTable3 != null) {
			metaFieldInfoTable3.firstRow();
		}

		// The do-while always adds the first field and then continues only while the last added
		// field ends before maxRecordLength. Example: with maxRecordLength 100, a field at offset
		// 90 with length 10 ends at 100, so nothing more is added. With maxRecordLength 0 only the
		// first field is added. metaFieldInfoTable1 must hold at least one row;
		// queryRecordMetaData31 checks this.
		do {
			// filling paramter values for field meta data
			fieldName = metaFieldInfoTable1.getString(1);
			internalLength = metaFieldInfoTable1.getInt(9);
			outputLength = metaFieldInfoTable1.getInt(8);
			offset = metaFieldInfoTable1.getInt(4);
			// Table 3 advances row by row with table 1. Its details are used only if the field at
			// the same row position has the same name; otherwise table 1's own columns are used.
			if (metaFieldInfoTable3 != null
					&& fieldName.equals(metaFieldInfoTable3.getString(1))) {
				// fieldinfo 3 corresponds to fieldinfo 1, so use it
				dataTypeName = metaFieldInfoTable3.getString(12);
				dataElementName = metaFieldInfoTable3.getString(6);
				domainName = metaFieldInfoTable3.getString(5);
				description = metaFieldInfoTable3.getString(27);
			} else {
				dataTypeName = metaFieldInfoTable1.getString(12);
				dataElementName = metaFieldInfoTable1.getString(6);
				domainName = metaFieldInfoTable1.getString(5);
				description = metaFieldInfoTable1.getString(27);
			}

			fieldMetaData = JCoIDocRuntime.get()
					.createIDocFieldMetaData(fieldName, internalLength,
							outputLength, dataTypeName, dataElementName,
							domainName, description, null, false);

			recordMetaData.add(fieldName, 0, outputLength, offset, outputLength,
					offset, 0, description, null, fieldMetaData);

			// get next rows
			if (metaFieldInfoTable3 != null) {
				metaFieldInfoTable3.nextRow();
			}
		} while (metaFieldInfoTable1.nextRow()
				&& (offset + outputLength) < maxRecordLength);

		// The record length is the end of the last added field, e.g. offset 90 plus length 10
		// gives 100. This is the full length only if fields come in ascending offset order.
		recordMetaData.setRecordLength(offset + outputLength, offset
				+ outputLength);

		recordMetaData.lock();

		return recordMetaData;
	}

	/**
	 * Returns an idoc compound type from the cache. For IDoc types the assigned
	 * idoc compound type is returned. If the idoc compound type information of
	 * <p>iDocType can not be found in the idoc compound types cache
	 * <code>null</code> is returned.
	 * 
	 * @param iDocType
	 *            IDoc type.
	 * @param iDocTypeExtension
	 *            IDoc type extension.
	 * @return If found, the IDoc compound type for the IDoc type, otherwise
	 *         <code>null</code>.
	 */
	public String getCachedIDocCompoundType(String iDocType,
			String iDocTypeExtension) {
		// Null until the first non-empty set of compound types has been added.
		if (m_iDocCompoundTypesCache == null) {
			return null;
		}

		String key = createIDocCompoundTypeKey(iDocType, iDocTypeExtension);
		return m_iDocCompoundTypesCache.get(key);
	}

	/**
	 * Returns the idoc compound type of the IDoc type. If the idoc compound
	 * type can not be found in the idoc compound types cache a query is
	 * started once. If it still can not be found, the IDoc type itself is
	 * returned for IDoc types without extension, otherwise <code>null</code>.
	 * 
	 * @param iDocType
	 *            IDoc type.
	 * @param iDocTypeExtension
	 *            IDoc type extension.
	 * @return idoc compound type of the IDoc type or <code>null</code>.
	 */
	public String getIDocCompoundType(String iDocType, String iDocTypeExtension) {
		String iDocCompoundType = getCachedIDocCompoundType(iDocType,
				iDocTypeExtension);

		if (iDocCompoundType == null) {
			if (!m_iDocCompoundTypesQueried) {
				// No query started until now for this repository.
				synchronized (m_iDocCompoundTypeQuerySemaphore) {
					// analog to getRootSegmentMetaData(), synchronize queries
					iDocCompoundType = getCachedIDocCompoundType(iDocType,
							iDocTypeExtension);
					if (iDocCompoundType != null) {
						return iDocCompoundType;
					}

					// The queried flag is set only when the query returns a table, so a failed
					// query (null) is retried on a later call. An ABAP exception yields an empty
					// table, which adds nothing to the cache but still sets the flag, so no
					// further query is made for this repository.
					if (!m_iDocCompoundTypesQueried) {
						// query idoc compound types
						Hashtable<String, String> iDocCompoundTypesHashtable = queryIDocCompoundTypes();
						if (iDocCompoundTypesHashtable != null) {
							addIDocCompoundTypesToCache(iDocCompoundTypesHashtable);
							// set the status query
							m_iDocCompoundTypesQueried = true;

							// determine idoc compound type
							iDocCompoundType = getCachedIDocCompoundType(
									iDocType, iDocTypeExtension);
							if (iDocCompoundType != null) {
								return iDocCompoundType;
							}
						}
					}
				}
			}

			// Reached when neither the cache nor the single query gave a result. Without an
			// extension the IDoc type itself serves as compound type; with an extension the result
			// stays null.
			if (iDocCompoundType == null && iDocType != null
					&& (iDocTypeExtension == null || iDocTypeExtension.length() == 0)) {
				// standard IDoc type without extension:
				// the IDoc type is used as idoc compound type
				iDocCompoundType = iDocType;
			}
		}

		return iDocCompoundType;
	}

	// from repository

	/**
	 * Returns the root segment meta data from the repository cache (including
	 * repositories super cache) or queries it, stores it to cache and returns
	 * the root segment meta data. If nothing can be found, <code>null</code>
	 * is returned.
	 * 
	 * @param iDocType
	 *            IDoc type.
	 * @param iDocTypeExtension
	 *            IDoc type extension.
	 * @param systemRelease
	 *            R/3 system release.
	 * @param applicationRelease
	 *            R/3 application release.
	 * @return Root segment meta data (definition <pclass="code">ROOT</pre>) or
	 *         <code>null</code>.
	 */
	public IDocSegmentMetaData getRootSegmentMetaData(String iDocType,
			String iDocTypeExtension, String systemRelease,
			String applicationRelease) {
		IDocSegmentMetaData rootSegmentMetaData = getCachedRootSegmentMetaData(
				iDocType, iDocTypeExtension, systemRelease, applicationRelease);

		if (rootSegmentMetaData == null) {
			// First get query semaphore object for the key of the
			// root segment meta data to synchronize parallel queries.
			Object querySemaphore = null;
			String key = DefaultIDocSegmentMetaData.createKey(iDocType,
					iDocTypeExtension, systemRelease, applicationRelease,
					"ROOT");

			// The semaphore is fetched or created under the table lock. This makes all threads
			// asking for the same key share one object, so only one of them queries the system at
			// a time.
			synchronized (m_querySemaphores) {
				querySemaphore = m_querySemaphores.get(key);
				if (querySemaphore == null) {
					// no semaphore set for current key
					// get a semaphore object for the key
					querySemaphore = new Object();
					m_querySemaphores.put(key, querySemaphore);
				}
			}

			// synchronize over the query semaphore object
			synchronized (querySemaphore) {
				// check if root segment meta data has been created while
				// a previous query (e.g. from another thread)
				rootSegmentMetaData = getCachedSegmentMetaData(key);

				// query root segment meta data
				if (rootSegmentMetaData == null) {
					try {
						rootSegmentMetaData = queryRootSegmentMetaData(
								iDocType, iDocTypeExtension, systemRelease,
								applicationRelease);

						// Only a non-null result is cached, so a failed query is repeated on the
						// next call.
						if (rootSegmentMetaData != null) {
							addSegmentMetaDataToCache(rootSegmentMetaData);
						}
					} finally {
						// The semaphore is dropped once the query ends, even on failure. Threads
						// already waiting still hold the object; if the query returned null, the
						// next of them queries again.
						m_querySemaphores.remove(key);
					}
				}
			}
		}

		return rootSegmentMetaData;
	}

	/**
	 * Returns a segment meta data from the repository cache (including
	 * repositories super cache) or queries for its root segment meta data,
	 * stores it together with the root segment meta data tree in cache and
	 * returns the segment meta data. If nothing can be found, <code>null</code>
	 * is returned.
	 * 
	 * @param iDocType
	 *            IDoc type.
	 * @param iDocTypeExtension
	 *            IDoc type extension.
	 * @param systemRelease
	 *            R/3 system release.
	 * @param applicationRelease
	 *            R/3 application release.
	 * @param definition
	 *            Segment type and definition.
	 * @return Segment meta data (if definition is
	 *         <pclass="code">ROOT</pre>, the root segment meta data) or
	 *         <code>null</code>.
	 * @see #addSegmentMetaDataTreeToCache
	 */
	public IDocSegmentMetaData getSegmentMetaData(String iDocType,
			String iDocTypeExtension, String systemRelease,
			String applicationRelease, String definition) {

		if ("ROOT".equals(definition)) {
			return getRootSegmentMetaData(iDocType, iDocTypeExtension,
					systemRelease, applicationRelease);
		}

		String key = DefaultIDocSegmentMetaData.createKey(iDocType,
				iDocTypeExtension, systemRelease, applicationRelease,
				definition);
		IDocSegmentMetaData segmentMetaData = getCachedSegmentMetaData(key);

		// This also covers a child removed from cache while its root stays: the cached root's
		// whole tree is added again and the key is read once more.
		if (segmentMetaData == null) {
			// No segment meta data has been found in cache, query the root
			// segment meta data and load it with all children into cache.
			IDocSegmentMetaData rootSegmentMetaData = getRootSegmentMetaData(
					iDocType, iDocTypeExtension, systemRelease,
					applicationRelease);

			if (rootSegmentMetaData != null) {
				addSegmentMetaDataTreeToCache(rootSegmentMetaData);
				segmentMetaData = getCachedSegmentMetaData(key);
			}
		}

		return segmentMetaData;
	}

	// own queries (not from class BasicIDocRepository)

	/**
	 * Queries the R/3 system (using function module RFC_READ_TABLE to query
	 * table EDIDO) for all idoc compound type informations and returns them all
	 * via a Hashtable.
	 * 
	 * @return {@link java.util.Hashtable Hashtable} containing all IDoc types
	 *         (key) and corresponding idoc compound types (value) stored in
	 *         table EDIDO on the R/3 system. If the function module raises an
	 *         ABAP exception, an empty Hashtable is returned; if the query
	 *         fails otherwise, <code>null</code> is returned.
	 */
	public Hashtable<String, String> queryIDocCompoundTypes() {
		try {
			// The function template comes from the static repository for the system's meta data
			// release.
			JCoStaticRepository jcoRepository = JCoStaticRepositories
					.getJCoStaticRepository(m_abapRepository
							.getMetaDataRelease());
			JCoFunction metaFunction = jcoRepository.getFunctionTemplate(
					"RFC_READ_TABLE").getFunction();
			JCoParameterList impParamList = metaFunction
					.getImportParameterList();
			JCoParameterList tabParamList = metaFunction.getTableParameterList();

			impParamList.setValue("QUERY_TABLE", "EDIDO");
			// With OPTIONS inactive no selection is sent, so all rows of EDIDO are read.
			tabParamList.setActive("OPTIONS", false);

			m_connectionProvider.execute(metaFunction, m_abapRepository);

			JCoTable tabEDIDOFields = tabParamList.getTable("FIELDS");
			JCoTable tabEDIDOData = tabParamList.getTable("DATA");

			return createIDocCompoundTypesHashtable(tabEDIDOFields, tabEDIDOData);
		} catch (AbapException ex) {
			// function module raised an ABAP exception: no entries
			return new Hashtable<>(0);
		} catch (Exception ex) {
			// query failed
			return null;
		}
	}

	/**
	 * Queries the R/3 system for an root segment meta data. For systems with
	 * release 4.0 or higher (or an unknown release) function module
	 * IDOCTYPE_READ_COMPLETE is used, otherwise the 3.1 function modules.
	 * 
	 * @param iDocType
	 *            IDoc type.
	 * @param iDocTypeExtension
	 *            IDoc type extension.
	 * @param systemRelease
	 *            R/3 system release.
	 * @param applicationRelease
	 *            R/3 application release.
	 * @return Root segment meta data or <code>null</code>.
	 */
	public IDocSegmentMetaData queryRootSegmentMetaData(String iDocType,
			String iDocTypeExtension, String systemRelease,
			String applicationRelease) {

		if (iDocType == null || iDocType.length() == 0) {
			return null;
		}

		try {
			String sapRelease = m_abapRepository.getMetaDataRelease();
			// The release is compared as a string, so "31I" sorts below "4" and takes the 3.1
			// path, while "46C" or "620" take the 4.0 path. A missing or empty release also takes
			// the 4.0 path.
			if (sapRelease == null
					|| sapRelease.length() == 0
					|| (sapRelease.compareTo("4") >= 0)
					// sapRelease is R/3 4.0 or higher, use newer meta data
					// function
					) {
				return queryRootSegmentMetaData40(iDocType, iDocTypeExtension,
						systemRelease, applicationRelease);
			}

			return queryRootSegmentMetaData31(iDocType, iDocTypeExtension,
					systemRelease);

		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Queries an R/3 3.1 system for an root segment meta data.
	 * 
	 * @param iDocType
	 *            IDoc type.
	 * @param iDocTypeExtension
	 *            IDoc type extension.
	 * @param systemRelease
	 *            R/3 system release.
	 * @return Root segment meta data or <code>null</code>.
	 */
	protected final IDocSegmentMetaData queryRootSegmentMetaData31(
			String iDocType, String iDocTypeExtension, String systemRelease) {

		if (iDocType == null || iDocType.length() == 0) {
			return null;
		}

		try {
			// The 3.1 function templates always come from static repository "31", whatever the
			// system release.
			JCoStaticRepository jcoRepository = JCoStaticRepositories
					.getJCoStaticRepository("31");
			JCoFunction metaFunction = null;
			JCoParameterList impParamList = null;
			JCoParameterList tabParamList = null;
			JCoTable metaSegmentsTable = null;

			// An extension selects the merge function, which returns the merged syntax in
			// INT_EDISYN; without one the plain syntax comes back in SYNTAX_TABLE.
			if (iDocTypeExtension != null && iDocTypeExtension.length() != 0) {
				// IDoc extension set, so choose function
				// EDI_IDOC_MERGE_WITH_EXTENSION
				metaFunction = jcoRepository.getFunctionTemplate(
						"EDI_IDOC_MERGE_WITH_EXTENSION").getFunction();
				impParamList = metaFunction.getImportParameterList();
				tabParamList = metaFunction.getTableParameterList();

				impParamList.setValue("IDOCTYP", iDocType);
				impParamList.setValue("CIMTYP", iDocTypeExtension);
				// do not query syntactical informations for IDoc
				tabParamList.setActive("INT_IDOCSYN", false);
				// do not query syntactical informations for IDoc extension
				tabParamList.setActive("INT_CIMSYN", false);

				m_connectionProvider.execute(metaFunction, m_abapRepository);

				// merged segment table
				metaSegmentsTable = tabParamList.getTable("INT_EDISYN");
			} else {
				// no IDoc extension, so choose function EDI_IDOC_SYNTAX_GET
				metaFunction = jcoRepository.getFunctionTemplate(
						"EDI_IDOC_SYNTAX_GET").getFunction();
				impParamList = metaFunction.getImportParameterList();
				tabParamList = metaFunction.getTableParameterList();

				impParamList.setValue("DOCTYP", iDocType);

				m_connectionProvider
						.execute(metaFunction, m_abapRepository);

				// segment table
				metaSegmentsTable = tabParamList.getTable("SYNTAX_TABLE");
			}

			return createRootSegmentMetaData31(iDocType, iDocTypeExtension,
					systemRelease, metaSegmentsTable);
		} catch (Exception ex) {
			// trace the failure and return null
			if (Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING, "Exception during IDOC repository "
						+ "call on repository " + getName(), ex);
			}
			return null;
		}
	}

	/**
	 * Queries the R/3 system for an root segment meta data. The R/3 system must
	 * be Basis Release 4.0 or higher.
	 * 
	 * @param iDocType
	 *            IDoc type.
	 * @param iDocTypeExtension
	 *            IDoc type extension.
	 * @param systemRelease
	 *            R/3 system release.
	 * @param applicationRelease
	 *            R/3 application release.
	 * @return Root segment meta data or <code>null</code>.
	 */
	protected final IDocSegmentMetaData queryRootSegmentMetaData40(
			String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) {

		if (iDocType == null || iDocType.length() == 0) {
			return null;
		}

		try {
			JCoStaticRepository jcoRepository = JCoStaticRepositories
					.getJCoStaticRepository(systemRelease);
			JCoFunction metaFunction = jcoRepository.getFunctionTemplate(
					"IDOCTYPE_READ_COMPLETE").getFunction();
			JCoParameterList impParamList = metaFunction
					.getImportParameterList();
			JCoParameterList tabParamList = metaFunction.getTableParameterList();

			impParamList.setValue("PI_IDOCTYP", iDocType);
			impParamList.setValue("PI_CIMTYP", iDocTypeExtension);
			impParamList.setValue("PI_RELEASE", Utils
					.removeAllDotsFromString(systemRelease));
			impParamList.setValue("PI_APPLREL", Utils
					.removeAllDotsFromString(applicationRelease));
			// An inactive table parameter is not transferred.
			tabParamList.setActive("PT_MESSAGES", false);

			m_connectionProvider.execute(metaFunction, m_abapRepository);

			JCoTable metaSegmentsTable = tabParamList.getTable("PT_SEGMENTS");
			JCoTable metaFieldsTable = tabParamList.getTable("PT_FIELDS");
			JCoTable metaFValuesTable = tabParamList.getTable("PT_FVALUES");

			// Record meta data is built first, because the segment tree looks it up by segment
			// type.
			Hashtable recordMetaDataHashtable = createRecordMetaDataHashtable40(
					metaFieldsTable, metaFValuesTable);

			return createRootSegmentMetaData40(iDocType, iDocTypeExtension,
					systemRelease, applicationRelease, metaSegmentsTable,
					recordMetaDataHashtable);
		} catch (Exception ex) {
			// trace the failure and return null
			if (Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING, "Exception during IDOC repository "
						+ "call on repository " + getName(), ex);
			}
			return null;
		}
	}

	/**
	 * Queries an R/3 3.1 system for one segment meta data definition of some
	 * segment type. This is needed to get the length of the queried segment
	 * definition.
	 * 
	 * @param systemRelease
	 *            R/3 system release.
	 * @param segmentType
	 *            Segment type.
	 * @param segmentLength
	 *            Output parameter to get the length (in bytes) of the segment
	 *            definition, which is needed for the query of segment record
	 *            meta data.
	 * @return Segment definition or <code>null</code>.
	 */
	protected final String querySegmentDefinition31(String segmentType,
			String systemRelease, Int segmentLength) {

		if (segmentType == null || segmentType.length() == 0) {
			if (segmentLength != null) {
				// segmentLength is reset to 0 on an empty type and again on failure, so the Int
				// shared across rows in createRootSegmentMetaData31 never keeps the previous
				// segment's length. A length of 0 then makes createRecordMetaData31 add only the
				// first field.
				segmentLength.set(0);
			}
			return null;
		}

		try {
			JCoStaticRepository jcoRepository = JCoStaticRepositories
					.getJCoStaticRepository("31");
			JCoFunction metaFunction = jcoRepository.getFunctionTemplate(
					"EDI_SEGTYP_GET").getFunction();
			JCoParameterList impParamList = metaFunction
					.getImportParameterList();
			JCoParameterList expParamList = metaFunction
					.getExportParameterList();

			impParamList.setValue("SEGTYP", segmentType);
			impParamList.setValue("RELEASED", Utils
					.removeAllDotsFromString(systemRelease));

			m_connectionProvider.execute(metaFunction, m_abapRepository);

			if (segmentLength != null) {
				segmentLength.set(expParamList.getInt("SEGLEN"));
			}
			return expParamList.getString("SEGNAM");

		} catch (Exception ex) {
			// trace the failure and return null
			if (Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING, "Exception during IDOC repository "
						+ "call on repository " + getName(), ex);
			}
			if (segmentLength != null) {
				segmentLength.set(0);
			}
			return null;
		}
	}

	/**
	 * Queries an R/3 3.1 system for one segment meta data description of some
	 * segment type.
	 * 
	 * @param segmentType
	 *            Segment type.
	 * @return Segment description or <code>null</code>.
	 */
	protected final String querySegmentDescription31(String segmentType) {
		if (segmentType == null || segmentType.length() == 0) {
			return null;
		}

		try {
			JCoStaticRepository jcoRepository = JCoStaticRepositories
					.getJCoStaticRepository("31");
			JCoFunction metaFunction = jcoRepository.getFunctionTemplate(
					"EDI_SEGMENT_DESCRIPTION_GET").getFunction();
			JCoParameterList impParamList = metaFunction
					.getImportParameterList();
			JCoParameterList expParamList = metaFunction
					.getExportParameterList();

			impParamList.setValue("SEGTYP", segmentType);

			m_connectionProvider.execute(metaFunction, m_abapRepository);

			return expParamList.getString("DESCRP");
		} catch (Exception ex) {
			// trace the failure and return null
			if (Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING, "Exception during IDOC repository "
						+ "call on repository " + getName(), ex);
			}
			return null;
		}
	}

	/**
	 * Queries the R/3 record meta data.
	 * 
	 * @param recordName
	 *            is the name of the record
	 * @param maxRecordLength
	 *            is the maximum creation record length, e.g. queried from the
	 *            R/3 system via function module EDI_SEGTYP_GET and parameter
	 *            SEGLEN.
	 * @return Segment record meta data or <code>null</code>.
	 */
	protected final DefaultIDocRecordMetaData queryRecordMetaData31(
			String recordName, int maxRecordLength) {
		if (recordName == null || recordName.length() == 0) {
			return null;
		}

		try {
			// query static repository interface from JCo
			JCoStaticRepository jcoRepository = JCoStaticRepositories
					.getJCoStaticRepository("31");
			JCoFunctionTemplate metaFunctionTemplate = jcoRepository
					.getFunctionTemplate("DDIF_FIELDINFO_GET");
			JCoFunction metaFunction = metaFunctionTemplate.getFunction();
			JCoParameterList impParamList = metaFunction
					.getImportParameterList();
			JCoParameterList tabParamList = metaFunction.getTableParameterList();

			impParamList.setValue("TABNAME", recordName);

			m_connectionProvider.execute(metaFunction, m_abapRepository);

			JCoTable metaFieldInfoTable1 = tabParamList
					.getTable("DFIES_TAB");
			JCoTable metaFieldInfoTable3 = null;
			// createRecordMetaData31 needs at least one field row.
			if (metaFieldInfoTable1.getNumRows() == 0) {
				// no fields found
				return null;
			}
			// A failure of the second lookup is only traced, and the record is then built from the
			// first table alone.
			try {
				// try to get fieldinfo 3 (second character of the record name
				// replaced by '3'); it is only used if it has as many fields as
				// fieldinfo 1
				StringBuffer recordName3 = new StringBuffer(recordName);
				// Only names whose second character is '1' get the second lookup, e.g. "A1B" is
				// looked up again as "A3B".
				if (recordName3.length() > 1 && recordName3.charAt(1) == '1') {
					recordName3.setCharAt(1, '3');
					// A new function instance is taken from the template, so metaFieldInfoTable1,
					// which belongs to the first instance, keeps its rows.
					metaFunction = metaFunctionTemplate.getFunction();
					impParamList = metaFunction.getImportParameterList();
					tabParamList = metaFunction.getTableParameterList();
					impParamList.setValue("TABNAME", recordName3.toString());

					m_connectionProvider.execute(metaFunction, m_abapRepository);

					metaFieldInfoTable3 = tabParamList.getTable("DFIES_TAB");
					// Only an equal row count is accepted, because createRecordMetaData31 walks
					// both tables row by row.
					if (metaFieldInfoTable3.getNumRows() != metaFieldInfoTable1
							.getNumRows()) {
						// do not accept a non-matching fieldinfo table(3)
						metaFieldInfoTable3 = null;
					}
				}
			} catch (Exception ex) {
				// trace the failure and continue without fieldinfo 3
				if (Trace.isOn(Trace.WARNING, true)) {
					Trace.fireTrace(Trace.WARNING,
							"Exception during IDOC repository "
									+ "call on repository "
									+ jcoRepository.getName(), ex);
				}
			}

			return createRecordMetaData31(recordName, maxRecordLength,
					metaFieldInfoTable1, metaFieldInfoTable3);
		} catch (Exception ex) {
			// trace the failure and return null
			if (Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING, "Exception during IDOC repository "
						+ "call on repository " + getName(), ex);
			}
			return null;
		}
	}

	/**
	 * Removes a root segment meta data from the cache. If it is also cached
	 * under an idoc compound type key, that entry is removed as well. The
	 * corresponding {@link #getCachedIDocCompoundType
	 * getCachedIDocCompoundType} informations are not affected.
	 * 
	 * @param iDocType
	 *            IDoc type.
	 * @param iDocTypeExtension
	 *            IDoc type extension.
	 * @param systemRelease
	 *            R/3 system release.
	 * @param applicationRelease
	 *            R/3 application release.
	 * @return Removed segment meta data or <code>null</code>.
	 * @see #getRootSegmentMetaData
	 * @see #removeSegmentMetaDataFromCache
	 */
	public IDocSegmentMetaData removeRootSegmentMetaDataFromCache(
			String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) {

		IDocSegmentMetaData rootSegmentMetaData = super
				.removeRootSegmentMetaDataFromCache(iDocType,
						iDocTypeExtension, systemRelease, applicationRelease);

		removeSecondRootSegmentMetaDataFromCache(iDocType, iDocTypeExtension,
				systemRelease, applicationRelease, rootSegmentMetaData);

		return rootSegmentMetaData;
	}

	/**
	 * Removes a root segment meta data and all its children from the cache.
	 * If the root segment meta data is also cached under an idoc compound type
	 * key, that entry is removed as well. The corresponding {@link
	 * #getCachedIDocCompoundType getCachedIDocCompoundType} informations are
	 * not affected.
	 * 
	 * @param iDocType
	 *            IDoc type.
	 * @param iDocTypeExtension
	 *            IDoc type extension.
	 * @param systemRelease
	 *            R/3 system release.
	 * @param applicationRelease
	 *            R/3 application release.
	 * @return Removed segment meta data or <code>null</code>.
	 * @see #getRootSegmentMetaData
	 * @see #removeSegmentMetaDataTreeFromCache
	 */
	public IDocSegmentMetaData removeRootSegmentMetaDataTreeFromCache(
			String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) {

		IDocSegmentMetaData rootSegmentMetaData = super
				.removeRootSegmentMetaDataTreeFromCache(iDocType,
						iDocTypeExtension, systemRelease, applicationRelease);

		removeSecondRootSegmentMetaDataFromCache(iDocType, iDocTypeExtension,
				systemRelease, applicationRelease, rootSegmentMetaData);

		return rootSegmentMetaData;
	}

	/**
	 * If the idoc compound type is set and a root segment meta data exists,
	 * its entry under the idoc compound type key is removed from cache. The
	 * idoc compound type informations are not affected.
	 * 
	 * @param rootSegmentMetaData
	 *            Removed segment meta data or <code>null</code>.
	 */
	private void removeSecondRootSegmentMetaDataFromCache(
			IDocSegmentMetaData rootSegmentMetaData) {
		// The key is built from the root's own type and releases, with the compound type in place
		// of the IDoc type and a null extension.
		if (m_iDocCompoundTypeKeysInSegmentMetaDataCache > 0
				&& rootSegmentMetaData != null) {
			String iDocCompoundType = getCachedIDocCompoundType(
					rootSegmentMetaData.getIDocType(), rootSegmentMetaData
							.getIDocTypeExtension());
			if (iDocCompoundType != null) {
				String key = DefaultIDocSegmentMetaData.createKey(
						iDocCompoundType, null, rootSegmentMetaData
								.getSystemRelease(), rootSegmentMetaData
								.getApplicationRelease(), "ROOT");
				if (m_segmentMetaDataCache.remove(key) != null) {
					--m_iDocCompoundTypeKeysInSegmentMetaDataCache;
				}
			}
		}
	}

	/**
	 * If the idoc compound type is set and a root segment meta data exists,
	 * its second entry is removed from cache. The idoc compound type
	 * informations are not affected.
	 * 
	 * @param iDocType
	 *            IDoc type.
	 * @param iDocTypeExtension
	 *            IDoc type extension.
	 * @param systemRelease
	 *            R/3 system release.
	 * @param applicationRelease
	 *            R/3 application release.
	 * @param rootSegmentMetaData
	 *            Removed segment meta data or <code>null</code>.
	 */
	private void removeSecondRootSegmentMetaDataFromCache(String iDocType,
			String iDocTypeExtension, String systemRelease,
			String applicationRelease, IDocSegmentMetaData rootSegmentMetaData) {
		// With the counter at zero no extra keys exist, so key building and cache lookups are
		// skipped.
		if (m_iDocCompoundTypeKeysInSegmentMetaDataCache > 0
				&& rootSegmentMetaData != null) {
			// If the removed root carries the requested key, its extra entry lies under the
			// compound type key. Otherwise the requested key was itself the extra entry, created
			// when the system returned another IDoc type, and that key is removed.
			String key = DefaultIDocSegmentMetaData.createKey(iDocType,
					iDocTypeExtension, systemRelease, applicationRelease,
					"ROOT");
			// if the removed entry belongs to the requested key, remove its
			// entry under the idoc compound type key; otherwise the requested
			// key itself is the second entry
			if (key.equals(rootSegmentMetaData.getKey())) {
				String iDocCompoundType = getCachedIDocCompoundType(iDocType,
						iDocTypeExtension);
				if (iDocCompoundType != null) {
					key = DefaultIDocSegmentMetaData.createKey(iDocCompoundType,
							null, systemRelease, applicationRelease, "ROOT");
					if (m_segmentMetaDataCache.remove(key) != null) {
						--m_iDocCompoundTypeKeysInSegmentMetaDataCache;
					}
				}
			} else {
				if (m_segmentMetaDataCache.remove(key) != null) {
					--m_iDocCompoundTypeKeysInSegmentMetaDataCache;
				}
			}
		}
	}

	/**
	 * Removes a segment meta data from the cache. For a root segment meta data
	 * its entry under the idoc compound type key is removed as well.
	 * 
	 * @param segmentMetaData
	 *            Segment meta data which shall be removed from cache.
	 * @return TRUE if segment meta data has been removed
	 * @see #getSegmentMetaData
	 * @see #removeRootSegmentMetaDataFromCache
	 */
	public boolean removeSegmentMetaDataFromCache(
			IDocSegmentMetaData segmentMetaData) {
		boolean removed = super.removeSegmentMetaDataFromCache(segmentMetaData);

		// Only a root that was actually removed can have an extra entry to drop.
		if (removed && "ROOT".equals(segmentMetaData.getDefinition())) {
			removeSecondRootSegmentMetaDataFromCache(segmentMetaData);
		}

		return removed;
	}

	/**
	 * Removes a segment meta data and all its children from the cache. For a
	 * root segment meta data its entry under the idoc compound type key is
	 * removed as well.
	 * 
	 * @param segmentMetaData
	 *            Segment meta data which shall be removed from cache.
	 * @return TRUE if segment meta data has been removed
	 * @see #getSegmentMetaData
	 * @see #removeRootSegmentMetaDataTreeFromCache
	 */
	public boolean removeSegmentMetaDataTreeFromCache(
			IDocSegmentMetaData segmentMetaData) {

		boolean removed = super
				.removeSegmentMetaDataTreeFromCache(segmentMetaData);

		if (removed && "ROOT".equals(segmentMetaData.getDefinition())) {
			removeSecondRootSegmentMetaDataFromCache(segmentMetaData);
		}

		return removed;
	}
}
