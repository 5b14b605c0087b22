/*
 * Stand-in for the connector library's function: execute carries a transactional call to the partner system the
 * destination names: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;

public class AbapFunction implements JCoFunction
{
	private final String name;
	private final DefaultParameterList[] lists;

	public AbapFunction(String name, DefaultParameterList imports, DefaultParameterList exports,
			DefaultParameterList changing, DefaultParameterList tables)
	{
		this.name = name;
		this.lists = new DefaultParameterList[] { imports, exports, changing, tables };
	}

	public String getName()
	{
		return name;
	}

	public JCoParameterList getImportParameterList()
	{
		return lists[0];
	}

	public JCoParameterList getExportParameterList()
	{
		return lists[1];
	}

	public JCoParameterList getTableParameterList()
	{
		return lists[3];
	}

	public void execute(JCoDestination destination, String tid) throws JCoException
	{
		execute(destination, tid, null);
	}

	/**
	 * This stub hands the call to its own destination class's partner, while the library sends a
	 * transactional call through any destination.
	 */
	public void execute(JCoDestination destination, String tid, String queueName) throws JCoException
	{
		((RfcDestination) destination).partner().execute(this, tid, queueName);
	}
}
