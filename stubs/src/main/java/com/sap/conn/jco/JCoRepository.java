/*
 * Stand-in for the connector library's function repository: only the members this project calls.
 */
package com.sap.conn.jco;

public interface JCoRepository
{
	String getName();

	JCoFunction getFunction(String name) throws JCoException;
}
