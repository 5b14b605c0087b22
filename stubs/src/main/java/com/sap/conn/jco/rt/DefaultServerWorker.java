/*
 * Stand-in for the connector library's server worker: it runs one inbound call at a time through its call
 * dispatcher: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandler;
import com.sap.conn.jco.server.JCoServerFunctionHandlerFactory;

import java.nio.charset.Charset;

public class DefaultServerWorker
{
	protected final DefaultServer server;
	protected CallDispatcher callDispatcher;

	public DefaultServerWorker(DefaultServer server)
	{
		this.server = server;
		this.callDispatcher = new CallDispatcher(this, server.getCallHandlerFactory());
	}

	/** gets the function of a call, then runs its handler */
	public static class CallDispatcher
	{
		protected final DefaultServerWorker worker;
		protected final JCoServerFunctionHandlerFactory factory;

		public CallDispatcher(DefaultServerWorker worker, JCoServerFunctionHandlerFactory factory)
		{
			this.worker = worker;
			this.factory = factory;
		}

		protected JCoFunction getFunction(JCoServerContext context, String functionName) throws JCoException
		{
			return worker.server.getRepository().getFunction(functionName);
		}

		protected Object handleRequest(JCoServerContext context, JCoFunction function) throws AbapException
		{
			JCoServerFunctionHandler handler = factory.getCallHandler(context, function.getName());
			if (handler == null)
				throw new JCoRuntimeException(128, "JCO_ERROR_NOT_SUPPORTED", "No handler for " + function.getName());
			handler.handleRequest(context, function);
			return handler;
		}
	}

	protected void fireServerExceptionOccurred(Exception exception)
	{
		System.err.println("server exception: " + exception);
	}

	protected void fireServerErrorOccurred(Error error)
	{
		System.err.println("server error: " + error);
	}

	/** the call's rows go into the tables of the function the dispatcher gives */
	synchronized void dispatch(JCoServerContext context, JCoFunction call) throws JCoException
	{
		CallDispatcher dispatcher = callDispatcher;
		JCoFunction function = dispatcher.getFunction(context, call.getName());
		if (function == null)
			throw new JCoException(CustomRepository.JCO_ERROR_FUNCTION_NOT_FOUND, "JCO_ERROR_FUNCTION_NOT_FOUND",
					"Function " + call.getName() + " not found");
		DefaultParameterList from = (DefaultParameterList) call.getTableParameterList();
		Charset charset = ((ConnectionAttributes) context.getConnectionAttributes()).getPartnerCharset();
		for (String table : from.metaData.names)
			((DefaultTable) function.getTableParameterList().getTable(table))
					.appendRows((DefaultTable) from.getTable(table), charset);
		try
		{
			dispatcher.handleRequest(context, function);
		}
		catch (JCoRuntimeException ex)
		{
			throw new JCoException(ex.getGroup(), ex.getKey(), ex.getMessage());
		}
		catch (RuntimeException | Error ex)
		{
			throw new JCoException(104, "JCO_ERROR_SYSTEM_FAILURE", ex.toString());
		}
	}
}
