package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.jco.JCoIDocHandler;
import com.sap.conn.idoc.jco.JCoIDocHandlerFactory;
import com.sap.conn.idoc.jco.JCoIDocServerContext;

/**
 * Default implementation of <code>JCoIDocHandlerFactory</code>
 */
public class DefaultIDocHandlerFactory implements JCoIDocHandlerFactory {

	/**
	 * Simply returns <code>null</code>.
	 * 
	 * @param serverCtx
	 *            The {@link JCoIDocServerContext}.
	 * @return null
	 */
	public JCoIDocHandler getIDocHandler(JCoIDocServerContext serverCtx) {
		// Returns no handler for any context. start() installs this factory only when none was set
		// and enforcement is off.
		return null;
	}

}
