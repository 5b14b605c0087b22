/*
 * Stand-in for the connector library's repository filled by its caller: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoCustomRepository;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoRecordMetaData;

import java.util.HashMap;
import java.util.Map;

public class CustomRepository implements JCoCustomRepository
{
	public static final int JCO_ERROR_FUNCTION_NOT_FOUND = 122;

	private final String name;
	private final Map<String, JCoFunctionTemplate> templates = new HashMap<String, JCoFunctionTemplate>();
	private final Map<String, DefaultRecordMetaData> records = new HashMap<String, DefaultRecordMetaData>();

	public CustomRepository(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * A name with no template throws a JCoException in this stub, unlike the connector library's
	 * repository, which gives null; getFunction below throws the same way.
	 */
	public JCoFunctionTemplate getFunctionTemplate(String functionName) throws JCoException
	{
		JCoFunctionTemplate template = templates.get(functionName);
		if (template == null)
			throw new JCoException(JCO_ERROR_FUNCTION_NOT_FOUND, "JCO_ERROR_FUNCTION_NOT_FOUND",
					"Function " + functionName + " not found in repository " + name);
		return template;
	}

	public JCoFunction getFunction(String functionName) throws JCoException
	{
		return getFunctionTemplate(functionName).getFunction();
	}

	public void addFunctionTemplateToCache(JCoFunctionTemplate template)
	{
		DefaultFunctionTemplate defaultTemplate = (DefaultFunctionTemplate) template;
		defaultTemplate.bind(this);
		templates.put(defaultTemplate.getName(), template);
	}

	public void addRecordMetaDataToCache(JCoRecordMetaData record)
	{
		records.put(record.getName(), (DefaultRecordMetaData) record);
	}

	DefaultRecordMetaData getRecordMetaData(String recordName)
	{
		return records.get(recordName);
	}
}
