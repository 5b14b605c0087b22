/*
 * Stand-in for the connector library's function interface: only the members this project calls.
 */
package com.sap.conn.jco;

public interface JCoFunctionTemplate
{
	JCoListMetaData getImportParameterList();

	JCoListMetaData getExportParameterList();

	JCoListMetaData getChangingParameterList();

	JCoListMetaData getTableParameterList();

	JCoFunction getFunction();
}
