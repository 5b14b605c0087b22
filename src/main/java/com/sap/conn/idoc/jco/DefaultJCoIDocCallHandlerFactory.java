package com.sap.conn.idoc.jco;

import com.sap.conn.jco.server.DefaultServerHandlerFactory;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandler;

/**
 * Call handler factory used when no other factory was set; it provides no handlers.
 */
class DefaultJCoIDocCallHandlerFactory extends DefaultServerHandlerFactory.FunctionHandlerFactory {
	
	@Override
	public JCoServerFunctionHandler getCallHandler(JCoServerContext serverCtx, String name ) {
		// Returning null makes the IDoc dispatcher raise JCO_ERROR_NOT_SUPPORTED for any call that
		// no IDoc handler takes.
		return null;
	}
}
