/*
 * Stand-in for the connector library's destination manager: NAME.jcoDestination in the working directory: only the members this project calls.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.rt.RfcDestination;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class JCoDestinationManager
{
	public static final int JCO_ERROR_DESTINATION_DATA_INVALID = 106;

	private static final Map<String, RfcDestination> destinations = new HashMap<String, RfcDestination>();

	private JCoDestinationManager()
	{
	}

	/**
	 * Reads the properties of NAME from the file NAME.jcoDestination in the working directory.
	 */
	public static synchronized JCoDestination getDestination(String name) throws JCoException
	{
		RfcDestination destination = destinations.get(name);
		if (destination == null)
		{
			destination = new RfcDestination(name, readProperties(name + ".jcoDestination"));
			destinations.put(name, destination);
		}
		return destination;
	}

	/** reads a properties file from the working directory */
	public static Properties readProperties(String fileName) throws JCoException
	{
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(System.getProperty("user.dir"), fileName)))
		{
			properties.load(in);
		}
		catch (IOException ex)
		{
			throw new JCoException(JCO_ERROR_DESTINATION_DATA_INVALID, "JCO_ERROR_DESTINATION_DATA_INVALID",
					"Cannot read " + fileName + ": " + ex.getMessage());
		}
		return properties;
	}
}
