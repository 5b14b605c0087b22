package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocDocumentList;

/**
 * Interface that the client has to implement to receive incoming queued IDoc calls.
 * See {@link JCoIDocServer}
 */

public interface JCoIDocQueueHandler extends JCoIDocHandler
{
    /**
     * The method in which an application object will be called on receipt of an
     * IDoc call from the R/3 System. Here the application
     * does its user specific processing.
     *
     * @param serverContext invocation context information.
     * @param idocListEntries the IDoc lists received from the R/3 System. Use
     *        {@link IDocDocumentList} to work with the IDocs in each list
     */
    public void handleRequest( JCoIDocServerContext serverContext,
                               IDocDocumentList[] idocListEntries );
}
