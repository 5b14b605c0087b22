/*
 * Server factory whose only job is to build DefaultJCoIDocServer instances; JCoIDoc.getServer
 * wraps it in a custom server manager.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.rt.ServerFactory;

import java.util.Properties;

class DefaultJCoIDocServerFactory implements ServerFactory{
	
	public DefaultJCoIDocServer createServer ( Properties serverProperties )  throws JCoException {
		
		return new DefaultJCoIDocServer(serverProperties);
		
	}
}
