/*
 * Stand-in for the connector library's factory of call handlers: only the members this project calls.
 */
package com.sap.conn.jco.server;

public interface JCoServerFunctionHandlerFactory
{
	/** the handler of the named function, or null */
	JCoServerFunctionHandler getCallHandler(JCoServerContext serverContext, String functionName);
}
