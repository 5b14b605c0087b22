package com.sap.conn.idoc;

/**
 * This interface specifies how <code>IDocSegmentMetaData</code>
 * returned by an {@link com.sap.conn.idoc.IDocRepository IDocRepository}
 * are to be treated during runtime.<p>
 *
 * {@link #lock() lock()} may be called to explicitly switch off any meta data modification.
 *
 * @see com.sap.conn.idoc.IDocRepository
 */
public abstract interface IDocSegmentMetaData {

    /**
     * Returns the unique key of this segment meta data.
     *
     * @return the key of this segment meta data
     */
    public abstract String getKey();

    /**
     * Returns the type of the segment.
     *
     * @return this segment's type
     */
    public abstract String getType();

    /**
     * Returns the definition of this segment meta data
     * with it's position in the segment hierarchy,
     * e.g. <code>"E1E1EK01.E1EDK14.E1EDK03"</code>.
     *
     * @return the segment definition
     */
    public abstract String getDefinition();

    /**
     * Returns the description of a segment.
     *
     * @return the segment description
     */
    public abstract String getDescription();

    /**
     * Returns the hierarchy level of this segment beginning with 1
     * for a root segment.
     *
     * @return the hierarchy level of this segment
     */
    public abstract int getHierarchyLevel();

    /**
     * Returns the name of this segment meta data within it's meta data tree.
     *
     * @return the name of this segment meta data
     */
    public abstract String getName();

    /**
     * Returns the IDoc type this segment meta data is part of.
     *
     * @return the IDoc type
     */
    public abstract String getIDocType();

    /**
     * Returns the extension type of this IDoc segment.
     *
     * @return the IDoc extension type
     */
    public abstract String getIDocTypeExtension();

    /**
     * Returns the release information of this IDoc segment.
     *
     * @return the release information
     */
    public abstract String getSystemRelease();

    /**
     * Returns the application release of this IDoc.
     *
     * @return the application release information
     */
    public abstract String getApplicationRelease();

    /**
     * Returns the maximum occurrence of this IDoc segment.
     *
     * @return maximum occurrence
     */
    public abstract long getMaxOccurrence();

    /**
     * Returns the minimum occurrence of this IDoc segment.
     *
     * @return minimum occurrence
     */
    public abstract long getMinOccurrence();

    /**
     * Checks if this segment meta data is a root segment,
     * e.g. has no parent segment meta data.
     *
     * @return <code>true</code> if this meta data is a root object,
     *         <code>false</code> otherwise
     */
    public abstract boolean isRoot();

    /**
     * Checks if this meta data is a child meta data of another meta data.
     *
     * @return <code>true</code> if this meta data is a child meta data,
     *         <code>false</code> otherwise
     */
    public abstract boolean isChild();

    /**
     * Checks if this meta data has child meta data objects.
     *
     * @return <code>true</code> if this meta data is a parent meta data,
     *         <code>false</code> otherwise
     */
    public abstract boolean isParent();

    /**
     * Checks if this is a mandatory segment.
     *
     * @return <code>true</code> if a minimum occurrence is specified
     */
    public abstract boolean isMandatory();

    /**
     * Checks if this is a qualified segment.
     *
     * @return <code>true</code> if a maximum occurrence is specified
     */
    public abstract boolean isQualified();

    /**
     * Returns the parent segment meta data of this meta data.
     *
     * @return the parent segment meta data
     */
    public abstract IDocSegmentMetaData getParent();

    /**
     * Returns the number of child segment meta data of this meta data.
     *
     * @return the number of children of this parent meta data object
     */
    public abstract int getNumChildren();

    /**
     * Returns the child meta data at the given index position.
     * <code>null</code> is returned if this meta data has no such child.
     *
     * @param pos the zero-based position of the child meta data object
     * @return the child meta data at the given position
     */
    public abstract IDocSegmentMetaData getChild(int pos);

    /**
     * Returns an array of all child meta data of this instance.
     * An empty array is returned if this meta data has no child.
     *
     * @return the child meta data of this meta data object
     */
    public abstract IDocSegmentMetaData[] getChildren();

    /**
     * Returns the child meta data of a specified segment object type.
     * <code>null</code> is returned if no matching child meta data has
     * been found.
     *
     * @param segmentType the type of a child meta data object
     * @return the child matching <code>segmentType</code>
     */
    public abstract IDocSegmentMetaData getChildByType(String segmentType);

    /**
     * Returns the child meta data of a specified definition.
     * <code>null</code> is returned if no matching child meta data has
     * been found.<p>
     * This is equivalent to the definition returned by
     * {@link IDocSegment#getDefinition() IDocSegment.getDefinition()}.
     *
     * @param definition the definition of a child meta data object
     * @return the child matching <code>definition</code>
     */
    public abstract IDocSegmentMetaData getChildByDefinition(String definition);

    /**
     * Returns the set of all segment types qualified as child segments.
     *
     * @return an array containing all qualified child segment types
     */
    public abstract String[] getChildTypes();

    /**
     * Returns the segment record meta data assigned to this segment meta data.
     *
     * @return the record meta data associated with this segment meta data
     * @see com.sap.conn.idoc.IDocRecordMetaData
     */
    public abstract IDocRecordMetaData getRecordMetaData();

    /**
     * Returns the index of the specified child segment meta data in the list
     * of child meta data for this meta data. Returns -1 if the specified segment
     * meta data is not a child of this meta data.
     *
     * @param segmentMetaData child meta data to check
     * @return index of given child meta data or -1
     */
    public abstract int indexOfChild(IDocSegmentMetaData segmentMetaData);

    /**
     * Returns the child meta data whose definition matches the passed definition.
     *
     * @param definition definition of the segment
     * @return the child meta data matching <code>definition</code>
     * @see #getDefinition
     */
    public abstract IDocSegmentMetaData getChildMatchingDefinition(String definition);

    /**
     * Checks if every code and name within both IDoc's hierarchical
     * structures are the same.<p>
     * <i>IDoc Type, IDoc Extension, SystemRelease and ApplicationRelease are ignored!</i>
     *
     * @param segmentMetaDataRoot Root of hierarchical segment meta data tree.
     * @return <code>true</code> if the trees are equal or if logical structure of both trees is identical.
     */
    public abstract boolean equalsIgnoreParent(IDocSegmentMetaData segmentMetaDataRoot);

    /**
     * Locks this meta data instance for modification.
     * This object is immutable after locking.
     *
     * @see #isLocked
     */
    public abstract void lock();

    /**
     * Checks if this meta data object is locked.
     *
     * @return <code>true</code> if the meta data object
     * is locked; <code>false</code> otherwise
     * @see #lock
     */
    public abstract boolean isLocked();

}
