/*
 * Stand-in for the connector library's table: rows of chars in the layout of DefaultRecordMetaData, with the
 * conversions of its typed getters and setters: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoTable;

import java.nio.charset.Charset;
import java.util.Arrays;

public class DefaultTable implements JCoTable
{
	protected final DefaultRecordMetaData metaData;
	protected char[][] tableDataRows = new char[0][];
	protected int row = -1;
	protected int rowLength;
	private int numRows = 0;

	public DefaultTable(DefaultRecordMetaData metaData)
	{
		this.metaData = metaData;
		this.rowLength = metaData.getRowLength();
	}

	public DefaultTable(DefaultStructure structure)
	{
		this(structure.metaData);
	}

	public DefaultRecordMetaData getMetaData()
	{
		return metaData;
	}

	public int getNumRows()
	{
		return numRows;
	}

	public void firstRow()
	{
		row = 0;
	}

	public boolean nextRow()
	{
		if (row + 1 >= numRows)
			return false;
		row++;
		return true;
	}

	public void setRow(int row)
	{
		this.row = row;
	}

	/** reserves room for this many more rows; adds none */
	public void ensureBufferCapacity(int rows)
	{
		if (numRows + rows > tableDataRows.length)
			tableDataRows = Arrays.copyOf(tableDataRows, numRows + rows);
	}

	/** appends a row of blank CHAR, '0' NUM, DATE and TIME and '\0' BYTE fields and goes to it */
	public void appendRow()
	{
		if (numRows == tableDataRows.length)
			ensureBufferCapacity(Math.max(numRows, 4));
		char[] data = new char[rowLength];
		for (int i = 0; i < metaData.getFieldCount(); i++)
		{
			int type = metaData.getType(i);
			char fill = (type == DefaultRecordMetaData.TYPE_CHAR) ? ' '
					: (type == DefaultRecordMetaData.TYPE_BYTE) ? '\0' : '0';
			int offset = metaData.getJavaBufferOffset(i);
			Arrays.fill(data, offset, offset + metaData.getJavaBufferLength(i), fill);
		}
		tableDataRows[numRows] = data;
		row = numRows++;
	}

	private String raw(int index)
	{
		return new String(tableDataRows[row], metaData.getJavaBufferOffset(index),
				metaData.getJavaBufferLength(index));
	}

	/** CHAR without trailing blanks; NUM, DATE and TIME as their digits */
	public String getString(int index)
	{
		String value = raw(index);
		if (metaData.getType(index) != DefaultRecordMetaData.TYPE_CHAR)
			return value;
		int end = value.length();
		while (end > 0 && value.charAt(end - 1) == ' ')
			end--;
		return value.substring(0, end);
	}

	public String getString(String name)
	{
		return getString(metaData.indexOf(name));
	}

	public int getInt(int index)
	{
		return (int) getLong(index);
	}

	public long getLong(int index)
	{
		String value = raw(index).trim();
		return (value.length() == 0) ? 0 : Long.parseLong(value);
	}

	public char getChar(int index)
	{
		return raw(index).charAt(0);
	}

	public byte[] getByteArray(int index)
	{
		byte[] bytes = new byte[metaData.getLength(index)];
		int offset = metaData.getJavaBufferOffset(index);
		for (int b = 0; b < bytes.length; b++)
			bytes[b] = (byte) (tableDataRows[row][offset + b / 2] >> ((b % 2 == 0) ? 8 : 0));
		return bytes;
	}

	public byte[] getByteArray(String name)
	{
		return getByteArray(metaData.indexOf(name));
	}

	/** CHAR left-aligned and blank-padded, NUM right-aligned with zeros; cut to the field length */
	public void setValue(int index, String value)
	{
		int length = metaData.getJavaBufferLength(index);
		int type = metaData.getType(index);
		char[] field = new char[length];
		Arrays.fill(field, (type == DefaultRecordMetaData.TYPE_CHAR) ? ' ' : '0');
		String text = (value == null) ? "" : value;
		if (type == DefaultRecordMetaData.TYPE_NUM)
			text.getChars(Math.max(0, text.length() - length), text.length(), field,
					Math.max(0, length - text.length()));
		else
			text.getChars(0, Math.min(length, text.length()), field, 0);
		System.arraycopy(field, 0, tableDataRows[row], metaData.getJavaBufferOffset(index), length);
	}

	public void setValue(String name, String value)
	{
		setValue(metaData.indexOf(name), value);
	}

	public void setValue(int index, int value)
	{
		setValue(index, Integer.toString(value));
	}

	/** fills a BYTE field, two bytes a char; the rest of the field is zero */
	public void setValue(int index, byte[] value)
	{
		int offset = metaData.getJavaBufferOffset(index);
		Arrays.fill(tableDataRows[row], offset, offset + metaData.getJavaBufferLength(index), '\0');
		for (int b = 0; b < Math.min(value.length, metaData.getLength(index)); b++)
			tableDataRows[row][offset + b / 2] |= (char) ((value[b] & 0xff) << ((b % 2 == 0) ? 8 : 0));
	}

	/**
	 * Appends the rows of another table, field by field by name. Text goes into a BYTE field, and
	 * bytes into a text field, in the given charset.
	 */
	void appendRows(DefaultTable from, Charset charset)
	{
		for (int r = 0; r < from.numRows; r++)
		{
			from.row = r;
			appendRow();
			for (int i = 0; i < metaData.getFieldCount(); i++)
			{
				int index = from.metaData.indexOf(metaData.getName(i));
				boolean bytesFrom = from.metaData.getType(index) == DefaultRecordMetaData.TYPE_BYTE;
				if (metaData.getType(i) == DefaultRecordMetaData.TYPE_BYTE)
					setValue(i, bytesFrom ? from.getByteArray(index) : from.raw(index).getBytes(charset));
				else
					setValue(i, bytesFrom ? new String(from.getByteArray(index), charset) : from.raw(index));
			}
		}
	}
}
