/*
 * Loads IDoc metadata from a remote system through JCo function calls and keeps it in the
 * inherited repository caches: segment trees, record and field layouts with value ranges, IDoc
 * compound types and outbound message releases. Each public getter reads its cache first. On a
 * miss it takes a per-key lock object from m_querySemaphores, so concurrent callers for the same
 * key wait and then reread the cache instead of querying again. The partner release picks between
 * a single-call path for release 4 and later and a 3.1 path that makes several calls per segment.
 * Every remote call runs through ConnectionProvider.execute, which can retry on the list's other
 * destinations and make a working one current.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.monitor.IDocRepositoryMonitor;
import com.sap.conn.idoc.rt.BasicIDocRepository;
import com.sap.conn.idoc.rt.DefaultIDocFieldMetaData;
import com.sap.conn.idoc.rt.DefaultIDocRecordMetaData;
import com.sap.conn.idoc.rt.DefaultIDocSegmentMetaData;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.idoc.rt.util.Int;
import com.sap.conn.idoc.rt.util.Utils;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.rt.ClientConnection;
import com.sap.conn.jco.rt.DefaultConnectionManager;
import com.sap.conn.jco.rt.DestinationList;
import com.sap.conn.jco.rt.RfcDestination;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

class SAPRepository extends BasicIDocRepository {

	static final long serialVersionUID = 3007L;

	/**
	 * Shared instance built by the private constructor with no destination list; the code here
	 * uses it only through getSystemID, which passes the destination in explicitly.
	 */
	private static SAPRepository connectionRepository = new SAPRepository();

	/**
	 * Milliseconds since the epoch, stamped before each remote call in execute and in
	 * queryRootSegmentMetaData; SAPRepositoryMonitor reports it.
	 */
	protected long m_lastRemoteQueryTimestamp = 0L;

	/**
	 * Destinations used for remote calls; execute calls the current one first and may swap a
	 * working destination in as current.
	 */
	protected transient DestinationList<JCoDestination> destinationList;

	/**
	 * Read once in the constructor from the current destination. It picks the static function
	 * repository for RFC_READ_TABLE and EDI_AGREE_OUT_MESSTYPE_READ, and queryRootSegmentMetaData
	 * compares it with "4" to choose the query path.
	 */
	protected String m_partnerRelease = null;

	/**
	 * Maps a cache key to the lock object that serializes its remote query. Entries are created
	 * while holding the map's lock and removed in a finally block once the query ends, so the map
	 * holds only keys with a query in progress.
	 */
	protected transient Hashtable<String, Object> m_querySemaphores = new Hashtable(11);

	/**
	 * Guards the one-time bulk query of compound types in getIDocCompoundType, separately from the
	 * per-key locks.
	 */
	protected transient Object m_iDocCompoundTypeQuerySemaphore = new Object();

	/**
	 * Counts extra root entries that createRootSegmentMetaData31 put into the segment cache under
	 * a requested type key differing from the real one. The removal helpers do nothing while it is
	 * zero, and clear resets it.
	 */
	protected int m_iDocCompoundTypeKeysInSegmentMetaDataCache = 0;

	/**
	 * Set after the first bulk compound type query even when that query returned null, so it is
	 * not repeated until clear resets the flag.
	 */
	protected boolean m_iDocCompoundTypesQueried = false;

	/**
	 * Created lazily on the first add and keyed by createIDocMessagePartnerProfileKey; each value
	 * is a two-element array.
	 */
	protected Hashtable<String, String[]> m_iDocOutboundMessageReleaseCache = null;

	/**
	 * Inner, non-static class so its methods can read destinationList and update
	 * m_lastRemoteQueryTimestamp of this repository.
	 */
	private transient SAPRepository.ConnectionProvider connectionProvider = new SAPRepository.ConnectionProvider();

	/**
	 * Builds the shared instance named "$$internal$$" without a destination list or partner
	 * release.
	 */
	private SAPRepository() {
		super("$$internal$$");
	}

	/**
	 * The destination list must exist before getPartnerRelease runs, because that method reads the
	 * current destination from it. A JCoException from opening the connection leaves construction
	 * unfinished and propagates to the caller.
	 */
	protected SAPRepository(String repositoryName, JCoDestination destination)
	throws JCoException {
		super(repositoryName);

		this.destinationList = new DestinationList(destination);

		this.m_partnerRelease = this.connectionProvider.getPartnerRelease();
	}

	/**
	 * Lets static callers reach a ConnectionProvider through the shared instance without building
	 * a repository for the destination.
	 */
	static String getSystemID(JCoDestination jcoDestination) throws JCoException {
		return connectionRepository.getSystemIDInstance(jcoDestination);
	}

	private String getSystemIDInstance(JCoDestination jcoDestination) throws JCoException {
		return this.connectionProvider.getSystemID(jcoDestination);
	}

	/**
	 * Attaches value ranges (columns 2 to 4) to fields that were already built. Column 0 names the
	 * record type and column 1 the field. The outer loop handles a run of rows with one type, the
	 * middle loop a run with one field, and the inner loop each row of that run. Rows with
	 * (A,F1),(A,F1),(A,F2),(B,F1) give A.F1 two ranges and A.F2 one, then look up B. A type that
	 * comes back later after another type is looked up again, so rows that are not grouped are
	 * still applied.
	 */
	protected static void addFieldMetaDataValueRanges(Hashtable<String, DefaultIDocRecordMetaData> recordMetaDataHashtable, Hashtable<String, Integer> fieldMetaDataIndexHashtable, JCoTable metaFValuesTable)
	{
		// On an empty table firstRow is never called and the fields keep no value ranges.
		if (metaFValuesTable.getNumRows() == 0) return;

		DefaultIDocRecordMetaData recordMetaData = null;
		DefaultIDocFieldMetaData fieldMetaData = null;
		Integer integer = null;
		int fieldIndex = -1;
		String type = null;
		String nextType = null;
		String fieldName = null;
		String nextFieldName = null;
		boolean nextRow = true;

		metaFValuesTable.firstRow();
		type = metaFValuesTable.getString(0);
		fieldName = metaFValuesTable.getString(1);
		do {
			// An unknown type gives a null record, and its rows are still read through so the
			// loops move on to the next type.
			recordMetaData = (DefaultIDocRecordMetaData) recordMetaDataHashtable.get(type);
			do {
				fieldMetaData = null;
				if (recordMetaData != null) {
					integer = (Integer) fieldMetaDataIndexHashtable.get(
							DefaultIDocFieldMetaData.createKey(type, fieldName));
					if (integer != null) {
						fieldIndex = integer.intValue();
						// The index comes from the map built alongside the records; the bounds
						// check keeps getFieldMetaData within the record's fields.
						if ((fieldIndex >= 0) && (fieldIndex < recordMetaData.getNumFields())) {
							fieldMetaData = recordMetaData.getFieldMetaData(fieldIndex);
						}
					}
				}
				// consecutive rows belonging to the same field of the same record type
				do {
					if (fieldMetaData != null)
						fieldMetaData.addValueRange(
								metaFValuesTable.getString(2),
								metaFValuesTable.getString(3),
								metaFValuesTable.getString(4));

					// When no row follows, nextType and nextFieldName keep the last row's values,
					// but all three loops stop because nextRow is false.
					nextRow = metaFValuesTable.nextRow();
					if (nextRow) {
						nextType = metaFValuesTable.getString(0);
						nextFieldName = metaFValuesTable.getString(1);
					}
				} while ((nextRow) && (fieldName.equals(nextFieldName)) && (type.equals(nextType)));
				fieldName = nextFieldName;
			} while ((nextRow) && (type.equals(nextType)));
			type = nextType;
		} while (nextRow);
	}

	/**
	 * Ignores null or empty keys, null arrays, arrays that do not have exactly two elements, and
	 * arrays whose first element is null. The cache is created with double-checked locking on this
	 * object, and Hashtable synchronizes the put itself.
	 */
	protected void addIDocOutboundMessageReleaseToCache(String key, String[] iDocOutboundMessageRelease)
	{
		if ((key == null) || (key.length() == 0) || (iDocOutboundMessageRelease == null) || (iDocOutboundMessageRelease.length != 2) ||
				(iDocOutboundMessageRelease[0] == null)) return;

		if (this.m_iDocOutboundMessageReleaseCache == null) {
			synchronized (this) {
				if (this.m_iDocOutboundMessageReleaseCache == null)
					this.m_iDocOutboundMessageReleaseCache = new Hashtable(47);
			}
		}
		this.m_iDocOutboundMessageReleaseCache.put(key, iDocOutboundMessageRelease);
	}

	/**
	 * Besides the inherited caches, this replaces the compound type and outbound release caches
	 * with new tables and resets the extra-key counter and the queried flag. The next
	 * getIDocCompoundType therefore runs the bulk query again.
	 */
	@Override
	public void clear()
	{
		super.clear();

		// Replacing the table, the counter and the flag together while holding this object's lock
		// keeps them consistent with one another for threads that synchronize on it.
		if (this.m_iDocCompoundTypesCache != null) {
			synchronized (this) {
				this.m_iDocCompoundTypesCache = new Hashtable(47);
				this.m_iDocCompoundTypeKeysInSegmentMetaDataCache = 0;
				this.m_iDocCompoundTypesQueried = false;
			}
		}
		else {
			this.m_iDocCompoundTypesQueried = false;
		}

		if (this.m_iDocOutboundMessageReleaseCache != null)
			this.m_iDocOutboundMessageReleaseCache = new Hashtable(47);
	}

	/**
	 * Joins the eight parts with '|' and writes null as empty, so null and "" give the same key.
	 * For example ("100","P1","LS",null,"ORDERS",null,null,"") gives "100|P1|LS||ORDERS|||". Both
	 * the cache and the trace messages use this key.
	 */
	protected static String createIDocMessagePartnerProfileKey(String client, String partnerNumber, String partnerType, String partnerFunction, String messageType, String messageCode, String messageFunction, String testFlag)
	{
		StringBuilder key = new StringBuilder(61);
		if (client != null) key.append(client);
		key.append('|');
		if (partnerNumber != null) key.append(partnerNumber);
		key.append('|');
		if (partnerType != null) key.append(partnerType);
		key.append('|');
		if (partnerFunction != null) key.append(partnerFunction);
		key.append('|');
		if (messageType != null) key.append(messageType);
		key.append('|');
		if (messageCode != null) key.append(messageCode);
		key.append('|');
		if (messageFunction != null) key.append(messageFunction);
		key.append('|');
		if (testFlag != null) key.append(testFlag);
		return key.toString();
	}

	/**
	 * Reads the result of RFC_READ_TABLE. FIELDS rows give a field name, its offset (column 1) and
	 * its length (column 2), and each DATA row is one fixed-width line. If DOCTYP is at offset 0
	 * with length 30, IDOCTYP at 30 with 30 and CIMTYP at 60 with 30, each line is cut at [0,30),
	 * [30,60) and [60,90) and trimmed. The result maps the compound key of type and extension to
	 * the compound type. Null or empty tables, or a missing field among the three, give null.
	 */
	protected static Hashtable<String, String> createIDocCompoundTypesHashtable(JCoTable tabEDIDOFields, JCoTable tabEDIDOData)
	{
		if ((tabEDIDOFields != null) && (tabEDIDOData != null)) {
			int numRowsData = tabEDIDOData.getNumRows();
			if (numRowsData != 0) if (tabEDIDOFields.getNumRows() != 0) {
				int iDocCompoundTypeOffset = -1;
				int iDocCompoundTypeEnd = 0;
				int iDocTypeOffset = -1;
				int iDocTypeEnd = 0;
				int iDocTypeExtensionOffset = -1;
				int iDocTypeExtensionEnd = 0;
				boolean complete = false;
				String fieldName = null;

				tabEDIDOFields.firstRow();

				// Stops at the first row that completes all three offsets, or when the FIELDS rows
				// run out.
				do {
					fieldName = tabEDIDOFields.getString(0);
					if ("DOCTYP".equals(fieldName)) {
						iDocCompoundTypeOffset = tabEDIDOFields.getInt(1);
						iDocCompoundTypeEnd = iDocCompoundTypeOffset + tabEDIDOFields.getInt(2);
						if ((iDocTypeOffset >= 0) && (iDocTypeExtensionOffset >= 0))
							complete = true;
					}
					else if ("IDOCTYP".equals(fieldName)) {
						iDocTypeOffset = tabEDIDOFields.getInt(1);
						iDocTypeEnd = iDocTypeOffset + tabEDIDOFields.getInt(2);
						if ((iDocCompoundTypeOffset >= 0) && (iDocTypeExtensionOffset >= 0))
							complete = true;
					}
					else if ("CIMTYP".equals(fieldName)) {
						iDocTypeExtensionOffset = tabEDIDOFields.getInt(1);
						iDocTypeExtensionEnd = iDocTypeExtensionOffset + tabEDIDOFields.getInt(2);
						if ((iDocCompoundTypeOffset >= 0) && (iDocTypeOffset >= 0))
							complete = true;
					}
					if ((!tabEDIDOFields.nextRow()) || (complete)) break;
				} while (!complete);
				if (!complete) {
					return null;
				}

				// Sized to the row count; when two rows give the same type and extension key, the
				// later row's compound type wins.
				Hashtable iDocCompoundTypesHashtable = new Hashtable(numRowsData);

				String dataRow = null;
				String iDocType = null;
				String iDocTypeExtension = null;
				String iDocCompoundType = null;
				String key = null;

				tabEDIDOData.firstRow();
				do {
					dataRow = tabEDIDOData.getString(0);
					iDocCompoundType = dataRow.substring(iDocCompoundTypeOffset, iDocCompoundTypeEnd).trim();
					iDocType = dataRow.substring(iDocTypeOffset, iDocTypeEnd).trim();
					iDocTypeExtension = dataRow.substring(iDocTypeExtensionOffset, iDocTypeExtensionEnd).trim();
					key = createIDocCompoundTypeKey(iDocType, iDocTypeExtension);
					iDocCompoundTypesHashtable.put(key, iDocCompoundType);
					if (!tabEDIDOData.nextRow()) break;
				} while (true);

				return iDocCompoundTypesHashtable;
			}
			else {
				return null;
			}
		}

		return null;
	}

	/**
	 * Builds the 3.1 segment tree. Per row, column 2 is the segment number and column 5 its
	 * parent's number, with 0 meaning the root. A parent must appear before its children, because
	 * each child is looked up in the number map. Every row costs three remote calls, for
	 * definition and length, description and record layout. An ABAP exception from them propagates
	 * to queryRootSegmentMetaData31.
	 */
	protected IDocSegmentMetaData createRootSegmentMetaData31(String iDocType, String iDocTypeExtension, String systemRelease, JCoTable metaSegmentsTable)
	throws AbapException
	{
		DefaultIDocSegmentMetaData rootSegmentMetaData = null;
		DefaultIDocSegmentMetaData segmentMetaData = null;
		DefaultIDocSegmentMetaData parentSegmentMetaData = null;
		DefaultIDocRecordMetaData recordMetaData = null;

		// Output holder that querySegmentDefinition31 fills with the segment length, which is then
		// passed as the record length limit to queryRecordMetaData31.
		Int segmentMetaDataLength = new Int();

		Hashtable<Integer, DefaultIDocSegmentMetaData> segmentMetaDataHashtable = new Hashtable(51);
		Integer segmentMetaDataNumber = null;
		Integer parentSegmentMetaDataNumber = null;
		String segmentMetaDataType = null;
		String segmentMetaDataDefinition = null;
		String segmentMetaDataDescription = null;
		boolean segmentMetaDataIsMandatory = false;
		long segmentMetaDataMinOccurrence = 0;
		long segmentMetaDataMaxOccurrence = 0;

		// An empty table gives a root with 0 in place of the first row's column 10 minus one, and
		// no children.
		boolean nextRow = metaSegmentsTable.getNumRows() > 0;

		if (nextRow) {
			metaSegmentsTable.firstRow();

			String rootSegmentIDocCompoundTypeKey = null;
			// A non-empty column 11 on the first row is a compound type. It is recorded for the
			// type and extension named in that row's columns 0 and 1 when they are given.
			String iDocCompoundType = metaSegmentsTable.getString(11);
			if ((iDocCompoundType != null) && (iDocCompoundType.length() > 0)) {
				String realIDocType = metaSegmentsTable.getString(0);
				String realIDocTypeExtension = metaSegmentsTable.getString(1);
				// When the first row names another type or extension than requested, the root is
				// built under the real names. The requested names are also kept as an extra key
				// that points to the same root.
				if (((realIDocType != null) && (realIDocType.length() > 0) && (!realIDocType.equals(iDocType))) ||
						((realIDocTypeExtension != null) && (realIDocTypeExtension.length() > 0) && (!realIDocTypeExtension.equals(iDocTypeExtension)))) {
					rootSegmentIDocCompoundTypeKey = DefaultIDocSegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, null, "ROOT");
					iDocType = realIDocType;
					iDocTypeExtension = realIDocTypeExtension;
				}
				addIDocCompoundTypeToCache(iDocType, iDocTypeExtension, iDocCompoundType);
			}

			rootSegmentMetaData = JCoIDocRuntime.get().createIDocRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, null, "ROOT", metaSegmentsTable.getInt(10) - 1, "General root segment");

			segmentMetaDataHashtable.put(new Integer(0), rootSegmentMetaData);

			// Hashtable.put returns the previous value, so the counter grows only for a key that
			// is new, and the cached type list is dropped so it gets rebuilt.
			if ((rootSegmentIDocCompoundTypeKey != null) &&
					(this.m_segmentMetaDataCache.put(rootSegmentIDocCompoundTypeKey, rootSegmentMetaData) == null)) {
				this.m_iDocCompoundTypeKeysInSegmentMetaDataCache += 1;
				this.m_latestCachedIDocTypes = ((String[][]) null);
			}
		} else {
			rootSegmentMetaData = JCoIDocRuntime.get().createIDocRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, null, "ROOT", 0, "General root segment");
		}

		while (nextRow) {
			segmentMetaDataNumber = new Integer(metaSegmentsTable.getInt(2));
			parentSegmentMetaDataNumber = new Integer(metaSegmentsTable.getInt(5));
			segmentMetaDataType = metaSegmentsTable.getString(3);

			// Fills segmentMetaDataLength as a side effect, which the record query three lines
			// below relies on.
			segmentMetaDataDefinition = querySegmentDefinition31(segmentMetaDataType, systemRelease, segmentMetaDataLength);

			segmentMetaDataIsMandatory = metaSegmentsTable.getChar(7) == 'X';
			segmentMetaDataMinOccurrence = metaSegmentsTable.getLong(8);
			segmentMetaDataMaxOccurrence = metaSegmentsTable.getLong(9);

			segmentMetaDataDescription = querySegmentDescription31(segmentMetaDataType);

			recordMetaData = queryRecordMetaData31(segmentMetaDataType, segmentMetaDataLength.value());

			segmentMetaData = JCoIDocRuntime.get().createIDocSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, null, segmentMetaDataType, segmentMetaDataDefinition, metaSegmentsTable.getInt(10), segmentMetaDataDescription, segmentMetaDataIsMandatory, segmentMetaDataMinOccurrence, segmentMetaDataMaxOccurrence, false, recordMetaData);

			// The parent is fetched before this row's number is stored, so a row cannot become its
			// own parent.
			parentSegmentMetaData = (DefaultIDocSegmentMetaData) segmentMetaDataHashtable.get(parentSegmentMetaDataNumber);

			segmentMetaDataHashtable.put(segmentMetaDataNumber, segmentMetaData);
			parentSegmentMetaData.addChild(segmentMetaData);

			nextRow = metaSegmentsTable.nextRow();
		}

		// Locking the root happens only after all children are added; the finished tree is then
		// returned to the caller to cache.
		rootSegmentMetaData.lock();

		return rootSegmentMetaData;
	}

	/**
	 * Builds the 4.0 segment tree from PT_SEGMENTS alone, without further remote calls. Records
	 * come from the prebuilt map by segment type, and a type that is missing there gives a null
	 * record. As in the 3.1 variant, parent number 0 is the root and parents must come before
	 * their children.
	 */
	protected static IDocSegmentMetaData createRootSegmentMetaData40(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, JCoTable metaSegmentsTable, Hashtable<String, DefaultIDocRecordMetaData> recordMetaDataHashtable)
	{
		DefaultIDocSegmentMetaData rootSegmentMetaData = null;
		DefaultIDocSegmentMetaData segmentMetaData = null;
		DefaultIDocSegmentMetaData parentSegmentMetaData = null;
		DefaultIDocRecordMetaData recordMetaData = null;

		Hashtable<Integer, DefaultIDocSegmentMetaData> segmentMetaDataHashtable = new Hashtable(51);
		Integer segmentMetaDataNumber = null;
		Integer parentSegmentMetaDataNumber = null;
		String segmentMetaDataType = null;
		boolean segmentMetaDataIsParent = false;

		boolean nextRow = metaSegmentsTable.getNumRows() > 0;

		if (nextRow) {
			metaSegmentsTable.firstRow();

			// The root gets the first row's column 11 minus one, and each child gets its own
			// column 11.
			rootSegmentMetaData = JCoIDocRuntime.get().createIDocRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT", metaSegmentsTable.getInt(11) - 1, "General root segment");

			segmentMetaDataHashtable.put(new Integer(0), rootSegmentMetaData);
		} else {
			rootSegmentMetaData = JCoIDocRuntime.get().createIDocRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT", 0, "General root segment");
		}

		while (nextRow) {
			segmentMetaDataNumber = new Integer(metaSegmentsTable.getInt(0));
			segmentMetaDataType = metaSegmentsTable.getString(1);
			parentSegmentMetaDataNumber = new Integer(metaSegmentsTable.getInt(6));
			segmentMetaDataIsParent = metaSegmentsTable.getChar(7) == 'X';

			recordMetaData = (DefaultIDocRecordMetaData) recordMetaDataHashtable.get(segmentMetaDataType);

			// Column 7 set to 'X' selects columns 13 to 15 instead of 8 to 10 for the mandatory
			// flag and the minimum and maximum counts. Column 3 set to 'X' fills the flag for
			// which the 3.1 path always passes false.
			if (segmentMetaDataIsParent) {
				segmentMetaData = JCoIDocRuntime.get().createIDocSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, segmentMetaDataType, metaSegmentsTable.getString(2), metaSegmentsTable.getInt(11), metaSegmentsTable.getString(12), metaSegmentsTable.getChar(13) == 'X', metaSegmentsTable.getLong(14), metaSegmentsTable.getLong(15), metaSegmentsTable.getChar(3) == 'X', recordMetaData);
			}
			else {
				segmentMetaData = JCoIDocRuntime.get().createIDocSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, segmentMetaDataType, metaSegmentsTable.getString(2), metaSegmentsTable.getInt(11), metaSegmentsTable.getString(12), metaSegmentsTable.getChar(8) == 'X', metaSegmentsTable.getLong(9), metaSegmentsTable.getLong(10), metaSegmentsTable.getChar(3) == 'X', recordMetaData);
			}

			parentSegmentMetaData = (DefaultIDocSegmentMetaData) segmentMetaDataHashtable.get(parentSegmentMetaDataNumber);

			segmentMetaDataHashtable.put(segmentMetaDataNumber, segmentMetaData);
			parentSegmentMetaData.addChild(segmentMetaData);

			nextRow = metaSegmentsTable.nextRow();
		}

		rootSegmentMetaData.lock();

		return rootSegmentMetaData;
	}

	/**
	 * Turns PT_FIELDS into one record per segment type. A run of consecutive rows with the same
	 * column 0 forms one record. If a type shows up again after another type, a new record
	 * replaces the earlier one in the map. A second map from the type-and-field key to the field
	 * position lets addFieldMetaDataValueRanges find fields by name afterwards.
	 */
	protected static Hashtable<String, DefaultIDocRecordMetaData> createRecordMetaDataHashtable40(JCoTable metaFieldsTable, JCoTable metaFValuesTable)
	{
		// With no field rows every segment type misses in the returned map, so each segment in
		// createRootSegmentMetaData40 gets a null record.
		if (metaFieldsTable.getNumRows() == 0)
			return new Hashtable(0);

		Hashtable recordMetaDataHashtable = new Hashtable(51);
		Hashtable fieldMetaDataIndexHashtable = new Hashtable(1000);

		DefaultIDocRecordMetaData recordMetaData = null;
		DefaultIDocFieldMetaData fieldMetaData = null;
		String nextType = null;
		int startOffset = 0;
		int fieldIndex = 0;
		boolean nextRow = true;

		String type = null;
		String fieldName = null;
		int internalLength = 0;
		int outputLength = 0;
		int offset = 0;
		String dataTypeName = null;
		String dataElementName = null;
		String domainName = null;
		String description = null;
		String checkTableName = null;
		boolean isISOCode = false;

		metaFieldsTable.firstRow();
		type = metaFieldsTable.getString(0);
		// Read only once, from the table's first row. Every field offset in every record is taken
		// relative to this single value.
		startOffset = metaFieldsTable.getInt(5);
		do {
			recordMetaData = JCoIDocRuntime.get().createIDocRecordMetaData(type);

			// Reset for each record, so the index stored in the map is the field's position within
			// its own record.
			fieldIndex = 0;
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

				fieldMetaData = JCoIDocRuntime.get().createIDocFieldMetaData(fieldName, internalLength, outputLength, dataTypeName, dataElementName, domainName, description, checkTableName, isISOCode);

				recordMetaData.add(fieldName, 0, outputLength, offset, outputLength, offset, 0, description, null, fieldMetaData);

				fieldMetaDataIndexHashtable.put(DefaultIDocFieldMetaData.createKey(type, fieldName), new Integer(fieldIndex));

				nextRow = metaFieldsTable.nextRow();
				if (nextRow) {
					nextType = metaFieldsTable.getString(0);
					// This runs whenever another row follows, even one that starts a new type; the
					// reset at the top of the record loop undoes that.
					fieldIndex++;
				}
			} while ((nextRow) && (type.equals(nextType)));
			// The record length is the end of the last field: a last field at offset 990 with
			// output length 10 gives 1000.
			recordMetaData.setRecordLength(offset + outputLength, offset + outputLength);
			recordMetaData.lock();

			recordMetaDataHashtable.put(type, recordMetaData);

			type = nextType;
		} while (nextRow);

		// Value ranges can only be added after all records exist, because they are found through
		// the index map.
		addFieldMetaDataValueRanges(recordMetaDataHashtable, fieldMetaDataIndexHashtable, metaFValuesTable);

		return recordMetaDataHashtable;
	}

	/**
	 * Builds a 3.1 record from DDIF_FIELDINFO_GET rows. Table 1 supplies the name, lengths and
	 * offset. The descriptive columns come from table 3's row at the same position when its field
	 * name matches, otherwise from table 1. Both tables move forward together. Table 1 must have
	 * at least one row, which queryRecordMetaData31 checks.
	 */
	protected static DefaultIDocRecordMetaData createRecordMetaData31(String recordName, int maxRecordLength, JCoTable metaFieldInfoTable1, JCoTable metaFieldInfoTable3)
	{
		DefaultIDocRecordMetaData recordMetaData = JCoIDocRuntime.get().createIDocRecordMetaData(recordName);

		DefaultIDocFieldMetaData fieldMetaData = null;

		String fieldName = null;
		int internalLength = 0;
		int outputLength = 0;
		int offset = 0;
		String dataTypeName = null;
		String dataElementName = null;
		String domainName = null;
		String description = null;

		metaFieldInfoTable1.firstRow();
		if (metaFieldInfoTable3 != null) {
			metaFieldInfoTable3.firstRow();
		}
		do
		{
			fieldName = metaFieldInfoTable1.getString(1);
			internalLength = metaFieldInfoTable1.getInt(9);
			outputLength = metaFieldInfoTable1.getInt(8);
			offset = metaFieldInfoTable1.getInt(4);

			// Matching is by position. If the names differ at one row, only that row falls back to
			// table 1, and the following rows are still compared in step.
			if ((metaFieldInfoTable3 != null) && (fieldName.equals(metaFieldInfoTable3.getString(1)))) {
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

			fieldMetaData = JCoIDocRuntime.get().createIDocFieldMetaData(fieldName, internalLength, outputLength, dataTypeName, dataElementName, domainName, description, null, false);

			recordMetaData.add(fieldName, 0, outputLength, offset, outputLength, offset, 0, description, null, fieldMetaData);

			if (metaFieldInfoTable3 != null)
				metaFieldInfoTable3.nextRow();
			// The loop also stops once a field ends at or past maxRecordLength. With a limit of
			// 1000 and a field at offset 990 of length 10, later rows are ignored. With a limit of
			// 0, only the first field is added.
			if (!metaFieldInfoTable1.nextRow()) break;
		} while (offset + outputLength < maxRecordLength);
		recordMetaData.setRecordLength(offset + outputLength, offset + outputLength);
		recordMetaData.lock();

		return recordMetaData;
	}

	/**
	 * Every lookup, including a miss, updates the inherited access timestamp.
	 */
	protected String[] getCachedIDocOutboundMessageRelease(String key)
	{
		this.m_lastAccessTimestamp = System.currentTimeMillis();

		if (this.m_iDocOutboundMessageReleaseCache == null) return null;

		return (String[]) this.m_iDocOutboundMessageReleaseCache.get(key);
	}

	/**
	 * A cache miss starts a one-time bulk load of all compound types, holding a dedicated lock.
	 * The cache is read again inside the lock so that threads which waited for a load by another
	 * thread return its result.
	 */
	@Override
	public String getIDocCompoundType(String iDocType, String iDocTypeExtension)
	{
		String iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
		if (iDocCompoundType == null) {
			if (!this.m_iDocCompoundTypesQueried)
				synchronized (this.m_iDocCompoundTypeQuerySemaphore) {
					iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
					if (iDocCompoundType != null) {
						return iDocCompoundType;
					}
					if (!this.m_iDocCompoundTypesQueried) {
						Hashtable iDocCompoundTypesHashtable = queryIDocCompoundTypes();
						// Set before the result is checked, so a null or empty result still counts
						// as queried and is not retried until clear.
						this.m_iDocCompoundTypesQueried = true;

						if (iDocCompoundTypesHashtable != null) {
							addIDocCompoundTypesToCache(iDocCompoundTypesHashtable);

							iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);
							if (iDocCompoundType != null) {
								return iDocCompoundType;
							}
						}
					}
				}
			// Without an extension, a type with no cached compound type is its own compound type.
			// With an extension and no entry, the result is null.
			if ((iDocType != null) && (
					(iDocTypeExtension == null) || (iDocTypeExtension.length() == 0)))
				iDocCompoundType = iDocType;
		}
		return iDocCompoundType;
	}

	/**
	 * Outbound releases are cached by the partner profile key. Only non-null results are stored,
	 * so a lookup that failed with an ABAP exception is sent again on the next call.
	 */
	public String[] getIDocOutboundMessageRelease(String client, String recipientPartnerNumber, String recipientPartnerType, String recipientPartnerFunction, String messageType, String messageCode, String messageFunction, String testFlag)
	{
		String key = createIDocMessagePartnerProfileKey(
				client,
				recipientPartnerNumber,
				recipientPartnerType,
				recipientPartnerFunction,
				messageType,
				messageCode,
				messageFunction,
				testFlag);

		String[] iDocOutboundMessageRelease = getCachedIDocOutboundMessageRelease(key);
		if (iDocOutboundMessageRelease == null) {
			Object querySemaphore = null;
			// Getting or creating the lock object has to be atomic; otherwise two threads could
			// hold different objects for one key and both query.
			synchronized (this.m_querySemaphores) {
				querySemaphore = this.m_querySemaphores.get(key);
				if (querySemaphore == null) {
					querySemaphore = new Object();
					this.m_querySemaphores.put(key, querySemaphore);
				}
			}
			// The cache is read again inside the per-key lock, so a thread that waited behind the
			// querying thread gets its cached result.
			synchronized (querySemaphore) {
				iDocOutboundMessageRelease = getCachedIDocOutboundMessageRelease(key);
				if (Trace.isOn(Trace.PATH)) {
					Trace.fireTrace(Trace.PATH, new StringBuilder(120).append("[IDocAPI] IDocRepository.queryIDocOutboundMessageRelease(\"").append(key).append("\") for repository ").append(this.m_name).append(" version ").append(this.m_partnerRelease).append(" using destination ").append(this.destinationList.getCurrentDestination() != null ? ((JCoDestination) this.destinationList.getCurrentDestination()).getDestinationName() : "null").toString());
				}

				if (iDocOutboundMessageRelease == null)
					try {
						iDocOutboundMessageRelease = queryIDocOutboundMessageRelease(client, recipientPartnerNumber, recipientPartnerType, recipientPartnerFunction, messageType, messageCode, messageFunction, testFlag);

						if (iDocOutboundMessageRelease != null)
							addIDocOutboundMessageReleaseToCache(key, iDocOutboundMessageRelease);
					} finally {
						// Removing the entry in finally keeps the map small even when the query
						// throws. A later caller that misses the cache gets a new lock object and
						// reads the cache again inside it.
						this.m_querySemaphores.remove(key);
					}
			}
		}

		return iDocOutboundMessageRelease;
	}

	/**
	 * Same per-key locking as getIDocOutboundMessageRelease, with the root key as lock key. A null
	 * result, as for an unknown type, is not cached, and a runtime exception from the query
	 * reaches the caller after the lock entry is removed.
	 */
	@Override
	public IDocSegmentMetaData getRootSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
	{
		IDocSegmentMetaData rootSegmentMetaData = getCachedRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);

		if (rootSegmentMetaData == null) {
			Object querySemaphore = null;

			String key = DefaultIDocSegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT");

			synchronized (this.m_querySemaphores) {
				querySemaphore = this.m_querySemaphores.get(key);
				if (querySemaphore == null) {
					querySemaphore = new Object();
					this.m_querySemaphores.put(key, querySemaphore);
				}
			}

			synchronized (querySemaphore) {
				rootSegmentMetaData = getCachedSegmentMetaData(key);

				if (rootSegmentMetaData == null)
					try {
						rootSegmentMetaData = queryRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);

						if (rootSegmentMetaData != null)
							addSegmentMetaDataToCache(rootSegmentMetaData);
					} finally {
						this.m_querySemaphores.remove(key);
					}
			}
		}

		return rootSegmentMetaData;
	}

	/**
	 * For a non-root definition this loads the root, and with it the whole tree, then adds every
	 * node of that tree to the cache and reads the key again. The result is null when the type is
	 * unknown or the definition is not in its tree.
	 */
	@Override
	public IDocSegmentMetaData getSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, String definition)
	{
		if ("ROOT".equals(definition)) return getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);

		String key = DefaultIDocSegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, applicationRelease, definition);

		IDocSegmentMetaData segmentMetaData = getCachedSegmentMetaData(key);
		if (segmentMetaData == null) {
			IDocSegmentMetaData rootSegmentMetaData = getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);

			if (rootSegmentMetaData != null) {
				addSegmentMetaDataTreeToCache(rootSegmentMetaData);

				segmentMetaData = getCachedSegmentMetaData(key);
			}
		}

		return segmentMetaData;
	}

	/**
	 * Reads the whole EDIDO table through RFC_READ_TABLE, with OPTIONS set inactive. An ABAP
	 * exception gives an empty table, so the cache gets no entries but still counts as queried.
	 * Any other exception, as well as a result missing one of the needed fields, gives null. In
	 * either case getIDocCompoundType falls back to the type itself when there is no extension.
	 */
	public Hashtable<String, String> queryIDocCompoundTypes()
	{
		try
		{
			JCoStaticRepository jcoRepository = JCoStaticRepositories.getJCoStaticRepository(this.m_partnerRelease);
			JCoFunction metaFunction = jcoRepository.getFunction("RFC_READ_TABLE");

			JCoParameterList impParamList = metaFunction.getImportParameterList();
			JCoParameterList tabParamList = metaFunction.getTableParameterList();

			impParamList.setValue("QUERY_TABLE", "EDIDO");

			tabParamList.setActive("OPTIONS", false);

			this.connectionProvider.execute(metaFunction);

			JCoTable tabEDIDOFields = tabParamList.getTable("FIELDS");
			JCoTable tabEDIDOData = tabParamList.getTable("DATA");

			return createIDocCompoundTypesHashtable(tabEDIDOFields, tabEDIDOData);
		} catch (AbapException ex) {
			return new Hashtable(0);
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Sets the eight import fields by position, in the same order as the key parts. Export field
	 * 17 becomes element 0. Field 19 becomes element 1 only if the structure has more than 19
	 * fields; otherwise element 1 stays null. An ABAP exception gives null, and any other
	 * exception becomes an IDocRuntimeException that names the key.
	 */
	private String[] queryIDocOutboundMessageRelease(String client, String recipientPartnerNumber, String recipientPartnerType, String recipientPartnerFunction, String messageType, String messageCode, String messageFunction, String testFlag)
	{
		try
		{
			JCoStaticRepository jcoRepository = JCoStaticRepositories.getJCoStaticRepository(this.m_partnerRelease);
			JCoFunction metaFunction = jcoRepository.getFunction("EDI_AGREE_OUT_MESSTYPE_READ");

			JCoStructure importStruct = metaFunction.getImportParameterList().getStructure("REC_EDK13");
			JCoStructure exportStruct = metaFunction.getExportParameterList().getStructure("REC_EDD13");

			String[] iDocOutboundMessageRelease = null;

			importStruct.setValue(0, client);
			importStruct.setValue(1, recipientPartnerNumber);
			importStruct.setValue(2, recipientPartnerType);
			importStruct.setValue(3, recipientPartnerFunction);
			importStruct.setValue(4, messageType);
			importStruct.setValue(5, messageCode);
			importStruct.setValue(6, messageFunction);
			importStruct.setValue(7, testFlag);

			this.connectionProvider.execute(metaFunction);

			iDocOutboundMessageRelease = new String[2];
			iDocOutboundMessageRelease[0] = exportStruct.getString(17);

			if (exportStruct.getFieldCount() > 19) {
				iDocOutboundMessageRelease[1] = exportStruct.getString(19);
			}

			return iDocOutboundMessageRelease;
		} catch (AbapException ex) {
			if (Trace.isOn(Trace.INFO)) {
				String key = createIDocMessagePartnerProfileKey(client, recipientPartnerNumber, recipientPartnerType, recipientPartnerFunction, messageType, messageCode, messageFunction, testFlag);

				Trace.fireTrace(Trace.INFO, new StringBuilder(120).append("[IDocAPI] queryIDocOutboundMessageRelease(\"").append(key).append("\") failed with ABAP exception: ").append(ex.getKey()).toString());
			}

			return null;
		} catch (Exception ex) {
			String key = createIDocMessagePartnerProfileKey(client, recipientPartnerNumber, recipientPartnerType, recipientPartnerFunction, messageType, messageCode, messageFunction, testFlag);

			if (Trace.isOn(Trace.WARNING)) {
				Trace.fireTrace(Trace.WARNING, new StringBuilder(120).append("[IDocAPI] queryIDocOutboundMessageRelease(\"").append(key).append("\") failed with exception: ").append(ex.toString()).toString());
			}

			String error = "Unable to get outbound message release for " + key;
			throw new IDocRuntimeException(error, ex);
		}
	}

	/**
	 * Null or empty types give null without any remote call. The release comparison is on strings:
	 * "46C" and "700" sort at or after "4" and use the 4.0 path, "31I" sorts before it and uses
	 * the 3.1 path. A missing release also uses the 4.0 path.
	 */
	public IDocSegmentMetaData queryRootSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
	{
		if ((iDocType == null) || (iDocType.length() == 0)) return null;
		try
		{
			this.m_lastRemoteQueryTimestamp = System.currentTimeMillis();

			if (Trace.isOn(Trace.PATH)) {
				Trace.fireTrace(Trace.PATH, new StringBuilder(250).append("[IDocAPI] IDocRepository.queryRootSegmentMetaData(").append(iDocType).append(", ").append(iDocTypeExtension).append(", ").append(systemRelease).append(", ").append(applicationRelease).append(") for repository ").append(this.m_name).append(" version '").append(this.m_partnerRelease).append("' using destination ").append(this.destinationList.getCurrentDestination() != null ? ((JCoDestination) this.destinationList.getCurrentDestination()).getDestinationName() : "null").toString());
			}

			if ((this.m_partnerRelease == null) || (this.m_partnerRelease.length() == 0) || (this.m_partnerRelease.compareTo("4") >= 0))
			{
				return queryRootSegmentMetaData40(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
			}

			return queryRootSegmentMetaData31(iDocType, iDocTypeExtension, systemRelease);
		} catch (IDocRuntimeException iex) {
			throw iex;
		} catch (Exception ex) {
			if (Trace.isOn(Trace.WARNING)) {
				Trace.fireTrace(Trace.WARNING, new StringBuilder(300).append("[IDocAPI] IDocRepository.queryRootSegmentMetaData(").append(iDocType).append(", ").append(iDocTypeExtension).append(", ").append(systemRelease).append(", ").append(applicationRelease).append(") failed with exception: ").append(ex.toString()).toString());
			}

			String error = "Unable to get meta data for IDoc type " + iDocType;
			if ((iDocTypeExtension != null) && (iDocTypeExtension.length() > 0))
				error = error + " with extension " + iDocTypeExtension;
			throw new IDocRuntimeException(error, ex);
		}
	}

	/**
	 * Without an extension this calls EDI_IDOC_SYNTAX_GET and reads SYNTAX_TABLE. With one it
	 * calls EDI_IDOC_MERGE_WITH_EXTENSION and reads only INT_EDISYN, setting the other two tables
	 * inactive. The ABAP key SYNTAX_NOT_FOUND gives null, which the callers treat as an unknown
	 * type. Other ABAP exceptions, including ones from the per-segment calls, become
	 * IDocRuntimeException carrying the ABAP message.
	 */
	protected final IDocSegmentMetaData queryRootSegmentMetaData31(String iDocType, String iDocTypeExtension, String systemRelease)
	{
		if ((iDocType == null) || (iDocType.length() == 0)) return null;
		try
		{
			JCoStaticRepository jcoRepository = JCoStaticRepositories.getJCoStaticRepository("31I");
			JCoFunction metaFunction = null;
			JCoParameterList impParamList = null;
			JCoParameterList tabParamList = null;
			JCoTable metaSegmentsTable = null;

			if ((iDocTypeExtension == null) || (iDocTypeExtension.length() == 0))
			{
				metaFunction = jcoRepository.getFunctionTemplate("EDI_IDOC_SYNTAX_GET").getFunction();

				impParamList = metaFunction.getImportParameterList();
				tabParamList = metaFunction.getTableParameterList();

				impParamList.setValue("DOCTYP", iDocType);

				this.connectionProvider.execute(metaFunction);

				metaSegmentsTable = tabParamList.getTable("SYNTAX_TABLE");
			} else {
				metaFunction = jcoRepository.getFunctionTemplate("EDI_IDOC_MERGE_WITH_EXTENSION").getFunction();

				impParamList = metaFunction.getImportParameterList();
				tabParamList = metaFunction.getTableParameterList();

				impParamList.setValue("IDOCTYP", iDocType);
				impParamList.setValue("CIMTYP", iDocTypeExtension);

				tabParamList.setActive("INT_IDOCSYN", false);
				tabParamList.setActive("INT_CIMSYN", false);

				this.connectionProvider.execute(metaFunction);

				metaSegmentsTable = tabParamList.getTable("INT_EDISYN");
			}

			return createRootSegmentMetaData31(iDocType, iDocTypeExtension, systemRelease, metaSegmentsTable);
		} catch (AbapException ae) {
			if (Trace.isOn(Trace.INFO, true)) {
				StringBuilder buf = new StringBuilder(200);
				buf.append("[IDocAPI] queryRootSegmentMetaData31 (").append(iDocType);
				buf.append('|').append(iDocTypeExtension).append('|').append(systemRelease);
				buf.append(") threw an AbapException in repository ").append(this.m_name).append(". Exception: ").append(ae.getKey());
				Trace.fireTrace(Trace.INFO, buf.toString(), ae);
			}

			if ("SYNTAX_NOT_FOUND".equals(ae.getKey())) {
				return null;
			}

			StringBuilder buf = new StringBuilder(200).append("Unable to get meta data for IDoc type ").append(iDocType);

			if ((iDocTypeExtension != null) && (iDocTypeExtension.length() > 0))
				buf.append(" with extension ").append(iDocTypeExtension);
			buf.append(": ");
			buf.append(ae.getMessage());
			throw new IDocRuntimeException(buf.toString(), ae);
		} catch (Exception ex) {
			if (Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING, "[IDocAPI] Exception during queryRootSegmentMetaData31 on repository " + getName(), ex);
			}

			StringBuilder buf = new StringBuilder(200).append("Unable to get meta data for IDoc type ").append(iDocType);

			if ((iDocTypeExtension != null) && (iDocTypeExtension.length() > 0))
				buf.append(" with extension ").append(iDocTypeExtension);
			buf.append(": ");
			buf.append(ex.getMessage());
			throw new IDocRuntimeException(buf.toString(), ex);
		}
	}

	/**
	 * Calls IDOCTYPE_READ_COMPLETE once with type, extension and both releases passed through
	 * Utils.removeAllDotsFromString, with PT_MESSAGES set inactive. The records are built before
	 * the segments because the segment builder looks them up by type.
	 */
	protected final IDocSegmentMetaData queryRootSegmentMetaData40(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
	{
		if ((iDocType == null) || (iDocType.length() == 0)) return null;
		try
		{
			JCoStaticRepository jcoRepository = JCoStaticRepositories.getJCoStaticRepository("40");
			JCoFunction metaFunction = jcoRepository.getFunctionTemplate("IDOCTYPE_READ_COMPLETE").getFunction();

			JCoParameterList impParamList = metaFunction.getImportParameterList();
			JCoParameterList tabParamList = metaFunction.getTableParameterList();

			impParamList.setValue("PI_IDOCTYP", iDocType);
			impParamList.setValue("PI_CIMTYP", iDocTypeExtension);
			impParamList.setValue("PI_RELEASE", Utils.removeAllDotsFromString(systemRelease));
			impParamList.setValue("PI_APPLREL", Utils.removeAllDotsFromString(applicationRelease));

			tabParamList.setActive("PT_MESSAGES", false);

			this.connectionProvider.execute(metaFunction);

			JCoTable metaSegmentsTable = tabParamList.getTable("PT_SEGMENTS");
			JCoTable metaFieldsTable = tabParamList.getTable("PT_FIELDS");
			JCoTable metaFValuesTable = tabParamList.getTable("PT_FVALUES");

			Hashtable recordMetaDataHashtable = createRecordMetaDataHashtable40(metaFieldsTable, metaFValuesTable);

			return createRootSegmentMetaData40(iDocType, iDocTypeExtension, systemRelease, applicationRelease, metaSegmentsTable, recordMetaDataHashtable);
		} catch (AbapException ae) {
			if (Trace.isOn(Trace.INFO, true)) {
				StringBuilder buf = new StringBuilder(200);
				buf.append("[IDocAPI] queryRootSegmentMetaData40 (").append(iDocType);
				buf.append('|').append(iDocTypeExtension).append('|').append(systemRelease).append('|').append(applicationRelease);
				buf.append(") threw an AbapException in repository ").append(this.m_name).append(". Exception: ").append(ae.getKey());
				Trace.fireTrace(Trace.INFO, buf.toString());
				if (("OBJECT_UNKNOWN".equals(ae.getKey())) && ("EA".equals(ae.getMessageClass())))
				{
					String messageNumber = ae.getMessageNumber();
					if (("444".equals(messageNumber)) || ("445".equals(messageNumber))) {
						buf.setLength(0);
						buf.append("You have no authorization for ");
						buf.append("444".equals(messageNumber) ? "basic types" : "extensions");
						buf.append(" (activity ").append(ae.getMessageParameter(0)).append("). IDoc type");
						buf.append("444".equals(messageNumber) ? ": " : " extension: ").append(ae.getMessageParameter(1));

						Trace.fireTrace(Trace.INFO, buf.toString());
					}
				}
			}
			// OBJECT_UNKNOWN in message class EA with number 444 or 445 is raised as an
			// authorization error, for basic types or for extensions, using message parameters 0
			// and 1. Any other OBJECT_UNKNOWN in EA gives null. The trace block above repeats the
			// same text only when INFO tracing is on.
			if (("OBJECT_UNKNOWN".equals(ae.getKey())) && ("EA".equals(ae.getMessageClass())))
			{
				String messageNumber = ae.getMessageNumber();
				if (("444".equals(messageNumber)) || ("445".equals(messageNumber))) {
					StringBuilder buf = new StringBuilder(250).append("Unable to get meta data for IDoc type ").append(iDocType);

					if ((iDocTypeExtension != null) && (iDocTypeExtension.length() > 0))
						buf.append(" with extension ").append(iDocTypeExtension);
					buf.append(": You have no authorization for ");
					buf.append("444".equals(messageNumber) ? "basic types" : "extensions");
					buf.append(" (activity ").append(ae.getMessageParameter(0)).append("). IDoc type");
					buf.append("444".equals(messageNumber) ? ": " : " extension: ").append(ae.getMessageParameter(1));

					throw new IDocRuntimeException(buf.toString(), ae);
				}
				// unknown IDoc type: no meta data
				return null;
			}

			StringBuilder buf = new StringBuilder(200).append("Unable to get meta data for IDoc type ").append(iDocType);

			if ((iDocTypeExtension != null) && (iDocTypeExtension.length() > 0))
				buf.append(" with extension ").append(iDocTypeExtension);
			buf.append(": ");
			buf.append(ae.getMessage());
			throw new IDocRuntimeException(buf.toString(), ae);
		} catch (Exception ex) {
			if (Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING, "[IDocAPI] Exception during queryRootSegmentMetaData40 on repository " + getName(), ex);
			}

			StringBuilder buf = new StringBuilder(200).append("Unable to get meta data for IDoc type ").append(iDocType);

			if ((iDocTypeExtension != null) && (iDocTypeExtension.length() > 0))
				buf.append(" with extension ").append(iDocTypeExtension);
			buf.append(": ");
			buf.append(ex.getMessage());
			throw new IDocRuntimeException(buf.toString(), ex);
		}
	}

	/**
	 * An empty type sets the length to 0 and returns null without a remote call. Otherwise
	 * EDI_SEGTYP_GET returns SEGLEN, stored in the holder, and SEGNAM, returned. ABAP exceptions
	 * are rethrown unwrapped so the caller can inspect the key. Other failures set the length to 0
	 * and are wrapped.
	 */
	protected final String querySegmentDefinition31(String segmentType, String systemRelease, Int segmentLength)
	throws AbapException
	{
		try
		{
			if ((segmentType == null) || (segmentType.length() == 0)) {
				if (segmentLength != null) segmentLength.set(0);
				return null;
			}

			JCoStaticRepository jcoRepository = JCoStaticRepositories.getJCoStaticRepository("31");
			JCoFunction metaFunction = jcoRepository.getFunctionTemplate("EDI_SEGTYP_GET").getFunction();

			JCoParameterList impParamList = metaFunction.getImportParameterList();
			JCoParameterList expParamList = metaFunction.getExportParameterList();

			impParamList.setValue("SEGTYP", segmentType);
			impParamList.setValue("RELEASED", Utils.removeAllDotsFromString(systemRelease));

			this.connectionProvider.execute(metaFunction);

			if (segmentLength != null) segmentLength.set(expParamList.getInt("SEGLEN"));

			return expParamList.getString("SEGNAM");
		} catch (AbapException ae) {
			throw ae;
		} catch (Exception ex) {
			if (Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING, "[IDocAPI] Exception during querySegmentDefinition31 on repository " + getName(), ex);
			}

			if (segmentLength != null) segmentLength.set(0);

			String error = "Unable to get segment definition for " + segmentType + ": " + ex.getMessage();
			throw new IDocRuntimeException(error, ex);
		}
	}

	/**
	 * Returns DESCRP from EDI_SEGMENT_DESCRIPTION_GET, or null without a remote call when the type
	 * is empty; ABAP exceptions pass through unwrapped.
	 */
	protected final String querySegmentDescription31(String segmentType) throws AbapException
	{
		try
		{
			if ((segmentType == null) || (segmentType.length() == 0)) return null;

			JCoStaticRepository jcoRepository = JCoStaticRepositories.getJCoStaticRepository("31");
			JCoFunction metaFunction = jcoRepository.getFunctionTemplate("EDI_SEGMENT_DESCRIPTION_GET").getFunction();

			JCoParameterList impParamList = metaFunction.getImportParameterList();
			JCoParameterList expParamList = metaFunction.getExportParameterList();

			impParamList.setValue("SEGTYP", segmentType);

			this.connectionProvider.execute(metaFunction);

			return expParamList.getString("DESCRP");
		} catch (AbapException ae) {
			throw ae;
		} catch (Exception ex) {
			if (Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING, "[IDocAPI] Exception during querySegmentDescription31 on repository " + getName(), ex);
			}

			String error = "Unable to get segment description for " + segmentType + ": " + ex.getMessage();
			throw new IDocRuntimeException(error, ex);
		}
	}

	/**
	 * Reads the record's field list with DDIF_FIELDINFO_GET; an empty list gives null. If the
	 * name's second character is '1', the same template reads the name with '3' there (for example
	 * "A1B" becomes "A3B"), and that list is used only when its row count equals the first one's.
	 */
	protected final DefaultIDocRecordMetaData queryRecordMetaData31(String recordName, int maxRecordLength)
	throws AbapException
	{
		try
		{
			if ((recordName == null) || (recordName.length() == 0)) return null;

			JCoStaticRepository jcoRepository = JCoStaticRepositories.getJCoStaticRepository("31");
			JCoFunctionTemplate metaFunctionTemplate = jcoRepository.getFunctionTemplate("DDIF_FIELDINFO_GET");
			JCoFunction metaFunction = metaFunctionTemplate.getFunction();

			JCoParameterList impParamList = metaFunction.getImportParameterList();
			JCoParameterList tabParamList = metaFunction.getTableParameterList();

			impParamList.setValue("TABNAME", recordName);

			this.connectionProvider.execute(metaFunction);

			JCoTable metaFieldInfoTable1 = tabParamList.getTable("DFIES_TAB");
			JCoTable metaFieldInfoTable3 = null;

			// Table 3 is only looked at when table 1 has rows, which also meets
			// createRecordMetaData31's need for at least one row.
			if (metaFieldInfoTable1.getNumRows() == 0) {
				return null;
			}
			try
			{
				StringBuilder recordName3 = new StringBuilder(recordName);

				// also read the matching structure with '3' as second character
				if ((recordName3.length() > 1) && (recordName3.charAt(1) == '1')) {
					recordName3.setCharAt(1, '3');

					metaFunction = metaFunctionTemplate.getFunction();

					impParamList = metaFunction.getImportParameterList();
					tabParamList = metaFunction.getTableParameterList();

					impParamList.setValue("TABNAME", recordName3.toString());

					this.connectionProvider.execute(metaFunction);

					metaFieldInfoTable3 = tabParamList.getTable("DFIES_TAB");

					// A different row count would throw off the position-based pairing in
					// createRecordMetaData31, so table 3 is not used then.
					if (metaFieldInfoTable3.getNumRows() != metaFieldInfoTable1.getNumRows())
						metaFieldInfoTable3 = null;
				}
			} catch (AbapException ae) {
				throw ae;
			} catch (Exception ex) {
				if (Trace.isOn(Trace.WARNING, true)) {
					Trace.fireTrace(Trace.WARNING, "[IDocAPI] Exception during queryRecordMetaData31 on repository " + getName(), ex);
				}

				String error = "Unable to get meta data for record " + recordName + ": " + ex.getMessage();
				throw new IDocRuntimeException(error, ex);
			}

			return createRecordMetaData31(recordName, maxRecordLength, metaFieldInfoTable1, metaFieldInfoTable3);
		} catch (AbapException ae) {
			throw ae;
		} catch (IDocRuntimeException ire) {
			throw ire;
		} catch (Exception ex) {
			if (Trace.isOn(Trace.WARNING, true)) {
				Trace.fireTrace(Trace.WARNING, "[IDocAPI] Exception during queryRecordMetaData31 on repository " + getName(), ex);
			}

			// A non-ABAP failure outside the second lookup, including one while building the
			// record, is logged and gives null, whereas failures in the second lookup are wrapped
			// and thrown.
			return null;
		}
	}

	/**
	 * After the inherited removal, any second root entry linked to the removed root through a
	 * compound type is removed too, keeping the extra-key counter in line with the cache.
	 */
	@Override
	public IDocSegmentMetaData removeRootSegmentMetaDataFromCache(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
	{
		IDocSegmentMetaData rootSegmentMetaData = super.removeRootSegmentMetaDataFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease);

		removeSecondRootSegmentMetaDataFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease, rootSegmentMetaData);

		return rootSegmentMetaData;
	}

	@Override
	public IDocSegmentMetaData removeRootSegmentMetaDataTreeFromCache(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
	{
		IDocSegmentMetaData rootSegmentMetaData = super.removeRootSegmentMetaDataTreeFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease);

		removeSecondRootSegmentMetaDataFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease, rootSegmentMetaData);

		return rootSegmentMetaData;
	}

	/**
	 * Used when only the removed node is known. Its type and extension give the cached compound
	 * type, and the entry keyed by that compound type with no extension is removed. The counter
	 * drops and the cached type list is reset only when something was actually removed.
	 */
	private void removeSecondRootSegmentMetaDataFromCache(IDocSegmentMetaData rootSegmentMetaData)
	{
		if ((this.m_iDocCompoundTypeKeysInSegmentMetaDataCache > 0) && (rootSegmentMetaData != null)) {
			String iDocCompoundType = getCachedIDocCompoundType(rootSegmentMetaData.getIDocType(), rootSegmentMetaData.getIDocTypeExtension());

			if (iDocCompoundType != null) {
				String key = DefaultIDocSegmentMetaData.createKey(iDocCompoundType, null, rootSegmentMetaData.getSystemRelease(), rootSegmentMetaData.getApplicationRelease(), "ROOT");

				if (this.m_segmentMetaDataCache.remove(key) != null) {
					this.m_iDocCompoundTypeKeysInSegmentMetaDataCache -= 1;
					this.m_latestCachedIDocTypes = ((String[][]) null);
				}
			}
		}
	}

	/**
	 * If the removed root's own key matches the arguments, it was stored under its real type, so
	 * the second entry is the one keyed by its compound type. Otherwise the arguments named the
	 * extra key, and the entry under that key is removed.
	 */
	private void removeSecondRootSegmentMetaDataFromCache(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, IDocSegmentMetaData rootSegmentMetaData)
	{
		if ((this.m_iDocCompoundTypeKeysInSegmentMetaDataCache > 0) && (rootSegmentMetaData != null)) {
			String key = DefaultIDocSegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, applicationRelease, "ROOT");

			if (key.equals(rootSegmentMetaData.getKey()))
			{
				String iDocCompoundType = getCachedIDocCompoundType(iDocType, iDocTypeExtension);

				if (iDocCompoundType != null) {
					key = DefaultIDocSegmentMetaData.createKey(iDocCompoundType, null, systemRelease, applicationRelease, "ROOT");

					if (this.m_segmentMetaDataCache.remove(key) != null) {
						this.m_iDocCompoundTypeKeysInSegmentMetaDataCache -= 1;
						this.m_latestCachedIDocTypes = ((String[][]) null);
					}
				}
			}
			else if (this.m_segmentMetaDataCache.remove(key) != null) {
				this.m_iDocCompoundTypeKeysInSegmentMetaDataCache -= 1;
				this.m_latestCachedIDocTypes = ((String[][]) null);
			}
		}
	}

	/**
	 * The second entry is looked for only when the inherited removal succeeded and the node is a
	 * root.
	 */
	@Override
	public boolean removeSegmentMetaDataFromCache(IDocSegmentMetaData segmentMetaData)
	{
		boolean removed = super.removeSegmentMetaDataFromCache(segmentMetaData);

		if ((removed) && ("ROOT".equals(segmentMetaData.getDefinition())))
			removeSecondRootSegmentMetaDataFromCache(segmentMetaData);
		return removed;
	}

	@Override
	public boolean removeSegmentMetaDataTreeFromCache(IDocSegmentMetaData segmentMetaData)
	{
		boolean removed = super.removeSegmentMetaDataTreeFromCache(segmentMetaData);

		if ((removed) && ("ROOT".equals(segmentMetaData.getDefinition())))
			removeSecondRootSegmentMetaDataFromCache(segmentMetaData);
		return removed;
	}

	/**
	 * Double-checked lazy creation under this object's lock, so concurrent first calls share one
	 * monitor.
	 */
	@Override
	public IDocRepositoryMonitor getMonitor()
	{
		if (this.m_monitor == null)
			synchronized (this) {
				if (this.m_monitor == null)
					this.m_monitor = new SAPRepositoryMonitor();
			}
		return this.m_monitor;
	}

	/**
	 * Connection manager bound to this repository; it supplies the client handling and the
	 * internalExecute used below.
	 */
	private class ConnectionProvider extends DefaultConnectionManager { ConnectionProvider() {
		}

		/**
		 * Opens a client for the given destination, reads the system ID from its attributes, and
		 * releases the client in finally even when reading fails.
		 */
		String getSystemID(JCoDestination jcoDestination) throws JCoException
		{
			String systemID = null;
			ClientConnection client = null;
			try {
				client = getClient((RfcDestination) jcoDestination, true, false);
				systemID = client.getAttributes().getSystemID();
			} finally {
				if (client != null) releaseClient(client);
			}
			return systemID;
		}

		/**
		 * Same client handling as getSystemID, but for the list's current destination and reading
		 * the partner release.
		 */
		String getPartnerRelease()
		throws JCoException
		{
			String partnerRelease = null;
			JCoDestination currentDestination = (JCoDestination) SAPRepository.this.destinationList.getCurrentDestination();
			ClientConnection client = null;
			try {
				client = getClient((RfcDestination) currentDestination, true, false);
				partnerRelease = client.getAttributes().getPartnerRelease();
			} finally {
				if (client != null) releaseClient(client);
			}
			return partnerRelease;
		}

		/**
		 * Runs the function on the current destination first. Some failures lead to retries on the
		 * list's other destinations in iteration order: the authorization ABAP errors of
		 * IDOCTYPE_READ_COMPLETE and JCo groups 102, 103, 104 and 106, but only when the list
		 * holds more than one destination, and group 180. Any other exception propagates at once.
		 */
		private final void execute(JCoFunction function)
		throws JCoException
		{
			SAPRepository.this.m_lastRemoteQueryTimestamp = System.currentTimeMillis();

			JCoException e = null;
			JCoDestination currentDestination = (JCoDestination) SAPRepository.this.destinationList.getCurrentDestination();

			// AbapException is a JCoException subtype, so it is caught first; otherwise the group
			// switch below would handle it.
			try { internalExecute(function, currentDestination, true);
			} catch (AbapException ae)
			{
				if (("IDOCTYPE_READ_COMPLETE".equals(function.getName())) && ("OBJECT_UNKNOWN".equals(ae.getKey())) && ("EA".equals(ae.getMessageClass()))) {
					String messageNumber = ae.getMessageNumber();
					if (("444".equals(messageNumber)) || ("445".equals(messageNumber))) {
						if (SAPRepository.this.destinationList.size() > 1) {
							e = ae;

							// Clearing the export and table parameter lists makes the retry start
							// from empty outputs instead of the failed call's partial ones.
							function.getExportParameterList().clear();
							function.getTableParameterList().clear();
						}
						else {
							throw ae;
						}
					}
					else
						throw ae;
				}
				else
					throw ae;
			}
			catch (JCoException ex) {
				switch (ex.getGroup()) {
					case 102:
					case 103:
					case 104:
					case 106:
						if (SAPRepository.this.destinationList.size() > 1)
							e = ex;
						else
							throw ex;
						break;
					case 180:
						// Group 180 hands this repository and the failing destination to
						// JCoIDocRepositoryManager.releaseRepository. It is retried whenever the
						// list is not empty, while the groups above need a second destination.
						JCoIDocRepositoryManager.releaseRepository(currentDestination, SAPRepository.this);
						if (SAPRepository.this.destinationList.size() > 0)
							e = ex;
						else
							throw ex;
						break;
					default:
						throw ex;
				}
			}

			// Each retryable failure is added to excList and the next destination is tried. The
			// first success replaces the current destination and ends the loop. With three
			// destinations, where the current one fails with 102, the second with 104 and the
			// third succeeds, the third becomes current and nothing is thrown.
			if (e != null) {
				ArrayList excList = new ArrayList();
				excList.add(e);
				boolean throwException = true;

				// retry with the other destinations of the list
				Iterator i = SAPRepository.this.destinationList.iterator();
				while (i.hasNext()) {
					JCoDestination destination = (JCoDestination) i.next();
					if (destination == currentDestination)
						continue;
					try {
						internalExecute(function, destination, true);
					} catch (AbapException ae) {
						// In retries only the 444 or 445 authorization error of
						// IDOCTYPE_READ_COMPLETE is recorded and skipped; any other ABAP exception
						// is thrown at once.
						if ((!"IDOCTYPE_READ_COMPLETE".equals(function.getName())) || (!"OBJECT_UNKNOWN".equals(ae.getKey())) || (!"EA".equals(ae.getMessageClass())) || ((!"444".equals(ae.getMessageNumber())) && (!"445".equals(ae.getMessageNumber()))))
							throw ae;
						excList.add(ae);

						function.getExportParameterList().clear();
						function.getTableParameterList().clear();
						continue;
					} catch (JCoException ex) {
						switch (ex.getGroup()) {
							case 102:
							case 103:
							case 104:
							case 106:
								excList.add(ex);
								continue;
							case 180:
								JCoIDocRepositoryManager.releaseRepository(destination, SAPRepository.this);
								excList.add(ex);
								continue;
							default:
								throw ex;
						}
					}
					throwException = false;
					// A destination that succeeded replaces the failed one as current, so later
					// calls start with it, and ends the retries.
					SAPRepository.this.destinationList.replaceCurrentDestination(currentDestination, destination);
					break;
				}
				// If every destination failed, the exception thrown takes its group and key from
				// the first failure, and its message lists every collected failure, one per line.
				if (throwException) {
					StringBuilder buf = new StringBuilder("Unable to query IDoc meta data, caused by:");
					i = excList.iterator();
					while (i.hasNext()) {
						buf.append("\n  ").append(((JCoException) i.next()).toString());
					}
					throw new JCoException(((JCoException) e).getGroup(),
							((JCoException) e).getKey(),
							buf.toString());
				}
			}
		}
	}

	/**
	 * Adds the last remote query time of the enclosing repository to the inherited monitor.
	 */
	class SAPRepositoryMonitor extends BasicIDocRepository.BasicIDocRepositoryMonitor { SAPRepositoryMonitor() {
			super();
		}

		@Override
		public long getLastRemoteQueryTimestamp()
		{
			return SAPRepository.this.m_lastRemoteQueryTimestamp;
		}
	}
}
