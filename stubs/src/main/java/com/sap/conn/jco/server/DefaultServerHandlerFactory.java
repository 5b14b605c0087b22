/*
 * Stand-in for the connector library's call handler factories: only the members this project calls.
 */
package com.sap.conn.jco.server;


public class DefaultServerHandlerFactory
{
	/** a call handler factory that knows no function */
	public static class FunctionHandlerFactory implements JCoServerFunctionHandlerFactory
	{
		public FunctionHandlerFactory()
		{
		}

		public JCoServerFunctionHandler getCallHandler(JCoServerContext serverContext, String functionName)
		{
			return null;
		}
	}
}
