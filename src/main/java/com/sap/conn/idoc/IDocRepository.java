package com.sap.conn.idoc;

import java.io.Serializable;

/**
 * Provides access to the meta data of all IDoc types
 * that occur in an IDoc message that is attached to the <code>IDocRepository</code>.
 */
public interface IDocRepository extends Serializable {

	/**
	 * Gets the unique name of this IDoc repository.
	 *  
	 * @return unique name of this IDoc repository.
	 */
	public abstract String getName();

	/**
     * Returns the root segment of a given IDoc type, IDoc type extension,
     * SAP release and application release. If the segment is cached as a combination
     * of root and child segments it will be reassembled from cache. Otherwise it will be
     * retrieved from the SAP backend.
	 *
	 * @param idocType IDoc type.
	 * @param idocTypeExtension IDoc type extension.
	 * @param systemRelease SAP system release.
	 * @param applicationRelease application release.
	 * @return meta data of the root segment.
	 * @see #getSegmentMetaData
	 */
	public abstract IDocSegmentMetaData getRootSegmentMetaData(String idocType, String idocTypeExtension, String systemRelease,
			String applicationRelease);

	/**
	 * Returns the meta data of a segment specified by IDoc type, IDoc type extension,
	 * SAP release and application release.
	 * If the whole segment tree beginning with the specified segment is already cached as a whole,
	 * no additional request to the SAP backend will be sent. Otherwise additional meta data
	 * will be retrieved from the SAP backend.
	 *
	 * @param idocType IDoc type.
	 * @param idocTypeExtension IDoc type extension.
	 * @param systemRelease SAP system release.
	 * @param applicationRelease application release.
	 * @param definition segment definition, including it's position in the hierarchy.
	 * @return meta data of the requested segment.
	 */
	public abstract IDocSegmentMetaData getSegmentMetaData(String idocType, String idocTypeExtension, String systemRelease,
			String applicationRelease, String definition);

	/**
	 * Returns an array of all cached IDoc types together with their cached SAP releases.<p>
	 * Each element of the array consists of the following array elements:<br>
	 * <code>[IDocType, IDocTypeExtension, SystemRelease, ApplicationRelease]</code><p>
	 * <i>Example:</i><p>
	 * <code>
	 * {<br>
	 * &nbsp;{"MATMAS01", "", "46C", ""},<br>
	 * &nbsp;{"MATMAS02", "ZZEXTEN", "610", "000000"},<br>
	 * &nbsp;{"HRMDBF01", "", "640", ""},<br>
	 * &nbsp;...<br>
	 * }
	 * </code>
	 *
	 * @return two-dimensional array containing the cached IDoc types/releases.
	 */
	public abstract String[][] getCachedIDocTypes();

	/**
	 * Returns the basic type of a specified extension.
	 *
	 * @param extension name of an IDoc type extension
	 * @param release release of the IDoc type extension
	 * @return name of the corresponding IDoc basic type
	 */
	public abstract String getIDocCompoundType(String extension, String release);

	/**
	 * Removes the root segment involving the passed IDoc type, IDoc type extension,
	 * SAP release and application release from cache.
	 *
	 * @param idocType IDoc type.
	 * @param idocTypeExtension IDoc type extension.
	 * @param systemRelease SAP system release.
	 * @param applicationRelease application release.
	 * @return root segment that was removed from cache; <code>null</code> if no cached root segment meeting the given criteria was found.
	 *
	 * @see #removeSegmentMetaDataFromCache
	 */
	public abstract IDocSegmentMetaData removeRootSegmentMetaDataFromCache(String idocType, String idocTypeExtension, 
			String systemRelease, String applicationRelease);

	/**
	 * Takes the same four keys as removeRootSegmentMetaDataFromCache (IDoc type, extension, system
	 * release, application release) and returns root segment meta data. The name and the other
	 * tree-removal methods suggest it removes the tree below that root, not just the root entry.
	 * Keep its key parameters in the same order as the other lookups, because all of them are
	 * plain Strings and a swapped argument still compiles.
	 */
	public abstract IDocSegmentMetaData removeRootSegmentMetaDataTreeFromCache(String idocType, String idocTypeExtension, String systemRelease,
			String applicationRelease);

	/**
	 * Removes the segment specified by a given definition from cache.
	 *
	 * @param idocType IDoc type.
	 * @param idocTypeExtension IDoc type extension.
	 * @param systemRelease SAP system release.
	 * @param applicationRelease application release.
	 * @param definition segment definition, including it's position in the hierarchy.
	 * @return segment that was removed from cache; <code>null</code> if no cached segment meeting the given definition was found.
	 * @see #removeSegmentMetaDataFromCache(IDocSegmentMetaData)
	 * @see #removeRootSegmentMetaDataFromCache
	 */
	public abstract IDocSegmentMetaData removeSegmentMetaDataFromCache(String idocType, String idocTypeExtension,
			String systemRelease, String applicationRelease, String definition);

	/**
	 * Removes the passed segment and all it's descendants (if any) from cache.
	 * The segment may also be a root segment like that returned by method {@link #removeRootSegmentMetaDataFromCache}
	 * or {@link #getRootSegmentMetaData}.
	 *
	 * @param root segment which is to be deleted from cache (including it's descendants, if any).
	 * @return <code>true</code> if the segment meta data was successfully removed from cache; <code>false</code> otherwise (e.g. if it was not cached).
	 * @see #removeSegmentMetaDataTreeFromCache
	 */
	public abstract boolean removeSegmentMetaDataFromCache(IDocSegmentMetaData root);

	/**
	 * Removes all meta data for segments of the current tree from cache.
	 *
	 * @param idocType IDoc type.
	 * @param idocTypeExtension IDoc type extension.
	 * @param systemRelease SAP system release.
	 * @param applicationRelease application release.
	 * @param definition any segment of the tree returned by {@link #getSegmentMetaData getSegmentMetaData}.
	 * @return root segment that was removed from cache; <code>null</code> if no cached root segment meeting the given criteria was found.
	 * @see #removeSegmentMetaDataFromCache
	 */
	public abstract IDocSegmentMetaData removeSegmentMetaDataTreeFromCache(String idocType, String idocTypeExtension,
			String systemRelease, String applicationRelease, String definition);

	/**
	 * Removes all meta data for the tree which includes the given segment from cache.
	 *
	 * @param segment any segment of the tree. 
	 * @return <code>true</code> if a tree meeting the given criteria was detected and successfully deleted; <code>false</code> otherwise.
	 */
	public abstract boolean removeSegmentMetaDataTreeFromCache(IDocSegmentMetaData segment);

	/**
	 * Removes all meta data from cache.
	 */
	public abstract void clear();
}
