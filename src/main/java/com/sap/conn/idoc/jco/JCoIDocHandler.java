package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.jco.server.JCoServerContext;

/**
 * Interface that the client has to implement to receive incoming IDoc calls.
 * See {@link JCoIDocServer}
 */

public interface JCoIDocHandler
{
    /**
     * The method in which an application object will be called on receipt of an
     * IDoc call from the R/3 System. Here the application
     * does its user specific processing.
     * <p>
     * If the IDoc application returns an IDoc as answer to this inbound IDoc then use {@link JCoIDoc#send(com.sap.conn.idoc.IDocDocument, char, com.sap.conn.jco.JCoDestination, String)}
     * or its overloaded methods to send those answer IDocs.
     *
     * @param serverContext invocation context information.
     * @param idocList the IDocs received from the R/3 System. Use
     *        {@link IDocDocumentList} to work with the IDocs in the list
     */
    public void handleRequest( JCoServerContext serverContext, IDocDocumentList idocList );
}
