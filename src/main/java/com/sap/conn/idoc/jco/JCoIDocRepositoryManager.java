/*
 * Keeps at most one IDoc repository per name in a static map, each wrapped in a CounterReference.
 * A repository comes either from a JCo ABAP repository, created on first request under that
 * repository's name, or from registerRepository, which rejects a name already present. Lookups,
 * name listing and release all go through the same map and its lock.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.rt.AbapRepository;
import com.sap.conn.jco.util.CounterReference;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Manages IDoc repositories.
 * This class uses a hash table for storing repositories by their name as key
 *
 *  <br>
 * For each repository name exists only one instance of the repository 
 * 
 */

public class JCoIDocRepositoryManager
{
	/**
	 * Keyed by repository name; every insertion happens while holding this map's lock, which
	 * also guards each single lookup.
	 */
	private static Map<String, CounterReference<IDocRepository>> repositories = Collections.synchronizedMap(new HashMap<String, CounterReference<IDocRepository>>(29));

	static IDocRepository getIDocRepository(AbapRepository jcoRepository){
		String key = jcoRepository.getName();
		
		// Double-checked lookup. The unlocked get is the fast path; on a miss the map is checked
		// again under its lock, so two threads asking for the same new name end up with one
		// SAPRepository, not two.
		CounterReference<IDocRepository> ref = repositories.get(key);
		IDocRepository repository = null;
		if (ref == null) {	
			synchronized (repositories) {
				ref = repositories.get(key);
				if (ref == null) {
					repository = new SAPRepository( key, jcoRepository) ;
					ref = new CounterReference<IDocRepository>(repository);
					repositories.put(key, ref);
				}
				else {
					repository = ref.get() ;
				}
			}				
		}
		else {
			repository = ref.get();
		}					

		return repository;
		
	}
	
	static IDocRepository getIDocRepository(JCoDestination dest) throws JCoException{
		try {
			// A destination whose repository is not an AbapRepository causes a ClassCastException,
			// which is turned into an IDocRuntimeException.
			return getIDocRepository((AbapRepository)dest.getRepository());
		} catch(ClassCastException e) {
			throw new IDocRuntimeException("Destination schould point on physical R/3 system");
		}
	}
    	
	/**
	 * Returns null for an unknown name; this method never creates a repository.
	 */
	public static IDocRepository getRepository(String name) {
		IDocRepository repository = null;
		synchronized (repositories) {
			CounterReference<IDocRepository> ref = repositories.get(name);
			if (ref == null) {
				return null;
			}
			repository = ref.get();
		}
		return repository;
	}
	
	
	/**
	 * Registering two repositories that are both named X throws on the second call and leaves the
	 * first mapping in place.
	 */
	static IDocRepository registerRepository(IDocRepository repository){
		synchronized (repositories) {
			CounterReference<IDocRepository> ref = repositories.get(repository.getName());
			if (ref != null) {
				throw new IDocRuntimeException("Repository " + repository.getName() + " already registered");
			}			
			ref = new CounterReference<IDocRepository>(repository );
			repositories.put(repository.getName(), ref);

			if (Trace.isOn(Trace.INFO)) {
				Trace.fireTrace(Trace.INFO, "[IDocAPI] Registering repository " + repository.getName());
			}
			return ref.get();			
		}
	}


	
	/**
	 * Does nothing for a null repository or for a name not in the map; otherwise it calls release
	 * on that name's reference while holding the map lock.
	 */
	static void releaseRepository(JCoDestination destination, IDocRepository repository) {
		if (repository == null)	
			return ;
			
		synchronized (repositories) {
			CounterReference<IDocRepository> ref = repositories.get(repository.getName());
			if (ref != null) {
				ref.release();	
			}
		}
	}

	public static String[] getRepositoryNames(){
		String [] names;
		synchronized (repositories) {
			// Copied under the lock because iterating the key set of a synchronized map is not
			// guarded by the map itself.
			names = repositories.keySet().toArray(new String[repositories.size()]);
		}
		return names;
	}

}
