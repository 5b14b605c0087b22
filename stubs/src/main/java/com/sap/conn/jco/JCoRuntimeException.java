/*
 * Stand-in for the connector library's unchecked exception: only the members this project calls.
 */
package com.sap.conn.jco;

public class JCoRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private final int group;
	private final String key;

	public JCoRuntimeException(int group, String key, String message)
	{
		super(message);
		this.group = group;
		this.key = key;
	}

	public int getGroup()
	{
		return group;
	}

	public String getKey()
	{
		return key;
	}
}
