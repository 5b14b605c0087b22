/*
 * Builds JCo functions from a function template whose parameter lists are ExtendParameterList
 * instances, so each table parameter is created as a RawTable rather than a plain table.
 * createFunction turns each non-null parameter list of the template into such a list and passes
 * all four to the AbapFunction constructor; a list that is null in the template stays null.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.rt.AbapFunction;
import com.sap.conn.jco.rt.DefaultParameterList;
import com.sap.conn.jco.rt.DefaultRecordMetaData;
import com.sap.conn.jco.rt.DefaultTable;
import com.sap.conn.jco.rt.MutableParameterList;

public class JCoIDocFunction extends AbapFunction {

	final static long serialVersionUID = 1000L;

	JCoIDocFunction(String    name, 
					DefaultParameterList input, 
					DefaultParameterList output, 
					DefaultParameterList changing,
					DefaultParameterList tables) 
	{
		super(name, input, output, changing, tables);
	}

	
	static JCoFunction createFunction(String functionName, JCoFunctionTemplate template) {
		JCoListMetaData importMeta = template.getImportParameterList();
		JCoListMetaData exportMeta = template.getExportParameterList();
		JCoListMetaData changingMeta = template.getChangingParameterList();
		JCoListMetaData tablesMeta = template.getTableParameterList();
		
		DefaultParameterList importParameters = importMeta == null ? null : new ExtendParameterList(importMeta);
		DefaultParameterList exportParameters = exportMeta == null ? null : new ExtendParameterList(exportMeta);
		DefaultParameterList changingParameters = changingMeta == null ? null : new ExtendParameterList(changingMeta);
		// The table list starts from the locked empty metadata and only then receives the
		// template's table metadata through setParameters.
		ExtendParameterList tableParameters = null;
		if (tablesMeta != null) {
			tableParameters = new ExtendParameterList();
			tableParameters.setParameters(tablesMeta);
		}
		
		JCoIDocFunction jcoFunc = new JCoIDocFunction(functionName, importParameters, exportParameters, changingParameters, tableParameters);
		return jcoFunc;
	}


static class ExtendParameterList extends MutableParameterList {
	

	final static long serialVersionUID = 20051128L;
	/**
	 * Shared, locked empty metadata for the no-argument constructor, so a list can exist before
	 * its real parameters are assigned.
	 */
	private static JCoListMetaData EMPTY_LIST = null;
	
	static {
		EMPTY_LIST = JCo.createListMetaData("EMPTY_LIST");
		EMPTY_LIST.lock();
	}

	ExtendParameterList () {
		super(EMPTY_LIST);
	}

	ExtendParameterList (JCoListMetaData meta) {
		super(meta);
	}

	/**
	 * Overridden here so that code in this package, such as createFunction, can call this
	 * protected method inherited from a class in another package.
	 */
	@Override
	protected void setParameters(JCoListMetaData metaData) {
		super.setParameters(metaData);
	}
	
    /**
     * Every table created by this list is a RawTable, which the IDoc worker and document list code
     * cast to when they read or fill control and data tables.
     */
    protected DefaultTable createTable(DefaultRecordMetaData meta) {
        return new RawTable(meta);
    }
	
	
	
	}

}
