/*
 * Stand-in for the connector library's server factory: only the members this project calls.
 */
package com.sap.conn.jco.server;

import com.sap.conn.jco.JCoException;

public interface JCoServerFactory
{
	JCoServer getServerInstance(String serverName) throws JCoException;
}
