/*
 * Stand-in for the connector library's server manager: makes each named server through its factory from
 * the properties in NAME.jcoServer in the working directory: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;

import java.util.HashMap;
import java.util.Map;

public class DefaultServerManager
{
	private final ServerFactory factory;
	private final Map<String, DefaultServer> servers = new HashMap<String, DefaultServer>();

	private DefaultServerManager(ServerFactory factory)
	{
		this.factory = factory;
	}

	public static DefaultServerManager createCustomServerManager(ServerFactory factory, Object reference)
	{
		return new DefaultServerManager(factory);
	}

	/** one server per name */
	synchronized DefaultServer getServer(String serverName) throws JCoException
	{
		DefaultServer server = servers.get(serverName);
		if (server == null)
		{
			server = factory.createServer(JCoDestinationManager.readProperties(serverName + ".jcoServer"));
			servers.put(serverName, server);
		}
		return server;
	}
}
