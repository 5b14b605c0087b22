/*
 * Stand-in for the connector library's connection attributes: only the members this project calls.
 */
package com.sap.conn.jco;

public interface JCoAttributes
{
	String getPartnerRelease();

	String getPartnerCodepage();
}
