/*
 * Stand-in for the connector library's server: only the members this project calls.
 */
package com.sap.conn.jco.server;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRepository;

public interface JCoServer
{
	void start();

	JCoServerFunctionHandlerFactory getCallHandlerFactory();

	void setCallHandlerFactory(JCoServerFunctionHandlerFactory factory);

	/** the repository of the server's repository destination */
	JCoRepository getRepository() throws JCoException;
}
