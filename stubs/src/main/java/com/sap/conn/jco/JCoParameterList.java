/*
 * Stand-in for the connector library's parameter list: only the members this project calls.
 */
package com.sap.conn.jco;

public interface JCoParameterList
{
	JCoTable getTable(String name);

	void setValue(String name, String value);

	void setActive(String name, boolean active);

	int getInt(String name);

	String getString(String name);
}
