/*
 * Stand-in for the connector library's structure metadata: only the members this project calls.
 */
package com.sap.conn.jco;

public interface JCoRecordMetaData
{
	void add(String name, int type, int length, int offset, int ucByteLength, int ucByteOffset,
			int decimals, String description, Object recordType, Object extended);

	void setRecordLength(int length, int ucByteLength);

	void lock();

	String getName();

	int getFieldCount();

	String getName(int index);

	int getType(int index);

	int getType(String name);
}
