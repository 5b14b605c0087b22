/*
 * Routes each inbound RFC call on an IDoc server either to an IDoc handler or to the ordinary
 * function or request handler. The worker installs an IDocDispatcher as its call dispatcher. For
 * each call, getFunction decides from the function name whether an IDoc handler is fetched from
 * the server's IDoc handler factory and stores it in a field. handleRequest then reads that field:
 * it either forwards the call to the wrapped function or request dispatcher, or turns the call's
 * control and data tables into IDoc document lists and hands them to the handler. One
 * DefaultJCoIDocServerContext per worker carries the function name, version and queue name into
 * the handler and is reset after each IDoc call.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.idoc.jco.JCoIDocHandler;
import com.sap.conn.idoc.jco.JCoIDocHandlerFactory;
import com.sap.conn.idoc.jco.JCoIDocQueueHandler;
import com.sap.conn.idoc.jco.JCoIDocServerContext;
import com.sap.conn.idoc.jco.JCoQueuedIDocHandler;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.jco.AbapClassException;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.rt.DefaultServerWorker;
import com.sap.conn.jco.server.JCoServerCallHandlerFactory;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandler;
import com.sap.conn.jco.server.JCoServerFunctionHandlerFactory;
import com.sap.conn.jco.server.JCoServerRequestHandler;
import com.sap.conn.jco.server.JCoServerRequestHandlerFactory;

/**
 * Server worker whose call dispatcher sends the IDoc inbound functions to IDoc handlers and every
 * other function to the server's configured call handler factory.
 */
class DefaultJCoIDocServerWorker extends DefaultServerWorker {

	/**
	 * Single context object reused by every call this worker handles; the dispatcher fills it in
	 * getFunction and handleRequest and clears it in handleRequest's finally block.
	 */
	DefaultJCoIDocServerContext iDocServerContext;

	protected DefaultJCoIDocServerWorker(DefaultJCoIDocServer server) {
		super(server);
		this.iDocServerContext = new DefaultJCoIDocServerContext();
		// Replaces the inherited callDispatcher so that all calls through this worker pass through
		// the IDoc routing below.
		this.callDispatcher = new IDocDispatcher(server);
	}

	/**
	 * Gives IDocDispatcher one type for both kinds of delegate; the two implementations narrow the
	 * Object return type to their own handler type.
	 */
	interface IDocServerFunctionDispatcher {
		Object handleRequest(JCoServerContext serverContext, JCoFunction function) throws AbapException, AbapClassException;
	}

	protected class FunctionDispatcherIDocServer extends FunctionDispatcher implements IDocServerFunctionDispatcher {
		FunctionDispatcherIDocServer(JCoServerFunctionHandlerFactory factory) {
			super(factory);
		}

		/**
		 * Public override that only widens visibility, so the inherited dispatch logic can be
		 * reached through IDocServerFunctionDispatcher.
		 */
		public JCoServerFunctionHandler handleRequest(JCoServerContext serverCtx, JCoFunction function) throws AbapException, AbapClassException {
			return super.handleRequest(serverCtx, function);
		}
	}

	protected class RequestDispatcherIDocServer extends RequestDispatcher implements IDocServerFunctionDispatcher {
		RequestDispatcherIDocServer(JCoServerRequestHandlerFactory factory) {
			super(factory);
		}

		public JCoServerRequestHandler handleRequest(JCoServerContext serverCtx, JCoFunction function) throws AbapException, AbapClassException {
			return super.handleRequest(serverCtx, function);
		}
	}

	/**
	 * Holds per-call state in iDocHandler between getFunction and handleRequest, so handleRequest
	 * depends on getFunction having run first for the same call.
	 */
	protected class IDocDispatcher extends CallDispatcher {

		private DefaultJCoIDocServer iDocServer = null;
		private IDocServerFunctionDispatcher functionDispatcher;
		private JCoIDocHandlerFactory iDocFactory;
		private JCoIDocHandler iDocHandler;

		IDocDispatcher(DefaultJCoIDocServer idocServer) {
			// The base dispatcher gets no factory; non-IDoc calls go through functionDispatcher
			// instead.
			super(null);
			this.iDocServer = idocServer;
			JCoServerCallHandlerFactory callHandlerFactory = idocServer.getCallHandlerFactory();
			// The delegate type follows the server's call handler factory; if the factory is
			// neither kind, functionDispatcher stays null.
			if (callHandlerFactory instanceof JCoServerFunctionHandlerFactory) {
				this.functionDispatcher = new FunctionDispatcherIDocServer((JCoServerFunctionHandlerFactory) callHandlerFactory);
			} else if (callHandlerFactory instanceof JCoServerRequestHandlerFactory) {
				this.functionDispatcher = new RequestDispatcherIDocServer((JCoServerRequestHandlerFactory) callHandlerFactory);
			}
			this.iDocFactory = idocServer.getIDocHandlerFactory();
		}

		protected JCoFunction getFunction(JCoServerContext serverCtx, String functionName) throws JCoException {
			// Only these three names consult the IDoc handler factory. The _WITH_BINARY_DATA names
			// fall into the else branch, so their iDocHandler is cleared and handleRequest
			// forwards them to the function dispatcher.
			if ("IDOC_INBOUND_IN_QUEUE".equals(functionName) || "IDOC_INBOUND_ASYNCHRONOUS".equals(functionName) || "INBOUND_IDOC_PROCESS".equals(functionName)) {
				// Set before asking the factory so that getIDocHandler can see the function name
				// and the derived version character in the context.
				iDocServerContext.setFunctionName(functionName);
				this.iDocHandler = iDocFactory.getIDocHandler(iDocServerContext);
				// With no IDoc handler, the metadata comes from the server's function repository
				// and the call is later forwarded as an ordinary RFC. With a handler, the IDoc
				// runtime supplies the function for the connection's attributes.
				if (iDocHandler == null)
					return iDocServer.getRepository(serverCtx).getFunction(functionName);
				else
					return ((JCoIDocRuntime) JCoIDoc.getIDocFactory()).getJCoFunction(functionName, serverCtx.getConnectionAttributes());
			} else {
				// Must be cleared because the dispatcher is reused. A handler left over from an
				// earlier IDoc call would otherwise make handleRequest treat this call as an IDoc
				// call.
				this.iDocHandler = null;
				
				return iDocServer.getRepository(serverCtx).getFunction(functionName);
			}
		}

		protected Object handleRequest(JCoServerContext serverCtx, JCoFunction function) throws AbapException, AbapClassException {
			String functionName = function.getName();

			// A null handler means getFunction chose the ordinary path; the returned handler
			// object becomes this method's result.
			if (iDocHandler == null) {
				if (Trace.isOn(Trace.INFO3))
					Trace.fireTrace(Trace.INFO3,
							new StringBuilder(135).append("[IDocRFC] Redirecting request for ")
							.append(functionName)
							.append(" to function handler. The RFC will not be processed by an IDoc handler.")
							.toString());
				return this.functionDispatcher.handleRequest(serverCtx, function);
			}

			if (Trace.isOn(Trace.INFO))
				Trace.fireTrace(Trace.INFO, new StringBuilder(75).append("[IDocRFC] Received request for ").append(functionName).toString());

			IDocDocumentList[] documentLists = null;
			try {
				// Converts the function's tables into one document list per IDoc type; the handler
				// is not called if this fails.
				documentLists = createIDocDocumentListArray(serverCtx, function, functionName);
			} catch (RuntimeException re) {
				// Each failure is reported to the server's listeners before it propagates. The
				// checked IDocException is wrapped because this method may only throw the ABAP
				// exceptions and unchecked ones.
				fireServerExceptionOccurred(re);
				throw re;
			} catch (IDocException ie) {
				fireServerExceptionOccurred(ie);
				throw new IDocRuntimeException(ie.getMessage(), ie);
			} catch (Error e) {
				fireServerErrorOccurred(e);
				throw e;
			}
			
			// Builds trace summaries only when tracing is on. For example, a single list holding
			// two documents of 4 and 5 segments yields "... containing 2 documents with 9 segments
			// in total".
			if (Trace.isOn(Trace.INFO)) {
				IDocDocument document = null;
				IDocDocumentList documentList = null;
				StringBuilder msgNumbers = null;
				StringBuilder msgTypes = new StringBuilder(256).append("[IDocRFC] Processing an IDoc package ");
				if (Trace.isOn(Trace.INFO3)) {
					// The list of IDoc numbers is collected only at INFO3; at INFO alone,
					// msgNumbers stays null and every append to it is skipped.
					msgNumbers = new StringBuilder(256).append("[IDocRFC] The IDoc package was sent with TID ").append(serverCtx.getTID()).append(" and contains ");
				}
				if (documentLists.length == 1) {
					documentList = documentLists[0];
					msgTypes.append("of type ").append(documentList.getIDocType());
					String iDocTypeExtension = documentList.getIDocTypeExtension();
					if (iDocTypeExtension != null && iDocTypeExtension.length() > 0) {
						msgTypes.append('|').append(iDocTypeExtension);
					}
					String systemRelease = documentList.getSystemRelease();
					String applicationRelease = documentList.getApplicationRelease();
					if ((systemRelease != null && systemRelease.length() > 0) || (applicationRelease != null && applicationRelease.length() > 0)) {
						msgTypes.append(" and release ");
						// A non-null system release is appended even if it is empty. So an empty
						// system release with application release R gives " and release |R".
						if (systemRelease != null) {
							msgTypes.append(systemRelease);
						}
						if (applicationRelease != null && applicationRelease.length() > 0) {
							msgTypes.append('|').append(applicationRelease);
						}
					}
					if (documentList.getNumDocuments() == 1) {
						document = documentList.get(0);
						msgTypes.append(" containing a single document with ").append(document.getNumSegments()).append(" segments");
						if (msgNumbers != null) {
							msgNumbers.append("the IDoc number ").append(document.getIDocNumber());
						}
					} else {
						if (msgNumbers != null) {
							msgNumbers.append("the following IDoc numbers: ");
						}
						int numSegments = 0;
						int numDocuments = documentList.getNumDocuments();
						for (int i = 0; i < numDocuments; i++) {
							document = documentList.get(i);
							numSegments += document.getNumSegments();
							if (msgNumbers != null) {
								if (i > 0) {
									msgNumbers.append(", ");
								}
								msgNumbers.append(document.getIDocNumber());
							}
						}
						msgTypes.append(" containing ").append(numDocuments).append(" documents with ").append(numSegments).append(" segments in total");
					}
				} else {
					// Mixed-type packages are summarised per list, e.g. "with multiple types: 2x
					// A, 1x B (7) with 12 segments in total".
					msgTypes.append("with multiple types: ");
					if (msgNumbers != null) {
						msgNumbers.append("the following IDoc numbers: ");
					}
					String iDocTypeExtension = null;
					String systemRelease = null;
					String applicationRelease = null;
					int numDocuments = 0;
					int numSegments = 0;
					for (int i = 0; i < documentLists.length; i++) {
						documentList = documentLists[i];
						// numDocuments is reassigned for each list, while numSegments keeps
						// accumulating across all lists for the total.
						numDocuments = documentList.getNumDocuments();
						for (int j = 0; j < numDocuments; j++) {
							document = documentList.get(j);
							numSegments += document.getNumSegments();
							if (msgNumbers != null) {
								// The separator goes before every IDoc number except the very
								// first one across all lists.
								if (j > 0 || i > 0) {
									msgNumbers.append(", ");
								}
								msgNumbers.append(document.getIDocNumber());
							}
						}
						if (i > 0) {
							msgTypes.append(", ");
						}
						msgTypes.append(numDocuments).append("x ").append(documentList.getIDocType());
						iDocTypeExtension = documentList.getIDocTypeExtension();
						if (iDocTypeExtension != null && iDocTypeExtension.length() > 0) {
							msgTypes.append('|').append(iDocTypeExtension);
						}
						systemRelease = documentList.getSystemRelease();
						applicationRelease = documentList.getApplicationRelease();
						if ((systemRelease != null && systemRelease.length() > 0) || (applicationRelease != null && applicationRelease.length() > 0)) {
							msgTypes.append(" (");
							if (systemRelease != null) {
								msgTypes.append(systemRelease);
							}
							if (applicationRelease != null && applicationRelease.length() > 0) {
								msgTypes.append('|').append(applicationRelease);
							}
							msgTypes.append(')');
						}
					}
					msgTypes.append(" with ").append(numSegments).append(" segments in total");
				}
				Trace.fireTrace(Trace.INFO, msgTypes.toString());
				if (msgNumbers != null) {
					Trace.fireTrace(Trace.INFO3, msgNumbers.toString());
				}
			}

			try {
				// JCO.Trace before handleRequest()
				long startTime = 0l;
				// startTime is set only under this check; the elapsed time is printed only under
				// the same check after the handler returns.
				if (com.sap.conn.jco.rt.Trace.isOn(Trace.INFO)) {
					startTime = System.currentTimeMillis();
					StringBuilder buf = new StringBuilder(125)
							.append("[JCoAPI] IDocDispatcher.handleRequest(")
							.append(function.getName()).append(") on handle [")
							.append(getConnectionHandle())
							.append("] before handleRequest()");
					if (com.sap.conn.jco.rt.Trace.isOn(Trace.INFO3)) {
						com.sap.conn.jco.rt.Trace.dumpFunction(buf, com.sap.conn.jco.rt.Trace.isOn(Trace.PATH), true, false, function);
					}
					com.sap.conn.jco.rt.Trace.fireTrace(Trace.INFO, buf.toString());
				}

				// Call the handler
				if (this.iDocHandler instanceof JCoIDocQueueHandler) {
					JCoParameterList importParameterList = function.getImportParameterList();
					// The queue name is read from the first import field, and only when the
					// function has import parameters with at least one field.
					if (importParameterList != null && importParameterList.getMetaData().getFieldCount() > 0) {
						iDocServerContext.setIDocQueueName(importParameterList.getString(0));
					}
					((JCoIDocQueueHandler) this.iDocHandler).handleRequest(iDocServerContext, documentLists);
				} else if (documentLists.length > 1) {
					throw new IDocRuntimeException("The provided handler implementation cannot handle IDoc packages with multiple types. Make sure to implement a JCoIDocQueueHandler.");
				} else if (this.iDocHandler instanceof JCoQueuedIDocHandler) {
					JCoParameterList importParameterList = function.getImportParameterList();
					if (importParameterList != null && importParameterList.getMetaData().getFieldCount() > 0) {
						iDocServerContext.setIDocQueueName(importParameterList.getString(0));
					}
					((JCoQueuedIDocHandler) this.iDocHandler).handleRequest(iDocServerContext, documentLists[0]);
				} else {
					// A plain handler gets the JCo server context, not iDocServerContext, so it
					// never sees the queue name or version set here.
					this.iDocHandler.handleRequest(serverCtx, documentLists[0]);
				}

				// JCO.Trace after handleRequest()
				if (com.sap.conn.jco.rt.Trace.isOn(Trace.INFO)) {
					StringBuilder buf = new StringBuilder(150)
							.append("[JCoAPI] IDocDispatcher.handleRequest(")
							.append(function.getName()).append(") on handle [")
							.append(getConnectionHandle())
							.append("] after handleRequest() returns after ")
							.append(System.currentTimeMillis() - startTime)
							.append(" ms");
					com.sap.conn.jco.rt.Trace.fireTrace(Trace.INFO, buf.toString());
				}
			} finally {
				// Runs even when the handler throws, so no function name or queue name carries
				// over into the next call on this reused context.
				iDocServerContext.reset();
			}
			// Returning the handler marks the call as processed by the IDoc path; the other path
			// returns whatever the function dispatcher produced.
			return this.iDocHandler;
		}

		/**
		 * Picks the control and data tables by function name. The queued variants pass true and
		 * read the queue data table. The binary variants pass the partner's codepage, and all the
		 * others pass null. Any unknown name throws.
		 */
		private IDocDocumentList[] createIDocDocumentListArray(JCoServerContext serverCtx, JCoFunction function, String functionName) throws IDocException {
			IDocDocumentList[] documentLists = null;
			if ("IDOC_INBOUND_IN_QUEUE".equals(functionName)) {
				// Queued IDocs require a queue-capable handler type; otherwise the call fails with
				// IDocException code 8 before any table is read.
				if (!(this.iDocHandler instanceof JCoIDocQueueHandler) && !(this.iDocHandler instanceof JCoQueuedIDocHandler)) {
					throw new IDocException(8, "The provided handler implementation cannot handle queued IDocs properly. Make sure to implement a JCoIDocQueueHandler.");
				}
				IDocRepository idocRepository = iDocServer.getIDocRepository(serverCtx);
				RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
				RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_QUEUE");
				// The last argument lets the server decide whether the partner profile release is
				// used when building the documents.
				documentLists = ((JCoIDocRuntime) JCoIDoc.getIDocFactory()).createIDocDocumentListArray(idocRepository, tabControl, tabData, true, (String) null, iDocServer.usesPartnerProfileRelease());
			} else if ("IDOC_INBOUND_ASYNCHRONOUS".equals(functionName)) {
				IDocRepository idocRepository = iDocServer.getIDocRepository(serverCtx);
				RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
				RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_REC_40");
				documentLists = ((JCoIDocRuntime) JCoIDoc.getIDocFactory()).createIDocDocumentListArray(idocRepository, tabControl, tabData, false, (String) null, iDocServer.usesPartnerProfileRelease());
			} else if ("IDOC_INBOUND_IN_QUEUE_WITH_BINARY_DATA".equals(functionName)) {
				if (!(this.iDocHandler instanceof JCoIDocQueueHandler) && !(this.iDocHandler instanceof JCoQueuedIDocHandler)) {
					throw new IDocException(8, "The provided handler implementation cannot handle queued IDocs properly. Make sure to implement a JCoIDocQueueHandler.");
				}
				IDocRepository idocRepository = iDocServer.getIDocRepository(serverCtx);
				RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
				RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_QUEUE");
				String codepage = serverCtx.getConnectionAttributes().getPartnerCodepage();
				documentLists = ((JCoIDocRuntime) JCoIDoc.getIDocFactory()).createIDocDocumentListArray(idocRepository, tabControl, tabData, true, codepage, iDocServer.usesPartnerProfileRelease());
			} else if ("IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA".equals(functionName)) {
				IDocRepository idocRepository = iDocServer.getIDocRepository(serverCtx);
				RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
				RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_REC_40");
				String codepage = serverCtx.getConnectionAttributes().getPartnerCodepage();
				documentLists = ((JCoIDocRuntime) JCoIDoc.getIDocFactory()).createIDocDocumentListArray(idocRepository, tabControl, tabData, false, codepage, iDocServer.usesPartnerProfileRelease());
			} else if ("INBOUND_IDOC_PROCESS".equals(functionName)) {
				IDocRepository idocRepository = iDocServer.getIDocRepository(serverCtx);
				RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL");
				RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA");
				documentLists = ((JCoIDocRuntime) JCoIDoc.getIDocFactory()).createIDocDocumentListArray(idocRepository, tabControl, tabData, false, (String) null, iDocServer.usesPartnerProfileRelease());
			} else if ("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA".equals(functionName)) {
				IDocRepository idocRepository = iDocServer.getIDocRepository(serverCtx);
				RawTable tabControl = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL");
				RawTable tabData = (RawTable) function.getTableParameterList().getTable("IDOC_DATA");
				String codepage = serverCtx.getConnectionAttributes().getPartnerCodepage();
				documentLists = ((JCoIDocRuntime) JCoIDoc.getIDocFactory()).createIDocDocumentListArray(idocRepository, tabControl, tabData, false, codepage, iDocServer.usesPartnerProfileRelease());
			} else {
				// Reached for any name not listed above, e.g. a custom function that getFunction
				// routed here with a handler set.
				throw new IDocRuntimeException("IDocMessageHandler cannot dispatch function " + functionName);
			}
			return documentLists;
		}
	}

	/**
	 * Per-worker context handed to queue-aware IDoc handlers; its values are valid only between
	 * getFunction and the reset at the end of handleRequest.
	 */
	class DefaultJCoIDocServerContext implements JCoIDocServerContext {
		private String iDocFunction;
		/**
		 * '0' stands for no recognised IDoc function, both initially and after reset.
		 */
		private char iDocVersion = '0';
		private String iDocQueueName;

		public String getFunctionName() {
			return iDocFunction;
		}

		/**
		 * Derives the version from the name. For example, "IDOC_INBOUND_ASYNCHRONOUS" gives '3',
		 * while any other name, including null or a binary variant, gives '0'.
		 */
		void setFunctionName(String idocFunction) {
			this.iDocFunction = idocFunction;
			if ("IDOC_INBOUND_IN_QUEUE".equals(iDocFunction)) {
				this.iDocVersion = 'Q';
			} else if ("IDOC_INBOUND_ASYNCHRONOUS".equals(iDocFunction)) {
				this.iDocVersion = '3';
			} else if ("INBOUND_IDOC_PROCESS".equals(iDocFunction)) {
				this.iDocVersion = '2';
			} else {
				this.iDocVersion = '0';
			}
		}

		public char getIDocVersion() {
			return iDocVersion;
		}

		public String getIDocQueueName() {
			return iDocQueueName;
		}

		void setIDocQueueName(String queueName) {
			this.iDocQueueName = queueName;
		}

		public JCoServerContext getJCoServerContext() {
			// Returns the enclosing worker's ctx field, not the context passed to the dispatcher
			// methods.
			return ctx;
		}

		public IDocRepository getRepository() {
			// The enclosing worker's server is cast to DefaultJCoIDocServer so the IDoc repository
			// can be looked up for ctx.
			DefaultJCoIDocServer server = (DefaultJCoIDocServer) getServer();
			return server.getIDocRepository(ctx);
		}

		/**
		 * Restores the initial state so the next call starts with no function, version '0' and no
		 * queue name.
		 */
		void reset() {
			this.iDocFunction = null;
			this.iDocVersion = '0';
			this.iDocQueueName = null;
		}
	}
}
