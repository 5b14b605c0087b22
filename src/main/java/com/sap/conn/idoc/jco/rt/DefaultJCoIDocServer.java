package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.jco.JCoIDocHandlerFactory;
import com.sap.conn.idoc.jco.JCoIDocServer;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.rt.DefaultServer;
import com.sap.conn.jco.rt.DefaultServerWorker;
import com.sap.conn.jco.rt.JCoRuntime;
import com.sap.conn.jco.server.JCoServerContextInfo;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * The default JCo IDoc Runtime server. Holds an IDoc server configuration.
 */
public class DefaultJCoIDocServer extends DefaultServer implements JCoIDocServer {

	/**
	 * The repository residing in this JCO server.
	 */
	private IDocRepositoryMapBox idocRepositoryBox;

	/**
	 * The JCo IDocHandlerFactory interface
	 */
	private JCoIDocHandlerFactory idocHandlerFactory;

	/**
	 * Flag set by the property <code>idoc.jco.server.usePartnerProfileRelease</code>
	 * ("1" enables it, "0" or unset disables it).
	 */
	private boolean usePartnerProfileRelease = false;

	/**
	 * When true, start() throws if no handler factory was set, instead of falling back to
	 * DefaultIDocHandlerFactory.
	 */
	private boolean enforceIDocHandlerFactory = false;

	/**
	 * Allows to create an IDoc server configuration.
	 * 
	 * @param serverProperties
	 *            The server properties.
	 * @throws JCoException
	 *             An error occurred.
	 */
	protected DefaultJCoIDocServer(final Properties serverProperties) throws JCoException {

		super(serverProperties);

		// Seeds the box from the JCo repository box's destination map, if there is one. Each entry
		// is registered as setRepository(key, destination), so a null key there becomes the
		// default repository.
		idocRepositoryBox = new IDocRepositoryMapBox((jcoRepositoryBox != null) ? jcoRepositoryBox.getDestinationMap()
				: null);

		// Only "0", "1" or an absent property are accepted. Any other text, including "true" or a
		// padded " 1", fails construction with code 131.
		String value = JCoRuntime.findProperty("idoc.jco.server.usePartnerProfileRelease", serverProperties);
		if (value == null || value.equals("0"))
			usePartnerProfileRelease = false;
		else if (value.equals("1"))
			usePartnerProfileRelease = true;
		else
			throw new JCoException(
					131,
					"JCO_ERROR_ILLEGAL_ARGUMENT",
					new StringBuilder(132).append("The specified value \"").append(value)
							.append("\" is invalid for the property \"")
							.append("idoc.jco.server.usePartnerProfileRelease").append("\". Allowed values are \"0\" or \"1\".")
							.toString());
	}

	/**
	 * For internal use only.
	 * 
	 * @param oldInstance
	 *            The old server instance.
	 * @throws JCoException
	 *             An error occurred.
	 */
	@Override
	public void updateOnChange(final DefaultServer oldInstance) throws JCoException {
		// idocRepositoryBox is private to this class, so the superclass update cannot touch it.
		super.updateOnChange(oldInstance);

		// Only the handler factory is carried over from the old instance. Repositories set
		// programmatically on the old instance, and its enforce flag, are not.
		if (oldInstance instanceof DefaultJCoIDocServer) {
			idocHandlerFactory = ((DefaultJCoIDocServer) oldInstance).idocHandlerFactory;
		}
	}

	/**
	 * Sets the default repository, which is obtained from the given destination.
	 * 
	 * @param destination
	 *            The new destination, <code>null</code> removes the default repository.
	 */
	public void setIDocRepository(final JCoDestination destination) {

		idocRepositoryBox.setRepository(destination);
	}

	/**
	 * Sets the default repository.
	 * 
	 * @param idocRepository
	 *            The new repository, <code>null</code> removes the default repository.
	 */
	public void setIDocRepository(final IDocRepository idocRepository) {

		idocRepositoryBox.setRepository(idocRepository);
	}

	/**
	 * Registers or deletes the repository dedicated for a SAP R/3 system that is addressed by its
	 * SID and (for SAP Systems only) partner client. If an already registered SID/client is
	 * registered again, the old value is replaced and a trace is written; if a not registered
	 * SID/client is deregistered, an exception is thrown.
	 * 
	 * @param sid
	 *            The 3 alpha numeric characters denoting the SID of the SAP system.
	 * @param client
	 *            The client of the jRFC partner connection, consisting of 3 digits. If set to
	 *            <code>null</code>, the partner client is ignored.
	 * @param destination
	 *            The jCo destination to be registered for that SID/client combination
	 *            respectively. If set to <code>null</code>,then the SID/client combination is
	 *            de-registered.
	 * @throws IDocRuntimeException
	 *             An error occurred.
	 */
	public void setIDocRepository(String sid, String client, final JCoDestination destination)
			throws IDocRuntimeException {

		// SID and client are trimmed before validation. The SID may be any 3 characters; the
		// client must be exactly 3 digits or null.
		if (sid != null) {
			sid = sid.trim();
		}
		if ((sid == null) || (sid.length() != 3)) {
			throw new IDocRuntimeException(new StringBuilder(224).append("Illegal SID \"").append(sid)
					.append("\" encountered in JCoIDocServer.setIDocRepository(sid, client, repository). ")
					.append("SID must consist of exactly 3 characters.").toString());
		}
		if (client != null) {
			client = client.trim();
			if ((client.length() != 3) || !Character.isDigit(client.charAt(0)) || !Character.isDigit(client.charAt(1))
					|| !Character.isDigit(client.charAt(2))) {
				throw new IDocRuntimeException(new StringBuilder(224).append("Illegal client \"").append(client)
						.append("\" encountered in JCoIDocServer.setIDocRepository(sid, client, repository). ")
						.append("Client must consist of exactly 3 digits.").toString());
			}
		}

		// The key is "SID" without a client or "SID(client)" with one. For example, " ABC " with
		// "001" gives "ABC(001)". A null destination deregisters the key, and deregistering a key
		// that was never registered throws.
		String key = (client == null) ? sid : new StringBuilder(8).append(sid).append('(').append(client).append(')')
				.toString();
		idocRepositoryBox.setRepository(key, destination);
	}

	/**
	 * Registers or deletes the repository dedicated for a SAP R/3 system that is addressed by its
	 * SID and (for SAP Systems only) partner client. If an already registered SID/client is
	 * registered again, the old value is replaced and a trace is written; if a not registered
	 * SID/client is deregistered, an exception is thrown.
	 * 
	 * @param sid
	 *            The 3 alpha numeric characters denoting the SID of the SAP system.
	 * @param client
	 *            The client of the jRFC partner connection, consisting of 3 digits. If set to
	 *            <code>null</code>, the partner client is ignored.
	 * @param idocRepository
	 *            The repository to be registered for that SID/client combination respectively. If
	 *            set to <code>null</code>,then the SID/client combination is de-registered.
	 * @throws IDocRuntimeException
	 *             An error occurred.
	 */
	public void setIDocRepository(String sid, String client, final IDocRepository idocRepository)
			throws IDocRuntimeException {

		if (sid != null) {
			sid = sid.trim();
		}
		if ((sid == null) || (sid.length() != 3)) {
			throw new IDocRuntimeException(new StringBuilder(224).append("Illegal SID \"").append(sid)
					.append("\" encountered in JCoIDocServer.setIDocRepository(sid, client, repository). ")
					.append("SID must consist of exactly 3 characters.").toString());
		}
		if (client != null) {
			client = client.trim();
			if ((client.length() != 3) || !Character.isDigit(client.charAt(0)) || !Character.isDigit(client.charAt(1))
					|| !Character.isDigit(client.charAt(2))) {
				throw new IDocRuntimeException(new StringBuilder(224).append("Illegal client \"").append(client)
						.append("\" encountered in JCoIDocServer.setIDocRepository(sid, client, repository). ")
						.append("Client must consist of exactly 3 digits.").toString());
			}
		}

		// Same key format as the destination overload, so both overloads address the same map
		// entries and replace each other.
		String key = (client == null) ? sid : new StringBuilder(8).append(sid).append('(').append(client).append(')')
				.toString();
		idocRepositoryBox.setRepository(key, idocRepository);
	}

	/**
	 * Returns the default repository to be applied for an incoming call if an SID/client pair
	 * should be used, where no particular repository is registered. Repositories, which are
	 * registered particularly for a call, can be retrieved by
	 * <code>getIDocRepository(JCoServerContextInfo)</code>.
	 * 
	 * @return The default repository, may be <code>null</code>.
	 * 
	 * @see #getIDocRepository(JCoServerContextInfo)
	 */
	public IDocRepository getIDocRepository() {

		return idocRepositoryBox.getRepository();
	}

	/**
	 * Returns the repository for the current call. SID and client of the current call are derived
	 * from the server context info and used to find the associated repository; if none is
	 * registered for them, the default repository is returned.
	 * 
	 * @param serverCtx
	 *            The server context information.
	 * @return The repository that is associated with the SID/client pair of the current JCO call.
	 * @throws IDocRuntimeException
	 *             Neither a matching nor a default repository is registered.
	 */
	public IDocRepository getIDocRepository(final JCoServerContextInfo serverCtx) {

		return idocRepositoryBox.getRepository(serverCtx);
	}

	/**
	 * Sets the factory providing the handlers for received IDocs.
	 * 
	 * @param idocHandlerFact
	 *            The handler factory instance.
	 */
	public void setIDocHandlerFactory(final JCoIDocHandlerFactory idocHandlerFact) {

		idocHandlerFactory = idocHandlerFact;
	}

	/**
	 * Returns the factory providing the handlers for received IDocs.
	 * 
	 * @return The handler factory instance.
	 */
	public JCoIDocHandlerFactory getIDocHandlerFactory() {

		return idocHandlerFactory;
	}

	/**
	 * Overwritten to perform checking related to the IDoc server configuration.
	 */
	@Override
	public void start() {

		// Checks run before super.start(), so a bad configuration fails before the server begins
		// listening. The default factory supplies no handler for any context.
		if (idocHandlerFactory == null) {
			if (enforceIDocHandlerFactory) {
				throw new IDocRuntimeException("IDocHandlerFactory has not been set but is required for an IDocServer");
			}
			idocHandlerFactory = new DefaultIDocHandlerFactory();
		}

		// At least a default or one mapped repository is required. This relies on the box nulling
		// its map when the last entry is removed.
		if (idocRepositoryBox.isEmpty()) {
			throw new IDocRuntimeException("IDocRepository has neither been set nor configured");
		}

		// A call handler factory set by the caller is kept; the IDoc default is installed only
		// when none exists.
		if (getCallHandlerFactory() == null) {
			setCallHandlerFactory(new DefaultJCoIDocCallHandlerFactory());
		}

		super.start();
	}

	/**
	 * Enforces that {@link #start()} must fail for an {@link JCoIDocServer}
	 * if {@link #setIDocHandlerFactory(JCoIDocHandlerFactory)} has not been called before.
	 * 
	 * @param enforceIDocHandlerFact
	 *            <code>true</code> enforces the calling 
	 *            of <code>setIDocHandlerFactory()</code>, <code>false</code> (the default)
	 *            allows suppression of the calling of <code>setIDocHandlerFactory()</code>
	 *            without problems.
	 */
	public void setEnforceIDocHandlerFactory(final boolean enforceIDocHandlerFact) {

		enforceIDocHandlerFactory = enforceIDocHandlerFact;
	}

	/**
	 * Every worker is created bound to this server instance.
	 */
	protected DefaultServerWorker createServerWorkerInstance() {

		return new DefaultJCoIDocServerWorker(this);
	}

	boolean usesPartnerProfileRelease() {
		return usePartnerProfileRelease;
	}

	// ------------------------------------------------------------------------------------------------

	/**
	 * Helper class to provide mapping from SID/client to IDocRepositorys to servers
	 */
	public static class IDocRepositoryMapBox {

		/**
		 * Helper to provide references to IDocRepositorys for an arbitrary SID/client pair. The
		 * reference can be used to automatically find the repository even in case of refresh of the
		 * underlying destination.
		 */
		private class IDocRepositoryReference {
			
			/**
			 * Holds either a destination, whose repository is resolved lazily and cached, or a
			 * direct repository with dest null. The tostring prefix marks the state: "@" is an
			 * unresolved destination, ">" a resolved one, "=" a direct repository, and "null" an
			 * empty reference.
			 */
			private JCoDestination dest;
			private IDocRepository repo;
			private String tostring;

			IDocRepositoryReference() {
				dest = null;
				repo = null;
				tostring = "null";
			}

			IDocRepositoryReference(final JCoDestination destination) {
				dest = null;
				repo = null;
				tostring = null;
				set(destination);
			}

			IDocRepositoryReference(final IDocRepository repository) {
				dest = null;
				repo = null;
				tostring = null;
				set(repository);
			}

			/**
			 * Direct repositories are returned unchanged, and an empty reference returns null.
			 * When the destination has become invalid, the cached repository is released, the
			 * destination is fetched again by name and a fresh repository is resolved. Any failure
			 * throws IDocRuntimeException.
			 */
			public IDocRepository getRepository() {
				if (dest != null) {
					if (!dest.isValid()) {
						// everything must be refreshed
						if (repo instanceof SAPRepository) {
							JCoIDocRepositoryManager.releaseRepository(dest, (SAPRepository) repo);
						}
						repo = null;
						// tostring is reset before the refresh so the error messages below name
						// the destination, e.g. "@DEST".
						tostring = new StringBuilder(dest.getDestinationName().length() + 1).append('@')
								.append(dest.getDestinationName()).toString();
						// try to get new repository
						try {
							JCoDestination newDest = JCoDestinationManager.getDestination(dest.getDestinationName());
							if (newDest == null) {
								throw new IDocRuntimeException(new StringBuilder(40 + tostring.length()).append(
										"Failed to refresh repository reference ").append(tostring)
										.toString());
							}
							// repo is null at this point, so the code below always resolves from
							// the new destination.
							dest = newDest; // now the new/refreshed repo shall be built
						} catch (final JCoException jex) {
							throw new IDocRuntimeException(new StringBuilder(40 + tostring.length()).append(
									"Failed to refresh repository reference ").append(tostring)
									.toString(), jex);
						}
					}
					// After the first successful resolution, the cached repository is reused until
					// the destination reports itself invalid.
					if (repo != null) {
						return repo;
					}
					// get the new/refresh repository from the destination
					try {
						repo = JCoIDocRepositoryManager.getIDocRepository(dest);
						if (repo == null) {
							throw new IDocRuntimeException(new StringBuilder(40 + tostring.length()).append(
									"Failed to resolve repository reference ").append(tostring)
									.toString());
						}
						// After a successful resolution tostring becomes ">" plus the repository
						// name.
						tostring = new StringBuilder(repo.getName().length() + 1).append('>').append(repo.getName())
								.toString();
					} catch (final JCoException jex) {
						throw new IDocRuntimeException(new StringBuilder(40 + tostring.length()).append(
								"Failed to resolve repository reference ").append(tostring)
								.toString(), jex);
					}
				}
				return repo;
			}

			public void set(final JCoDestination destination) {
				dest = destination;
				// Switching to a destination drops any cached repository without handing it to
				// JCoIDocRepositoryManager.
				repo = null;
				tostring = (dest != null) ? new StringBuilder(dest.getDestinationName().length() + 1).append('@')
						.append(dest.getDestinationName()).toString() : "null";
			}

			public void set(final IDocRepository repository) {
				dest = null;
				repo = repository;
				tostring = (repo != null) ? new StringBuilder(repo.getName().length() + 1).append('=')
						.append(repo.getName()).toString() : "null";
			}

			public boolean isEmpty() {
				return (dest == null) && (repo == null);
			}

			public boolean isDirect() {
				return (dest == null) && (repo != null);
			}

			@Override
			public String toString() {
				return tostring;
			}

		}

		/**
		 * Default repository. One and exactly one default repository can be registered for the
		 * box, may be <code>null</code> if no default repository is registered. A default
		 * repository is required if there are SID/client pairs required, which are not explicitly
		 * registered.
		 */
		private IDocRepositoryReference defaultRepoRef = null;

		/**
		 * Repositories, which have been assigned to one or more specified SAP systems. The keys are
		 * either a SID or a SID with client in the form <code>SID(client)</code>.
		 */
		private Map<String, IDocRepositoryReference> map = null;

		/**
		 * Creates a new IDocRepositoryMapBox instance.
		 */
		IDocRepositoryMapBox() {
		}

		/**
		 * Creates a new box with a default repository obtained from a destination.
		 * 
		 * @param destination
		 *            The default destination
		 */
		IDocRepositoryMapBox(final JCoDestination destination) {
			defaultRepoRef = null;
			map = null;
			if (destination != null) {
				setRepository(destination);
			}
		}

		/**
		 * Creates a new box with a default repository obtained from a repository.
		 * 
		 * @param repository
		 *            The default repository
		 */
		IDocRepositoryMapBox(final IDocRepository repository) {
			defaultRepoRef = null;
			map = null;
			if (repository != null) {
				setRepository(repository);
			}
		}

		/**
		 * Creates a new box and fills it by repositories obtained from a map of destinations. Each
		 * entry is registered exactly like a call of <code>setRepository(key, destination)</code>.
		 * 
		 * @param destinationMap
		 *            The destination map for initial mapping of IDocRepositorys to SID/client
		 *            combinations, may be <code>null</code>.
		 */
		IDocRepositoryMapBox(final Map<String, JCoDestination> destinationMap) {
			defaultRepoRef = null;
			map = null;

			if (destinationMap == null) {
				return;
			}

			// Entries are registered in the map's iteration order; a key already present would
			// simply be replaced.
			for (String key : destinationMap.keySet()) {	
				setRepository(key, destinationMap.get(key));
			}
		}

		/**
		 * Returns the default repository, which is stored in the repository box. A default
		 * repository does not necessarily exist.
		 * 
		 * @return The default repository, may be <code>null</code>.
		 * @see #getRepository(JCoServerContextInfo)
		 * @see #setRepository(JCoDestination)
		 */
		public IDocRepository getRepository() {
			// Unlike getRepository(ctx), a missing default yields null here rather than an
			// exception.
			if (defaultRepoRef == null) {
				if (Trace.isOn(Trace.ERROR)) {
					Trace.fireTrace(Trace.ERROR, "[IDocRFC] No default repository reference found in repository box", true);
				}
				return null;
			}
			if (Trace.isOn(Trace.INFO2)) {
				Trace.fireTrace(Trace.INFO2, "[IDocRFC] Using default repository reference "
						+ defaultRepoRef);
			}
			return defaultRepoRef.getRepository();
		}

		/**
		 * Returns the repository for the specified server context, which is stored in the
		 * repository box.
		 * 
		 * In case that no repository is associated with the call's SID/client pair the default
		 * repository is used; if there is none either, an exception is thrown.
		 * 
		 * @param ctx
		 *            The server context info for which the requested repository is to be returned,
		 *            could also be <code>null</code>.
		 * @return The repository which is associated with that SID/client pair.
		 * @throws IDocRuntimeException
		 *             Neither a matching nor a default repository is registered.
		 */
		public IDocRepository getRepository(final JCoServerContextInfo ctx) {
			// A null context falls back to the default only, so it never throws for lack of a
			// repository.
			if (ctx == null) {
				return getRepository();
			}

			String sid = null;
			String client = null;

			// Lookup order is "SID(client)", then "SID" alone, then the default. A missing system
			// ID becomes "EXTERN" and a missing client "***". A caller without either is looked up
			// as "EXTERN(***)", then "EXTERN". Such keys pass only through setRepository(key,
			// ...), because setIDocRepository demands a 3-character SID.
			if (map != null) { // if there are mapped repositories in the map to the various sid/client
				// get sid/client
				sid = ctx.getConnectionAttributes().getSystemID();
				if (sid == null) {
					sid = "EXTERN";
				}
				client = ctx.getConnectionAttributes().getClient();
				if (client == null) {
					client = "***";
				}

				IDocRepositoryReference repoRef = map.get(new StringBuilder(11).append(sid).append('(')
						.append(client).append(')').toString());
				if (repoRef != null) {
					if (Trace.isOn(Trace.INFO2)) {
						String callFrom = ctx.getConnectionAttributes().getPartnerHost() + "|" + sid + "|" + client;
						Trace.fireTrace(
								16,
								"[IDocRFC] Using repository reference " + repoRef + " matching the SID " + sid
										+ " and client " + client + " for the call from " + callFrom);
					}
					return repoRef.getRepository();
				}

				// A SID-only key matches every client of that system that has no "SID(client)"
				// entry of its own.
				repoRef = map.get(sid);
				if (repoRef != null) {
					if (Trace.isOn(Trace.INFO2)) {
						String callFrom = ctx.getConnectionAttributes().getPartnerHost() + "|" + sid + "|" + client;
						Trace.fireTrace(Trace.INFO2,
								"[IDocRFC] Using repository reference " + repoRef + " matching the SID " + sid
										+ " for the call from " + callFrom);
					}
					return repoRef.getRepository();
				}
			}

			// nothing found, use default
			if (defaultRepoRef != null) {
				// When the map is null, sid and client were never read, so they are read here only
				// for the trace text.
				if (Trace.isOn(Trace.INFO2)) {
					// get sid/client for trace output
					if (sid == null) {
						sid = ctx.getConnectionAttributes().getSystemID();
						if (sid == null) {
							sid = "EXTERN";
						}
						client = ctx.getConnectionAttributes().getClient();
						if (client == null) {
							client = "***";
						}
					}
					String callFrom = ctx.getConnectionAttributes().getPartnerHost() + "|" + sid + "|" + client;
					Trace.fireTrace(Trace.INFO2, "[IDocRFC] Using default repository reference "
							+ defaultRepoRef + " for the call from " + callFrom);
				}
				// may be null
				return defaultRepoRef.getRepository();
			}

			// error, nothing to be done
			// get sid/client for error message
			if (sid == null) {
				// Read again only when the map was null; otherwise the values from the lookup are
				// reused for the message.
				sid = ctx.getConnectionAttributes().getSystemID();
				if (sid == null) {
					sid = "EXTERN";
				}
				client = ctx.getConnectionAttributes().getClient();
				if (client == null) {
					client = "***";
				}
			}
			String callFrom = ctx.getConnectionAttributes().getPartnerHost() + "|" + sid + "|" + client;
			String error = "No repository reference found for the call from " + callFrom + " in " + mapToString();
			if (Trace.isOn(Trace.ERROR)) {
				Trace.fireTrace(Trace.ERROR, new StringBuilder(error.length() + 9).append("[IDocRFC] ")
						.append(error).toString());
			}
			// Reached only when no mapped key matched and no default exists.
			throw new IDocRuntimeException(error);
		}

		/**
		 * Sets the default repository from a destination.
		 * 
		 * A default repository has to be set always if there are callers calling the IDoc runtime
		 * without SID/client combinations, which are registered in this box with particular
		 * repositories.
		 * 
		 * @param destination
		 *            The destination of the new default repository, if <code>null</code> value
		 *            then the current default repository is deleted.
		 */
		public void setRepository(final JCoDestination destination) {
			// An existing reference object is updated in place rather than replaced.
			if (destination == null) {
				defaultRepoRef = null; // delete
			} else if (defaultRepoRef == null) { // empty so far
				defaultRepoRef = new IDocRepositoryReference(destination);
			} else {
				defaultRepoRef.set(destination);
			}
		}

		public void setRepository(final IDocRepository repository) {
			if (repository == null) {
				defaultRepoRef = null; // delete
			} else if (defaultRepoRef == null) { // empty so far
				defaultRepoRef = new IDocRepositoryReference(repository);
			} else {
				defaultRepoRef.set(repository);
			}
		}

		/**
		 * Registers (puts) or de-registers (removes) a repository associated with the specified key
		 * and destination, which replaces an already registered repository or inserts a new
		 * mapping into the map. If a not registered key is deregistered, an exception is thrown.
		 * A <code>null</code> key sets the default repository instead.
		 * 
		 * @param key
		 *            The unique key name for the repository.
		 * @param destination
		 *            The destination that is to be used for obtaining a repository. If
		 *            <code>null</code>, the mapping associated with <code>key</code> is deleted.
		 * @throws IDocRuntimeException
		 *             An error occurred.
		 */
		public void setRepository(final String key, final JCoDestination destination) throws IDocRuntimeException {
			// A null key targets the default. Removing it with a null value never throws, unlike
			// removal of a missing mapped key.
			if (key == null) {
				setRepository(destination);
				return;
			}

			if (destination != null) {
				// register
				if (map == null) { // empty so far
					// The map is created lazily and set back to null when emptied, so isEmpty()
					// can simply test map == null. A Hashtable rejects null keys and values.
					map = new Hashtable<String, IDocRepositoryReference>(11);
				}
				// A replaced reference is only traced; its cached repository is not released.
				IDocRepositoryReference removed = map.put(key, new IDocRepositoryReference(destination));
				if (removed != null) { // in fact not a deletion but a replacement
					if (Trace.isOn(Trace.WARNING)) {
						Trace.fireTrace(Trace.WARNING,
								"[IDocRFC] Repository reference " + removed
										+ " was replaced by destination " + destination.getDestinationName()
										+ " for system " + key, true);
					}
				}
			} else { // remove
				// deregister
				IDocRepositoryReference removed = (map != null) ? map.remove(key) : null;
				// Dropping the empty map keeps the rule that map is either null or non-empty.
				if (removed != null) { // in fact successful deletion
					if (map.isEmpty()) {
						map = null;
					}
				} else { // inconsistient deregistration
					// Throws for any unknown key, including when no map exists at all.
					throw new IDocRuntimeException("Removal of repository reference for key " + key
							+ " failed because it was not defined before in " + mapToString());
				}
			}
		}

		public void setRepository(final String key, final IDocRepository repository) throws IDocRuntimeException {
			if (key == null) {
				setRepository(repository);
				return;
			}

			if (repository != null) {
				// register
				if (map == null) { // empty so far
					// Same lazy creation and emptiness rule as the destination overload.
					map = new Hashtable<String, IDocRepositoryReference>(11);
				}
				IDocRepositoryReference removed = map.put(key, new IDocRepositoryReference(repository));
				if (removed != null) { // in fact not a deletion but a replacement
					if (Trace.isOn(Trace.WARNING)) {
						Trace.fireTrace(Trace.WARNING,
								"[IDocRFC] Repository reference " + removed
										+ " was replaced by repository " + repository.getName()
										+ " for system " + key, true);
					}
				}
			} else { // remove
				// deregister
				IDocRepositoryReference removed = (map != null) ? map.remove(key) : null;
				if (removed != null) { // in fact successful deletion
					if (map.isEmpty()) {
						map = null;
					}
				} else { // inconsistient deregistration
					throw new IDocRuntimeException("Removal of repository reference for key " + key
							+ " failed because it was not defined before in " + mapToString());
				}
			}
		}

		/**
		 * Returns whether the current repository box is completely empty. The repository box is
		 * empty, if no default repository set by a call to
		 * <code>setRepository(JCoDestination)</code> or
		 * <code>setRepository(IDocRepository)</code> exists, and also the map of mapped
		 * repositories is completely empty.
		 * 
		 * @return <code>true</code> in case that the repository box is completely empty,
		 *         <code>false</code> otherwise.
		 */
		public boolean isEmpty() {
			// A box holding only mapped entries is not empty, even without a default.
			return (defaultRepoRef == null) && (map == null);
		}

		/**
		 * Returns the number of mapped entries in the repository box.
		 * 
		 * @return The number of mapped entries in the repository box.
		 */
		public int size() {
			// The default counts as one entry. A default plus "ABC" and "ABC(001)" gives 3.
			return ((defaultRepoRef == null) ? 0 : 1) + ((map == null) ? 0 : map.size());
		}

		/**
		 * Gets a string containing mapped repositories.
		 * 
		 * @return String The string with the mapped repositories.
		 */
		private String mapToString() {
			StringBuilder buf = new StringBuilder(100);
			buf.append("mapped repositories: { ");
			boolean first = true;
			if (defaultRepoRef != null) {
				first = false;
				// Example result: "mapped repositories: { %%DEFAULT=@DEST, ABC=>R1 }". The order
				// of mapped keys follows Hashtable iteration and is not sorted.
				buf.append("%%DEFAULT=").append(defaultRepoRef);
			}
			if (map != null) {
				for (String key : map.keySet()) {
					if (first) {
						first = false;
					} else {
						buf.append(", ");
					}
					buf.append(key).append('=').append(map.get(key));
				}
			}
			buf.append(" }");
			return buf.toString();
		}

		/**
		 * Gets a string representation of this repository box.
		 * 
		 * @return String Textual representation of this repository box (for debugging/trace
		 *         purposes)
		 */
		@Override
		public String toString() {
			return "IDocRepositoryMapBox for " + mapToString();
		}
	}
}
