/*
 * Stand-in for the connector library's destination: only the members this project calls.
 */
package com.sap.conn.jco;

public interface JCoDestination
{
	JCoAttributes getAttributes() throws JCoException;

	JCoRepository getRepository() throws JCoException;
}
