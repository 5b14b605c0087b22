/*
 * Holds the per-call JCo server context handed to an IDoc handler factory, together with the IDoc
 * function name and a version character derived from that name.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.jco.server.JCoServerContext;

class DefaultJCoIDocServerContext implements JCoIDocServerContext{

	
	JCoServerContext context;
	String iDocFunction;
	char iDocVersion;
	
	DefaultJCoIDocServerContext(JCoServerContext context){
		this.context = context;
	}
	
	public String getFunctionName(){
		return iDocFunction;
	}
	
	public void setFunctionName(String iDocFunction){
		this.iDocFunction = iDocFunction;
		// IDOC_INBOUND_ASYNCHRONOUS gives '3' and INBOUND_IDOC_PROCESS gives '2'. Any other name,
		// or null, leaves the version as it was, which on a fresh context is the char default
		// zero.
		if ("IDOC_INBOUND_ASYNCHRONOUS".equals(iDocFunction))
			this.iDocVersion = '3';
		else if ("INBOUND_IDOC_PROCESS".equals(iDocFunction))
				this.iDocVersion = '2';
	}

   public char getIDocVersion() {
	   return this.iDocVersion;
   }

   public  JCoServerContext getJCoServerContext(){
	   return context;
   }
}
