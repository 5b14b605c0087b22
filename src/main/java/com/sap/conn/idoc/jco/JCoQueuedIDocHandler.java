package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocDocumentList;

/**
 * Interface for transactional IDoc posting. IDocs of a transaction are passed through to an
 * <code>IDocServer</code> application at once, after the enclosing transactional RFC call has been
 * completed. This means, the <code>JCoQueuedIDocHandler.handleRequest()</code> method is called as
 * much as per transaction as instances of the <code>IDocDocumentList</code> implementation type of
 * the JCo IDoc runtime are found in the transactional RFC call. If the transaction fails, an
 * exception is thrown.
 * <p>
 * Technical exceptions thrown by the <code>handleRequest()</code> method are caught and convert
 * back into a non-proceedable tRFC ABAP exception <code>IDOC_STATUS_ERROR</code>, finally
 * propagated to the caller connection. The status of this tRFC execution can be queried by
 * transaction code SM58 within the calling system.
 */
public interface JCoQueuedIDocHandler extends JCoIDocHandler {

	/**
	 * Handles an incoming IDoc package.
	 * <p>
	 * The processing of <code>IDocDocumentList</code> which have passed the test against
	 * <code>filterInboundIDoc()</code> is done here.
	 * 
	 * @param serverCtx
	 *            An object that holds runtime parameter of the server thread (such parameters are :
	 *            client ID, tRFC ID, ...) as well as methods to handle the transaction ID of the
	 *            current tRFC call.
	 * @param idocs
	 *            The fetched IDoc packages.
	 * @see JCoIDocHandler#filterInboundIDoc(JCoIDocServerContext, IDocDocumentList)
	 */
	void handleRequest(JCoIDocServerContext serverCtx, IDocDocumentList idocs);

}
