/*
 * Stand-in for the connector library's parameter list whose layout can be replaced: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoListMetaData;

public class MutableParameterList extends DefaultParameterList
{
	public MutableParameterList(JCoListMetaData metaData)
	{
		super(metaData);
	}

	/** takes the new layout and makes its tables again through createTable */
	protected void setParameters(JCoListMetaData metaData)
	{
		setLayout(metaData);
	}
}
