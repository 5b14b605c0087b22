/*
 * Stand-in for the connector library's ABAP exception raised by a function module: only the members this project calls.
 */
package com.sap.conn.jco;

public class AbapException extends JCoException
{
	private static final long serialVersionUID = 1L;

	public static final int JCO_ERROR_ABAP_EXCEPTION = 126;

	public AbapException(String key, String message)
	{
		super(JCO_ERROR_ABAP_EXCEPTION, key, message);
	}
}
