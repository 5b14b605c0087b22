/*
 * Stand-in for the connector library's factory of metadata objects: only the members this project calls.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.rt.DefaultFunctionTemplate;
import com.sap.conn.jco.rt.DefaultListMetaData;
import com.sap.conn.jco.rt.DefaultRecordMetaData;

public final class JCo
{
	private JCo()
	{
	}

	public static String getVersion()
	{
		return "3.0.0 (stand-in)";
	}

	public static JCoListMetaData createListMetaData(String name)
	{
		return new DefaultListMetaData(name);
	}

	public static JCoListMetaData createListMetaData(String name, int capacity)
	{
		return new DefaultListMetaData(name);
	}

	public static JCoRecordMetaData createRecordMetaData(String name)
	{
		return new DefaultRecordMetaData(name);
	}

	public static JCoRecordMetaData createRecordMetaData(String name, int capacity)
	{
		return new DefaultRecordMetaData(name);
	}

	public static JCoFunctionTemplate createFunctionTemplate(String name, JCoListMetaData imports,
			JCoListMetaData exports, JCoListMetaData changing, JCoListMetaData tables,
			AbapException[] exceptions)
	{
		// The exceptions argument is dropped here, while the library's template keeps the ABAP
		// exceptions the function declares.
		return new DefaultFunctionTemplate(name, imports, exports, changing, tables);
	}
}
