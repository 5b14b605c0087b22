/*
 * Stand-in for the connector library's function: only the members this project calls.
 */
package com.sap.conn.jco;

public interface JCoFunction
{
	String getName();

	JCoParameterList getImportParameterList();

	JCoParameterList getExportParameterList();

	JCoParameterList getTableParameterList();

	/** a transactional call with this TID */
	void execute(JCoDestination destination, String tid) throws JCoException;

	/** a queued transactional call */
	void execute(JCoDestination destination, String tid, String queueName) throws JCoException;
}
