package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.rt.ServerFactory;

import java.util.Properties;

/**
 * The default <code>JCoIDocServer</code> factory. 
 */
public class DefaultJCoIDocServerFactory implements ServerFactory {

	/**
	 * Creates a <code>JCoIDocServer</code> instance.
	 * 
	 * @param serverProperties
	 *            The properties that are applied to the returned server at runtime.
	 * @return The JCoIDocServer instance that corresponds to the specified server properties.
	 * @throws JCoException
	 *             An error occurred.
	 */
	public DefaultJCoIDocServer createServer(final Properties serverProperties) throws JCoException {

		// Properties are validated in the constructor. An invalid
		// idoc.jco.server.usePartnerProfileRelease value therefore surfaces here as a JCoException
		// with code 131.
		return new DefaultJCoIDocServer(serverProperties);
	}

}
