package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.jco.server.JCoServer;

/**
 * A JCo server that receives IDocs.
 * 
 */
public interface JCoIDocServer extends JCoServer
{
		
	/**
	 * Sets the IDoc repository to be used by this server.
	 * 
	 * @param repository the IDoc repository
	 */
	public void setIDocRepository(IDocRepository repository);
	
	/**
	 * @return the IDoc repository used by this server
	 */
	public IDocRepository getIDocRepository();

	/**
	 * Sets the factory to be used to generate JCoIDocHandlers
	 * for received IDocs.
	 * 
	 * @param factory the handler factory
	 */
	public void setIDocHandlerFactory(JCoIDocHandlerFactory factory);
	
	/**
	 * @return the factory that generates JCoIDocHandlers
	 * for received IDocs.
	 */
	public JCoIDocHandlerFactory getIDocHandlerFactory();
}
