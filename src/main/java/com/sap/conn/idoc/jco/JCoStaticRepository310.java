/*
 * Builds fixed JCo metadata for a set of remote ABAP functions and the row structures they use.
 * The constructor runs one add_ method per function. Each method fills and locks its import,
 * export and table lists, wraps them in a function template, and passes the template to the
 * inherited addFunctionTemplateToCache. Structure and table parameters name their row record only
 * by text, and the same method then builds that record's field layout and passes it to
 * addRecordMetaDataToCache. Each table entry's length equals the length set for its row record, so
 * a layout and its parameter length must change together.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;

/**
 * This class contains the static JCoFunction and record definitions used with
 * ALE/IDoc processing against SAP release 3.10 systems. Each definition is
 * registered in the function template and record metadata caches of the
 * underlying static repository.
 */
public class JCoStaticRepository310 extends JCoStaticRepository
{
    /******************************************************************************************
     * PROTECTED INTERFACE
     ******************************************************************************************/
     
    protected JCoStaticRepository310()
    {
        // Supplies the fixed description used when none is given; all registration happens in the
        // two-argument constructor.
        this("JCoStaticRepository for SAP Release 3.10");
    }

    /**
     * Registers every definition at construction time, so an instance is fully populated as soon
     * as it is built. The add_ methods are protected and invoked here, so a subclass override runs
     * during this constructor, before that subclass's own field initializers.
     */
    protected JCoStaticRepository310(String description)
    {
        // The superclass must be set up first, because every add_ method below writes through
        // methods inherited from it.
        super(description);    
    
        /* -----------------------------------------------------------------
         *  Standard BAPI Functions and Structures added explicitely
         */ 

        add_DDIF_FIELDINFO_GET();
     
        /* -----------------------------------------------------------------
         *  Standard IDoc Functions and Structures
         */  

        add_EDI_IDOC_MERGE_WITH_EXTENSION();
        
        // This call and the merge call above both register a record named EDISYN with identical
        // fields, so the two definitions must stay in step; the one from this later call is the
        // last handed to the cache.
        add_EDI_IDOC_SYNTAX_GET();
        
        add_EDI_SEGMENT_DESCRIPTION_GET();

        add_EDI_SEGTYP_GET();

        // Registers two templates, one for each row layout of the IDoc data table.
        add_INBOUND_IDOC_PROCESS();

        add_RFC_READ_TABLE();
    }

    // ------------------------------------------------------------------ 
    // Standard BAPI Functions and Structures
    // ------------------------------------------------------------------    

    protected void add_DDIF_FIELDINFO_GET()
    {
        // Builds one template with three imports, one structure export and one table, then the
        // X030L and DFIES records those two parameters name.
        String functionName = "DDIF_FIELDINFO_GET";
        JCoListMetaData imports = null;
        {
            // Each list entry gives name, type code, two lengths, decimals, default text,
            // description, a flag value and an optional row-record name; defaults are passed as
            // text, such as a quoted blank or SY-LANGU.
            imports = JCo.createListMetaData("IMPORT");
            imports.add("FIELDNAME", 0, 10, 0, 0, "\' \'", "Name of field if info only from one field", 3, null, null);
            imports.add("LANGU", 0, 1, 0, 0, "SY-LANGU", "Language of the texts", 3, null, null);
            // Unlike the two entries above, which carry real defaults and flag 3, TABNAME has flag
            // 2 and gets the four-character text "null" as its default, not a Java null.
            imports.add("TABNAME", 0, 10, 0, 0, "null", "Name of the table for which information is required", 2, null, null);
            // Locking makes the list read-only, so every entry must be added before this call and
            // before the template is built from it.
            imports.lock();
        }
        JCoListMetaData exports = null;
        {
            exports = JCo.createListMetaData("EXPORT");
            // The single export is a structure whose ninth argument names the X030L record built
            // below; its length of 78 matches setRecordLength(78, 0) for that record.
            exports.add("X030L_WA", 17, 78, 0, 0, "null", "Nametab header of the table", 4, "X030L", null);
            exports.lock();
        }
        JCoListMetaData changing = null;
        JCoListMetaData tables = null;
        {
            tables = JCo.createListMetaData("TABLES");
            // Rows of DFIES_TAB are DFIES records, 358 bytes each, the same value as the DFIES
            // record length set further down.
            tables.add("DFIES_TAB", 99, 358, 0, 0, "null", "Required field information", 1, "DFIES", null);
            tables.lock();
         }
        // The last argument is null, so this template declares no ABAP exception keys.
        JCoFunctionTemplate ft = JCo.createFunctionTemplate(functionName, imports, exports, changing, tables, null);
        // The template refers to X030L and DFIES only by name; the records themselves are
        // registered next, in this same method.
        addFunctionTemplateToCache(ft);
         
        JCoRecordMetaData recordMD = null;
        // Record fields take name, type code, length and offset, then a second length and offset
        // left at zero here, decimals and description; offsets are packed, so CRSTAMP starts at
        // 10, right after the 10-byte TABNAME.
        recordMD = JCo.createRecordMetaData("X030L");
        recordMD.add("TABNAME", 0, 10, 0, 0, 0, 0, "null", null, null);
        recordMD.add("CRSTAMP", 0, 14, 10, 0, 0, 0, "null", null, null);
        recordMD.add("ABSTAMP", 0, 14, 24, 0, 0, 0, "null", null, null);
        recordMD.add("DYSTAMP", 0, 14, 38, 0, 0, 0, "null", null, null);
        // FLDCNT at 52 follows DYSTAMP, which starts at 38 and is 14 long.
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
        // The record length equals the last field's offset plus its length: DBASE at 77 with
        // length 1 gives 78.
        recordMD.setRecordLength(78, 0);
        recordMD.lock();
        addRecordMetaDataToCache(recordMD);

        // recordMD is reused; the X030L record was already locked and cached, so pointing the
        // variable at a new record leaves it as it was.
        recordMD = JCo.createRecordMetaData("DFIES");
        recordMD.add("TABNAME", 0, 10, 0, 0, 0, 0, "null", null, null);
        recordMD.add("FIELDNAME", 0, 10, 10, 0, 0, 0, "null", null, null);
        recordMD.add("LANGU", 0, 1, 20, 0, 0, 0, "null", null, null);
        // The packing rule holds across all field types: POSITION at 21 with length 4 puts OFFSET
        // at 25.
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
        // FIELDTEXT at 164 with length 60 puts REPTEXT at 224.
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
        // DYNPFLD at 357 plus 1 gives 358, which is also the row length declared for DFIES_TAB.
        recordMD.setRecordLength(358, 0);
        recordMD.lock();
        addRecordMetaDataToCache(recordMD);        
    }       
    
    // ------------------------------------------------------------------ 
    // Standard IDoc Functions and Structures
    // ------------------------------------------------------------------    

    protected void add_EDI_IDOC_SYNTAX_GET()
    {
        // Builds a template with one import and one table, plus the EDISYN record for that table's
        // rows.
        String functionName = "EDI_IDOC_SYNTAX_GET";
        JCoListMetaData imports = null;
        {
            imports = JCo.createListMetaData("IMPORT");
            // DOCTYP gets the text "null" as its default, as TABNAME does in
            // add_DDIF_FIELDINFO_GET.
            imports.add("DOCTYP", 0, 8, 0, 0, "null", "(Basic) IDoc type", 2, null, null);
            imports.lock();
        }
        JCoListMetaData exports = null;
        JCoListMetaData changing = null;
        JCoListMetaData tables = null;
        {
            tables = JCo.createListMetaData("TABLES");
            // SYNTAX_TABLE rows use the EDISYN layout below, 76 bytes each.
            tables.add("SYNTAX_TABLE", 99, 76, 0, 0, "null", "All entries from EDISYN for this IDoc type", 0, "EDISYN", null);
            tables.lock();
        }
        JCoFunctionTemplate ft = JCo.createFunctionTemplate(functionName, imports, exports, changing, tables, null);
        addFunctionTemplateToCache(ft);
         
        JCoRecordMetaData recordMD = null;
        // This EDISYN definition must match the one in add_EDI_IDOC_MERGE_WITH_EXTENSION, which
        // the constructor registers first; this call hands the cache the same layout again.
        recordMD = JCo.createRecordMetaData("EDISYN");
        recordMD.add("IDOCTYP", 0, 8, 0, 0, 0, 0, "Name of basic IDoc type", null, null);
        recordMD.add("CIMTYP", 0, 8, 8, 0, 0, 0, "Name of extension type", null, null);
        recordMD.add("POSNO", 6, 4, 16, 0, 0, 0, "Sequential number of segment in IDoc type", null, null);
        recordMD.add("SEGTYP", 0, 10, 20, 0, 0, 0, "Segment name in IDoc types", null, null);
        recordMD.add("PARSEG", 0, 10, 30, 0, 0, 0, "Name of parent segment", null, null);
        recordMD.add("PARPNO", 6, 4, 40, 0, 0, 0, "Sequential number of parent segment", null, null);
        recordMD.add("PARFLG", 0, 1, 44, 0, 0, 0, "Flag for parent segment: SegmentImpl is parent of a seg. group", null, null);
        recordMD.add("MUSTFL", 0, 1, 45, 0, 0, 0, "Flag: Mandatory", null, null);
        recordMD.add("OCCMIN", 6, 10, 46, 0, 0, 0, "Minimum number of segments in sequence", null, null);
        recordMD.add("OCCMAX", 6, 10, 56, 0, 0, 0, "Maximum number of segments in sequence", null, null);
        recordMD.add("HLEVEL", 6, 2, 66, 0, 0, 0, "Hierarchy level of IDoc type segment", null, null);
        recordMD.add("DOCTYP", 0, 8, 68, 0, 0, 0, "IDoc type", null, null);
        // DOCTYP at 68 with length 8 ends at 76, the row length used for both SYNTAX_TABLE and
        // INT_EDISYN.
        recordMD.setRecordLength(76, 0);
        recordMD.lock();
        addRecordMetaDataToCache(recordMD);        
    }         
    
    /**
     * Builds a template with three imports and three tables, and registers the CIMSYN, EDISYN and
     * IDOCSYN row records those tables name.
     */
    protected void add_EDI_IDOC_MERGE_WITH_EXTENSION()
    {
        String functionName = "EDI_IDOC_MERGE_WITH_EXTENSION";
        JCoListMetaData imports = null;
        {
            imports = JCo.createListMetaData("IMPORT");
            // These defaults are Java null, not the text "null" passed by add_DDIF_FIELDINFO_GET
            // and add_EDI_IDOC_SYNTAX_GET.
            imports.add("CIMTYP", 0, 8, 0, 0, null, "Name of extension type", 2, null, null);
            imports.add("DOCTYP", 0, 8, 0, 0, null, "Name of new IDoc type (combination)", 2, null, null);
            imports.add("IDOCTYP", 0, 8, 0, 0, null, "Basic IDoc type name", 2, null, null);
            imports.lock();
        }
        JCoListMetaData exports = null;
        JCoListMetaData changing = null;
        JCoListMetaData tables = null;
        {
            // Each table names its own row record, and all three records are registered below with
            // lengths 71, 76 and 60, equal to the row lengths given here.
            tables = JCo.createListMetaData("TABLES");
            tables.add("INT_CIMSYN", 99, 71, 0, 0, null, "Int. table with extension type", 1, "CIMSYN", null);
            tables.add("INT_EDISYN", 99, 76, 0, 0, null, "Combined form (basic IDoc + extension type)", 0, "EDISYN", null);
            tables.add("INT_IDOCSYN", 99, 60, 0, 0, null, "Int. table with basic IDoc type", 1, "IDOCSYN", null);
            tables.lock();
        }
        JCoFunctionTemplate ft = JCo.createFunctionTemplate(functionName, imports, exports, changing, tables, null);
        addFunctionTemplateToCache(ft);
         
        JCoRecordMetaData recordMD = null;
        // CIMSYN places NR at 18, after the 8-byte CIMTYP and the 10-byte SEGTYP.
        recordMD = JCo.createRecordMetaData("CIMSYN");
        recordMD.add("CIMTYP", 0, 8, 0, 0, 0, 0, "Extension type (customer extension of a basic IDoc type)", null, null);
        recordMD.add("SEGTYP", 0, 10, 8, 0, 0, 0, "Release-independent name of segment in EDI IDoc type", null, null);
        recordMD.add("NR", 6, 4, 18, 0, 0, 0, "Sequential number of segment in IDoc type", null, null);
        recordMD.add("CIMSTP", 0, 10, 22, 0, 0, 0, "Name of segment in extension type", null, null);
        recordMD.add("PARSEG", 0, 10, 32, 0, 0, 0, "Name of parent segment", null, null);
        recordMD.add("PARPNO", 6, 4, 42, 0, 0, 0, "Sequential number of parent segment", null, null);
        recordMD.add("PARFLG", 0, 1, 46, 0, 0, 0, "Flag for parent segment: Segment is parent of a seg. group", null, null);
        recordMD.add("MUSTFL", 0, 1, 47, 0, 0, 0, "Flag: Mandatory", null, null);
        recordMD.add("OCCMIN", 6, 10, 48, 0, 0, 0, "Minimum number of segments in sequence", null, null);
        recordMD.add("OCCMAX", 6, 10, 58, 0, 0, 0, "Maximum number of segments in sequence", null, null);
        recordMD.add("HLEVEL", 6, 2, 68, 0, 0, 0, "Hierarchy level of IDoc type segment", null, null);
        recordMD.add("IN_SEQ", 0, 1, 70, 0, 0, 0, "EDI: Extension at same level or as child", null, null);
        // IN_SEQ at 70 plus 1 gives 71, matching INT_CIMSYN's row length.
        recordMD.setRecordLength(71, 0);
        recordMD.lock();
        addRecordMetaDataToCache(recordMD);        

        // Field for field the same as the EDISYN record in add_EDI_IDOC_SYNTAX_GET; a change to
        // one needs the same change to the other.
        recordMD = JCo.createRecordMetaData("EDISYN");
        recordMD.add("IDOCTYP", 0, 8, 0, 0, 0, 0, "Name of basic IDoc type", null, null);
        recordMD.add("CIMTYP", 0, 8, 8, 0, 0, 0, "Name of extension type", null, null);
        recordMD.add("POSNO", 6, 4, 16, 0, 0, 0, "Sequential number of segment in IDoc type", null, null);
        recordMD.add("SEGTYP", 0, 10, 20, 0, 0, 0, "Segment name in IDoc types", null, null);
        recordMD.add("PARSEG", 0, 10, 30, 0, 0, 0, "Name of parent segment", null, null);
        recordMD.add("PARPNO", 6, 4, 40, 0, 0, 0, "Sequential number of parent segment", null, null);
        recordMD.add("PARFLG", 0, 1, 44, 0, 0, 0, "Flag for parent segment: SegmentImpl is parent of a seg. group", null, null);
        recordMD.add("MUSTFL", 0, 1, 45, 0, 0, 0, "Flag: Mandatory", null, null);
        recordMD.add("OCCMIN", 6, 10, 46, 0, 0, 0, "Minimum number of segments in sequence", null, null);
        recordMD.add("OCCMAX", 6, 10, 56, 0, 0, 0, "Maximum number of segments in sequence", null, null);
        recordMD.add("HLEVEL", 6, 2, 66, 0, 0, 0, "Hierarchy level of IDoc type segment", null, null);
        recordMD.add("DOCTYP", 0, 8, 68, 0, 0, 0, "IDoc type", null, null);
        recordMD.setRecordLength(76, 0);
        recordMD.lock();
        addRecordMetaDataToCache(recordMD);        
         
        // IDOCSYN has no CIMTYP or DOCTYP field, so NR follows the 8-byte IDOCTYP directly at 8.
        recordMD = JCo.createRecordMetaData("IDOCSYN");
        recordMD.add("IDOCTYP", 0, 8, 0, 0, 0, 0, "Basic IDoc type", null, null);
        recordMD.add("NR", 6, 4, 8, 0, 0, 0, "Sequential number of segment in IDoc type", null, null);
        recordMD.add("SEGTYP", 0, 10, 12, 0, 0, 0, "Release-independent name of segment in EDI IDoc type", null, null);
        recordMD.add("PARSEG", 0, 10, 22, 0, 0, 0, "Name of parent segment", null, null);
        recordMD.add("PARPNO", 6, 4, 32, 0, 0, 0, "Sequential number of parent segment", null, null);
        recordMD.add("PARFLG", 0, 1, 36, 0, 0, 0, "Flag for parent segment: Segment is parent of a seg. group", null, null);
        recordMD.add("MUSTFL", 0, 1, 37, 0, 0, 0, "Flag: Mandatory", null, null);
        recordMD.add("OCCMIN", 6, 10, 38, 0, 0, 0, "Minimum number of segments in sequence", null, null);
        recordMD.add("OCCMAX", 6, 10, 48, 0, 0, 0, "Maximum number of segments in sequence", null, null);
        recordMD.add("HLEVEL", 6, 2, 58, 0, 0, 0, "Hierarchy level of IDoc type segment", null, null);
        // HLEVEL at 58 plus 2 gives 60, matching INT_IDOCSYN's row length.
        recordMD.setRecordLength(60, 0);
        recordMD.lock();
        addRecordMetaDataToCache(recordMD);        
    }          
    
    /**
     * Registers a template only; no parameter here names a record, so no record metadata is built.
     */
    protected void add_EDI_SEGMENT_DESCRIPTION_GET()
    {
        String functionName = "EDI_SEGMENT_DESCRIPTION_GET";
        JCoListMetaData imports = null;
        {
            imports = JCo.createListMetaData("IMPORT");
            // LANGUA carries a quoted blank as default text and flag 3; SEGTYP has no default and
            // flag 2.
            imports.add("LANGUA", 0, 1, 0, 0, "\' \'", "Description language, default: Logon language", 3, null, null);
            imports.add("SEGTYP", 0, 10, 0, 0, null, "Name of segment type", 2, null, null);
            imports.lock();
        }
        JCoListMetaData exports = null;
        {
            exports = JCo.createListMetaData("EXPORT");
            // DESCRP is a plain 60-long value, not a structure, so it needs no record.
            exports.add("DESCRP", 0, 60, 0, 0, null, "Description of segment type", 4, null, null);
            exports.lock();
         } 
        JCoListMetaData changing = null;
        JCoListMetaData tables = null;
        // Both tables and exceptions are null, so this template has only scalar imports and one
        // export.
        JCoFunctionTemplate ft = JCo.createFunctionTemplate(functionName, imports, exports, changing, tables, null);
        addFunctionTemplateToCache(ft);
         
    }         
      
    /**
     * Registers a template with three imports, two exports and three exception keys, and no
     * records.
     */
    protected void add_EDI_SEGTYP_GET()
    {
        String functionName = "EDI_SEGTYP_GET";
        JCoListMetaData imports = null;
        {
            imports = JCo.createListMetaData("IMPORT");
            imports.add("REFRESH_BUFFER", 0, 1, 0, 0, "\' \'", "Refresh internal buffer", 3, null, null);
            // RELEASED defaults to the text SY-SAPRL, while REFRESH_BUFFER defaults to a quoted
            // blank.
            imports.add("RELEASED", 0, 4, 0, 0, "SY-SAPRL", "SAP Release of segment definition to be read", 3, null, null);
            imports.add("SEGTYP", 0, 10, 0, 0, null, "Segment type to be read", 2, null, null);
            imports.lock();
        }
        JCoListMetaData exports = null;
        {
            exports = JCo.createListMetaData("EXPORT");
            // SEGLEN and SEGNAM are scalar exports, so no record is built for them.
            exports.add("SEGLEN", 6, 4, 0, 0, null, "Length of segment definition for given version", 4, null, null);
            exports.add("SEGNAM", 0, 10, 0, 0, null, "Name of segm.definition for specified version", 4, null, null);
            exports.lock();
         } 
        JCoListMetaData changing = null;
        JCoListMetaData tables = null;
        // These three keys become the template's exception list, where the other IDoc templates in
        // this class pass null.
        AbapException[] exceptions = new AbapException[] {    		
       		 new AbapException("RELEASE_NOT_FOUND", "No segment definition for this SAP Release")
       		,new AbapException("SEGNAM_EMPTY", "Segment name for this segment type is empty")
       		,new AbapException("SEGTYP_NOT_FOUND", "Segment type does not exist")
        };
        JCoFunctionTemplate ft = JCo.createFunctionTemplate(functionName, imports, exports, changing, tables, exceptions);
        addFunctionTemplateToCache(ft);
         
      }        
          
    /**
     * Registers two templates whose IDOC_DATA rows use different records, then registers EDI_DC,
     * EDI_DD and EDI_DD_WITH_BINARY_DATA.
     */
    protected void add_INBOUND_IDOC_PROCESS()
    {
        // All four lists start null and only tables is filled, so both templates built here have
        // table parameters and nothing else.
        JCoListMetaData imports = null;
        JCoListMetaData exports = null;
        JCoListMetaData changing = null;
        JCoListMetaData tables = null;
        {
            tables = JCo.createListMetaData("TABLES");
            // IDOC_CONTROL rows are 464 long and IDOC_DATA rows 1055, the first record lengths set
            // below for EDI_DC and EDI_DD.
            tables.add("IDOC_CONTROL", 99, 464, 0, 0, null, "Control records for IDocs passed", 0, "EDI_DC", null);
            tables.add("IDOC_DATA", 99, 1055, 0, 0, null, "Data records of the IDoc passed", 0, "EDI_DD", null);
            tables.lock();
        }
        // The first list is locked and held by this template before the tables variable is pointed
        // at a new list, so the second template cannot alter it.
        JCoFunctionTemplate ft = JCo.createFunctionTemplate("INBOUND_IDOC_PROCESS", imports, exports, changing, tables, null);
        addFunctionTemplateToCache(ft);

        {
            // A fresh list is needed because the one above is locked; it differs only in the row
            // record named for IDOC_DATA.
            tables = JCo.createListMetaData("TABLES");
            tables.add("IDOC_CONTROL", 99, 464, 0, 0, null, "Control records for IDocs passed", 0, "EDI_DC", null);
            tables.add("IDOC_DATA", 99, 1055, 0, 0, null, "Data records of the IDoc passed", 0, "EDI_DD_WITH_BINARY_DATA", null);
            tables.lock();
        }
        // ft is reused; the first template was already handed to the cache, so only the local
        // variable changes.
        ft = JCo.createFunctionTemplate("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA", imports, exports, changing, tables, null);
        addFunctionTemplateToCache(ft);
         
        JCoRecordMetaData recordMD = null;
        recordMD = JCo.createRecordMetaData("EDI_DC");
        // Unlike the earlier records, EDI_DC fills both layouts, and each second length and offset
        // is double the first: MANDT is 3 at 10, then 6 at 20.
        recordMD.add("TABNAM", 0, 10, 0, 20, 0, 0, "Name of external structure", null, null);
        recordMD.add("MANDT", 0, 3, 10, 6, 20, 0, "Client", null, null);
        recordMD.add("DOCNUM", 0, 16, 13, 32, 26, 0, "IDoc number", null, null);
        recordMD.add("DOCREL", 0, 4, 29, 8, 58, 0, "SAP Release for IDoc", null, null);
        recordMD.add("STATUS", 0, 2, 33, 4, 66, 0, "Status of IDoc", null, null);
        recordMD.add("DOCTYP", 0, 8, 35, 16, 70, 0, "IDoc type", null, null);
        recordMD.add("DIRECT", 0, 1, 43, 2, 86, 0, "Direction for IDoc transmission", null, null);
        recordMD.add("RCVPOR", 0, 10, 44, 20, 88, 0, "Receiver port (SAP System, EDI subsystem)", null, null);
        recordMD.add("RCVPRT", 0, 2, 54, 4, 108, 0, "Partner Type of Receiver", null, null);
        recordMD.add("RCVPRN", 0, 10, 56, 20, 112, 0, "Partner Number of Receiver", null, null);
        // The doubling holds for the longer fields too: RCVSAD ends at 87 (174 doubled), where
        // RCVLAD starts with 70 (140 doubled).
        recordMD.add("RCVSAD", 0, 21, 66, 42, 132, 0, "IDoc: SADR fields in total", null, null);
        recordMD.add("RCVLAD", 0, 70, 87, 140, 174, 0, "Logical address of recipient", null, null);
        recordMD.add("STD", 0, 1, 157, 2, 314, 0, "EDI Standard", null, null);
        recordMD.add("STDVRS", 0, 6, 158, 12, 316, 0, "Version of EDI standard", null, null);
        recordMD.add("STDMES", 0, 6, 164, 12, 328, 0, "EDI message type", null, null);
        recordMD.add("MESCOD", 0, 3, 170, 6, 340, 0, "Logical message code", null, null);
        recordMD.add("MESFCT", 0, 3, 173, 6, 346, 0, "Logical message function", null, null);
        recordMD.add("OUTMOD", 0, 1, 176, 2, 352, 0, "Output Mode", null, null);
        recordMD.add("TEST", 0, 1, 177, 2, 354, 0, "Test flag", null, null);
        recordMD.add("SNDPOR", 0, 10, 178, 20, 356, 0, "Sender port (SAP System, EDI subsystem)", null, null);
        recordMD.add("SNDPRT", 0, 2, 188, 4, 376, 0, "Partner type of sender", null, null);
        recordMD.add("SNDPRN", 0, 10, 190, 20, 380, 0, "Partner Number of Sender", null, null);
        recordMD.add("SNDSAD", 0, 21, 200, 42, 400, 0, "IDoc: SADR fields in total", null, null);
        recordMD.add("SNDLAD", 0, 70, 221, 140, 442, 0, "Logical address of sender", null, null);
        recordMD.add("REFINT", 0, 14, 291, 28, 582, 0, "Reference to interchange file", null, null);
        recordMD.add("REFGRP", 0, 14, 305, 28, 610, 0, "Reference to message group", null, null);
        recordMD.add("REFMES", 0, 14, 319, 28, 638, 0, "Reference to message", null, null);
        recordMD.add("ARCKEY", 0, 70, 333, 140, 666, 0, "EDI archive key", null, null);
        // CREDAT and CRETIM carry their own type codes, yet the doubling rule still holds: 8 at
        // 403 becomes 16 at 806.
        recordMD.add("CREDAT", 1, 8, 403, 16, 806, 0, "IDoc Created On", null, null);
        recordMD.add("CRETIM", 3, 6, 411, 12, 822, 0, "IDoc creation time", null, null);
        recordMD.add("MESTYP", 0, 6, 417, 12, 834, 0, "Logical message type", null, null);
        recordMD.add("IDOCTYP", 0, 8, 423, 16, 846, 0, "Name of basic type", null, null);
        recordMD.add("CIMTYP", 0, 8, 431, 16, 862, 0, "Extension", null, null);
        recordMD.add("RCVPFC", 0, 2, 439, 4, 878, 0, "Partner Function of Recipient", null, null);
        recordMD.add("SNDPFC", 0, 2, 441, 4, 882, 0, "Partner Function of Sender", null, null);
        recordMD.add("SERIAL", 0, 20, 443, 40, 886, 0, "EDI/ALE: Serialization field", null, null);
        recordMD.add("EXPRSS", 0, 1, 463, 2, 926, 0, "Overriding in inbound processing", null, null);
        // Both record lengths follow from the last field: EXPRSS at 463 plus 1 gives 464, and at
        // 926 plus 2 gives 928.
        recordMD.setRecordLength(464, 928);
        recordMD.lock();
        addRecordMetaDataToCache(recordMD);        
         
        recordMD = JCo.createRecordMetaData("EDI_DD");
        recordMD.add("TABNAM", 0, 10, 0, 20, 0, 0, "Name of external structure", null, null);
        recordMD.add("MANDT", 0, 3, 10, 6, 20, 0, "Client", null, null);
        recordMD.add("DOCNUM", 0, 16, 13, 32, 26, 0, "IDoc number", null, null);
        recordMD.add("SEGNUM", 0, 6, 29, 12, 58, 0, "Number of SAP segment", null, null);
        recordMD.add("SEGNAM", 0, 10, 35, 20, 70, 0, "Name of SAP segment", null, null);
        recordMD.add("PSGNUM", 0, 6, 45, 12, 90, 0, "Number of the higher-level SAP segment", null, null);
        recordMD.add("HLEVEL", 0, 2, 51, 4, 102, 0, "Hierarchy level of SAP segment", null, null);
        recordMD.add("DTINT2", 0, 2, 53, 4, 106, 0, "Blank field for EDI_DD", null, null);
        // SDATA takes 1000 of the 1055 bytes, starting at 55, or 2000 bytes from 110 in the
        // doubled layout.
        recordMD.add("SDATA", 0, 1000, 55, 2000, 110, 0, "Application data", null, null);
        // 55 plus 1000 gives 1055, and 110 plus 2000 gives 2110.
        recordMD.setRecordLength(1055, 2110);
        recordMD.lock();
        addRecordMetaDataToCache(recordMD);        
       
        // Same names, offsets and lengths as EDI_DD, so any layout change must be made to both
        // records.
        recordMD = JCo.createRecordMetaData("EDI_DD_WITH_BINARY_DATA");
        recordMD.add("TABNAM", 0, 10, 0, 20, 0, 0, "Name of external structure", null, null);
        recordMD.add("MANDT", 0, 3, 10, 6, 20, 0, "Client", null, null);
        recordMD.add("DOCNUM", 0, 16, 13, 32, 26, 0, "IDoc number", null, null);
        recordMD.add("SEGNUM", 0, 6, 29, 12, 58, 0, "Number of SAP segment", null, null);
        recordMD.add("SEGNAM", 0, 10, 35, 20, 70, 0, "Name of SAP segment", null, null);
        recordMD.add("PSGNUM", 0, 6, 45, 12, 90, 0, "Number of the higher-level SAP segment", null, null);
        recordMD.add("HLEVEL", 0, 2, 51, 4, 102, 0, "Hierarchy level of SAP segment", null, null);
        recordMD.add("DTINT2", 0, 2, 53, 4, 106, 0, "Blank field for EDI_DD", null, null);
        // Type code 4 replaces the 0 that EDI_DD uses for SDATA, the only difference between the
        // two records.
        recordMD.add("SDATA", 4, 1000, 55, 2000, 110, 0, "Application data", null, null);
        recordMD.setRecordLength(1055, 2110);
        recordMD.lock();
        addRecordMetaDataToCache(recordMD);        
    }         
    
    /**
     * Registers a template with five imports, three tables and six exception keys, then the three
     * row records those tables name.
     */
    protected void add_RFC_READ_TABLE()
    {
        String functionName = "RFC_READ_TABLE";
        JCoListMetaData imports = null;
        {
            imports = JCo.createListMetaData("IMPORT");
            // DELIMITER and NO_DATA both default to the text SPACE.
            imports.add("DELIMITER", 0, 1, 0, 0, "SPACE", "Sign for indicating field limits in DATA", 3, null, null);
            imports.add("NO_DATA", 0, 1, 0, 0, "SPACE", "If <> SPACE, only FIELDS is filled", 3, null, null);
            imports.add("QUERY_TABLE", 0, 10, 0, 0, null, "Table read", 2, null, null);
            // ROWCOUNT and ROWSKIPS give 4 for both lengths, default to the text 0 and pass a null
            // description.
            imports.add("ROWCOUNT", 8, 4, 4, 0, "0", null, 3, null, null);
            imports.add("ROWSKIPS", 8, 4, 4, 0, "0", null, 3, null, null);
            imports.lock();
        }
        JCoListMetaData exports = null;
        JCoListMetaData changing = null;
        JCoListMetaData tables = null;
        {
            tables = JCo.createListMetaData("TABLES");
            // DATA, FIELDS and OPTIONS rows are 512, 83 and 72 long, the lengths set below for
            // TAB512, RFC_DB_FLD and RFC_DB_OPT.
            tables.add("DATA", 99, 512, 0, 0, null, "Data read (out)", 0, "TAB512", null);
            tables.add("FIELDS", 99, 83, 0, 0, null, "Names (in) and structure (out) of fields read", 0, "RFC_DB_FLD", null);
            tables.add("OPTIONS", 99, 72, 0, 0, null, "Selection entries, \"WHERE clauses\" (in)", 0, "RFC_DB_OPT", null);
            tables.lock();
        }
        // Six keys are declared here, the largest exception list of any template in this class.
        AbapException[] exceptions = new AbapException[] {    		
       		 new AbapException("DATA_BUFFER_EXCEEDED", "Selected fields do not fit into structure DATA")
       		,new AbapException("FIELD_NOT_VALID", "Field to be read not in table")
       		,new AbapException("NOT_AUTHORIZED", "User not authorized to access QUERY_TABLE")
       		,new AbapException("OPTION_NOT_VALID", "Selection entries (e.g. syntax) incorrect")
       		,new AbapException("TABLE_NOT_AVAILABLE", "QUERY_TABLE not active in Dictionary")
       		,new AbapException("TABLE_WITHOUT_DATA", "QUERY_TABLE is name of structure")
        };
        // Unlike the scalar-only templates, this one passes both a table list and an exception
        // list.
        JCoFunctionTemplate ft = JCo.createFunctionTemplate(functionName, imports, exports, changing, tables, exceptions);
        addFunctionTemplateToCache(ft);
         
        JCoRecordMetaData recordMD = null;
        recordMD = JCo.createRecordMetaData("TAB512");
        // TAB512 is one 512-long field, so its record length equals that field's length.
        recordMD.add("WA", 0, 512, 0, 0, 0, 0, null, null, null);
        recordMD.setRecordLength(512, 0);
        recordMD.lock();
        addRecordMetaDataToCache(recordMD);        
         
        recordMD = JCo.createRecordMetaData("RFC_DB_FLD");
        // Offsets pack as before: FIELDNAME 10, OFFSET and LENGTH 6 each, TYPE 1, FIELDTEXT 60,
        // ending at 83.
        recordMD.add("FIELDNAME", 0, 10, 0, 0, 0, 0, null, null, null);
        recordMD.add("OFFSET", 6, 6, 10, 0, 0, 0, null, null, null);
        recordMD.add("LENGTH", 6, 6, 16, 0, 0, 0, null, null, null);
        recordMD.add("TYPE", 0, 1, 22, 0, 0, 0, null, null, null);
        recordMD.add("FIELDTEXT", 0, 60, 23, 0, 0, 0, null, null, null);
        recordMD.setRecordLength(83, 0);
        recordMD.lock();
        addRecordMetaDataToCache(recordMD);        
     
        recordMD = JCo.createRecordMetaData("RFC_DB_OPT");
        // A single 72-long TEXT field, matching the OPTIONS row length.
        recordMD.add("TEXT", 0, 72, 0, 0, 0, 0, null, null, null);
        recordMD.setRecordLength(72, 0);
        recordMD.lock();
        addRecordMetaDataToCache(recordMD);        
    }      
}
