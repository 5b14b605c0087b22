/*
 * Stand-in for the connector library's factory a server manager makes its servers with: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoException;

import java.util.Properties;

public interface ServerFactory
{
	DefaultServer createServer(Properties serverProperties) throws JCoException;
}
