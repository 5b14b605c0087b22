package com.sap.conn.idoc;

/**
 * Represents an IDoc segment.
 */
public abstract interface IDocSegment extends IDocRecord {

    /**
     * Returns the type of the segment.
     *
     * @return the segment type
     */
    public abstract String getType();

    /**
     * Returns the definition of this segment
     * with it's position in the segment hierarchy,
     * e.g. <code>&quot;E1E1EK01.E1EDK14.E1EDK03&quot;</code>.
     *
     * @return the segment definition
     */
    public abstract String getDefinition();

    /**
     * Returns the description of a segment as contained in the SAP backend.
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
     * Returns the next segment or <code>null</code> if this segment
     * is the last segment of an IDoc.
     *
     * @return next segment, or <code>null</code>
     */
    public abstract IDocSegment getNext();

    /**
     * Returns the next segment of a given type after this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the segment
     * @return the next segment, or <code>null</code>
     */
    public abstract IDocSegment getNext(String segmentType);

    /**
     * Returns the next segment of a given type with a given value
     * at a given field position after this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the segment
     * @param fieldIndex the index of the field to check
     * @param fieldValue the value to look for
     * @return the next segment, or <code>null</code>
     */
    public abstract IDocSegment getNext(String segmentType, int fieldIndex, String fieldValue);

    /**
     * Returns the next segment of a given type with a given value
     * at a given field position after this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the segment
     * @param fieldName name of the field to check
     * @param fieldValue the value to look for
     * @return the next segment, or <code>null</code>
     * @throws IDocFieldNotFoundException if the IDoc segment has no field named <code>fieldName</code>.
     */
    public abstract IDocSegment getNext(String segmentType, String fieldName, String fieldValue)
            throws IDocFieldNotFoundException;

    /**
     * Returns the parent segment or <code>null</code> if this segment is a root segment.
     *
     * @return the parent segment, or <code>null</code>
     */
    public abstract IDocSegment getParent();

    /**
     * Returns an array of all child segments.
     * An empty array is returned if the segment has no child.
     *
     * @return the child segments of this segment
     */
    public abstract IDocSegment[] getChildren();

    /**
     * Returns an array of all child segments of a segment with a given type.
     * An empty array is returned if the segment has no such child.
     *
     * @param segmentType the type of the child segments
     * @return the child segments of a given type
     */
    public abstract IDocSegment[] getChildren(String segmentType);

    /**
     * Returns the child segment at the given index position.
     * <code>null</code> is returned if the segment has no such child.
     *
     * @param pos the zero-based position of the child segment
     * @return the child segment at the given position.
     */
    public abstract IDocSegment getChild(int pos);

    /**
     * Returns the first child segment.
     * <code>null</code> is returned if this segment has no child.
     *
     * @return the first child segment
     */
    public abstract IDocSegment getFirstChild();

    /**
     * Returns the last child segment.
     * <code>null</code> is returned if this segment has no child.
     *
     * @return the last child segment
     */
    public abstract IDocSegment getLastChild();

    /**
     * Returns the first child segment of a given type.
     * <code>null</code> is returned if this segment has no child of this type.
     *
     * @param segmentType the type of the child segment
     * @return the first child segment of given type
     */
    public abstract IDocSegment getFirstChild(String segmentType);

    /**
     * Returns the last child of a given type.
     * <code>null</code> is returned if this segment has no child of this type.
     *
     * @param segmentType the type of the child segment
     * @return the last child segment of given type
     */
    public abstract IDocSegment getLastChild(String segmentType);

    /**
     * Returns the first child segment of a given type with a given value
     * at a given field position after this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the child segments
     * @param fieldIndex the index of the field to check
     * @param fieldValue the value to look for
     * @return the first child of a given type
     */
    public abstract IDocSegment getFirstChild(String segmentType, int fieldIndex, String fieldValue);

    /**
     * Returns the first child segment of a given type with a given value
     * at a given field position after this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the child segments
     * @param fieldName the name of the field to check
     * @param fieldValue the value to look for
     * @return the first child of a given type
     * @throws IDocFieldNotFoundException if the IDoc segment has no field named <code>fieldName</code>.
     */
    public abstract IDocSegment getFirstChild(String segmentType, String fieldName, String fieldValue)
            throws IDocFieldNotFoundException;

    /**
     * Returns the last child segment of a given type with a given value
     * at a given field position after this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the child segments
     * @param fieldIndex the index of the field to check
     * @param fieldValue the value to look for
     * @return the last child of a given type
     */
    public abstract IDocSegment getLastChild(String segmentType, int fieldIndex, String fieldValue);

    /**
     * Returns the last child segment of a given type with a given value
     * at a given field position after this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the child segments
     * @param fieldName the name of the field to check
     * @param fieldValue the value to look for
     * @return the last child of a given type
     * @throws IDocFieldNotFoundException if the IDoc segment has no field named <code>fieldName</code>.
     */
    public abstract IDocSegment getLastChild(String segmentType, String fieldName, String fieldValue)
            throws IDocFieldNotFoundException;

    /**
     * Checks if this segment is a root segment of an IDoc.
     *
     * @return <code>true</code> if this segment is a root segment,
     *         <code>false</code> otherwise
     */
    public abstract boolean isRoot();

    /**
     * Checks if this segment is a child segment of another segment.
     *
     * @return <code>true</code> if this segment is a child segment,
     *         <code>false</code> otherwise
     */
    public abstract boolean isChild();

    /**
     * Checks if this segment has children.
     *
     * @return <code>true</code> if this segment has children,
     *         <code>false</code> otherwise
     */
    public abstract boolean isParent();

    /**
     * Checks if this segment is a leaf segment, e.g. is no root segment
     * and has no children.
     *
     * @return <code>true</code> if this segment is a leaf,
     *         <code>false</code> otherwise
     */
    public abstract boolean isLeaf();

    /**
     * Returns the number of child segments of this segment.
     *
     * @return the number of children of this parent segment
     */
    public abstract int getNumChildren();

    /**
     * Returns the number of segments of a given type below
     * this segment.
     *
     * @param segmentType the type of segment
     * @return the number of segments matching the given segment type
     */
    public abstract int getNumChildren(String segmentType);

    /**
     * Returns the document that this segment is attached to.
     *
     * @return the document that this segment is attached to
     */
    public abstract IDocDocument getDocument();

    /**
     * Removes this segment from its document or parent segment.
     *
     * @return <code>true</code> if the segment was removed,
     *         <code>false</code> otherwise
     */
    public abstract boolean remove();

    /**
     * Removes a segment that is a child of this segment.
     * If the parent node has any children these children will not longer be part of this IDoc.
     *
     * @param segment a child segment of this segment
     * @return <code>true</code> if the segment was removed,
     *         <code>false</code> otherwise
     */
    public abstract boolean removeChild(IDocSegment segment);

    /**
     * Returns the previous sibling at the same hierarchy level
     * or <code>null</code> if this segment has no previous sibling segment.
     *
     * @return the previous segment, or <code>null</code>
     */
    public abstract IDocSegment getPrevious();

    /**
     * Returns the previous segment of a given type before this segment
     * or <code>null</code> if there is no previous segment.
     *
     * @param segmentType the type of segment
     * @return the previous segment, or <code>null</code>
     */
    public abstract IDocSegment getPrevious(String segmentType);
    
    /**
     * Returns the previous segment of a given type with a given value
     * at a given field position before this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the segment
     * @param fieldIndex the index of the field to check
     * @param fieldValue the value to look for
     * @return the previous segment, or <code>null</code>
     */
    public abstract IDocSegment getPrevious(String segmentType, int fieldIndex, String fieldValue);
    
    /**
     * Returns the previous segment of a given type with a given value
     * at a given field position before this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the segment
     * @param fieldName the name of the field to check
     * @param fieldValue the value to look for
     * @return the previous segment, or <code>null</code>
     * @throws IDocFieldNotFoundException if the IDoc segment has no field named <code>fieldName</code>.     
     */
    public abstract IDocSegment getPrevious(String segmentType, String fieldName, String fieldValue)
    throws IDocFieldNotFoundException;

    /**
     * Returns the next sibling segment succeeding this segment
     * or <code>null</code> if this segment has no next sibling segment.
     *
     * @return the next segment, or <code>null</code>
     */
    public abstract IDocSegment getNextSibling();

    /**
     * Returns the next sibling segment of a given type succeeding this segment
     * or <code>null</code> if there is no next sibling segment.
     *
     * @param segmentType the type of segment
     * @return the next segment, or <code>null</code>
     */
    public abstract IDocSegment getNextSibling(String segmentType);

    /**
     * Returns the next sibling segment of a given type with a given value
     * at a given field position succeeding this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the segment
     * @param fieldIndex the index of the field to check
     * @param fieldValue the value to look for
     * @return the next sibling segment, or <code>null</code>
     */
    public abstract IDocSegment getNextSibling(String segmentType, int fieldIndex, String fieldValue);
    
    /**
     * Returns the next sibling segment of a given type with a given value
     * at a given field position succeeding this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the segment
     * @param fieldName the name of the field to check
     * @param fieldValue the value to look for
     * @return the next sibling segment, or <code>null</code>
     * @throws IDocFieldNotFoundException if the IDoc segment has no field named <code>fieldName</code>.     
     */
    public abstract IDocSegment getNextSibling(String segmentType, String fieldName, String fieldValue)
    throws IDocFieldNotFoundException;    

    /**
     * Returns the previous sibling segment preceding this segment
     * or <code>null</code> if this segment has no previous sibling segment.
     *
     * @return the previous segment, or <code>null</code>
     */
    public abstract IDocSegment getPreviousSibling();

    /**
     * Returns the previous sibling segment of a given type preceding this segment
     * or <code>null</code> if the segment has no previous sibling segment.
     *
     * @param segmentType the type of segment
     * @return the previous segment, or <code>null</code>
     */
    public abstract IDocSegment getPreviousSibling(String segmentType);

    /**
     * Returns the previous sibling segment of a given type with a given value
     * at a given field position preceding this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the segment
     * @param fieldIndex the index of the field to check
     * @param fieldValue the value to look for
     * @return the previous sibling segment, or <code>null</code>
     */
    public abstract IDocSegment getPreviousSibling(String segmentType, int fieldIndex, String fieldValue);
    
    /**
     * Returns the previous sibling segment of a given type with a given value
     * at a given field position preceding this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the segment
     * @param fieldName the name of the field to check
     * @param fieldValue the value to look for
     * @return the previous sibling segment, or <code>null</code>
     * @throws IDocFieldNotFoundException if the IDoc segment has no field named <code>fieldName</code>.     
     */
    public abstract IDocSegment getPreviousSibling(String segmentType, String fieldName, String fieldValue)
    throws IDocFieldNotFoundException;

    /**
     * Returns the meta data of this segment.
     *
     * @return the meta data of this segment.
     */
    public abstract IDocSegmentMetaData getSegmentMetaData();

    /**
     * Adds a next sibling of this segment using this segment's
     * IDoc document and this segment's meta data.
     *
     * @return the newly appended segment
     * @throws IDocMetaDataUnavailableException
     * @throws IDocIllegalTypeException
     */
    public abstract IDocSegment addSibling() throws IDocMetaDataUnavailableException, IDocIllegalTypeException;

    /**
     * Adds a next sibling of this segment using this segment's IDoc document and this
     * segment's meta data. This method optionally switches automatic field value checking during
     * segment modification off/on before/after segment manipulation is performed.
     *
     * @param fieldValueChecking if <code>true</code> automatic field value checking during segment modification will be turned on before segment manipulation,
     * and will automatically be reset (switched off) after segment manipulation.
     * @return the newly appended segment
     * @throws IDocMetaDataUnavailableException
     * @throws IDocIllegalTypeException
     */
    public abstract IDocSegment addSibling(boolean fieldValueChecking) throws IDocMetaDataUnavailableException, IDocIllegalTypeException;

    /**
     * Initializes and adds a next sibling of given type using this segment's IDoc document.
     * If this segment is a root segment the new segment will be appended to the list of root segments.
     *
     * @param definition meta data specification taking segment's position in hierarchy into consideration
     * @return the newly appended segment
     * @throws IDocMetaDataUnavailableException
     * @throws IDocIllegalTypeException
     */
    public abstract IDocSegment addSibling(String definition) throws IDocMetaDataUnavailableException, IDocIllegalTypeException;

    /**
     * Initializes and adds a next sibling of given type using this segment's IDoc document. If this segment
     * is a root segment the new segment will be appended to the list of root segments.
     * This method optionally switches automatic field value checking during
     * segment modification off/on before/after segment manipulation is performed.
     * 
     * @param definition meta data specification taking segment's position in hierarchy into consideration.
     * @param fieldValueChecking if <code>true</code> automatic field value checking during segment modification will be turned on before segment manipulation,
     * and will automatically be reset (switched off) after segment manipulation.
     * @return the newly appended segment
     * @throws IDocMetaDataUnavailableException
     * @throws IDocIllegalTypeException
     */
    public abstract IDocSegment addSibling(String definition, boolean fieldValueChecking) throws IDocMetaDataUnavailableException, IDocIllegalTypeException;

    /**
     * Initializes and adds a new child segment of a given definition to this segment's list of children.
     *
     * @param definition definition of the new child segment
     * @return the child that will be added
     * @throws IDocMetaDataUnavailableException
     * @throws IDocIllegalTypeException
     */
    public abstract IDocSegment addChild(String definition) throws IDocMetaDataUnavailableException, IDocIllegalTypeException;

    /**
     * Initializes and adds a new child segment of a given definition to this segment's list of children.
     * This method optionally switches automatic field value checking during
     * segment modification off/on before/after segment manipulation is performed.
     * 
     * @param definition definition of the new child segment.
     * @param fieldValueChecking if <code>true</code> automatic field value checking during segment modification will be turned on before segment manipulation,
     * and will automatically be reset (switched off) after segment manipulation.
     * @return the child that will be added
     * @throws IDocMetaDataUnavailableException
     * @throws IDocIllegalTypeException
     */
    public abstract IDocSegment addChild(String definition, boolean fieldValueChecking) throws IDocMetaDataUnavailableException, IDocIllegalTypeException;
    
    
    /**
     * Checks whether mandatory child segments are provided
     * or not. Violations lead to an appropriate exception.
     * 
     * @throws IDocMetaDataUnavailableException if meta data access fails.
     * @throws IDocSyntaxException if mandatory child segments are not provided.
     */
    public abstract void checkMandatoryChildSegments() throws IDocMetaDataUnavailableException, IDocSyntaxException;

    /**
     * Checks whether the number of child segments is 
     * within their corresponding minimum and maximum occurrence boundaries
     * or not. Violations lead to an appropriate exception.
     * 
     * @throws IDocMetaDataUnavailableException if meta data access fails.
     * @throws IDocSyntaxException if occurrence boundaries are not kept.
     */
    public abstract void checkChildSegmentsOccurrenceLimits() throws IDocMetaDataUnavailableException, IDocSyntaxException;

    /**
     * Checks whether mandatory child segments where provided and whether occurrence
     * boundaries for all child segments are kept or not.
     * Violations lead to an appropriate exception.
     * 
     * @throws IDocMetaDataUnavailableException if meta data access fails.
     * @throws IDocSyntaxException if mandatory child segments are not provided, or if occurrence boundaries are not kept.
     * @see #checkSyntax(int)
     */
    public abstract void checkSyntax() throws IDocMetaDataUnavailableException, IDocSyntaxException;

    /**
     * Allows to specify what kind of syntax checking is to be applied to current segment.
     * 
     * @param flags combination of syntax check flags.
     * @throws IDocMetaDataUnavailableException if meta data access fails.
     * @throws IDocSyntaxException if mandatory child segments are not provided, or if occurrence boundaries are not kept.
     * @see #checkSyntax()
     */
    public abstract void checkSyntax(int flags) throws IDocMetaDataUnavailableException, IDocSyntaxException;
    
    /**
     * Enables automatic field value checking during segment modification.
     * A parameter <code>fieldValueChecking</code> with value <code>true</code> 
     * enables automatic field value checking, otherwise a value of <code>false</code> would have the same result 
     * as if {@link #disableFieldValueChecking disableFieldValueChecking()} would be called. 
     * 
     * @param fieldValueChecking if <code>true</code> automatic field value checking during segment modification will be turned on.
     * @see #enableFieldValueChecking()
     * @see #disableFieldValueChecking()
     */
    public abstract void enableFieldValueChecking(boolean fieldValueChecking);

    /**
     * Disables automatic field value checking during segment modification.
     * A parameter <code>fieldValueChecking</code> with value <code>true</code> 
     * disables automatic field value checking, otherwise a value of <code>false</code> would have the same result 
     * as if {@link #enableFieldValueChecking enableFieldValueChecking()} would be called. 
     * 
     * @param fieldValueChecking if <code>true</code> automatic field value checking during segment modification will be turned off.
     * @see #enableFieldValueChecking()
     * @see #disableFieldValueChecking()
     */
    public abstract void disableFieldValueChecking(boolean fieldValueChecking);

    /**
     * Returns an iterator which allows a full depth traversal of the subtree
     * rooted at this segment.
     *
     * @return a segment iterator
     */
    public abstract IDocSegmentIterator getDescendantsIterator();

    /**
     * Returns an iterator for all children segments of this segment.
     *
     * @return a segment iterator
     */
    public abstract IDocSegmentIterator getChildrenIterator();

    /**
     * Returns an iterator for all children segments of a given type of this segment.
     *
     * @param segmentType the type of the segment
     * @return a segment iterator
     */
    public abstract IDocSegmentIterator getChildrenIterator(String segmentType);

    /**
     * Returns the number of descendants of the IDoc segment this method is called for.
     *
     * @return the number of descendants (0 if segment is a leaf)
     */
    public abstract int getNumDescendants();

    /**
     * Returns the number of descendants of a given type of the IDoc
     * segment this method is called for.
     *
     * @param segmentType the type of the segment
     * @return the number of descendants (0 if segment has no descendant of this type)
     */
    public abstract int getNumDescendants(String segmentType);

    /**
     * Returns a first occurrence of the given segment type located somewhere below this segment.
     *
     * @param segmentType the type of the segment
     * @return segment
     */
    public abstract IDocSegment getFirstDescendant(String segmentType);

    /**
     * Returns the first descendant of a given type with a given value
     * at a given field position after this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the child segments
     * @param fieldIndex the index of the field to check
     * @param fieldValue the value to look for
     * @return the first child of a given type
     */
    public abstract IDocSegment getFirstDescendant(String segmentType, int fieldIndex, String fieldValue);

    /**
     * Returns the first descendant of a given type with a given value
     * at a given field position after this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the child segments
     * @param fieldName the name of the field to check
     * @param fieldValue the value to look for
     * @return the first child of a given type
     * @throws IDocFieldNotFoundException if the IDoc segment has no field named <code>fieldName</code>.
     */
    public abstract IDocSegment getFirstDescendant(String segmentType, String fieldName, String fieldValue)
            throws IDocFieldNotFoundException;

    /**
     * Returns the next descendant of a given type after this segment.
     *
     * @param segmentType the type of the segment
     * @return segment that was found
     * @see #getFirstDescendant(String)
     */
    public abstract IDocSegment getNextDescendant(String segmentType);

    /**
     * Returns the next descendant of a given type with a given value
     * at a given field position after this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the child segments
     * @param fieldIndex the index of the field to check
     * @param fieldValue the value to look for
     * @return next descendant of a given type
     */
    public abstract IDocSegment getNextDescendant(String segmentType, int fieldIndex, String fieldValue);

    /**
     * Returns the next descendant of a given type with a given value
     * at a given field position after this segment
     * or <code>null</code> if there is no such segment.
     *
     * @param segmentType the type of the child segments
     * @param fieldName the name of the field to check
     * @param fieldValue the value to look for
     * @return next descendant of a given type
     * @throws IDocFieldNotFoundException if the IDoc segment has no field named <code>fieldName</code>.
     */
    public abstract IDocSegment getNextDescendant(String segmentType, String fieldName, String fieldValue)
            throws IDocFieldNotFoundException;
}
