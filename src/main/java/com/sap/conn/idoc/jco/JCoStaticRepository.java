/*
 * A custom repository whose functions are built as IDoc functions from its templates.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.jco.JCoCustomRepository;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.rt.CustomRepository;

/**
 * 
 * Implementation specific class
 * 
 */
public class JCoStaticRepository extends CustomRepository
                                 implements JCoCustomRepository
{
	protected JCoStaticRepository(String name)
	{    
		super(name);
	}

	public JCoFunction getFunction(String name)
	{
		JCoFunctionTemplate ft = null;
		try
		{
			// Any lookup failure returns null.
			ft = super.getFunctionTemplate(name);
		}
		catch (Exception e)
		{
			return null;
		}
	
		// "INBOUND_IDOC_PROCESS_WITH_BINARY_DATA" keeps its binary template but is named
		// "INBOUND_IDOC_PROCESS".
		int idx = name.indexOf("_WITH_BINARY_DATA");  
		JCoFunction f = JCoIDocFunction.createFunction(idx > -1 ? name.substring(0, idx) : name, ft);
		
		return f;
	}
	
}
