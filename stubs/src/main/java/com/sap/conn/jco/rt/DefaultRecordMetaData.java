/*
 * Stand-in for the connector library's structure metadata. Each row is a char[]: CHAR and NUM fields take
 * their length in chars, DATE 8 and TIME 6; a BYTE field of n bytes takes (n + 1) / 2 chars, two
 * bytes a char, high byte first: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoRecordMetaData;

import java.util.ArrayList;
import java.util.List;

public class DefaultRecordMetaData implements JCoRecordMetaData
{
	public static final int TYPE_CHAR = 0, TYPE_DATE = 1, TYPE_TIME = 3, TYPE_BYTE = 4, TYPE_NUM = 6;

	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<int[]> fields = new ArrayList<int[]>(); // type, length, java offset, java length
	private int rowLength = 0;
	private boolean locked = false;

	public DefaultRecordMetaData(String name)
	{
		this.name = name;
	}

	public void add(String fieldName, int type, int length, int offset, int ucByteLength,
			int ucByteOffset, int decimals, String description, Object recordType, Object extended)
	{
		if (locked)
			throw new IllegalStateException("record metadata " + name + " is locked");
		int javaLength = (type == TYPE_DATE) ? 8 : (type == TYPE_TIME) ? 6
				: (type == TYPE_BYTE) ? (length + 1) / 2 : length;
		names.add(fieldName);
		fields.add(new int[] { type, length, rowLength, javaLength });
		rowLength += javaLength;
	}

	public void setRecordLength(int length, int ucByteLength)
	{
	}

	public void lock()
	{
		locked = true;
	}

	public String getName()
	{
		return name;
	}

	public int getFieldCount()
	{
		return names.size();
	}

	public String getName(int index)
	{
		return names.get(index);
	}

	public int indexOf(String fieldName)
	{
		int index = names.indexOf(fieldName);
		if (index < 0)
			throw new IllegalArgumentException("field " + fieldName + " not in " + name);
		return index;
	}

	public int getType(int index)
	{
		return fields.get(index)[0];
	}

	public int getType(String fieldName)
	{
		return getType(indexOf(fieldName));
	}

	/** the field's length as declared: chars, or bytes for a BYTE field */
	public int getLength(int index)
	{
		return fields.get(index)[1];
	}

	public int getJavaBufferOffset(int index)
	{
		return fields.get(index)[2];
	}

	public int getJavaBufferLength(int index)
	{
		return fields.get(index)[3];
	}

	/** the chars one row takes */
	public int getRowLength()
	{
		return rowLength;
	}
}
