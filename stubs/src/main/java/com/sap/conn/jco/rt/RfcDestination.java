/*
 * Stand-in for the connector library's destination: its properties name the partner system (jco.client.ashost,
 * jco.client.sysnr) that runs its calls: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRepository;

import java.util.Properties;

import partner.PartnerSystem;

public class RfcDestination implements JCoDestination
{
	protected final String name;
	protected final Properties properties;
	private AbapRepository repository;

	public RfcDestination(String name, Properties properties)
	{
		this.name = name;
		this.properties = properties;
	}

	/** the partner system these properties name; a JCoException when it is not started */
	public PartnerSystem partner() throws JCoException
	{
		return PartnerSystem.get(properties.getProperty("jco.client.ashost"),
				properties.getProperty("jco.client.sysnr"));
	}

	public JCoAttributes getAttributes() throws JCoException
	{
		return partner().getAttributes();
	}

	public synchronized JCoRepository getRepository() throws JCoException
	{
		partner();
		if (repository == null)
			repository = new AbapRepository(this);
		return repository;
	}
}
