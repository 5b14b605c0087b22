/*
 * Stand-in for the connector library's parameter list: scalar values as strings, tables and structures
 * made from the records their metadata names: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;

public class DefaultParameterList implements JCoParameterList
{
	protected DefaultListMetaData metaData;
	private Object[] values;

	public DefaultParameterList(JCoListMetaData metaData)
	{
		setLayout(metaData);
	}

	void setLayout(JCoListMetaData list)
	{
		metaData = (DefaultListMetaData) list;
		int count = metaData.names.size();
		values = new Object[count];
		for (int i = 0; i < count; i++)
		{
			int type = metaData.types.get(i);
			if (type == DefaultListMetaData.TYPE_TABLE)
				values[i] = createTable(record(i));
			else if (type == DefaultListMetaData.TYPE_STRUCTURE)
				values[i] = new DefaultStructure(record(i));
		}
	}

	private DefaultRecordMetaData record(int index)
	{
		DefaultRecordMetaData record = metaData.getRecordMetaData(index);
		if (record == null)
			throw new IllegalStateException("no record metadata for parameter " + metaData.names.get(index));
		return record;
	}

	/** makes the table of a TABLE parameter */
	protected DefaultTable createTable(DefaultRecordMetaData meta)
	{
		return new DefaultTable(meta);
	}

	private int indexOf(String name)
	{
		int index = metaData.names.indexOf(name);
		if (index < 0)
			throw new IllegalArgumentException("parameter " + name + " not in " + metaData.getName());
		return index;
	}

	public JCoTable getTable(String name)
	{
		return (JCoTable) values[indexOf(name)];
	}

	public void setValue(String name, String value)
	{
		values[indexOf(name)] = value;
	}

	/** every parameter stays in process; an inactive one is just not read back */
	public void setActive(String name, boolean active)
	{
		indexOf(name);
	}

	public String getString(String name)
	{
		Object value = values[indexOf(name)];
		return (value == null) ? "" : value.toString().trim();
	}

	public int getInt(String name)
	{
		String value = getString(name);
		return (value.length() == 0) ? 0 : Integer.parseInt(value);
	}
}
