package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.rt.DefaultServerManager;
import com.sap.conn.jco.rt.StandaloneServerFactory;
import com.sap.conn.jco.server.JCoServerFactory;

/**
 * This is an entry point for the JCoIDoc class library.
 *  The library provides functions for sending, receiving, parsing and creating IDocs.
 *  <br>
 *  IDocFactory for class instantiation
 *  IDocRepository instance of the IDoc repository.
 *  IDocServer instance of the IDoc server.
 *  void send(IDocDocument idoc, char idocVersion, JCoDestination destination, String tid, String queueName)
 *  void send(IDocDocument idoc, char idocVersion, JCoDestination destination, String tid)
 *  String getVersion()
 */

public abstract class JCoIDoc{
	
	
	/** Object for factory methods
	 */
	private static JCoIDocRuntime runtime = null;

	/**
	 * The null field initializer above runs before this block; moving the block above that
	 * declaration would let the null overwrite the runtime.
	 */
	static
	{
		runtime = DefaultJCoIDocRuntime.get();
	}
	/**
	 * Version stamp of the runtime library.
	 * The string consists of version number combined with the creation date of the library.
	 */
	final static public String VERSION = "3.0.0 (2008-04-16)";
	
	/** JCoServerFactory for IDoc standalone servers  
	 */
	private static JCoServerFactory idocStandaloneServerFactory;

	/** Returns the factory for creating IDoc objects.
	 */
	static public IDocFactory getIDocFactory (){
		return runtime;
	}

	/** Returns the repository which contains the IDoc definitions 
	 *  of the SAP system the destination points to.
	 */
	static public IDocRepository getIDocRepository (JCoDestination destination) throws JCoException {
		return JCoIDocRepositoryManager.getIDocRepository(destination);
	}
	
	
	/**
	 * Returns the IDoc server with the given name.
	 */
	static public synchronized JCoIDocServer getServer(String serverName) throws JCoException{
        // Built on first use, by one caller at a time: a custom server manager that creates
        // DefaultJCoIDocServer instances, wrapped as a standalone server factory.
        if ( idocStandaloneServerFactory == null ) { 
            DefaultJCoIDocServerFactory sf = new DefaultJCoIDocServerFactory() ;
            DefaultServerManager serverManager =  DefaultServerManager.createCustomServerManager(sf, null) ;
            idocStandaloneServerFactory = StandaloneServerFactory.createServerFactory(serverManager) ;
        }
        // The cast relies on servers coming from DefaultJCoIDocServerFactory.
        return (JCoIDocServer)idocStandaloneServerFactory.getServerInstance(serverName);
        
    }

    /**
     *  Sends an IDoc to the destination using the given TID and queue name.
     */
	static public void send(IDocDocument idoc, char idocVersion, JCoDestination destination, String tid, String queueName) throws JCoException{
		// Builds the inbound function from the IDoc, then sends it with TID and queue name;
		// options are always 0.
		JCoFunction function = runtime.createJCoFunction(idoc, idocVersion, 0, destination.getAttributes());
		function.execute(destination, tid, queueName);
	}
	
	static public void send(IDocDocumentList idocList, char idocVersion, JCoDestination destination, String tid, String queueName) throws JCoException{
		JCoFunction function = runtime.createJCoFunction(idocList, idocVersion, 0, destination.getAttributes());
		function.execute(destination, tid, queueName);
	}

    /**
     *  Sends an IDoc to the destination using the given TID.
     */
	static public void send(IDocDocument idoc, char idocVersion, JCoDestination destination, String tid) throws JCoException{
		// Same as the queued variant but without a queue name.
		JCoFunction function = runtime.createJCoFunction(idoc, idocVersion, 0, destination.getAttributes());
		function.execute(destination, tid);
	}
	
	static public void send(IDocDocumentList idocList, char idocVersion, JCoDestination destination, String tid) throws JCoException{
		JCoFunction function = runtime.createJCoFunction(idocList, idocVersion, 0, destination.getAttributes());
		function.execute(destination, tid);
	}
	
	
		
	/** Returns the current version string of the  JCoIDoc library.
	 * The string consists of version number combined with the creation date of the library.
	 */
	public static String getVersion() {
		return runtime.getVersion();
	}
	
	
	/**
	 * Singleton runtime; loading this class sets JCoIDoc.runtime to its only instance.
	 */
	static class DefaultJCoIDocRuntime extends JCoIDocRuntime
	{
		/**
		 *  Installs the singleton runtime instance.
		 */
		static { 
			runtime = new DefaultJCoIDocRuntime(); 
		}
		
		protected static DefaultJCoIDocRuntime get() 
		{ 
			// The cast holds because runtime is only ever assigned DefaultJCoIDocRuntime instances
			// here.
			return (DefaultJCoIDocRuntime)runtime; 
		}
		
		@Override
		public String getVersion() 
		{
			// Reports the library constant.
			return VERSION;
		}
	}
}
