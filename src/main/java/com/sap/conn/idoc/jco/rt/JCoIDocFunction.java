/*
 * Builds JCo function objects whose parameter lists are ExtendParameterList instances, which hand
 * out RawTable objects for tables. createFunction reads the four parameter-list metadata objects
 * from a template and turns each non-null one into a list. The import, export and changing lists
 * get their metadata at construction. The table list starts empty and then receives the template's
 * table metadata. A missing list stays null in the resulting function.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.rt.AbapFunction;
import com.sap.conn.jco.rt.DefaultParameterList;
import com.sap.conn.jco.rt.DefaultRecordMetaData;
import com.sap.conn.jco.rt.DefaultTable;
import com.sap.conn.jco.rt.MutableParameterList;

/**
 *  Function containing client-specific raw tables.
 */
public class JCoIDocFunction extends AbapFunction {
  
  static final long serialVersionUID = 1000L;
  
  JCoIDocFunction(String name, DefaultParameterList importParameters, DefaultParameterList exportParameters, DefaultParameterList changingParameters, DefaultParameterList tableParameters) {
    super(name, importParameters, exportParameters, changingParameters, tableParameters);
  }

  static JCoFunction createFunction(String functionName, JCoFunctionTemplate template) {
    JCoListMetaData importMeta = template.getImportParameterList();
    JCoListMetaData exportMeta = template.getExportParameterList();
    JCoListMetaData changingMeta = template.getChangingParameterList();
    JCoListMetaData tablesMeta = template.getTableParameterList();
    // Null metadata means the template has no such list, and null is then passed unchanged to the
    // function constructor.
    DefaultParameterList importParameters = (importMeta == null ? null : new ExtendParameterList(importMeta));
    DefaultParameterList exportParameters = (exportMeta == null ? null : new ExtendParameterList(exportMeta));
    DefaultParameterList changingParameters = (changingMeta == null ? null : new ExtendParameterList(changingMeta));
    ExtendParameterList tableParameters = null;
    // The table list is first built on the locked empty metadata and only then given the
    // template's table metadata through setParameters.
    if (tablesMeta != null) {
      tableParameters = new ExtendParameterList();
      tableParameters.setParameters(tablesMeta);
    }
    return new JCoIDocFunction(functionName, importParameters, exportParameters, changingParameters, tableParameters);
  }


  static class ExtendParameterList extends MutableParameterList {
    
    static final long serialVersionUID = 20051128L;
    
    /**
     * Shared metadata with no parameters, created and locked once in the static initializer; the
     * no-argument constructor starts from it.
     */
    private static JCoListMetaData EMPTY_LIST = null;
    static {
      EMPTY_LIST = JCo.createListMetaData("EMPTY_LIST");
      EMPTY_LIST.lock();
    }
    
    ExtendParameterList() {
      super(EMPTY_LIST);
    }
    
    ExtendParameterList(JCoListMetaData meta) {
      super(meta);
    }
    
    @Override
    protected void setParameters(JCoListMetaData metaData) {
      super.setParameters(metaData);
    }
    
    /**
     * Supplies RawTable instances wherever this list creates tables, which matches the RawTable
     * casts callers make on IDoc function tables.
     */
    protected DefaultTable createTable(DefaultRecordMetaData meta) {
      return new RawTable(meta);
    }
    
  }

}
