/*
 * Stand-in for the connector library's server factory over a server manager: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerFactory;

public class StandaloneServerFactory implements JCoServerFactory
{
	private final DefaultServerManager manager;

	private StandaloneServerFactory(DefaultServerManager manager)
	{
		this.manager = manager;
	}

	public static StandaloneServerFactory createServerFactory(DefaultServerManager manager)
	{
		return new StandaloneServerFactory(manager);
	}

	public JCoServer getServerInstance(String serverName) throws JCoException
	{
		return manager.getServer(serverName);
	}
}
