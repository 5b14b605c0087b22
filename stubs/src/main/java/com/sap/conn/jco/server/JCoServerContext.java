/*
 * Stand-in for the connector library's context of an inbound call: only the members this project calls.
 */
package com.sap.conn.jco.server;

import com.sap.conn.jco.JCoAttributes;

public interface JCoServerContext
{
	JCoAttributes getConnectionAttributes();
}
