/*
 * Stand-in for the connector library's function interface: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;

public class DefaultFunctionTemplate implements JCoFunctionTemplate
{
	private final String name;
	private final JCoListMetaData[] lists;

	public DefaultFunctionTemplate(String name, JCoListMetaData imports, JCoListMetaData exports,
			JCoListMetaData changing, JCoListMetaData tables)
	{
		this.name = name;
		this.lists = new JCoListMetaData[] { imports, exports, changing, tables };
	}

	public String getName()
	{
		return name;
	}

	public JCoListMetaData getImportParameterList()
	{
		return lists[0];
	}

	public JCoListMetaData getExportParameterList()
	{
		return lists[1];
	}

	public JCoListMetaData getChangingParameterList()
	{
		return lists[2];
	}

	public JCoListMetaData getTableParameterList()
	{
		return lists[3];
	}

	void bind(CustomRepository repository)
	{
		for (JCoListMetaData list : lists)
			if (list != null)
				((DefaultListMetaData) list).repository = repository;
	}

	public JCoFunction getFunction()
	{
		return new AbapFunction(name, list(lists[0]), list(lists[1]), list(lists[2]), list(lists[3]));
	}

	private static DefaultParameterList list(JCoListMetaData metaData)
	{
		return (metaData == null) ? null : new DefaultParameterList(metaData);
	}
}
