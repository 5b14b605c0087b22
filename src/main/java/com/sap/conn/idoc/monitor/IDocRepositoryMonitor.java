package com.sap.conn.idoc.monitor;

/**
* The <code>IDocRepositoryMonitor</code> interface provides statistical information
* regarding the usage of an IDoc repository. 
*/
public interface IDocRepositoryMonitor
{
    /**
     * Returns the ID (name) of the associated IDoc repository
     * @return repository ID
     */
    String getRepositoryID();

    /**
    * Returns UTC timestamp when this repository was last used for some purpose such as parsing IDocs or rendering IDocs.
    * @see java.util.Date#getTime
    * @return UTC timestamp
    */
    long getLastAccessTimestamp();
    
    /**
    * Returns UTC timestamp when this repository was last queried for documentation from the IDoc server.
    * @see java.util.Date#getTime
    * @return UTC timestamp
    */
    long getLastRemoteQueryTimestamp();
    
    /**
    * Returns the num of IDoc types that are currently cached in this IDoc repository.
    * @return num of cached IDoc types
    */
    int getIDocTypeCount();
    
}
