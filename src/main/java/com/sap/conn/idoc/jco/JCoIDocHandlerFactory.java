package com.sap.conn.idoc.jco;

/**
 * Interface that the client has to implement to provide idoc handler instances
 *
 */

public interface JCoIDocHandlerFactory
{
    /**
     * Returns an implementation of {@link JCoIDocHandler} or {@link JCoIDocQueueHandler}
     * that processes the IDoc(s) associated.
     *
     * @param idocServerContext a {@link JCoIDocServerContext} object that provides properties
     * 
     * @return a JCoIDocHandler object, or null to reject
     */
   public JCoIDocHandler getIDocHandler(JCoIDocServerContext idocServerContext);
}
