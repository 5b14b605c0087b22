/*
 * Stand-in for the connector library's parameter list metadata: only the members this project calls.
 */
package com.sap.conn.jco;

public interface JCoListMetaData
{
	/** recordType is a JCoRecordMetaData or the name of one the repository holds */
	void add(String name, int type, int length, int byteLength, int decimals, String defaultValue,
			String description, int flags, Object recordType, Object extended);

	void add(String name, int type, JCoRecordMetaData recordType, int flags);

	void lock();

	String getName();
}
