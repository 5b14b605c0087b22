package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.server.DefaultServerHandlerFactory;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandler;

/**
 * The default JCo IDoc runtime call handler factory implementation.
 */
class DefaultJCoIDocCallHandlerFactory extends DefaultServerHandlerFactory.FunctionHandlerFactory {

	/**
	 * Creates a new <code>DefaultJCoIDocCallHandlerFactory</code> instance.
	 */
	DefaultJCoIDocCallHandlerFactory() {

	}

	/**
	 * Provides no call handler of its own.
	 * 
	 * @return Always <code>null</code>.
	 */
	@Override
	public JCoServerFunctionHandler getCallHandler(final JCoServerContext serverCtx, final String name) {
		// Returns null for every function name. start() installs this factory only when the server
		// has no call handler factory of its own.
		return null;
	}
}
