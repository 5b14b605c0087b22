package com.sap.conn.idoc.jco;

import com.sap.conn.jco.server.JCoServerContext;

/**
 * Context of an IDoc server call.
 * 
 */
public interface JCoIDocServerContext
{
	/**
	 * Returns the underlying JCoServerContext.
	 *  
	 * @return the JCoServerContext  
	 */
	public JCoServerContext getJCoServerContext();

	/**
	 * Returns the IDoc version to be used on the underlying
	 * connection.
	 * 
	 * @return the IDoc version
	 */
	public char getIDocVersion();
	
	/**
	 * @return the name of the called function module 
	 */
	public String getFunctionName();
}
