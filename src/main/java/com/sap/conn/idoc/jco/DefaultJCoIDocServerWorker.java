/*
 * Dispatches incoming RFC calls on a server worker, sending the two IDoc inbound function names to
 * an IDoc handler and every other name to the server's call handler factory. getFunction runs
 * first for a call: it asks the IDoc handler factory for a handler and stores it in a field that
 * handleRequest then reads. The two must therefore be called in that order for the same call on
 * the same dispatcher. For IDoc calls, handleRequest parses the raw control and data tables into a
 * document list before passing it to the handler.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.rt.DefaultServer;
import com.sap.conn.jco.rt.DefaultServerWorker;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandler;
import com.sap.conn.jco.server.JCoServerFunctionHandlerFactory;

/** Represents working part of the server runtime
 * 
 */

class DefaultJCoIDocServerWorker extends DefaultServerWorker {
	
	protected DefaultJCoIDocServerWorker ( DefaultServer server ) {
		super ( server ) ;
		// Replaces the base dispatcher. The cast holds because DefaultJCoIDocServer passes itself
		// when it creates this worker.
		callDispatcher = new IDocDispatcher((JCoIDocServer)server);
	}
	
    protected class IDocDispatcher extends DefaultServerWorker.CallDispatcher {
    	
        private JCoIDocServer idocServer = null;
        private JCoServerFunctionHandlerFactory factory;
        private JCoIDocHandlerFactory idocFactory;
        private JCoIDocHandler iDocHandler; 
        
        IDocDispatcher(JCoIDocServer idocServer) {
			// Both factories are read once here, so any change to the server's factories after
			// this dispatcher exists is not seen by it.
			super(DefaultJCoIDocServerWorker.this, idocServer.getCallHandlerFactory()) ;
			this.idocServer = idocServer ;
			this.factory = idocServer.getCallHandlerFactory();
			this.idocFactory =idocServer.getIDocHandlerFactory(); 
		}
        
        protected JCoFunction getFunction(JCoServerContext serverCtx, String functionName) throws JCoException {
	    	// For IDOC_INBOUND_ASYNCHRONOUS, the context version becomes '3' before the factory is
	    	// asked. If the factory returns a handler, the function comes from the IDoc runtime,
	    	// built with the call's connection attributes. Otherwise it comes from the server's
	    	// repository, as for any other name.
	    	if ("IDOC_INBOUND_ASYNCHRONOUS".equals(functionName) || "INBOUND_IDOC_PROCESS".equals(functionName)) {
	    		// find IDOC handler
	    		DefaultJCoIDocServerContext iDocContext = new DefaultJCoIDocServerContext(serverCtx);
	    		iDocContext.setFunctionName(functionName);
	    		iDocHandler = idocFactory.getIDocHandler(iDocContext);
	    		if (iDocHandler == null)
	    	        return  idocServer.getRepository().getFunction(functionName);
	    		else
		    		return JCoIDoc.DefaultJCoIDocRuntime.get().getJCoFunction(functionName, serverCtx.getConnectionAttributes());
	    	}
	    	else {
	    		// Clearing the field stops a handler left over from an earlier IDoc call on this
	    		// dispatcher from receiving this call.
	    		iDocHandler = null;
	    		return  idocServer.getRepository().getFunction(functionName);
	    	}		
        }
        
        protected Object handleRequest(JCoServerContext serverCtx, JCoFunction  function ) throws AbapException {
        	String functionName = function.getName();
        	// A null handler here selects the generic path. The call handler factory must supply a
        	// handler; a null from it is reported to the server exception listeners and thrown
        	// with code 128.
        	if (iDocHandler == null) {
        		JCoServerFunctionHandler handler = factory.getCallHandler ( serverCtx, functionName );
        		if (handler == null) {
        			JCoRuntimeException e = new JCoRuntimeException ( 128, "JCO_ERROR_NOT_SUPPORTED", "the call handler factory [" + factory.getClass().getName() + "] returs null for the function " + function.getName() ) ;
        			fireServerExceptionOccurred ( e ) ;
        			throw e;
        		}
        		handler.handleRequest(serverCtx, function) ;
    			return handler ;       	
        	}
        	else {
    			IDocDocumentList documentList = null;
    			try {
					IDocRepository idocRepository = idocServer.getIDocRepository();
					// The _WITH_BINARY_DATA variants decode the data rows with the partner's
					// codepage, while the plain variants pass null. IDOC_INBOUND_ASYNCHRONOUS
					// names read the _REC_40 tables, and INBOUND_IDOC_PROCESS names read
					// IDOC_CONTROL and IDOC_DATA.
					if ("IDOC_INBOUND_ASYNCHRONOUS".equals(functionName)) {
				    	RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
				    	RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_REC_40");    	
						
				    	documentList = JCoIDoc.DefaultJCoIDocRuntime.get().createIDocDocumentList(idocRepository, tabControl, tabData, null);
					} else if ("IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA".equals(functionName)) {
				    	RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
				    	RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_REC_40");
				    	String codepage = serverCtx.getConnectionAttributes().getPartnerCodepage();	
				
				    	documentList = JCoIDoc.DefaultJCoIDocRuntime.get().createIDocDocumentList(idocRepository, tabControl, tabData, codepage);
					} else if ("INBOUND_IDOC_PROCESS".equals(functionName)) {
				    	RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL");
				    	RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA");   	
					
				    	documentList = JCoIDoc.DefaultJCoIDocRuntime.get().createIDocDocumentList(idocRepository, tabControl, tabData, null);
					} else if ("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA".equals(functionName)) {
				    	RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL");
				    	RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA");
				    	String codepage = serverCtx.getConnectionAttributes().getPartnerCodepage();	
				    	documentList = JCoIDoc.DefaultJCoIDocRuntime.get().createIDocDocumentList(idocRepository, tabControl, tabData, codepage);
					}    			
					else {
						throw new IDocRuntimeException("IDocMessageHandler cannot dispatch function " + functionName);
					}
        		}  		
    			       		
    			catch (RuntimeException re){
    				// Every failure is first reported to the server's listeners and then rethrown.
    				// A checked IDocException is wrapped in IDocRuntimeException, because
    				// AbapException is the only checked exception this method declares.
    				fireServerExceptionOccurred ( re ) ;
    				throw re;
    			}
        		catch (IDocException exc){
    				fireServerExceptionOccurred ( exc ) ;
    				throw new IDocRuntimeException("IDocException occurred", exc);
    			}
    			catch (Error e) {
    				fireServerErrorOccurred ( e ) ;
    				throw e ;
    			}
    			

    			// Reached only when parsing succeeded. The IDoc handler is returned as the result,
    			// just as the generic path returns its call handler.
    			iDocHandler.handleRequest(serverCtx, documentList);
    			return iDocHandler ;
        	}
        }
    }

}
