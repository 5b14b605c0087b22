/*
 * Extends the JCo server with an IDoc repository and an IDoc handler factory, both set through
 * setters before start. start checks them in order: a missing handler factory fails at once, a
 * missing repository is looked up through the configured repository destination, and an absent
 * call handler factory gets an empty default. Only then does the base server start. Each worker it
 * creates is an IDoc-aware worker bound to this server.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.rt.DefaultServer;
import com.sap.conn.jco.rt.DefaultServerWorker;

import java.util.Properties;

class DefaultJCoIDocServer extends DefaultServer implements JCoIDocServer{
	
	private IDocRepository idocRepository;
	private JCoIDocHandlerFactory idocHandlerFactory;
	
    protected DefaultJCoIDocServer ( Properties serverProperties ) throws JCoException {
    	super(serverProperties);
    }
    
    public void setIDocRepository(IDocRepository idocRep) {
    	this.idocRepository = idocRep;
    }
    
    public IDocRepository getIDocRepository() {
    	return idocRepository;
    }
    
    public void setIDocHandlerFactory(JCoIDocHandlerFactory idocHandlerFact) {
    	this.idocHandlerFactory = idocHandlerFact;
    }
    
    public JCoIDocHandlerFactory getIDocHandlerFactory() {
    	return idocHandlerFactory;
    }

    @Override
    public void start ( ) {
    	
    	if ( idocHandlerFactory == null){
            throw new IDocRuntimeException("IDocHandlerFactory was not set");    		
    	}
    	
    	// With no repository set but a repository destination configured, the repository is
    	// resolved from that destination and kept for later starts. A JCoException from the lookup
    	// is rethrown wrapped as an unchecked IDocRuntimeException.
    	if (idocRepository == null){
    		try {
    			if (getRepositoryDestination() == null)
		            throw new IDocRuntimeException("IDocRepository was not set externally and no repository was configured");
				JCoDestination destination = JCoDestinationManager.getDestination(getRepositoryDestination());
				idocRepository = JCoIDocRepositoryManager.getIDocRepository(destination);
			} catch (JCoException je) {
	            throw new IDocRuntimeException("IDocRepository was not set externally and configured repository failed", je);
			}
    	}
    	
    	// The default must be in place before workers exist, because each worker's dispatcher
    	// copies the call handler factory when it is constructed. The default returns null for
    	// every name, so non-IDoc calls then fail in the worker.
    	if (getCallHandlerFactory() == null){
    		setCallHandlerFactory ( new DefaultJCoIDocCallHandlerFactory());
    	}
    	
    	super.start(); 
    }

	
    protected DefaultServerWorker createServerWorkerInstance () {
        return  new DefaultJCoIDocServerWorker(this) ;
    }
}
