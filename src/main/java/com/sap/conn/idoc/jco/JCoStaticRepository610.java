/*
 * Defines RFC function templates and record layouts in code and stores them in the caches
 * inherited from JCoStaticRepository. The constructor calls four add methods in a fixed order.
 * Each one builds parameter lists, wraps them in a function template and caches it, then creates,
 * locks and caches the record layouts that the parameters name. Two functions come in pairs that
 * differ only in the data-record row type, whose SDATA field is binary in the "_WITH_BINARY_DATA"
 * variant. getFunctionTemplate looks up either name and, for a variant, returns a template renamed
 * to the base name that keeps the variant's parameter lists.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;

/**
 *  Class to provide IDoc metadata definitions for SAP Release 6.10.
 *
 */
class JCoStaticRepository610 extends JCoStaticRepository {




   /**
    *   Creates a new instance of JCoStaticRepository610.
    */
   protected JCoStaticRepository610() {
      // Delegates to the named constructor, so the default name is used and all four groups of
      // definitions are still loaded.
      this( "JCoStaticRepository for SAP Release 6.10" );
   }








   /**
    *   Creates a new instance of JCoStaticRepository610 with the given name.
    *   It is used for other classes, who derive from this class and want to use another name.
    *
    *   @param name The name of the repository.
    */
   protected JCoStaticRepository610( final String name ) {
      super( name );
      // The four add methods run in this order from the constructor. Because they are protected
      // and overridable, a subclass override runs here, before that subclass's own field
      // initializers have executed.
      add_IDOC_INBOUND_ASYNCHRONOUS();
      add_IDOCTYPE_READ_COMPLETE();
      add_INBOUND_IDOC_PROCESS();
      add_RFC_READ_TABLE();
   }








   /**
    *   This one adds definitions to repository.
    */
   protected void add_IDOC_INBOUND_ASYNCHRONOUS() {
      // Only the table list is filled for both functions in this method; the import, export and
      // changing lists stay null and are passed to createFunctionTemplate as null.
      JCoListMetaData imports = null;
      JCoListMetaData exports = null;
      JCoListMetaData changing = null;
      JCoListMetaData tables = null;




      // ============== function definition IDOC_INBOUND_ASYNCHRONOUS ======================
      tables = JCo.createListMetaData( "TABLES" );
      // The rows are typed by name, and EDI_DC40 and EDI_DD40 are defined further down in this
      // method. The lengths 524/1048 and 1063/2126 repeat the record lengths set for those
      // structures, so a change to either layout must be mirrored here.
      tables.add( "IDOC_CONTROL_REC_40", 99, 524, 1048, 0, null, null, 0, "EDI_DC40", null );
      tables.add( "IDOC_DATA_REC_40", 99, 1063, 2126, 0, null, null, 0, "EDI_DD40", null );
      // The list is locked once all parameters are added and before it is handed to the template.
      tables.lock();
      addFunctionTemplateToCache( JCo.createFunctionTemplate( "IDOC_INBOUND_ASYNCHRONOUS", imports, exports, changing, tables, null ) );




      // ============== function definition IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA ======================
      tables = JCo.createListMetaData( "TABLES" );
      // A fresh list is created rather than reusing the locked one. It matches the first function
      // except that the data table row is EDI_DD40_WITH_BINARY_DATA.
      tables.add( "IDOC_CONTROL_REC_40", 99, 524, 1048, 0, null, null, 0, "EDI_DC40", null );
      tables.add( "IDOC_DATA_REC_40", 99, 1063, 2126, 0, null, null, 0, "EDI_DD40_WITH_BINARY_DATA", null );
      tables.lock();
      // Cached under the full suffixed name; getFunctionTemplate below strips the suffix when this
      // entry is requested.
      addFunctionTemplateToCache( JCo.createFunctionTemplate( "IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA", imports, exports, changing, tables, null ) );




      // ============== structure definition EDI_DC40 ======================
      JCoRecordMetaData recordMeta = null;
      // Fields are laid out back to back. The first offset advances by each field's length and the
      // second pair is twice the first. For example, MANDT starts at 10 after TABNAM's 10
      // characters, and at 20 in the doubled layout.
      recordMeta = JCo.createRecordMetaData( "EDI_DC40" );
      recordMeta.add( "TABNAM", 0, 10, 0, 20, 0, 0, "Name of Table Structure", null, null );
      recordMeta.add( "MANDT", 0, 3, 10, 6, 20, 0, "Client", null, null );
      recordMeta.add( "DOCNUM", 0, 16, 13, 32, 26, 0, "IDoc number", null, null );
      recordMeta.add( "DOCREL", 0, 4, 29, 8, 58, 0, "SAP Release for IDoc", null, null );
      recordMeta.add( "STATUS", 0, 2, 33, 4, 66, 0, "Status of IDoc", null, null );
      recordMeta.add( "DIRECT", 0, 1, 35, 2, 70, 0, "Direction", null, null );
      recordMeta.add( "OUTMOD", 0, 1, 36, 2, 72, 0, "Output mode", null, null );
      recordMeta.add( "EXPRSS", 0, 1, 37, 2, 74, 0, "Overriding in inbound processing", null, null );
      recordMeta.add( "TEST", 0, 1, 38, 2, 76, 0, "Test flag", null, null );
      recordMeta.add( "IDOCTYP", 0, 30, 39, 60, 78, 0, "Name of basic type", null, null );
      recordMeta.add( "CIMTYP", 0, 30, 69, 60, 138, 0, "Extension (defined by customer)", null, null );
      recordMeta.add( "MESTYP", 0, 30, 99, 60, 198, 0, "Message type", null, null );
      recordMeta.add( "MESCOD", 0, 3, 129, 6, 258, 0, "Message code", null, null );
      recordMeta.add( "MESFCT", 0, 3, 132, 6, 264, 0, "Message Function", null, null );
      recordMeta.add( "STD", 0, 1, 135, 2, 270, 0, "EDI standard, flag", null, null );
      recordMeta.add( "STDVRS", 0, 6, 136, 12, 272, 0, "EDI standard, version and release", null, null );
      recordMeta.add( "STDMES", 0, 6, 142, 12, 284, 0, "EDI message type", null, null );
      recordMeta.add( "SNDPOR", 0, 10, 148, 20, 296, 0, "Sender port (SAP System, external subsystem)", null, null );
      recordMeta.add( "SNDPRT", 0, 2, 158, 4, 316, 0, "Partner type of sender", null, null );
      recordMeta.add( "SNDPFC", 0, 2, 160, 4, 320, 0, "Partner Function of Sender", null, null );
      recordMeta.add( "SNDPRN", 0, 10, 162, 20, 324, 0, "Partner Number of Sender", null, null );
      recordMeta.add( "SNDSAD", 0, 21, 172, 42, 344, 0, "Sender address (SADR)", null, null );
      recordMeta.add( "SNDLAD", 0, 70, 193, 140, 386, 0, "Logical address of sender", null, null );
      recordMeta.add( "RCVPOR", 0, 10, 263, 20, 526, 0, "Receiver port", null, null );
      recordMeta.add( "RCVPRT", 0, 2, 273, 4, 546, 0, "Partner Type of Receiver", null, null );
      recordMeta.add( "RCVPFC", 0, 2, 275, 4, 550, 0, "Partner function of recipient", null, null );
      recordMeta.add( "RCVPRN", 0, 10, 277, 20, 554, 0, "Partner Number of Receiver", null, null );
      recordMeta.add( "RCVSAD", 0, 21, 287, 42, 574, 0, "Recipient address (SADR)", null, null );
      recordMeta.add( "RCVLAD", 0, 70, 308, 140, 616, 0, "Logical address of recipient", null, null );
      // CREDAT and CRETIM are the only fields in EDI_DC40 with type codes 1 and 3; every other
      // field here uses 0.
      recordMeta.add( "CREDAT", 1, 8, 378, 16, 756, 0, "Created on", null, null );
      recordMeta.add( "CRETIM", 3, 6, 386, 12, 772, 0, "Created at", null, null );
      recordMeta.add( "REFINT", 0, 14, 392, 28, 784, 0, "Transmission file (EDI Interchange)", null, null );
      recordMeta.add( "REFGRP", 0, 14, 406, 28, 812, 0, "Message group (EDI Message Group)", null, null );
      recordMeta.add( "REFMES", 0, 14, 420, 28, 840, 0, "Message (EDI Message)", null, null );
      recordMeta.add( "ARCKEY", 0, 70, 434, 140, 868, 0, "Key for external message archive", null, null );
      recordMeta.add( "SERIAL", 0, 20, 504, 40, 1008, 0, "Serialization", null, null );
      // The totals follow from the last field: SERIAL starts at 504 with length 20, giving 524,
      // and at 1008 with length 40, giving 1048.
      recordMeta.setRecordLength( 524, 1048 );
      // Locking comes before caching, so the stored layout is complete. Every structure in this
      // class follows the same order: create, add, setRecordLength, lock, cache.
      recordMeta.lock();
      addRecordMetaDataToCache( recordMeta );












      // ============== structure definition EDI_DD40 ======================
      recordMeta = JCo.createRecordMetaData( "EDI_DD40" );
      // Unlike EDI_DD, this layout starts with a 30-character SEGNAM and has no TABNAM or DTINT2,
      // so SDATA begins at 63 rather than 55.
      recordMeta.add( "SEGNAM", 0, 30, 0, 60, 0, 0, "Segment (external name)", null, null );
      recordMeta.add( "MANDT", 0, 3, 30, 6, 60, 0, "Client", null, null );
      recordMeta.add( "DOCNUM", 0, 16, 33, 32, 66, 0, "IDoc number", null, null );
      recordMeta.add( "SEGNUM", 0, 6, 49, 12, 98, 0, "Segment Number", null, null );
      recordMeta.add( "PSGNUM", 6, 6, 55, 12, 110, 0, "Number of superior parent segment", null, null );
      recordMeta.add( "HLEVEL", 0, 2, 61, 4, 122, 0, "Hierarchy level of SAP segment", null, null );
      // SDATA takes 1000 of the 1063 characters; 63 + 1000 gives the record length set next.
      recordMeta.add( "SDATA", 0, 1000, 63, 2000, 126, 0, "Application data", null, null );
      recordMeta.setRecordLength( 1063, 2126 );
      recordMeta.lock();
      addRecordMetaDataToCache( recordMeta );




      // ============== structure definition EDI_DD40_WITH_BINARY_DATA ===============================
      recordMeta = JCo.createRecordMetaData( "EDI_DD40_WITH_BINARY_DATA" );
      // Same fields, offsets and lengths as EDI_DD40; only SDATA's type code changes. The record
      // lengths therefore stay 1063/2126, which the binary function's table entry also uses.
      recordMeta.add( "SEGNAM", 0, 30, 0, 60, 0, 0, "Segment (external name)", null, null );
      recordMeta.add( "MANDT", 0, 3, 30, 6, 60, 0, "Client", null, null );
      recordMeta.add( "DOCNUM", 0, 16, 33, 32, 66, 0, "IDoc number", null, null );
      recordMeta.add( "SEGNUM", 0, 6, 49, 12, 98, 0, "Segment Number", null, null );
      recordMeta.add( "PSGNUM", 6, 6, 55, 12, 110, 0, "Number of superior parent segment", null, null );
      recordMeta.add( "HLEVEL", 0, 2, 61, 4, 122, 0, "Hierarchy level of SAP segment", null, null );
      // SDATA as binary field
      recordMeta.add( "SDATA", 4, 1000, 63, 2000, 126, 0, "Application data", null, null );
      recordMeta.setRecordLength( 1063, 2126 );
      recordMeta.lock();
      addRecordMetaDataToCache( recordMeta );
   }








   /**
    *   This one adds definitions to repository.
    */
   protected void add_IDOCTYPE_READ_COMPLETE() {
      // Unlike the other IDoc functions in this class, this one has imports, a structured export
      // and four tables.
      String functionName = "IDOCTYPE_READ_COMPLETE";
      JCoListMetaData imports = null;
      JCoListMetaData exports = null;
      JCoListMetaData changing = null;
      JCoListMetaData tables = null;

      // PI_RELEASE and PI_VERSION carry default values ("SY-SAPRL" and "3"); the other three
      // imports pass null there.
      imports = JCo.createListMetaData( "IMPORT" );
      imports.add( "PI_APPLREL", 0, 10, 20, 0, null, "IDoc Development: Application Release of Segment Definition", 2, null, null );
      imports.add( "PI_CIMTYP", 0, 30, 60, 0, null, "Enhancement", 2, null, null );
      imports.add( "PI_IDOCTYP", 0, 30, 60, 0, null, "Basic type", 2, null, null );
      imports.add( "PI_RELEASE", 0, 4, 8, 0, "SY-SAPRL", "Release", 2, null, null );
      imports.add( "PI_VERSION", 0, 1, 2, 0, "3", "Version of IDoc record types", 2, null, null );
      imports.lock();
      exports = JCo.createListMetaData( "EXPORT" );
      // PE_HEADER is typed by EDI_IAPI10, defined below in this method; its 201/402 lengths equal
      // that structure's record lengths.
      exports.add( "PE_HEADER", 17, 201, 402, 0, null, "Header data for IDoc type", 4, "EDI_IAPI10", null );
      exports.lock();
      tables = JCo.createListMetaData( "TABLES" );
      // The table order here differs from the order of the structure definitions below.
      // PT_SEGMENTS uses EDI_IAPI11, while PT_FIELDS, PT_FVALUES and PT_MESSAGES use EDI_IAPI12,
      // 14 and 17. The row lengths 245, 140, 154 and 238 must equal those structures' record
      // lengths.
      tables.add( "PT_FIELDS", 99, 245, 490, 0, null, "Structure of segments for IDoc type (fields)", 0, "EDI_IAPI12", null );
      tables.add( "PT_FVALUES", 99, 140, 280, 0, null, "Permitted values for segment fields", 0, "EDI_IAPI14", null );
      tables.add( "PT_MESSAGES", 99, 154, 308, 0, null, "Linked logical messages", 0, "EDI_IAPI17", null );
      tables.add( "PT_SEGMENTS", 99, 238, 476, 0, null, "Structure of IDoc type (segments)", 0, "EDI_IAPI11", null );
      tables.lock();
      // The template is cached before the structures it names are created, because it refers to
      // EDI_IAPI10 and the others only by name string.
      addFunctionTemplateToCache( JCo.createFunctionTemplate( functionName, imports, exports, changing, tables, null ) );


      // ============== structure definition EDI_IAPI10 ======================
      JCoRecordMetaData recordMD = null;
      // Ten fields add up to 201 characters; APPLREL ends the record at offset 191 plus length 10.
      recordMD = JCo.createRecordMetaData( "EDI_IAPI10" );
      recordMD.add( "IDOCTYP", 0, 30, 0, 60, 0, 0, "Basic type", null, null );
      recordMD.add( "CIMTYP", 0, 30, 30, 60, 60, 0, "Extension", null, null );
      recordMD.add( "STRUCTTYPE", 0, 1, 60, 2, 120, 0, "Development object type", null, null );
      recordMD.add( "DESCRP", 0, 60, 61, 120, 122, 0, "Short description of object", null, null );
      recordMD.add( "PRETYP", 0, 30, 121, 60, 242, 0, "Predecessor of basic type or extension", null, null );
      recordMD.add( "RELEASED", 0, 4, 151, 8, 302, 0, "Released in", null, null );
      recordMD.add( "PRESP", 0, 12, 155, 24, 310, 0, "Person Responsible", null, null );
      recordMD.add( "PWORK", 0, 12, 167, 24, 334, 0, "Processing person", null, null );
      recordMD.add( "PLAST", 0, 12, 179, 24, 358, 0, "Last change: Person", null, null );
      recordMD.add( "APPLREL", 0, 10, 191, 20, 382, 0, "Application Release in which Basic Type Was Released", null, null );
      recordMD.setRecordLength( 201, 402 );
      recordMD.lock();
      addRecordMetaDataToCache( recordMD );


      // ============== structure definition EDI_IAPI12 ======================
      recordMD = JCo.createRecordMetaData( "EDI_IAPI12" );
      // INTLEN through BYTE_LAST share type code 6 and six characters each, packed from offset 60
      // to 90 before ROLLNAME. VALUETAB at 215 with length 30 closes the record at 245.
      recordMD.add( "SEGMENTTYP", 0, 30, 0, 60, 0, 0, "Segment type in 30-character format", null, null );
      recordMD.add( "FIELDNAME", 0, 30, 30, 60, 60, 0, "Field Name", null, null );
      recordMD.add( "INTLEN", 6, 6, 60, 12, 120, 0, "Internal Length in Bytes", null, null );
      recordMD.add( "EXTLEN", 6, 6, 66, 12, 132, 0, "Output Length", null, null );
      recordMD.add( "FIELD_POS", 6, 6, 72, 12, 144, 0, "Position number of field", null, null );
      recordMD.add( "BYTE_FIRST", 6, 6, 78, 12, 156, 0, "Position of first byte", null, null );
      recordMD.add( "BYTE_LAST", 6, 6, 84, 12, 168, 0, "Position of last byte", null, null );
      recordMD.add( "ROLLNAME", 0, 30, 90, 60, 180, 0, "Data element (semantic domain)", null, null );
      recordMD.add( "DOMNAME", 0, 30, 120, 60, 240, 0, "Domain name", null, null );
      recordMD.add( "DATATYPE", 0, 4, 150, 8, 300, 0, "ABAP/4 Dictionary: Screen data type for Screen Painter", null, null );
      recordMD.add( "DESCRP", 0, 60, 154, 120, 308, 0, "Short description of object", null, null );
      recordMD.add( "ISOCODE", 0, 1, 214, 2, 428, 0, "IDoc development: ISO code ID in field", null, null );
      recordMD.add( "VALUETAB", 0, 30, 215, 60, 430, 0, "Value table for IDoc segm. field", null, null );
      recordMD.setRecordLength( 245, 490 );
      recordMD.lock();
      addRecordMetaDataToCache( recordMD );


      // ============== structure definition EDI_IAPI14 ======================
      recordMD = JCo.createRecordMetaData( "EDI_IAPI14" );
      // STRNAME and FIELDNAME fill 60 characters and the value pair 20 more, so DESCRP at offset
      // 80 with 60 characters ends the record at 140.
      recordMD.add( "STRNAME", 0, 30, 0, 60, 0, 0, "Name of internal structure", null, null );
      recordMD.add( "FIELDNAME", 0, 30, 30, 60, 60, 0, "Field Name", null, null );
      recordMD.add( "FLDVALUE_L", 0, 10, 60, 20, 120, 0, "Lower value/single value", null, null );
      recordMD.add( "FLDVALUE_H", 0, 10, 70, 20, 140, 0, "Upper value", null, null );
      recordMD.add( "DESCRP", 0, 60, 80, 120, 160, 0, "Explanatory short text", null, null );
      recordMD.setRecordLength( 140, 280 );
      recordMD.lock();
      addRecordMetaDataToCache( recordMD );


      // ============== structure definition EDI_IAPI17 ======================
      recordMD = JCo.createRecordMetaData( "EDI_IAPI17" );
      // RELEASED at offset 150 with length 4 closes the record at 154, the row length PT_MESSAGES
      // declares.
      recordMD.add( "MESTYP", 0, 30, 0, 60, 0, 0, "Message Type", null, null );
      recordMD.add( "DESCRP", 0, 60, 30, 120, 60, 0, "Short description of object", null, null );
      recordMD.add( "IDOCTYP", 0, 30, 90, 60, 180, 0, "Basic type", null, null );
      recordMD.add( "CIMTYP", 0, 30, 120, 60, 240, 0, "Extension", null, null );
      recordMD.add( "RELEASED", 0, 4, 150, 8, 300, 0, "Release for which message type assignment is valid", null, null );
      recordMD.setRecordLength( 154, 308 );
      recordMD.lock();
      addRecordMetaDataToCache( recordMD );


      // ============== structure definition EDI_IAPI11 ======================
      recordMD = JCo.createRecordMetaData( "EDI_IAPI11" );
      // NR, SEGLEN, PARPNO, OCCMIN, OCCMAX, HLEVEL and the two group counts use type code 6, while
      // the other fields use 0. Offsets still run contiguously, ending with REFSEGTYP at 208 + 30
      // = 238.
      recordMD.add( "NR", 6, 4, 0, 8, 0, 0, "Sequential Number of Segment in IDoc Type", null, null );
      recordMD.add( "SEGMENTTYP", 0, 30, 4, 60, 8, 0, "Segment type in 30-character format", null, null );
      recordMD.add( "SEGMENTDEF", 0, 30, 34, 60, 68, 0, "IDoc Development : Segment definition", null, null );
      recordMD.add( "QUALIFIER", 0, 1, 64, 2, 128, 0, "Flag: Qualified segment in IDoc", null, null );
      recordMD.add( "SEGLEN", 6, 4, 65, 8, 130, 0, "Length of Field (Number of Characters)", null, null );
      recordMD.add( "PARSEG", 0, 30, 69, 60, 138, 0, "Segment type in 30-character format", null, null );
      recordMD.add( "PARPNO", 6, 4, 99, 8, 198, 0, "Sequential number of parent segment", null, null );
      recordMD.add( "PARFLG", 0, 1, 103, 2, 206, 0, "Flag for parent segment: Segment is start of segment group", null, null );
      recordMD.add( "MUSTFL", 0, 1, 104, 2, 208, 0, "Flag: Mandatory entry", null, null );
      recordMD.add( "OCCMIN", 6, 10, 105, 20, 210, 0, "Minimum number of segments in sequence", null, null );
      recordMD.add( "OCCMAX", 6, 10, 115, 20, 230, 0, "Maximum number of segments in sequence", null, null );
      recordMD.add( "HLEVEL", 6, 2, 125, 4, 250, 0, "Hierarchy level of IDoc type segment", null, null );
      recordMD.add( "DESCRP", 0, 60, 127, 120, 254, 0, "Short description of object", null, null );
      recordMD.add( "GRP_MUSTFL", 0, 1, 187, 2, 374, 0, "Flag for groups: Mandatory", null, null );
      recordMD.add( "GRP_OCCMIN", 6, 10, 188, 20, 376, 0, "Minimum number of groups in sequence", null, null );
      recordMD.add( "GRP_OCCMAX", 6, 10, 198, 20, 396, 0, "Maximum number of groups in sequence", null, null );
      recordMD.add( "REFSEGTYP", 0, 30, 208, 60, 416, 0, "Segment type in 30-character format", null, null );
      recordMD.setRecordLength( 238, 476 );
      recordMD.lock();
      addRecordMetaDataToCache( recordMD );
   }








   /**
    *   This one adds definitions to repository.
    */
   protected void add_INBOUND_IDOC_PROCESS() {
      // Same pattern as add_IDOC_INBOUND_ASYNCHRONOUS, but for the older control and data layouts
      // EDI_DC and EDI_DD.
      JCoListMetaData imports = null;
      JCoListMetaData exports = null;
      JCoListMetaData changing = null;
      JCoListMetaData tables = null;




      // ============== function definition INBOUND_IDOC_PROCESS ======================
      tables = JCo.createListMetaData( "TABLES" );
      // Unlike the 40 variants, these entries pass the string "null" where those pass a null
      // reference, and they carry descriptions. The row lengths 464/928 and 1055/2110 match EDI_DC
      // and EDI_DD.
      tables.add( "IDOC_CONTROL", 99, 464, 928, 0, "null", "Control records for IDocs passed", 0, "EDI_DC", null );
      tables.add( "IDOC_DATA", 99, 1055, 2110, 0, "null", "Data records for IDocs passed", 0, "EDI_DD", null );
      tables.lock();
      addFunctionTemplateToCache( JCo.createFunctionTemplate( "INBOUND_IDOC_PROCESS", imports, exports, changing, tables, null ) );




      // ============== function definition INBOUND_IDOC_PROCESS_WITH_BINARY_DATA ======================
      tables = JCo.createListMetaData( "TABLES" );
      // Identical to INBOUND_IDOC_PROCESS apart from the data table row type
      // EDI_DD_WITH_BINARY_DATA.
      tables.add( "IDOC_CONTROL", 99, 464, 928, 0, "null", "Control records for IDocs passed", 0, "EDI_DC", null );
      tables.add( "IDOC_DATA", 99, 1055, 2110, 0, "null", "Data records for IDocs passed", 0, "EDI_DD_WITH_BINARY_DATA", null );
      tables.lock();
      addFunctionTemplateToCache( JCo.createFunctionTemplate( "INBOUND_IDOC_PROCESS_WITH_BINARY_DATA", imports, exports, changing, tables, null ) );




      // ============== structure definition EDI_DC ======================
      JCoRecordMetaData recordMD = null;
      // Compared with EDI_DC40, this layout adds DOCTYP and places shorter MESTYP (6), IDOCTYP (8)
      // and CIMTYP (8) fields near the end, giving a 464-character record instead of 524.
      recordMD = JCo.createRecordMetaData( "EDI_DC" );
      recordMD.add( "TABNAM", 0, 10, 0, 20, 0, 0, "Name of external structure", null, null );
      recordMD.add( "MANDT", 0, 3, 10, 6, 20, 0, "Client", null, null );
      recordMD.add( "DOCNUM", 0, 16, 13, 32, 26, 0, "IDoc number", null, null );
      recordMD.add( "DOCREL", 0, 4, 29, 8, 58, 0, "SAP Release for IDoc", null, null );
      recordMD.add( "STATUS", 0, 2, 33, 4, 66, 0, "Status of IDoc", null, null );
      recordMD.add( "DOCTYP", 0, 8, 35, 16, 70, 0, "IDoc type", null, null );
      recordMD.add( "DIRECT", 0, 1, 43, 2, 86, 0, "Direction for IDoc transmission", null, null );
      recordMD.add( "RCVPOR", 0, 10, 44, 20, 88, 0, "Receiver port (SAP System, EDI subsystem)", null, null );
      recordMD.add( "RCVPRT", 0, 2, 54, 4, 108, 0, "Partner Type of Receiver", null, null );
      recordMD.add( "RCVPRN", 0, 10, 56, 20, 112, 0, "Partner Number of Receiver", null, null );
      recordMD.add( "RCVSAD", 0, 21, 66, 42, 132, 0, "IDoc: SADR fields in total", null, null );
      recordMD.add( "RCVLAD", 0, 70, 87, 140, 174, 0, "Logical address of recipient", null, null );
      recordMD.add( "STD", 0, 1, 157, 2, 314, 0, "EDI Standard", null, null );
      recordMD.add( "STDVRS", 0, 6, 158, 12, 316, 0, "Version of EDI standard", null, null );
      recordMD.add( "STDMES", 0, 6, 164, 12, 328, 0, "EDI message type", null, null );
      recordMD.add( "MESCOD", 0, 3, 170, 6, 340, 0, "Logical message code", null, null );
      recordMD.add( "MESFCT", 0, 3, 173, 6, 346, 0, "Logical message function", null, null );
      recordMD.add( "OUTMOD", 0, 1, 176, 2, 352, 0, "Output Mode", null, null );
      recordMD.add( "TEST", 0, 1, 177, 2, 354, 0, "Test flag", null, null );
      recordMD.add( "SNDPOR", 0, 10, 178, 20, 356, 0, "Sender port (SAP System, EDI subsystem)", null, null );
      recordMD.add( "SNDPRT", 0, 2, 188, 4, 376, 0, "Partner type of sender", null, null );
      recordMD.add( "SNDPRN", 0, 10, 190, 20, 380, 0, "Partner Number of Sender", null, null );
      recordMD.add( "SNDSAD", 0, 21, 200, 42, 400, 0, "IDoc: SADR fields in total", null, null );
      recordMD.add( "SNDLAD", 0, 70, 221, 140, 442, 0, "Logical address of sender", null, null );
      recordMD.add( "REFINT", 0, 14, 291, 28, 582, 0, "Reference to interchange file", null, null );
      recordMD.add( "REFGRP", 0, 14, 305, 28, 610, 0, "Reference to message group", null, null );
      recordMD.add( "REFMES", 0, 14, 319, 28, 638, 0, "Reference to message", null, null );
      recordMD.add( "ARCKEY", 0, 70, 333, 140, 666, 0, "EDI archive key", null, null );
      recordMD.add( "CREDAT", 1, 8, 403, 16, 806, 0, "IDoc Created On", null, null );
      recordMD.add( "CRETIM", 3, 6, 411, 12, 822, 0, "IDoc creation time", null, null );
      recordMD.add( "MESTYP", 0, 6, 417, 12, 834, 0, "Logical message type", null, null );
      recordMD.add( "IDOCTYP", 0, 8, 423, 16, 846, 0, "Name of basic type", null, null );
      recordMD.add( "CIMTYP", 0, 8, 431, 16, 862, 0, "Extension", null, null );
      recordMD.add( "RCVPFC", 0, 2, 439, 4, 878, 0, "Partner Function of Recipient", null, null );
      recordMD.add( "SNDPFC", 0, 2, 441, 4, 882, 0, "Partner Function of Sender", null, null );
      recordMD.add( "SERIAL", 0, 20, 443, 40, 886, 0, "EDI/ALE: Serialization field", null, null );
      recordMD.add( "EXPRSS", 0, 1, 463, 2, 926, 0, "Overriding in inbound processing", null, null );
      // EXPRSS at 463 with length 1 ends the record at 464; in the doubled layout, 926 + 2 gives
      // 928.
      recordMD.setRecordLength( 464, 928 );
      recordMD.lock();
      addRecordMetaDataToCache( recordMD );


      // ============== structure definition EDI_DD ======================
      recordMD = JCo.createRecordMetaData( "EDI_DD" );
      // TABNAM heads the data record here and SEGNAM is only 10 characters. DTINT2 fills offsets
      // 53 and 54, so SDATA starts at 55.
      recordMD.add( "TABNAM", 0, 10, 0, 20, 0, 0, "Name of external structure", null, null );
      recordMD.add( "MANDT", 0, 3, 10, 6, 20, 0, "Client", null, null );
      recordMD.add( "DOCNUM", 0, 16, 13, 32, 26, 0, "IDoc number", null, null );
      recordMD.add( "SEGNUM", 0, 6, 29, 12, 58, 0, "Number of SAP segment", null, null );
      recordMD.add( "SEGNAM", 0, 10, 35, 20, 70, 0, "Name of SAP segment", null, null );
      recordMD.add( "PSGNUM", 0, 6, 45, 12, 90, 0, "Number of the higher-level SAP segment", null, null );
      recordMD.add( "HLEVEL", 0, 2, 51, 4, 102, 0, "Hierarchy level of SAP segment", null, null );
      recordMD.add( "DTINT2", 0, 2, 53, 4, 106, 0, "Blank field for EDI_DD", null, null );
      recordMD.add( "SDATA", 0, 1000, 55, 2000, 110, 0, "Application data", null, null );
      // 55 + 1000 = 1055, the row length the IDOC_DATA table entry declares.
      recordMD.setRecordLength( 1055, 2110 );
      recordMD.lock();
      addRecordMetaDataToCache( recordMD );




      // ============== structure definition EDI_DD_WITH_BINARY_DATA ======================
      recordMD = JCo.createRecordMetaData( "EDI_DD_WITH_BINARY_DATA" );
      // Mirrors EDI_DD field for field; only SDATA's type code differs, so the record lengths are
      // unchanged.
      recordMD.add( "TABNAM", 0, 10, 0, 20, 0, 0, "Name of external structure", null, null );
      recordMD.add( "MANDT", 0, 3, 10, 6, 20, 0, "Client", null, null );
      recordMD.add( "DOCNUM", 0, 16, 13, 32, 26, 0, "IDoc number", null, null );
      recordMD.add( "SEGNUM", 0, 6, 29, 12, 58, 0, "Number of SAP segment", null, null );
      recordMD.add( "SEGNAM", 0, 10, 35, 20, 70, 0, "Name of SAP segment", null, null );
      recordMD.add( "PSGNUM", 0, 6, 45, 12, 90, 0, "Number of the higher-level SAP segment", null, null );
      recordMD.add( "HLEVEL", 0, 2, 51, 4, 102, 0, "Hierarchy level of SAP segment", null, null );
      recordMD.add( "DTINT2", 0, 2, 53, 4, 106, 0, "Blank field for EDI_DD", null, null );
      // SDATA as binary field
      recordMD.add( "SDATA", 4, 1000, 55, 2000, 110, 0, "Application data", null, null );
      recordMD.setRecordLength( 1055, 2110 );
      recordMD.lock();
      addRecordMetaDataToCache( recordMD );
   }








   /**
    *   This one adds definitions to repository.
    */
   protected void add_RFC_READ_TABLE() {
      // Per the descriptions, DATA carries the rows read, FIELDS takes field names in and returns
      // their structure, and OPTIONS supplies WHERE clause lines. No export or changing list is
      // built, so both stay null.
      String functionName = "RFC_READ_TABLE";
      JCoListMetaData imports = null;
      JCoListMetaData exports = null;
      JCoListMetaData changing = null;
      JCoListMetaData tables = null;

      imports = JCo.createListMetaData( "IMPORT" );
      // DELIMITER and NO_DATA default to "SPACE", ROWCOUNT and ROWSKIPS to "0", and QUERY_TABLE to
      // the string "null".
      imports.add( "DELIMITER", 0, 1, 2, 0, "SPACE", "Sign for indicating field limits in DATA", 3, null, null );
      imports.add( "NO_DATA", 0, 1, 2, 0, "SPACE", "If <> SPACE, only FIELDS is filled", 3, null, null );
      imports.add( "QUERY_TABLE", 0, 30, 60, 0, "null", "Table read", 2, null, null );
      imports.add( "ROWCOUNT", 8, 4, 4, 0, "0", "If <> SPACE, only FIELDS is filled", 3, null, null );
      imports.add( "ROWSKIPS", 8, 4, 4, 0, "0", "If <> SPACE, only FIELDS is filled", 3, null, null );
      imports.lock();
      tables = JCo.createListMetaData( "TABLES" );
      // The row types TAB512, RFC_DB_FLD and RFC_DB_OPT are defined below with matching lengths
      // 512, 103 and 72.
      tables.add( "DATA", 99, 512, 1024, 0, null, "Data read (out)", 0, "TAB512", null );
      tables.add( "FIELDS", 99, 103, 206, 0, null, "Names (in) and structure (out) of fields read", 0, "RFC_DB_FLD", null );
      tables.add( "OPTIONS", 99, 72, 144, 0, null, "Selection entries, \"WHERE clauses\" (in)", 0, "RFC_DB_OPT", null );
      tables.lock();
      addFunctionTemplateToCache( JCo.createFunctionTemplate( functionName, imports, exports, changing, tables, null ) );


      // ============== structure definition TAB512 ======================
      JCoRecordMetaData recordMD = null;
      recordMD = JCo.createRecordMetaData( "TAB512" );
      // A single 512-character field fills the whole row, so its offsets are 0 and the record
      // length equals the field length.
      recordMD.add( "WA", 0, 512, 0, 1024, 0, 0, "Character field length 512", null, null );
      recordMD.setRecordLength( 512, 1024 );
      recordMD.lock();
      addRecordMetaDataToCache( recordMD );


      // ============== structure definition RFC_DB_FLD ======================
      recordMD = JCo.createRecordMetaData( "RFC_DB_FLD" );
      // 30 + 6 + 6 + 1 + 60 = 103 characters, the row length declared for FIELDS.
      recordMD.add( "FIELDNAME", 0, 30, 0, 60, 0, 0, "Field Name", null, null );
      recordMD.add( "OFFSET", 6, 6, 30, 12, 60, 0, "Offset of a field", null, null );
      recordMD.add( "LENGTH", 6, 6, 36, 12, 72, 0, "Length (No. of Characters)", null, null );
      recordMD.add( "TYPE", 0, 1, 42, 2, 84, 0, "ABAP data type (C,D,N,...)", null, null );
      recordMD.add( "FIELDTEXT", 0, 60, 43, 120, 86, 0, "Short Description of Repository Objects", null, null );
      recordMD.setRecordLength( 103, 206 );
      recordMD.lock();
      addRecordMetaDataToCache( recordMD );


      // ============== structure definition RFC_DB_OPT ======================
      recordMD = JCo.createRecordMetaData( "RFC_DB_OPT" );
      // One 72-character text line per OPTIONS row.
      recordMD.add( "TEXT", 0, 72, 0, 144, 0, 0, "Text line of a message", null, null );
      recordMD.setRecordLength( 72, 144 );
      recordMD.lock();
      addRecordMetaDataToCache( recordMD );
   }








   /**
    *   Returns the JCoFunctionTemplate for given Idoc RFC function name from repository. If the given name
    *   contains "_WITH_BINARY_DATA", a copy of the found template is returned, named without that suffix.
    *
    *   @param functionName Function name to lookup the template for.
    *   @return Found template for function name.
    */
   @Override
   public JCoFunctionTemplate getFunctionTemplate( String functionName ) throws JCoException {
      // The lookup uses the name as given, so a suffixed name such as
      // "INBOUND_IDOC_PROCESS_WITH_BINARY_DATA" finds the separately cached binary template.
      JCoFunctionTemplate ft = super.getFunctionTemplate( functionName );
      // indexOf finds the suffix anywhere in the name, and everything from its first occurrence
      // onward is cut off.
      final int idx = functionName.indexOf( "_WITH_BINARY_DATA" );
      // For "INBOUND_IDOC_PROCESS_WITH_BINARY_DATA", idx is 20. The new template is named
      // "INBOUND_IDOC_PROCESS" but keeps the binary template's parameter lists, including the
      // EDI_DD_WITH_BINARY_DATA row type, and gets a null exception list. A new template is built
      // on every such call rather than cached.
      if ( idx > -1 ) ft = JCo.createFunctionTemplate( functionName.substring( 0, idx ), ft.getImportParameterList(), ft.getExportParameterList(), ft.getChangingParameterList(), ft.getTableParameterList(), null );
      // Names without the suffix get the cached template unchanged.
      return ft;
   }




}
