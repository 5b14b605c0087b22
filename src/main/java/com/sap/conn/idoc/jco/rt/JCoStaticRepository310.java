/*
 * Builds, by hand, the function interfaces and record layouts for a fixed set of remote function
 * modules, and registers them in the caches kept by the parent JCoStaticRepository. Each add_
 * method follows the same pattern. It builds the import, export and table parameter lists with JCo
 * factory methods and locks each one. It then wraps them with any ABAP exceptions into a
 * JCoFunctionTemplate, which goes to addFunctionTemplateToCache. The record layouts that table or
 * structure parameters name go to addRecordMetaDataToCache. The parent's two caches are the only
 * shared state, and the constructor fills both by calling the eight add_ methods in one fixed
 * order.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;

/**
 * Each add_ method is protected, so a subclass can replace or extend the metadata for a single
 * function module without touching the rest.
 */
public class JCoStaticRepository310 extends JCoStaticRepository {
	/**
	 * Uses the fixed repository name and otherwise behaves exactly like the named constructor
	 * below.
	 */
	protected JCoStaticRepository310() {
		this("JCoStaticRepository for SAP Release 3.1");
	}

	/**
	 * Fills the caches eagerly, so every template and layout defined here is present once
	 * construction returns. A subclass override of any add_ method runs during this super call,
	 * before the subclass's own field initializers.
	 */
	protected JCoStaticRepository310(String name) {
		super(name);

		// The order of these calls has one visible effect: the EDISYN layout is registered twice,
		// first by the merge method and then by the syntax method. The two definitions are
		// identical, so whichever entry the cache keeps gives the same layout.
		add_DDIF_FIELDINFO_GET();
		add_EDI_IDOC_MERGE_WITH_EXTENSION();
		add_EDI_IDOC_SYNTAX_GET();
		add_EDI_SEGMENT_DESCRIPTION_GET();
		add_EDI_SEGTYP_GET();
		add_INBOUND_IDOC_PROCESS();
		add_RFC_READ_TABLE();
		add_EDI_AGREE_OUT_MESSTYPE_READ();
	}

	/**
	 * Defines the interface of DDIF_FIELDINFO_GET with three imports, one structure export and one
	 * table, plus the X030L and DFIES layouts those two parameters name.
	 */
	protected void add_DDIF_FIELDINFO_GET() {
		final String functionName = "DDIF_FIELDINFO_GET";

		// IMPORTS
		@SuppressWarnings("unused")
		JCoListMetaData imports = null;
		imports = JCo.createListMetaData("IMPORT");
		// The default values here are ABAP expressions kept as text, for example a quoted blank or
		// SY-LANGU. They are not Java values.
		imports.add("FIELDNAME", 0, 10, 0, 0, "' '",
				"Name of field if info only from one field", 3, null, null);
		imports.add("LANGU", 0, 1, 0, 0, "SY-LANGU",
				"Language of the texts", 3, null, null);
		imports.add("TABNAME", 0, 10, 0, 0, "null",
				"Name of the table for which information is required", 2,
				null, null);
		// Each list is locked once its last parameter is added and before it is passed to
		// createFunctionTemplate.
		imports.lock();

		// EXPORTS
		@SuppressWarnings("unused")
		JCoListMetaData exports = null;
		exports = JCo.createListMetaData("EXPORT");
		// The length 78 must equal the record length of the X030L layout built below, because the
		// parameter refers to that layout only by name.
		exports.add("X030L_WA", 17, 78, 0, 0, "null",
				"Nametab header of the table", 4, "X030L", null);
		exports.lock();

		// No changing parameters and no exceptions are declared, so both stay null when they are
		// passed to createFunctionTemplate.
		@SuppressWarnings("unused")
		JCoListMetaData changing = null;

		// TABLES
		@SuppressWarnings("unused")
		JCoListMetaData tables = null;
		tables = JCo.createListMetaData("TABLES");
		// The length 358 matches the DFIES record length set further down. Changing the layout
		// without also changing this number would leave the two out of step.
		tables.add("DFIES_TAB", 99, 358, 0, 0, "null",
				"Required field information", 1, "DFIES", null);
		tables.lock();

		// EXCEPTIONS
		@SuppressWarnings("unused")
		AbapException[] exceptions = null;

		JCoFunctionTemplate template = JCo.createFunctionTemplate(functionName,
				imports, exports, changing, tables, exceptions);
		// The template is cached before the record layouts it names. It links to them only by the
		// strings X030L and DFIES.
		addFunctionTemplateToCache(template);

		// Add related structure metadata
		JCoRecordMetaData recordMD = null;
		// Each field starts where the previous one ends. For example, TABNAME covers 0 to 10 and
		// CRSTAMP covers 10 to 24. The second length/offset pair stays at zero throughout.
		recordMD = JCo.createRecordMetaData("X030L");
		recordMD.add("TABNAME", 0, 10, 0, 0, 0, 0, "null", null, null);
		recordMD.add("CRSTAMP", 0, 14, 10, 0, 0, 0, "null", null, null);
		recordMD.add("ABSTAMP", 0, 14, 24, 0, 0, 0, "null", null, null);
		recordMD.add("DYSTAMP", 0, 14, 38, 0, 0, 0, "null", null, null);
		recordMD.add("FLDCNT", 4, 2, 52, 0, 0, 0, "null", null, null);
		recordMD.add("TABLEN", 4, 2, 54, 0, 0, 0, "null", null, null);
		recordMD.add("KEYCNT", 4, 1, 56, 0, 0, 0, "null", null, null);
		recordMD.add("KEYLEN", 4, 1, 57, 0, 0, 0, "null", null, null);
		recordMD.add("CLPOS", 4, 1, 58, 0, 0, 0, "null", null, null);
		recordMD.add("TABTYPE", 0, 1, 59, 0, 0, 0, "null", null, null);
		recordMD.add("TABFORM", 0, 1, 60, 0, 0, 0, "null", null, null);
		recordMD.add("FLAGBYTE", 4, 1, 61, 0, 0, 0, "null", null, null);
		recordMD.add("REFNAME", 0, 10, 62, 0, 0, 0, "null", null, null);
		recordMD.add("EXROUT", 4, 1, 72, 0, 0, 0, "null", null, null);
		recordMD.add("BUFSTATE", 0, 1, 73, 0, 0, 0, "null", null, null);
		recordMD.add("BUFPARM", 4, 2, 74, 0, 0, 0, "null", null, null);
		recordMD.add("ALIGN", 4, 1, 76, 0, 0, 0, "null", null, null);
		recordMD.add("DBASE", 0, 1, 77, 0, 0, 0, "null", null, null);
		// DBASE sits at offset 77 with length 1, so the total is 77 + 1 = 78. The second length is
		// zero, which matches the zero second pair on every field.
		recordMD.setRecordLength(78, 0);
		recordMD.lock();
		addRecordMetaDataToCache(recordMD);

		// A new record object is assigned to the same variable. This is possible because the X030L
		// object has already been locked and handed to the cache.
		recordMD = JCo.createRecordMetaData("DFIES");
		recordMD.add("TABNAME", 0, 10, 0, 0, 0, 0, "null", null, null);
		recordMD.add("FIELDNAME", 0, 10, 10, 0, 0, 0, "null", null, null);
		recordMD.add("LANGU", 0, 1, 20, 0, 0, 0, "null", null, null);
		recordMD.add("POSITION", 6, 4, 21, 0, 0, 0, "null", null, null);
		recordMD.add("OFFSET", 6, 6, 25, 0, 0, 0, "null", null, null);
		recordMD.add("DOMNAME", 0, 10, 31, 0, 0, 0, "null", null, null);
		recordMD.add("ROLLNAME", 0, 10, 41, 0, 0, 0, "null", null, null);
		recordMD.add("CHECKTABLE", 0, 10, 51, 0, 0, 0, "null", null, null);
		recordMD.add("LENG", 6, 6, 61, 0, 0, 0, "null", null, null);
		recordMD.add("INTLEN", 6, 6, 67, 0, 0, 0, "null", null, null);
		recordMD.add("OUTPUTLEN", 6, 6, 73, 0, 0, 0, "null", null, null);
		recordMD.add("DECIMALS", 6, 6, 79, 0, 0, 0, "null", null, null);
		recordMD.add("DATATYPE", 0, 4, 85, 0, 0, 0, "null", null, null);
		recordMD.add("INTTYPE", 0, 1, 89, 0, 0, 0, "null", null, null);
		recordMD.add("REFTABLE", 0, 10, 90, 0, 0, 0, "null", null, null);
		recordMD.add("REFFIELD", 0, 10, 100, 0, 0, 0, "null", null, null);
		recordMD.add("PRECFIELD", 0, 10, 110, 0, 0, 0, "null", null, null);
		recordMD.add("AUTHORID", 0, 3, 120, 0, 0, 0, "null", null, null);
		recordMD.add("MEMORYID", 0, 3, 123, 0, 0, 0, "null", null, null);
		recordMD.add("LOGFLAG", 0, 1, 126, 0, 0, 0, "null", null, null);
		recordMD.add("MASK", 0, 20, 127, 0, 0, 0, "null", null, null);
		recordMD.add("MASKLEN", 6, 4, 147, 0, 0, 0, "null", null, null);
		recordMD.add("CONVEXIT", 0, 5, 151, 0, 0, 0, "null", null, null);
		recordMD.add("HEADLEN", 6, 2, 156, 0, 0, 0, "null", null, null);
		recordMD.add("SCRLEN1", 6, 2, 158, 0, 0, 0, "null", null, null);
		recordMD.add("SCRLEN2", 6, 2, 160, 0, 0, 0, "null", null, null);
		recordMD.add("SCRLEN3", 6, 2, 162, 0, 0, 0, "null", null, null);
		recordMD.add("FIELDTEXT", 0, 60, 164, 0, 0, 0, "null", null, null);
		recordMD.add("REPTEXT", 0, 55, 224, 0, 0, 0, "null", null, null);
		recordMD.add("SCRTEXT_S", 0, 10, 279, 0, 0, 0, "null", null, null);
		recordMD.add("SCRTEXT_M", 0, 20, 289, 0, 0, 0, "null", null, null);
		recordMD.add("SCRTEXT_L", 0, 40, 309, 0, 0, 0, "null", null, null);
		recordMD.add("KEYFLAG", 0, 1, 349, 0, 0, 0, "null", null, null);
		recordMD.add("LOWERCASE", 0, 1, 350, 0, 0, 0, "null", null, null);
		recordMD.add("MAC", 0, 1, 351, 0, 0, 0, "null", null, null);
		recordMD.add("GENKEY", 0, 1, 352, 0, 0, 0, "null", null, null);
		recordMD.add("NOFORKEY", 0, 1, 353, 0, 0, 0, "null", null, null);
		recordMD.add("VALEXI", 0, 1, 354, 0, 0, 0, "null", null, null);
		recordMD.add("NOAUTHCH", 0, 1, 355, 0, 0, 0, "null", null, null);
		recordMD.add("SIGN", 0, 1, 356, 0, 0, 0, "null", null, null);
		recordMD.add("DYNPFLD", 0, 1, 357, 0, 0, 0, "null", null, null);
		// The last field, DYNPFLD, sits at 357 with length 1, which gives 358. This is the length
		// that DFIES_TAB declares.
		recordMD.setRecordLength(358, 0);
		recordMD.lock();
		addRecordMetaDataToCache(recordMD);
	}

	/**
	 * Defines EDI_IDOC_SYNTAX_GET, which takes one import and returns one table of EDISYN rows. It
	 * has no exports and no exceptions.
	 */
	protected void add_EDI_IDOC_SYNTAX_GET() {
		final String functionName = "EDI_IDOC_SYNTAX_GET";

		// IMPORTS
		@SuppressWarnings("unused")
		JCoListMetaData imports = null;
		imports = JCo.createListMetaData("IMPORT");
		imports.add("DOCTYP", 0, 8, 0, 0, "null",
				"(Basic) IDoc type", 2, null, null);
		imports.lock();

		// EXPORTS
		@SuppressWarnings("unused")
		JCoListMetaData exports = null;

		@SuppressWarnings("unused")
		JCoListMetaData changing = null;

		// TABLES
		@SuppressWarnings("unused")
		JCoListMetaData tables = null;
		tables = JCo.createListMetaData("TABLES");
		// The row length 76 is the EDISYN record length set below (DOCTYP at 68 plus 8).
		tables.add("SYNTAX_TABLE", 99, 76, 0, 0, "null",
				"All entries from EDISYN for this IDoc type", 0, "EDISYN",
				null);
		tables.lock();

		// EXCEPTIONS
		@SuppressWarnings("unused")
		AbapException[] exceptions = null;

		JCoFunctionTemplate template = JCo.createFunctionTemplate(functionName,
				imports, exports, changing, tables, exceptions);
		addFunctionTemplateToCache(template);

		// Add related structure metadata
		JCoRecordMetaData recordMD = null;
		// This EDISYN definition is repeated field for field in add_EDI_IDOC_MERGE_WITH_EXTENSION.
		// Any change here must be made in both places, or the cached layout will depend on which
		// registration wins.
		recordMD = JCo.createRecordMetaData("EDISYN");
		recordMD.add("IDOCTYP", 0, 8, 0, 0, 0, 0, "Name of basic IDoc type",
				null, null);
		recordMD.add("CIMTYP", 0, 8, 8, 0, 0, 0, "Name of extension type",
				null, null);
		recordMD.add("POSNO", 6, 4, 16, 0, 0, 0,
				"Sequential number of segment in IDoc type", null, null);
		recordMD.add("SEGTYP", 0, 10, 20, 0, 0, 0,
				"Segment name in IDoc types", null, null);
		recordMD.add("PARSEG", 0, 10, 30, 0, 0, 0,
				"Name of parent segment", null, null);
		recordMD.add("PARPNO", 6, 4, 40, 0, 0, 0,
				"Sequential number of parent segment", null, null);
		recordMD.add("PARFLG", 0, 1, 44, 0, 0, 0,
				"Flag for parent segment: SegmentImpl is parent of a seg. group",
				null, null);
		recordMD.add("MUSTFL", 0, 1, 45, 0, 0, 0, "Flag: Mandatory", null,
				null);
		recordMD.add("OCCMIN", 6, 10, 46, 0, 0, 0,
				"Minimum number of segments in sequence", null, null);
		recordMD.add("OCCMAX", 6, 10, 56, 0, 0, 0,
				"Maximum number of segments in sequence", null, null);
		recordMD.add("HLEVEL", 6, 2, 66, 0, 0, 0,
				"Hierarchy level of IDoc type segment", null, null);
		recordMD.add("DOCTYP", 0, 8, 68, 0, 0, 0, "IDoc type", null, null);
		// The total length is 68 + 8 = 76, from the last field, DOCTYP.
		recordMD.setRecordLength(76, 0);
		recordMD.lock();
		addRecordMetaDataToCache(recordMD);

	}

	/**
	 * Defines EDI_IDOC_MERGE_WITH_EXTENSION, which has three imports and three tables, and the
	 * CIMSYN, EDISYN and IDOCSYN row layouts.
	 */
	protected void add_EDI_IDOC_MERGE_WITH_EXTENSION() {
		final String functionName = "EDI_IDOC_MERGE_WITH_EXTENSION";

		// IMPORTS
		@SuppressWarnings("unused")
		JCoListMetaData imports = null;
		imports = JCo.createListMetaData("IMPORT");
		// Unlike DDIF_FIELDINFO_GET, these imports pass a Java null as the default value instead
		// of a string.
		imports.add("CIMTYP", 0, 8, 0, 0, null,
				"Name of extension type", 2, null, null);
		imports.add("DOCTYP", 0, 8, 0, 0, null,
				"Name of new IDoc type (combination)", 2, null, null);
		imports.add("IDOCTYP", 0, 8, 0, 0, null,
				"Basic IDoc type name", 2, null, null);
		imports.lock();

		// EXPORTS
		@SuppressWarnings("unused")
		JCoListMetaData exports = null;

		@SuppressWarnings("unused")
		JCoListMetaData changing = null;

		// TABLES
		@SuppressWarnings("unused")
		JCoListMetaData tables = null;
		tables = JCo.createListMetaData("TABLES");
		// Each table length must match its layout below: CIMSYN is 71, EDISYN is 76 and IDOCSYN is
		// 60.
		tables.add("INT_CIMSYN", 99, 71, 0, 0, null,
				"Int. table with extension type", 1, "CIMSYN", null);
		tables.add("INT_EDISYN", 99, 76, 0, 0, null,
				"Combined form (basic IDoc + extension type)", 0, "EDISYN",
				null);
		tables.add("INT_IDOCSYN", 99, 60, 0, 0, null,
				"Int. table with basic IDoc type", 1, "IDOCSYN", null);
		tables.lock();

		// EXCEPTIONS
		@SuppressWarnings("unused")
		AbapException[] exceptions = null;

		JCoFunctionTemplate template = JCo.createFunctionTemplate(functionName,
				imports, exports, changing, tables, exceptions);
		addFunctionTemplateToCache(template);

		// Add related structure metadata
		JCoRecordMetaData recordMD = null;
		// CIMSYN lays its fields end to end, from CIMTYP at 0 to IN_SEQ at 70.
		recordMD = JCo.createRecordMetaData("CIMSYN");
		recordMD.add("CIMTYP", 0, 8, 0, 0, 0, 0,
				"Extension type (customer extension of a basic IDoc type)",
				null, null);
		recordMD.add("SEGTYP", 0, 10, 8, 0, 0, 0,
				"Release-independent name of segment in EDI IDoc type", null,
				null);
		recordMD.add("NR", 6, 4, 18, 0, 0, 0,
				"Sequential number of segment in IDoc type", null, null);
		recordMD.add("CIMSTP", 0, 10, 22, 0, 0, 0,
				"Name of segment in extension type", null, null);
		recordMD.add("PARSEG", 0, 10, 32, 0, 0, 0,
				"Name of parent segment", null, null);
		recordMD.add("PARPNO", 6, 4, 42, 0, 0, 0,
				"Sequential number of parent segment", null, null);
		recordMD.add("PARFLG", 0, 1, 46, 0, 0, 0,
				"Flag for parent segment: Segment is parent of a seg. group",
				null, null);
		recordMD.add("MUSTFL", 0, 1, 47, 0, 0, 0, "Flag: Mandatory", null,
				null);
		recordMD.add("OCCMIN", 6, 10, 48, 0, 0, 0,
				"Minimum number of segments in sequence", null, null);
		recordMD.add("OCCMAX", 6, 10, 58, 0, 0, 0,
				"Maximum number of segments in sequence", null, null);
		recordMD.add("HLEVEL", 6, 2, 68, 0, 0, 0,
				"Hierarchy level of IDoc type segment", null, null);
		recordMD.add("IN_SEQ", 0, 1, 70, 0, 0, 0,
				"EDI: Extension at same level or as child", null, null);
		// The total length is 70 + 1 = 71, matching INT_CIMSYN.
		recordMD.setRecordLength(71, 0);
		recordMD.lock();
		addRecordMetaDataToCache(recordMD);

		// This is identical to the EDISYN built in add_EDI_IDOC_SYNTAX_GET and is registered under
		// the same name.
		recordMD = JCo.createRecordMetaData("EDISYN");
		recordMD.add("IDOCTYP", 0, 8, 0, 0, 0, 0, "Name of basic IDoc type",
				null, null);
		recordMD.add("CIMTYP", 0, 8, 8, 0, 0, 0, "Name of extension type",
				null, null);
		recordMD.add("POSNO", 6, 4, 16, 0, 0, 0,
				"Sequential number of segment in IDoc type", null, null);
		recordMD.add("SEGTYP", 0, 10, 20, 0, 0, 0,
				"Segment name in IDoc types", null, null);
		recordMD.add("PARSEG", 0, 10, 30, 0, 0, 0,
				"Name of parent segment", null, null);
		recordMD.add("PARPNO", 6, 4, 40, 0, 0, 0,
				"Sequential number of parent segment", null, null);
		recordMD.add("PARFLG", 0, 1, 44, 0, 0, 0,
				"Flag for parent segment: SegmentImpl is parent of a seg. group",
				null, null);
		recordMD.add("MUSTFL", 0, 1, 45, 0, 0, 0, "Flag: Mandatory", null,
				null);
		recordMD.add("OCCMIN", 6, 10, 46, 0, 0, 0,
				"Minimum number of segments in sequence", null, null);
		recordMD.add("OCCMAX", 6, 10, 56, 0, 0, 0,
				"Maximum number of segments in sequence", null, null);
		recordMD.add("HLEVEL", 6, 2, 66, 0, 0, 0,
				"Hierarchy level of IDoc type segment", null, null);
		recordMD.add("DOCTYP", 0, 8, 68, 0, 0, 0, "IDoc type", null, null);
		recordMD.setRecordLength(76, 0);
		recordMD.lock();
		addRecordMetaDataToCache(recordMD);

		// IDOCSYN is EDISYN without CIMTYP and DOCTYP, and it numbers segments with NR instead of
		// POSNO, so every later offset is shifted.
		recordMD = JCo.createRecordMetaData("IDOCSYN");
		recordMD.add("IDOCTYP", 0, 8, 0, 0, 0, 0, "Basic IDoc type", null,
				null);
		recordMD.add("NR", 6, 4, 8, 0, 0, 0,
				"Sequential number of segment in IDoc type", null, null);
		recordMD
				.add("SEGTYP", 0, 10, 12, 0, 0, 0,
						"Release-independent name of segment in EDI IDoc type",
						null, null);
		recordMD.add("PARSEG", 0, 10, 22, 0, 0, 0,
				"Name of parent segment", null, null);
		recordMD.add("PARPNO", 6, 4, 32, 0, 0, 0,
				"Sequential number of parent segment", null, null);
		recordMD.add("PARFLG", 0, 1, 36, 0, 0, 0,
				"Flag for parent segment: Segment is parent of a seg. group",
				null, null);
		recordMD.add("MUSTFL", 0, 1, 37, 0, 0, 0, "Flag: Mandatory", null,
				null);
		recordMD.add("OCCMIN", 6, 10, 38, 0, 0, 0,
				"Minimum number of segments in sequence", null, null);
		recordMD.add("OCCMAX", 6, 10, 48, 0, 0, 0,
				"Maximum number of segments in sequence", null, null);
		recordMD.add("HLEVEL", 6, 2, 58, 0, 0, 0,
				"Hierarchy level of IDoc type segment", null, null);
		// HLEVEL sits at 58 with length 2, so the total is 60. This matches INT_IDOCSYN.
		recordMD.setRecordLength(60, 0);
		recordMD.lock();
		addRecordMetaDataToCache(recordMD);
	}

	/**
	 * Defines EDI_SEGMENT_DESCRIPTION_GET with two imports and a single export. It has no tables,
	 * so no record layouts are registered.
	 */
	protected void add_EDI_SEGMENT_DESCRIPTION_GET() {
		final String functionName = "EDI_SEGMENT_DESCRIPTION_GET";

		// IMPORTS
		@SuppressWarnings("unused")
		JCoListMetaData imports = null;
		imports = JCo.createListMetaData("IMPORT");
		imports
				.add("LANGUA", 0, 1, 0, 0, "' '",
						"Description language, default: Logon language", 3,
						null, null);
		imports.add("SEGTYP", 0, 10, 0, 0, null,
				"Name of segment type", 2, null, null);
		imports.lock();

		// EXPORTS
		@SuppressWarnings("unused")
		JCoListMetaData exports = null;
		exports = JCo.createListMetaData("EXPORT");
		exports.add("DESCRP", 0, 60, 0, 0, null,
				"Description of segment type", 4, null, null);
		exports.lock();

		@SuppressWarnings("unused")
		JCoListMetaData changing = null;

		// TABLES
		@SuppressWarnings("unused")
		JCoListMetaData tables = null;

		// EXCEPTIONS
		@SuppressWarnings("unused")
		AbapException[] exceptions = null;

		// Tables, changing parameters and exceptions are all passed as null here.
		JCoFunctionTemplate template = JCo.createFunctionTemplate(functionName,
				imports, exports, changing, tables, exceptions);
		addFunctionTemplateToCache(template);
	}

	/**
	 * Defines EDI_SEGTYP_GET, which has three imports, two exports and three named ABAP
	 * exceptions. It registers no record layouts.
	 */
	protected void add_EDI_SEGTYP_GET() {
		final String functionName = "EDI_SEGTYP_GET";

		// IMPORTS
		@SuppressWarnings("unused")
		JCoListMetaData imports = null;
		imports = JCo.createListMetaData("IMPORT");
		imports.add("REFRESH_BUFFER", 0, 1, 0, 0, "' '",
				"Refresh internal buffer", 3, null, null);
		// The default is the ABAP system field SY-SAPRL, held as text, so the backend's own value
		// applies when the caller leaves RELEASED unset.
		imports.add("RELEASED", 0, 4, 0, 0, "SY-SAPRL",
				"SAP Release of segment definition to be read", 3, null, null);
		imports.add("SEGTYP", 0, 10, 0, 0, null,
				"Segment type to be read", 2, null, null);
		imports.lock();

		// EXPORTS
		@SuppressWarnings("unused")
		JCoListMetaData exports = null;
		exports = JCo.createListMetaData("EXPORT");
		// SEGLEN and SEGNAM both sit at offset 0 in the list, as every parameter in these lists
		// does.
		exports.add("SEGLEN", 6, 4, 0, 0, null,
				"Length of segment definition for given version", 4, null,
				null);
		exports.add("SEGNAM", 0, 10, 0, 0, null,
				"Name of segm.definition for specified version", 4, null, null);
		exports.lock();

		@SuppressWarnings("unused")
		JCoListMetaData changing = null;

		// TABLES
		@SuppressWarnings("unused")
		JCoListMetaData tables = null;

		// EXCEPTIONS
		AbapException[] exceptions = new AbapException[3];
		// The array is sized for exactly three exceptions, and each slot is filled before the
		// array reaches createFunctionTemplate. Adding a fourth means growing the array.
		exceptions[0] = new AbapException("RELEASE_NOT_FOUND",
				"No segment definition for this SAP Release");
		exceptions[1] = new AbapException("SEGNAM_EMPTY",
				"Segment name for this segment type is empty");
		exceptions[2] = new AbapException("SEGTYP_NOT_FOUND",
				"Segment type does not exist");

		JCoFunctionTemplate template = JCo.createFunctionTemplate(functionName,
				imports, exports, changing, tables, exceptions);
		addFunctionTemplateToCache(template);
	}

	/**
	 * Registers two templates, INBOUND_IDOC_PROCESS and INBOUND_IDOC_PROCESS_WITH_BINARY_DATA,
	 * which have the same shape. Both have only the two tables IDOC_CONTROL and IDOC_DATA. The
	 * method also registers the EDI_DC, EDI_DD and EDI_DD_WITH_BINARY_DATA layouts those tables
	 * name.
	 */
	protected void add_INBOUND_IDOC_PROCESS() {
		@SuppressWarnings("unused")
		JCoListMetaData imports = null;

		@SuppressWarnings("unused")
		JCoListMetaData exports = null;

		@SuppressWarnings("unused")
		JCoListMetaData changing = null;

		// TABLES
		@SuppressWarnings("unused")
		JCoListMetaData tables = null;
		// The capacity 2 matches the two tables added to this list.
		tables = JCo.createListMetaData("TABLES", 2);
		// The length 464 equals the first record length of EDI_DC set below.
		tables.add(
				"IDOC_CONTROL",
				99,
				464,
				0,
				0,
				null,
				"Control records for IDocs passed",
				0,
				"EDI_DC",
				null);
		// The length 1055 equals the first record length of EDI_DD. The table refers to EDI_DD by
		// name.
		tables.add(
				"IDOC_DATA",
				99,
				1055,
				0,
				0,
				null,
				"Data records of the IDoc passed",
				0,
				"EDI_DD",
				null);
		tables.lock();

		// EXCEPTIONS
		@SuppressWarnings("unused")
		AbapException[] exceptions = null;

		// The function name is passed inline here, unlike the other methods, because this method
		// creates two templates.
		JCoFunctionTemplate template = JCo.createFunctionTemplate(
				"INBOUND_IDOC_PROCESS",
				imports,
				exports,
				changing,
				tables,
				exceptions);
		addFunctionTemplateToCache(template);

		// A fresh list is built instead of reusing the one above, because that list is already
		// locked and belongs to the first template. Only the record name of IDOC_DATA differs.
		tables = JCo.createListMetaData("TABLES", 2);
		tables.add(
				"IDOC_CONTROL",
				99,
				464,
				0,
				0,
				null,
				"Control records for IDocs passed",
				0,
				"EDI_DC",
				null);
		tables.add(
				"IDOC_DATA",
				99,
				1055,
				0,
				0,
				null,
				"Data records of the IDoc passed",
				0,
				"EDI_DD_WITH_BINARY_DATA",
				null);
		tables.lock();

		// This template reuses the same null imports, exports, changing parameters and exceptions,
		// so the two templates differ only in their tables list.
		template = JCo.createFunctionTemplate(
				"INBOUND_IDOC_PROCESS_WITH_BINARY_DATA",
				imports,
				exports,
				changing,
				tables,
				exceptions);
		addFunctionTemplateToCache(template);

		// Add related structure metadata
		JCoRecordMetaData recordMD = null;
		// The count 37 matches the 37 fields added below. Unlike most layouts in this class,
		// EDI_DC fills both length/offset pairs, and the second pair is always twice the first.
		recordMD = JCo.createRecordMetaData("EDI_DC", 37);
		// For example, TABNAM takes 10 bytes at 0 in the first layout and 20 bytes at 0 in the
		// second. MANDT then starts at 10 and 20 respectively.
		recordMD.add("TABNAM", 0, 10, 0, 20, 0, 0,
				"Name of external structure", null, null);
		recordMD.add("MANDT", 0, 3, 10, 6, 20, 0, "Client", null, null);
		recordMD.add("DOCNUM", 0, 16, 13, 32, 26, 0, "IDoc number", null,
				null);
		recordMD.add("DOCREL", 0, 4, 29, 8, 58, 0, "SAP Release for IDoc",
				null, null);
		recordMD.add("STATUS", 0, 2, 33, 4, 66, 0, "Status of IDoc", null,
				null);
		recordMD.add("DOCTYP", 0, 8, 35, 16, 70, 0, "IDoc type", null, null);
		recordMD.add("DIRECT", 0, 1, 43, 2, 86, 0,
				"Direction for IDoc transmission", null, null);
		recordMD.add("RCVPOR", 0, 10, 44, 20, 88, 0,
				"Receiver port (SAP System, EDI subsystem)", null, null);
		recordMD.add("RCVPRT", 0, 2, 54, 4, 108, 0,
				"Partner Type of Receiver", null, null);
		recordMD.add("RCVPRN", 0, 10, 56, 20, 112, 0,
				"Partner Number of Receiver", null, null);
		recordMD.add("RCVSAD", 0, 21, 66, 42, 132, 0,
				"IDoc: SADR fields in total", null, null);
		// RCVLAD shows the doubling at larger values: 70 bytes at 87 become 140 bytes at 174.
		recordMD.add("RCVLAD", 0, 70, 87, 140, 174, 0,
				"Logical address of recipient", null, null);
		recordMD.add("STD", 0, 1, 157, 2, 314, 0, "EDI Standard", null,
				null);
		recordMD.add("STDVRS", 0, 6, 158, 12, 316, 0,
				"Version of EDI standard", null, null);
		recordMD.add("STDMES", 0, 6, 164, 12, 328, 0, "EDI message type",
				null, null);
		recordMD.add("MESCOD", 0, 3, 170, 6, 340, 0,
				"Logical message code", null, null);
		recordMD.add("MESFCT", 0, 3, 173, 6, 346, 0,
				"Logical message function", null, null);
		recordMD.add("OUTMOD", 0, 1, 176, 2, 352, 0, "Output Mode", null,
				null);
		recordMD.add("TEST", 0, 1, 177, 2, 354, 0, "Test flag", null, null);
		recordMD.add("SNDPOR", 0, 10, 178, 20, 356, 0,
				"Sender port (SAP System, EDI subsystem)", null, null);
		recordMD.add("SNDPRT", 0, 2, 188, 4, 376, 0,
				"Partner type of sender", null, null);
		recordMD.add("SNDPRN", 0, 10, 190, 20, 380, 0,
				"Partner Number of Sender", null, null);
		recordMD.add("SNDSAD", 0, 21, 200, 42, 400, 0,
				"IDoc: SADR fields in total", null, null);
		recordMD.add("SNDLAD", 0, 70, 221, 140, 442, 0,
				"Logical address of sender", null, null);
		recordMD.add("REFINT", 0, 14, 291, 28, 582, 0,
				"Reference to interchange file", null, null);
		recordMD.add("REFGRP", 0, 14, 305, 28, 610, 0,
				"Reference to message group", null, null);
		recordMD.add("REFMES", 0, 14, 319, 28, 638, 0,
				"Reference to message", null, null);
		recordMD.add("ARCKEY", 0, 70, 333, 140, 666, 0,
				"EDI archive key", null, null);
		// CREDAT and CRETIM are the only fields in EDI_DC that use a type code other than 0. They
		// follow the same doubling rule, so 8 bytes become 16 and 6 bytes become 12.
		recordMD.add("CREDAT", 1, 8, 403, 16, 806, 0,
				"IDoc Created On", null, null);
		recordMD.add("CRETIM", 3, 6, 411, 12, 822, 0,
				"IDoc creation time", null, null);
		recordMD.add("MESTYP", 0, 6, 417, 12, 834, 0,
				"Logical message type", null, null);
		recordMD.add("IDOCTYP", 0, 8, 423, 16, 846, 0,
				"Name of basic type", null, null);
		recordMD.add("CIMTYP", 0, 8, 431, 16, 862, 0, "Extension", null,
				null);
		recordMD.add("RCVPFC", 0, 2, 439, 4, 878, 0,
				"Partner Function of Recipient", null, null);
		recordMD.add("SNDPFC", 0, 2, 441, 4, 882, 0,
				"Partner Function of Sender", null, null);
		recordMD.add("SERIAL", 0, 20, 443, 40, 886, 0,
				"EDI/ALE: Serialization field", null, null);
		recordMD.add("EXPRSS", 0, 1, 463, 2, 926, 0,
				"Overriding in inbound processing", null, null);
		// EXPRSS ends the record. Its first pair gives 463 + 1 = 464 and its second gives 926 + 2
		// = 928.
		recordMD.setRecordLength(464, 928);
		recordMD.lock();
		addRecordMetaDataToCache(recordMD);

		// The count 9 matches the nine fields below. The doubled second pair follows the same rule
		// as in EDI_DC.
		recordMD = JCo.createRecordMetaData("EDI_DD", 9);
		recordMD.add("TABNAM", 0, 10, 0, 20, 0, 0,
				"Name of external structure", null, null);
		recordMD.add("MANDT", 0, 3, 10, 6, 20, 0, "Client", null, null);
		recordMD.add("DOCNUM", 0, 16, 13, 32, 26, 0, "IDoc number", null,
				null);
		recordMD.add("SEGNUM", 0, 6, 29, 12, 58, 0, "Number of SAP segment",
				null, null);
		recordMD.add("SEGNAM", 0, 10, 35, 20, 70, 0, "Name of SAP segment",
				null, null);
		recordMD.add("PSGNUM", 0, 6, 45, 12, 90, 0,
				"Number of the higher-level SAP segment", null, null);
		recordMD.add("HLEVEL", 0, 2, 51, 4, 102, 0,
				"Hierarchy level of SAP segment", null, null);
		recordMD.add("DTINT2", 0, 2, 53, 4, 106, 0, "Blank field for EDI_DD",
				null, null);
		// SDATA takes most of the record, 1000 of its 1055 bytes in the first layout.
		recordMD.add("SDATA", 0, 1000, 55, 2000, 110, 0, "Application data",
				null, null);
		// The totals are 55 + 1000 = 1055 and 110 + 2000 = 2110, with SDATA as the last field.
		recordMD.setRecordLength(1055, 2110);
		recordMD.lock();
		addRecordMetaDataToCache(recordMD);

		// This layout is field for field the same as EDI_DD except for the type code of SDATA. It
		// is created without a field count.
		recordMD = JCo.createRecordMetaData("EDI_DD_WITH_BINARY_DATA");
		recordMD.add("TABNAM", 0, 10, 0, 20, 0, 0,
				"Name of external structure", null, null);
		recordMD.add("MANDT", 0, 3, 10, 6, 20, 0, "Client", null, null);
		recordMD.add("DOCNUM", 0, 16, 13, 32, 26, 0, "IDoc number", null,
				null);
		recordMD.add("SEGNUM", 0, 6, 29, 12, 58, 0, "Number of SAP segment",
				null, null);
		recordMD.add("SEGNAM", 0, 10, 35, 20, 70, 0, "Name of SAP segment",
				null, null);
		recordMD.add("PSGNUM", 0, 6, 45, 12, 90, 0,
				"Number of the higher-level SAP segment", null, null);
		recordMD.add("HLEVEL", 0, 2, 51, 4, 102, 0,
				"Hierarchy level of SAP segment", null, null);
		recordMD.add("DTINT2", 0, 2, 53, 4, 106, 0, "Blank field for EDI_DD",
				null, null);
		// Type code 4 here, where EDI_DD uses 0, is the only difference between the two layouts.
		recordMD.add("SDATA", 4, 1000, 55, 2000, 110, 0, "Application data",
				null, null);
		recordMD.setRecordLength(1055, 2110);
		recordMD.lock();
		addRecordMetaDataToCache(recordMD);
	}

	/**
	 * Defines RFC_READ_TABLE with five imports, three tables and six ABAP exceptions. It also
	 * registers the TAB512, RFC_DB_FLD and RFC_DB_OPT layouts.
	 */
	protected void add_RFC_READ_TABLE() {
		final String functionName = "RFC_READ_TABLE";

		// IMPORTS
		JCoListMetaData imports = null;
		imports = JCo.createListMetaData("IMPORT");
		imports.add("DELIMITER", 0, 1, 0, 0, "SPACE",
				"Sign for indicating field limits in DATA", 3, null, null);
		imports.add("NO_DATA", 0, 1, 0, 0, "SPACE",
				"If <> SPACE, only FIELDS is filled", 3, null, null);
		imports.add("QUERY_TABLE", 0, 10, 0, 0, null,
				"Table read", 2, null, null);
		// ROWCOUNT and ROWSKIPS are the only imports here that use type code 8 and a nonzero
		// second length. Their default is the text 0.
		imports.add("ROWCOUNT", 8, 4, 4, 0, "0", null, 3, null, null);
		imports.add("ROWSKIPS", 8, 4, 4, 0, "0", null, 3, null, null);
		imports.lock();

		// EXPORTS
		@SuppressWarnings("unused")
		JCoListMetaData exports = null;

		@SuppressWarnings("unused")
		JCoListMetaData changing = null;

		// TABLES
		@SuppressWarnings("unused")
		JCoListMetaData tables = null;
		// The table lengths 512, 83 and 72 must equal the record lengths of TAB512, RFC_DB_FLD and
		// RFC_DB_OPT.
		tables = JCo.createListMetaData("TABLES");
		tables.add("DATA", 99, 512, 0, 0, null,
				"Data read (out)", 0, "TAB512", null);
		// FIELDS is described as both input and output, so one row layout serves both directions.
		tables.add("FIELDS", 99, 83, 0, 0, null,
				"Names (in) and structure (out) of fields read", 0,
				"RFC_DB_FLD", null);
		tables.add("OPTIONS", 99, 72, 0, 0, null,
				"Selection entries, \"WHERE clauses\" (in)", 0, "RFC_DB_OPT",
				null);
		tables.lock();

		// EXCEPTIONS
		AbapException[] exceptions = null;

		// Add related structure metadata
		JCoRecordMetaData recordMD = null;
		// The layouts are registered before the template is created in this method. This is the
		// reverse of the order in the methods above.
		recordMD = JCo.createRecordMetaData("TAB512");
		recordMD.add("WA", 0, 512, 0, 0, 0, 0, null, null, null);
		recordMD.setRecordLength(512, 0);
		recordMD.lock();
		addRecordMetaDataToCache(recordMD);

		// The fields are laid end to end: 10 at 0, 6 at 10, 6 at 16, 1 at 22 and 60 at 23.
		recordMD = JCo.createRecordMetaData("RFC_DB_FLD");
		recordMD.add("FIELDNAME", 0, 10, 0, 0, 0, 0, null, null, null);
		recordMD.add("OFFSET", 6, 6, 10, 0, 0, 0, null, null, null);
		recordMD.add("LENGTH", 6, 6, 16, 0, 0, 0, null, null, null);
		recordMD.add("TYPE", 0, 1, 22, 0, 0, 0, null, null, null);
		recordMD.add("FIELDTEXT", 0, 60, 23, 0, 0, 0, null, null, null);
		// FIELDTEXT ends at 23 + 60 = 83, the length FIELDS declares.
		recordMD.setRecordLength(83, 0);
		recordMD.lock();
		addRecordMetaDataToCache(recordMD);

		recordMD = JCo.createRecordMetaData("RFC_DB_OPT");
		recordMD.add("TEXT", 0, 72, 0, 0, 0, 0, null, null, null);
		recordMD.setRecordLength(72, 0);
		recordMD.lock();
		addRecordMetaDataToCache(recordMD);

		// The exceptions variable is filled only here, after the layouts, and is still null until
		// this point. The template below must be created after this step so it receives all six
		// exceptions.
		exceptions = new AbapException[6];
		exceptions[0] = new AbapException("DATA_BUFFER_EXCEEDED",
				"Selected fields do not fit into structure DATA");
		exceptions[1] = new AbapException("FIELD_NOT_VALID",
				"Field to be read not in table");
		exceptions[2] = new AbapException("NOT_AUTHORIZED",
				"User not authorized to access QUERY_TABLE");
		exceptions[3] = new AbapException("OPTION_NOT_VALID",
				"Selection entries (e.g. syntax) incorrect");
		exceptions[4] = new AbapException("TABLE_NOT_AVAILABLE",
				"QUERY_TABLE not active in Dictionary");
		exceptions[5] = new AbapException("TABLE_WITHOUT_DATA",
				"QUERY_TABLE is name of structure");

		// The template gets the import list locked above and the three tables. Exports and
		// changing parameters stay null.
		JCoFunctionTemplate template = JCo.createFunctionTemplate(functionName,
				imports, exports, changing, tables, exceptions);
		addFunctionTemplateToCache(template);

	}

	/**
	 * Builds the EDD13 and EDK13 layouts first. Here they are attached to the parameter lists as
	 * objects, not by name, so they must exist and be locked before the lists use them.
	 */
	protected void add_EDI_AGREE_OUT_MESSTYPE_READ() {
		final String functionName = "EDI_AGREE_OUT_MESSTYPE_READ";

		// Add related structure metadata
		JCoRecordMetaData typeEDD13_v31 = JCo.createRecordMetaData("EDD13", 18);
		// The count 18 matches the eighteen fields added here, laid end to end from METHOD at 0.
		typeEDD13_v31.add("METHOD", 0, 1, 0, 0, 0, 0,
				"EDI PP: Choice: EDI or ALE", null, null);
		typeEDD13_v31.add("DOCTYP", 0, 8, 1, 0, 0, 0, "IDoc type", null,
				null);
		typeEDD13_v31.add("SYNCHK", 0, 1, 9, 0, 0, 0, "Flag: Syntax check",
				null, null);
		typeEDD13_v31.add("USRTYP", 0, 10, 10, 0, 0, 0,
				"Notification type", null, null);
		typeEDD13_v31.add("USRKEY", 0, 70, 20, 0, 0, 0,
				"Party to be notified", null, null);
		typeEDD13_v31.add("USRLNG", 0, 1, 90, 0, 0, 0,
				"Language of notification", null, null);
		typeEDD13_v31.add("ALEADR", 0, 10, 91, 0, 0, 0,
				"EDI PP: Address for ALE", null, null);
		typeEDD13_v31.add(
				"ALESCA",
				0,
				3,
				101,
				0,
				0,
				0,
				"EDI PP: Communication method of receiver for ALE",
				null,
				null);
		typeEDD13_v31.add("OUTMOD", 0, 1, 104, 0, 0, 0, "Output mode", null, null);
		typeEDD13_v31
				.add("RCVPOR", 0, 10, 105, 0, 0, 0, "Receiver port", null, null);
		typeEDD13_v31.add("IDOCTYP", 0, 8, 115, 0, 0, 0, "Basic IDoc type", null, null);
		typeEDD13_v31.add("CIMTYP", 0, 8, 123, 0, 0, 0, "Extension type (customer extension of a basic IDoc type)", null, null);
		typeEDD13_v31.add("STD", 0, 1, 131, 0, 0, 0, "EDI standard", null, null);
		typeEDD13_v31.add("STDVRS", 0, 6, 132, 0, 0, 0, "Version of EDI standard", null, null);
		typeEDD13_v31.add("STDMES", 0, 6, 138, 0, 0, 0, "EDI message type", null, null);
		typeEDD13_v31.add("PCKSIZ", 6, 4, 144, 0, 0, 0, "Size of IDoc packets to be sent (unit: IDoc)", null, null);
		typeEDD13_v31.add("IDOCVRS", 6, 6, 148, 0, 0, 0, "Version of segment definition of segment type", null, null);
		typeEDD13_v31.add("SEGREL", 0, 4, 154, 0, 0, 0, "CA-EDI: Release of segment definitions in IDoc type", null, null);
		// SEGREL sits at 154 with length 4, so the total is 154 + 4 = 158.
		typeEDD13_v31.setRecordLength(158, 0);
		typeEDD13_v31.lock();
		addRecordMetaDataToCache(typeEDD13_v31);
		
		
		// The count 8 matches the eight fields below, from MANDT at 0 to TEST at 29.
		JCoRecordMetaData typeEDK13_v31= JCo.createRecordMetaData("EDK13", 8);
		typeEDK13_v31.add("MANDT", 0, 3, 0, 0, 0, 0, "Client", null, null);
		typeEDK13_v31.add("RCVPRN", 0, 10, 3, 0, 0, 0, "Partner number of receiver", null, null);
		typeEDK13_v31.add("RCVPRT", 0, 2, 13, 0, 0, 0, "Partner type of receiver", null, null);
		typeEDK13_v31.add("RCVPFC", 0, 2, 15, 0, 0, 0, "Partner function of recipient", null, null);
		typeEDK13_v31.add("MESTYP", 0, 6, 17, 0, 0, 0, "Logical message type", null, null);
		typeEDK13_v31.add("MESCOD", 0, 3, 23, 0, 0, 0, "Logical message code", null, null);
		typeEDK13_v31.add("MESFCT", 0, 3, 26, 0, 0, 0, "Logical message function", null, null);
		typeEDK13_v31.add("TEST", 0, 1, 29, 0, 0, 0, "Flag for test mode", null, null);
		// The total length is 29 + 1 = 30.
		typeEDK13_v31.setRecordLength(30, 0);
		typeEDK13_v31.lock();
		addRecordMetaDataToCache(typeEDK13_v31);

		// Each list is sized for the one structure parameter it receives.
		JCoListMetaData ediAgreeOutMesstypeReadImports_v31 = JCo
				.createListMetaData("IMPORTS", 1);
		JCoListMetaData ediAgreeOutMesstypeReadExports_v31 = JCo
				.createListMetaData("EXPORTS", 1);

		// This overload takes the record metadata object directly, so no separate length or record
		// name is given. The structure's own length of 30 applies.
		ediAgreeOutMesstypeReadImports_v31.add("REC_EDK13", 17, typeEDK13_v31, 2);
		ediAgreeOutMesstypeReadImports_v31.lock();
		// The export takes the EDD13 layout, and its length of 158 comes from that object.
		ediAgreeOutMesstypeReadExports_v31.add("REC_EDD13", 17, typeEDD13_v31, 5);
		ediAgreeOutMesstypeReadExports_v31.lock();

		// Two exceptions fill the array exactly. Both slots are set before the template is
		// created.
		AbapException[] exceptions = new AbapException[2];
		exceptions[0] = new AbapException("DB_ERROR",
				"Database Error While Reading");
		exceptions[1] = new AbapException("ENTRY_NOT_EXIST",
				"Entry Does not Exist in Table");
		// Changing parameters and tables are passed as literal nulls, so this function module has
		// only the single structure import and the single structure export.
		JCoFunctionTemplate template = JCo.createFunctionTemplate(functionName,
				ediAgreeOutMesstypeReadImports_v31,
				ediAgreeOutMesstypeReadExports_v31, null,
				null, exceptions);
		addFunctionTemplateToCache(template);

	}
}
