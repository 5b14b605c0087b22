/*
 * Keeps segment meta data in a hashtable keyed by each segment's getKey(), and keeps compound-type
 * names in a second hashtable that is created on first use. Segments are locked as they are added,
 * and the tree variants recurse through getChild over all descendants. A lookup of a non-root
 * segment that misses the cache falls back to the cached root: it caches that root's whole tree
 * and looks again, so adding only a root makes its descendants reachable. The queriedRepositories
 * vector lets a caller skip a repository that has already been asked; in that case null is
 * returned. getCachedIDocTypes derives its type tuples by parsing the keys of cached root
 * segments.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.util.ObjectList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>Implementation of a basic IDoc repository functionality.</p>
 */
public class BasicIDocRepository implements IDocRepository {

    private static final long serialVersionUID = 1000L;

    /** Name of the IDoc repository */
    protected String m_name = null;

    /** Cache for segment meta data objects */
    protected Hashtable<String, IDocSegmentMetaData> m_segmentMetaDataCache = new Hashtable<String, IDocSegmentMetaData>(101);

    /** Cache for compound idoc type names */ 
    protected volatile Hashtable<String, String> m_iDocCompoundTypesCache = null;

    /** IDoc root segment name */
    protected static final String ROOT = "ROOT";
    /** General description for root segment */
    protected static final String ROOT_SEGMENT_DESCRIPTION = "General root segment";
    
    /**
     * <p>Constructor for the IDoc repository.</p>
     *
     * @param name identifier for this repository
     */
    protected BasicIDocRepository(String name) {
        // The name is stored as given and returned unchanged by getName.
        m_name = name;
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#addSegmentMetaDataToCache(com.sap.conn.idoc.IDocSegmentMetaData)
     */
    public void addSegmentMetaDataToCache(IDocSegmentMetaData segmentMetaData) {
        // A null argument is ignored without an exception.
        if (segmentMetaData != null) {
            // lock() is called before the entry can be reached through the cache. An existing
            // entry under the same key is replaced by put.
            segmentMetaData.lock();

            m_segmentMetaDataCache.put(segmentMetaData.getKey(), segmentMetaData);
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#addSegmentMetaDataTreeToCache(com.sap.conn.idoc.IDocSegmentMetaData)
     */
    public void addSegmentMetaDataTreeToCache(IDocSegmentMetaData segmentMetaData) {
        if (segmentMetaData != null) {
            segmentMetaData.lock();

            m_segmentMetaDataCache.put(segmentMetaData.getKey(), segmentMetaData);

            // Each child is added recursively, so the whole subtree is locked and cached. A
            // descendant whose key is already present overwrites the earlier entry.
            int numChilds = segmentMetaData.getNumChildren();
            for (int i = 0; i < numChilds; i++) {
                addSegmentMetaDataTreeToCache(segmentMetaData.getChild(i));
            }
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#clear()
     */
    public void clear() {
        // Only the segment cache is replaced. The compound-type cache keeps its entries.
        m_segmentMetaDataCache = new Hashtable<String, IDocSegmentMetaData>(101);
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#getCachedIDocTypes()
     */
    public String[][] getCachedIDocTypes() {
        // Collects every key whose text ends with ROOT; these count as root segments for the
        // parsing below.
        Enumeration keys = m_segmentMetaDataCache.keys();
        ObjectList rootKeys = new ObjectList(m_segmentMetaDataCache.size());

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            if (key.endsWith(ROOT)) {
                rootKeys.add(key);
            }
        }

        // There is one row per root key, with four columns taken from the first four '|'-separated
        // parts of the key.
        String[][] iDocTypes = new String[rootKeys.size()][4];
        for (int i = 0; i < rootKeys.size(); i++) {
            String key = (String) rootKeys.get(i);
            // For a key such as "A|B|C|D|ROOT" the row becomes {"A","B","C","D"}, and an empty
            // part such as "A||C|D|ROOT" yields "". Each part needs a following '|'; otherwise
            // indexOf returns -1 and substring throws.
            int endIndex = key.indexOf('|');

            iDocTypes[i][0] = key.substring(0, endIndex);
            int beginIndex = endIndex + 1;

            endIndex = key.indexOf('|', beginIndex);
            iDocTypes[i][1] = key.substring(beginIndex, endIndex);
            beginIndex = endIndex + 1;

            endIndex = key.indexOf('|', beginIndex);
            iDocTypes[i][2] = key.substring(beginIndex, endIndex);
            beginIndex = endIndex + 1;

            endIndex = key.indexOf('|', beginIndex);
            iDocTypes[i][3] = key.substring(beginIndex, endIndex);
        }

        return iDocTypes;
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#getCachedRootSegmentMetaData(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public IDocSegmentMetaData getCachedRootSegmentMetaData(
        String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) {
        // The root key is the ordinary segment key with ROOT as the definition part.
        String key =
            DefaultIDocSegmentMetaData.createKey(iDocType, iDocTypeExtension, systemRelease, applicationRelease, ROOT);

        return m_segmentMetaDataCache.get(key);
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#getCachedSegmentMetaData(java.lang.String)
     */
    public IDocSegmentMetaData getCachedSegmentMetaData(String key) {
        return m_segmentMetaDataCache.get(key);
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#getCachedSegmentMetaData(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public IDocSegmentMetaData getCachedSegmentMetaData(
        String iDocType,
        String iDocTypeExtension,
        String systemRelease,
        String applicationRelease,
        String definition) {

        // A ROOT definition goes through the root lookup, which builds the same key that the else
        // branch would build.
        if (ROOT.equals(definition)) {
            return getCachedRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
        } else {
            String key =
                DefaultIDocSegmentMetaData.createKey(
                    iDocType,
                    iDocTypeExtension,
                    systemRelease,
                    applicationRelease,
                    definition);

            return m_segmentMetaDataCache.get(key);
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#getName()
     */
    public String getName() {
        return m_name;
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#getRootSegmentMetaData(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public IDocSegmentMetaData getRootSegmentMetaData(
        String iDocType,
        String iDocTypeExtension,
        String systemRelease,
        String applicationRelease) {

        // Passing null for the vector means the already-queried check can never return early.
        return getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, null);
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#getRootSegmentMetaData(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Vector)
     */
    public IDocSegmentMetaData getRootSegmentMetaData(
        String iDocType,
        String iDocTypeExtension,
        String systemRelease,
        String applicationRelease,
        Vector queriedRepositories) {

        // check if this repository was already queried
        if (queriedRepositories != null && queriedRepositories.contains(this)) {
            // This class checks the vector but never adds itself to it; adding is left to the
            // caller.
            return null;
        }

        // Only the cache is consulted, so an uncached root gives null.
        IDocSegmentMetaData rootSegmentMetaData =
            getCachedRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);

        return rootSegmentMetaData;
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#getSegmentMetaData(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public IDocSegmentMetaData getSegmentMetaData(
        String iDocType,
        String iDocTypeExtension,
        String systemRelease,
        String applicationRelease,
        String definition) {

        if (ROOT.equals(definition)) {
            // The root and non-root paths both start with a null vector.
            return getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, null);
        } else {
            return getSegmentMetaData(
                            iDocType, iDocTypeExtension, systemRelease, applicationRelease, definition, null);
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#getSegmentMetaData(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Vector)
     */
    public IDocSegmentMetaData getSegmentMetaData(
        String iDocType,
        String iDocTypeExtension,
        String systemRelease,
        String applicationRelease,
        String definition,
        Vector queriedRepositories) {

        if (ROOT.equals(definition)) {
            // The caller's vector is passed on, so the already-queried check also applies to root
            // requests.
            return getRootSegmentMetaData(
                        iDocType, iDocTypeExtension, systemRelease, applicationRelease, queriedRepositories);
        } else {
            // check if this repository was already queried
            if (queriedRepositories != null && queriedRepositories.contains(this)) {
                return null;
            }

            String key =
                DefaultIDocSegmentMetaData.createKey(
                    iDocType,
                    iDocTypeExtension,
                    systemRelease,
                    applicationRelease,
                    definition);

            IDocSegmentMetaData segmentMetaData = getCachedSegmentMetaData(key);
            // On a miss, the lookup falls back to the cached root tree. Example: a root with child
            // X is cached through addSegmentMetaDataToCache alone, so a request for X misses, the
            // root's tree is cached, and the second lookup finds X. If no root is cached, null is
            // returned.
            if (segmentMetaData == null) {
                IDocSegmentMetaData rootSegmentMetaData =
                    getCachedRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);

                if (rootSegmentMetaData != null) {
                    // cache the whole tree below the root, then look the key up again
                    addSegmentMetaDataTreeToCache(rootSegmentMetaData);
                    segmentMetaData = getCachedSegmentMetaData(key);
                }
            }

            return segmentMetaData;
        }
    }

    /**
     * <p>Adds an IDoc compound type to the cache.</p>
     *
     * @param iDocType IDoc type
     * @param iDocTypeExtension IDoc type extension
     * @param iDocCompoundType compound base type
     */
    public void addIDocCompoundTypeToCache(
        String iDocType,
        String iDocTypeExtension,
        String iDocCompoundType) {

        // A null or empty type or compound name is silently ignored, while the extension may be
        // null or empty.
        if (iDocType == null || iDocType.length() == 0
            || iDocCompoundType == null || iDocCompoundType.length() == 0) {
            return;
        }

        // Double-checked lazy creation. Because the field is volatile, a thread that sees it
        // non-null also sees a fully built table, and the lock makes sure only one table is ever
        // created.
        if (m_iDocCompoundTypesCache == null) {
            // lazy initialization
            synchronized (this) {
                if (m_iDocCompoundTypesCache == null) {
                    m_iDocCompoundTypesCache = new Hashtable<String, String>(51);
                }
            }
        }

        // Keys are built the same way for storing and for reading, so an entry added with an empty
        // extension is found with a null one.
        String key = createIDocCompoundTypeKey(iDocType, iDocTypeExtension);

        m_iDocCompoundTypesCache.put(key, iDocCompoundType);
    }

    /**
     * <p>Creates the idoc compound type key.</p>
     * 
     * <p>The compound idoc type name key takes the idoc type and the idoc type extension into account.</p>
     * <p>The concatenation of the idoc type, the vertical bar, and the idoc type extension is used 
     * as a key for the hashtable.</p>
     *
     * @param iDocType IDoc type
     * @param iDocTypeExtension IDoc type extension
     */
    protected static String createIDocCompoundTypeKey(String iDocType, String iDocTypeExtension) {
        // For type "T1", a null or empty extension gives the key "T1", and extension "E1" gives
        // "T1|E1".
        if (iDocTypeExtension == null || iDocTypeExtension.length() == 0) {
            return iDocType;
        } else {
            // build key
            StringBuffer key = new StringBuffer(61);
            key.append(iDocType);
            key.append('|');
            key.append(iDocTypeExtension);

            return key.toString();
        }
    }

    /**
     * <p>Retrieves the compound base type from the cache.</p>
     *
     * @param iDocType IDoc type
     * @param iDocTypeExtension IDoc type extension
     */
    public String getCachedIDocCompoundType(String iDocType, String iDocTypeExtension) {
        // Before the first successful add there is no table, so every lookup returns null.
        if (m_iDocCompoundTypesCache == null) {
            return null;
        }

        String key = createIDocCompoundTypeKey(iDocType, iDocTypeExtension);

        return m_iDocCompoundTypesCache.get(key);
    }

    /**
     * <p>Returns the cached compound base type name for the IDoc type specified.</p>
     *
     * @param iDocType IDoc type
     * @param iDocTypeExtension IDoc type extension
     * @return the name of the basic IDoc type or <code>null</code> if none is cached
     */
    public String getIDocCompoundType(String iDocType, String iDocTypeExtension) {
        // Only the cache is consulted; nothing is fetched when the entry is missing.
        return getCachedIDocCompoundType(iDocType, iDocTypeExtension);
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#removeRootSegmentMetaDataFromCache(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public IDocSegmentMetaData removeRootSegmentMetaDataFromCache(
        String iDocType,
        String iDocTypeExtension,
        String systemRelease,
        String applicationRelease) {

        IDocSegmentMetaData segmentMetaData =
            getCachedRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);

        // Only the root entry is removed; its children stay cached. The cached instance is
        // returned only when a removal happened.
        if (removeSegmentMetaDataFromCache(segmentMetaData)) {
            return segmentMetaData;
        } else {
            return null;
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#removeRootSegmentMetaDataTreeFromCache(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public IDocSegmentMetaData removeRootSegmentMetaDataTreeFromCache(
        String iDocType,
        String iDocTypeExtension,
        String systemRelease,
        String applicationRelease) {

        IDocSegmentMetaData segmentMetaData =
            getCachedRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);

        // The root and every descendant reachable through getChild are removed.
        if (removeSegmentMetaDataTreeFromCache(segmentMetaData)) {
            return segmentMetaData;
        } else {
            return null;
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#removeSegmentMetaDataFromCache(com.sap.conn.idoc.IDocSegmentMetaData)
     */
    public boolean removeSegmentMetaDataFromCache(IDocSegmentMetaData segmentMetaData) {
        if (segmentMetaData == null) {
            return false;
        }

        // Removal is by key, so the result is true whenever any entry was stored under that key,
        // even if it is a different instance.
        return m_segmentMetaDataCache.remove(segmentMetaData.getKey()) != null;
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#removeSegmentMetaDataTreeFromCache(com.sap.conn.idoc.IDocSegmentMetaData)
     */
    public boolean removeSegmentMetaDataTreeFromCache(IDocSegmentMetaData segmentMetaData) {
        if (segmentMetaData == null) {
            return false;
        }

        // Children are removed even when the parent had no entry. The result reports only the
        // parent's removal.
        boolean removed = m_segmentMetaDataCache.remove(segmentMetaData.getKey()) != null;

        int numChilds = segmentMetaData.getNumChildren();
        for (int i = 0; i < numChilds; i++) {
            // Each child's subtree is removed depth-first, and the results for the children are
            // ignored.
            removeSegmentMetaDataTreeFromCache(segmentMetaData.getChild(i));
        }

        return removed;
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#removeSegmentMetaDataFromCache(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public IDocSegmentMetaData removeSegmentMetaDataFromCache(
        String iDocType,
        String iDocTypeExtension,
        String systemRelease,
        String applicationRelease,
        String definition) {
        // A ROOT definition is removed through the root key.
        if (ROOT.equals(definition)) {
            return removeRootSegmentMetaDataFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
        } else {
            IDocSegmentMetaData segmentMetaData =
                getCachedSegmentMetaData(
                    iDocType,
                    iDocTypeExtension,
                    systemRelease,
                    applicationRelease,
                    definition);

            // A cache miss passes null, which makes the removal return false, so null is returned.
            if (removeSegmentMetaDataFromCache(segmentMetaData)) {
                return segmentMetaData;
            } else {
                return null;
            }
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRepository#removeSegmentMetaDataTreeFromCache(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public IDocSegmentMetaData removeSegmentMetaDataTreeFromCache(
        String iDocType,
        String iDocTypeExtension,
        String systemRelease,
        String applicationRelease,
        String definition) {

        if (ROOT.equals(definition)) {
            // A ROOT definition removes the whole tree below the root.
            return removeRootSegmentMetaDataTreeFromCache(
                iDocType,
                iDocTypeExtension,
                systemRelease,
                applicationRelease);
        } else {
            IDocSegmentMetaData segmentMetaData =
                getCachedSegmentMetaData(
                    iDocType,
                    iDocTypeExtension,
                    systemRelease,
                    applicationRelease,
                    definition);

            // The subtree is taken from the cached instance's children, not from keys, so only
            // descendants linked to that instance are removed.
            if (removeSegmentMetaDataTreeFromCache(segmentMetaData)) {
                return segmentMetaData;
            } else {
                return null;
            }
        }
    }
}
