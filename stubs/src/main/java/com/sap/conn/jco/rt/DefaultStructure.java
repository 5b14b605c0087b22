/*
 * Stand-in for the connector library's structure: only the members this project calls.
 */
package com.sap.conn.jco.rt;

public class DefaultStructure extends DefaultTable
{
	public DefaultStructure(DefaultRecordMetaData metaData)
	{
		super(metaData);
		appendRow();
	}
}
