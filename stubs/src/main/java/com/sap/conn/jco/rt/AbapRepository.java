/*
 * Stand-in for the connector library's repository of a partner system; it runs calls on the partner of the
 * destination it came from: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;

public class AbapRepository extends RfcDestination implements JCoRepository
{
	AbapRepository(RfcDestination destination)
	{
		super(destination.name, destination.properties);
	}

	public String getName()
	{
		return name;
	}

	public JCoRepository getRepository()
	{
		return this;
	}

	/** the partner's release */
	public String getMetaDataRelease() throws JCoException
	{
		return getAttributes().getPartnerRelease();
	}

	/** a function of the interface the partner describes */
	public JCoFunction getFunction(String functionName) throws JCoException
	{
		return partner().getFunctionTemplate(functionName).getFunction();
	}
}
