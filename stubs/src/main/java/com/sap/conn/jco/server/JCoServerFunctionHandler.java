/*
 * Stand-in for the connector library's handler of an inbound call: only the members this project calls.
 */
package com.sap.conn.jco.server;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;

public interface JCoServerFunctionHandler
{
	void handleRequest(JCoServerContext serverContext, JCoFunction function) throws AbapException;
}
