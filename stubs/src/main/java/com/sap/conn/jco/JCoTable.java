/*
 * Stand-in for the connector library's table: only the members this project calls.
 */
package com.sap.conn.jco;

public interface JCoTable
{
	int getNumRows();

	void firstRow();

	boolean nextRow();

	void setRow(int row);

	void appendRow();

	JCoRecordMetaData getMetaData();

	String getString(int index);

	String getString(String name);

	int getInt(int index);

	long getLong(int index);

	char getChar(int index);

	byte[] getByteArray(int index);

	byte[] getByteArray(String name);

	void setValue(int index, String value);

	void setValue(String name, String value);

	void setValue(int index, int value);

	void setValue(int index, byte[] value);
}
