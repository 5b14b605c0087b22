/*
 * Hands out IDoc repositories keyed by system ID and tracks which destinations use each one.
 * getIDocRepository switches to a separate metadata destination when one is configured, then finds
 * or creates the repository and registers the destination with it. releaseRepository only
 * unregisters the destination and leaves the map entry in place. Creation rechecks the key inside
 * a block locked on the map, so two threads cannot both create a repository for one system.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.rt.RfcDestination;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JCoIDocRepositoryManager  {
  
  /**
   * Maps a system ID to its repository. Destinations of the same system share one entry. The
   * map's own lock guards each single lookup and the blocks synchronized on it.
   */
  private static Map<String, SAPRepository> repositories = Collections.synchronizedMap(new HashMap<String,SAPRepository>(29));
  
  static IDocRepository getIDocRepository(JCoDestination destination) throws JCoException {
    
    // check if RFC destination specifies a separate meta data destination
    String repDestinationName = null;
    if (destination instanceof RfcDestination) {
        repDestinationName = ((RfcDestination)destination).getRepositoryDestinationName();
    } else {
    	  repDestinationName = destination.getProperties().getProperty("jco.destination.repository_destination");
    }
    // When a repository destination is named, both the system ID and the registered destination
    // come from it rather than from the caller's destination.
    if (repDestinationName != null)
      destination = JCoDestinationManager.getDestination(repDestinationName);

    String key = SAPRepository.getSystemID(destination);
    
    SAPRepository repo = repositories.get(key);
    
    if (repo == null) {
      
      // The second lookup under the lock catches an entry that another thread stored after the
      // unlocked get.
      synchronized (repositories) {
        
        repo = repositories.get(key);
        
        if(repo == null) {
          
          repo = new SAPRepository(key, destination);
          
          repositories.put(key, repo);
          
        }
        else {
          
          repo.destinationList.addDestination(destination);
          
        }
        
      }
      
    }
    else {
      
      repo.destinationList.addDestination(destination);
    
    }
    
    return repo;
  }
  
  /**
   * Returns null for an unknown name; the locked retry only re-reads and never creates.
   */
  public static IDocRepository getRepository(String name) {
    
    SAPRepository repo = repositories.get(name);
    
    if (repo == null) {
      
      synchronized(repositories) {
        
        repo = repositories.get(name);
        
      }
      
    }
    
    return repo;
  }
  
  static void releaseRepository(JCoDestination destination, SAPRepository rep) {
	  
    if (rep != null) {
      
      rep.destinationList.removeDestination(destination);
      
    }
     
  }
  
  public static String[] getRepositoryNames() {
    String[] ss;
    // Copying the key set iterates it, and a synchronized map requires that iteration to happen
    // while holding the map's lock.
    synchronized(repositories) {
      ss = repositories.keySet().toArray(new String[repositories.size()]);
    }
    return ss;
  }
    
}
