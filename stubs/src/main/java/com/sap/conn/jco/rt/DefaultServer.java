/*
 * Stand-in for the connector library's server. Its properties: jco.server.progid, jco.server.gwhost,
 * jco.server.gwserv, jco.server.repository_destination, jco.server.connection_count. start()
 * makes the workers and registers the server under its program id, where a partner system's
 * calls reach it: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandlerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DefaultServer implements JCoServer
{
	private static final Map<String, DefaultServer> registered = new HashMap<String, DefaultServer>();

	protected final Properties properties;
	private JCoServerFunctionHandlerFactory callHandlerFactory;
	private final List<DefaultServerWorker> workers = new ArrayList<DefaultServerWorker>();
	private int nextWorker = 0;

	public DefaultServer(Properties properties) throws JCoException
	{
		this.properties = properties;
	}

	/** the started server registered under a program id */
	public static DefaultServer getRegistered(String programId) throws JCoException
	{
		synchronized (registered)
		{
			DefaultServer server = registered.get(programId);
			if (server == null)
				throw new JCoException(102, "JCO_ERROR_COMMUNICATION", "Program ID " + programId + " is not registered");
			return server;
		}
	}

	public String getRepositoryDestination()
	{
		return properties.getProperty("jco.server.repository_destination");
	}

	public JCoServerFunctionHandlerFactory getCallHandlerFactory()
	{
		return callHandlerFactory;
	}

	public void setCallHandlerFactory(JCoServerFunctionHandlerFactory factory)
	{
		callHandlerFactory = factory;
	}

	public JCoRepository getRepository() throws JCoException
	{
		return JCoDestinationManager.getDestination(getRepositoryDestination()).getRepository();
	}

	protected DefaultServerWorker createServerWorkerInstance()
	{
		return new DefaultServerWorker(this);
	}

	public void start()
	{
		int count = Integer.parseInt(properties.getProperty("jco.server.connection_count", "1"));
		synchronized (this)
		{
			workers.clear();
			for (int i = 0; i < count; i++)
				workers.add(createServerWorkerInstance());
		}
		synchronized (registered)
		{
			registered.put(properties.getProperty("jco.server.progid"), this);
		}
	}

	/** runs an inbound call on the next worker */
	public void dispatch(JCoServerContext context, JCoFunction call) throws JCoException
	{
		DefaultServerWorker worker;
		synchronized (this)
		{
			worker = workers.get(nextWorker++ % workers.size());
		}
		worker.dispatch(context, call);
	}
}
