/*
 * Stand-in for the connector library's connection manager: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;

public class DefaultConnectionManager
{
	public DefaultConnectionManager()
	{
	}

	/** a synchronous call on the destination's partner system */
	protected void internalExecute(JCoFunction function, RfcDestination destination, boolean synchronous)
			throws JCoException
	{
		destination.partner().execute(function, null, null);
	}
}
