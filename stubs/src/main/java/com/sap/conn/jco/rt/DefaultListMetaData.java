/*
 * Stand-in for the connector library's parameter list metadata. A table or structure parameter may name its
 * record; the name is looked up in the repository that holds the function template when a
 * parameter list is made: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;

import java.util.ArrayList;
import java.util.List;

public class DefaultListMetaData implements JCoListMetaData
{
	public static final int TYPE_STRUCTURE = 17, TYPE_TABLE = 99;

	private final String name;
	final List<String> names = new ArrayList<String>();
	final List<Integer> types = new ArrayList<Integer>();
	private final List<Object> recordTypes = new ArrayList<Object>();
	CustomRepository repository;

	public DefaultListMetaData(String name)
	{
		this.name = name;
	}

	public void add(String fieldName, int type, int length, int byteLength, int decimals,
			String defaultValue, String description, int flags, Object recordType, Object extended)
	{
		names.add(fieldName);
		types.add(type);
		recordTypes.add(recordType);
	}

	public void add(String fieldName, int type, JCoRecordMetaData recordType, int flags)
	{
		add(fieldName, type, 0, 0, 0, null, null, flags, recordType, null);
	}

	public void lock()
	{
	}

	public String getName()
	{
		return name;
	}

	DefaultRecordMetaData getRecordMetaData(int index)
	{
		Object recordType = recordTypes.get(index);
		if (recordType instanceof String && repository != null)
			return repository.getRecordMetaData((String) recordType);
		return (recordType instanceof DefaultRecordMetaData) ? (DefaultRecordMetaData) recordType : null;
	}
}
