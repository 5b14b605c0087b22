/*
 * Holds the metadata of one IDoc segment and links such segments into a tree: addChild appends a
 * child and points the child's parent field back here, and lock marks a segment, its record
 * metadata and every descendant as locked so that addChild refuses new children. The constructors
 * turn null header strings into empty strings. The identifying fields also build a '|'-separated
 * key, made on first use and cached, which hashCode relies on. equals walks both segments up to
 * their roots and then compares the whole trees through equalsIgnoreParent.
 * getChildMatchingDefinition resolves a child from a definition string by an exact match first and
 * then by a type derived through calculateTypeFromDefinition.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.util.Utils;

import java.io.Serializable;

/**
 * Each node keeps its own ordered list of children; the hierarchy level is stored as passed in and
 * is never derived from the node's position in the tree.
 */
public class DefaultIDocSegmentMetaData implements IDocSegmentMetaData, Serializable {

    /**
     * Fixed version for Java serialization; changing it makes instances serialized under the old
     * value fail to deserialize.
     */
    static final long serialVersionUID = 1000;

    protected String m_iDocType;
    protected String m_iDocTypeExtension;
    protected String m_systemRelease;
    protected String m_applicationRelease;
    protected String m_type;
    protected String m_definition;
    protected int m_hierarchyLevel;
    protected String m_description;
    protected boolean m_mandatoryFlag;
    protected long m_minOccurrence;
    protected long m_maxOccurrence;
    protected boolean m_qualifiedFlag;

    /**
     * Set only by addChild on the parent and null for a root, which is exactly what isRoot and
     * isChild test.
     */
    protected DefaultIDocSegmentMetaData m_parent;
    /**
     * May be null; getName then falls back to the definition, and lock skips it.
     */
    protected DefaultIDocRecordMetaData m_recordMetaData;

    protected DefaultIDocSegmentMetaDataList m_childs;

    /**
     * Not serialized, so after deserialization it is null and getKey rebuilds it on the next call.
     */
    protected transient String m_key;

    // For the locked option:
    private boolean isLocked;


    // ===========================================================================
    // construction
    // ===========================================================================

    protected DefaultIDocSegmentMetaData(String iDocType,
            String iDocTypeExtension,
            String systemRelease,
            String applicationRelease,
            String type,
            String definition,
            int hierarchyLevel,
            String description,
            DefaultIDocRecordMetaData recordMetaData) {

        // Init header fields
        m_iDocType = null;
        // The header, flag and record fields set in this block are all assigned again below. Null
        // string arguments become empty strings, so an instance built here never returns null from
        // the string getters. This form always makes the segment mandatory, occurring exactly once
        // and not qualified, and it does not touch the name of the record metadata.
        m_iDocTypeExtension = null;
        m_systemRelease = null;
        m_applicationRelease = null;
        m_type = null;
        m_definition = null;
        m_hierarchyLevel = 0;
        m_description = null;

        // Init flag fields
        m_mandatoryFlag = false;
        m_minOccurrence = 0;
        m_maxOccurrence = 0;
        m_qualifiedFlag = false;

        // Init reference fields
        m_parent = null;
        m_recordMetaData = null;

        // Set the childs
        m_childs = new DefaultIDocSegmentMetaDataList(5);

        // To save memory the key is created on demand
        m_key = null;

        // For the locked option:
        isLocked = false;

        /* Parameters of metadata */

        if (iDocType != null) {
            m_iDocType = iDocType;

        } else {
            m_iDocType = "";
        }

        if (iDocTypeExtension != null) {
            m_iDocTypeExtension = iDocTypeExtension;

        } else {
            m_iDocTypeExtension = "";
        }

        if (systemRelease != null) {
            // Releases go through Utils.removeAllDotsFromString here, and createKey applies the
            // same helper to its release arguments.
            m_systemRelease = Utils.removeAllDotsFromString(systemRelease);

        } else {
            m_systemRelease = "";
        }

        if (applicationRelease != null) {
            m_applicationRelease = Utils.removeAllDotsFromString(applicationRelease);

        } else {
            m_applicationRelease = "";
        }

        if (type != null) {
            m_type = type;

        } else {
            m_type = "";
        }

        if (definition != null) {
            m_definition = definition;

        } else {
            m_definition = "";
        }

        m_hierarchyLevel = hierarchyLevel;

        if (description != null) {
            m_description = description;

        } else {
            m_description = "";
        }

        m_mandatoryFlag = true;
        m_minOccurrence = 1;
        m_maxOccurrence = 1;
        m_qualifiedFlag = false;

        // May be null here; the equality checks and getName handle a null record metadata.
        m_recordMetaData = recordMetaData;

        /* End of parameters of metadata */
    }

    /**
     * Normalizes strings the same way as the shorter constructor, but the occurrence and flag
     * values come from the caller unchecked: a minimum of 2 with a maximum of 1 is stored as
     * given. A non-null record metadata is renamed after the definition.
     */
    protected DefaultIDocSegmentMetaData(String iDocType,
            String iDocTypeExtension,
            String systemRelease,
            String applicationRelease,
            String type,
            String definition,
            int hierarchyLevel,
            String description,
            boolean mandatoryFlag,
            long minOccurrence,
            long maxOccurrence,
            boolean qualifiedFlag,
            DefaultIDocRecordMetaData recordMetaData) {

        // Init header fields
        m_iDocType = null;
        m_iDocTypeExtension = null;
        m_systemRelease = null;
        m_applicationRelease = null;
        m_type = null;
        m_definition = null;
        m_hierarchyLevel = 0;
        m_description = null;

        // Init flag fields
        m_mandatoryFlag = false;
        m_minOccurrence = 0;
        m_maxOccurrence = 0;
        m_qualifiedFlag = false;

        // Init reference fields
        m_parent = null;
        m_recordMetaData = null;

        // Set the childs
        m_childs = new DefaultIDocSegmentMetaDataList(5);

        // To save memory the key is created on demand
        m_key = null;

        // For the locked option:
        isLocked = false;

        /* Parameters of metadata */

        if (iDocType != null) {
            m_iDocType = iDocType;

        } else {
            m_iDocType = "";
        }

        if (iDocTypeExtension != null) {
            m_iDocTypeExtension = iDocTypeExtension;

        } else {
            m_iDocTypeExtension = "";
        }

        if (systemRelease != null) {
            m_systemRelease = Utils.removeAllDotsFromString(systemRelease);

        } else {
            m_systemRelease = "";
        }

        if (applicationRelease != null) {
            m_applicationRelease = Utils.removeAllDotsFromString(applicationRelease);

        } else {
            m_applicationRelease = "";
        }

        if (type != null) {
            m_type = type;

        } else {
            m_type = "";
        }

        if (definition != null) {
            m_definition = definition;

        } else {
            m_definition = "";
        }

        m_hierarchyLevel = hierarchyLevel;

        if (description != null) {
            m_description = description;

        } else {
            m_description = "";
        }

        m_mandatoryFlag = mandatoryFlag;
        m_minOccurrence = minOccurrence;
        m_maxOccurrence = maxOccurrence;
        m_qualifiedFlag = qualifiedFlag;

        m_recordMetaData = recordMetaData;

        // setName receives the raw definition argument, which can be null even though m_definition
        // was set to an empty string in that case.
        if (recordMetaData != null) {
            recordMetaData.setName(definition);
        }

        /* End of parameters of metadata */
    }

    /**
     * The type also serves as the definition, and a new record metadata is built from it.
     * Delegating to the first constructor gives the fixed mandatory, once-only occurrence values
     * and does not call setName.
     */
    protected DefaultIDocSegmentMetaData(String iDocType,
            String iDocTypeExtension,
            String systemRelease,
            String applicationRelease,
            String type,
            int hierarchyLevel,
            String description) {

        this(iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, type, hierarchyLevel, description, new DefaultIDocRecordMetaData(type));
    }

    // ===========================================================================
    // IDocSegmentMetaData
    // ===========================================================================

    public void addChild(IDocSegmentMetaData child) {

        // Throw an exception if this segment meta data object is locked
        if (isLocked()) {
            // Once lock has run on this segment, directly or through an ancestor, no children can
            // be added here, and nothing in this class clears the flag.
            throw new IllegalStateException("This segment meta data object is locked");
        }

        // Only this concrete class is accepted because the parent link is written straight into
        // the child's field. A null child fails here as well, with 'null' in the message in place
        // of a class name.
        if (!(child instanceof DefaultIDocSegmentMetaData)) {
            throw new IllegalArgumentException(new StringBuffer((child == null ? "null" : child.getClass().getName())).append(" was passed to addChild").toString());
        }
        // The child is appended without a duplicate check, and its parent field is then
        // overwritten to point here, which makes isChild true for it; its hierarchy level stays as
        // it was.
        m_childs.add(child);

        ((DefaultIDocSegmentMetaData) child).m_parent = this;
    }



    /**
     * Derives a segment type from a definition in two steps. With version deletion on and more
     * than three characters, three trailing digits are cut: E2EDK01005 becomes E2EDK01, while a
     * three-character definition such as 123 is kept whole. Then, unless the text starts with '/',
     * a second character of '2' becomes '1', so E2EDK01 turns into E1EDK01. With deletion off, the
     * same input gives E1EDK01005, and a null definition yields null.
     */
    protected final static String calculateTypeFromDefinition(final String definition, boolean enableVersionDeletion) {
        if (definition == null) {
            return null;
        }
        StringBuffer type = null;

        if (enableVersionDeletion) { // Check, whether the definition ends with a version
            int length = definition.length();
            if (length > 3) {
                boolean versionDetected = true;
                // Checks positions length-1 down to length-3 and stops at the first non-digit.
                for (int i = length - 1; versionDetected && i > length - 4; i--) {
                    if (!Character.isDigit(definition.charAt(i))) {
                        versionDetected = false;
                    }
                }
                if (versionDetected) { // Cut the last three digits as a version
                    type = new StringBuffer(definition.substring(0, length - 3));
                }
            }
        }
        if (type == null) {
            type = new StringBuffer(definition);
        }
        // The length guard keeps charAt(1) in range, so a single-character type passes through
        // unchanged.
        if (type.length() > 1 && type.charAt(0) != '/' && type.charAt(1) == '2') {
            type.setCharAt(1, '1');
        }
        return type.toString();
    }



    /**
     * Joins the five values with '|' in a fixed order. A null extension or release leaves an empty
     * field, while StringBuffer appends a null IDoc type or definition as the text null. For
     * example, T1, null, null, null, SEG001 gives T1||||SEG001. The key uses the definition, not
     * the type.
     */
    public static String createKey(String iDocType,
            String iDocTypeExtension,
            String systemRelease,
            String applicationRelease,
            String definition){

        StringBuffer key = new StringBuffer(100);
        key.append(iDocType);
        key.append('|');

        if (iDocTypeExtension != null) {
            key.append(iDocTypeExtension);
        }
        key.append('|');

        if (systemRelease != null) {
            key.append(Utils.removeAllDotsFromString(systemRelease));
        }
        key.append('|');

        if (applicationRelease != null) {
            key.append(Utils.removeAllDotsFromString(applicationRelease));
        }
        key.append('|');

        key.append(definition);

        return key.toString();

    }

    /**
     * Besides matching its own fields, flags, record metadata and child count, the other segment
     * must sit at the same depth, and both trees must match from their roots down.
     */
    public boolean equals(Object object) {
        if (object == this) {
            return true;

        }

        if (object == null) {
            return false;
        }

        // Any implementation of the interface can compare equal, since the other side is read only
        // through its getters.
        if (!(object instanceof IDocSegmentMetaData)) {
            return false;
        }

        IDocSegmentMetaData segmentMetaData = (IDocSegmentMetaData) object;

        // compare header

        if (m_iDocType != null) {
            if (!m_iDocType.equals(segmentMetaData.getIDocType())) {
                return false;
            }

        } else {
            if (segmentMetaData.getIDocType() != null) {
                return false;
            }
        }

        if (m_iDocTypeExtension != null) {
            if (!m_iDocTypeExtension.equals(segmentMetaData.getIDocTypeExtension())) {
                return false;
            }

        } else {
            if (segmentMetaData.getIDocTypeExtension() != null) {
                return false;
            }
        }

        if (m_systemRelease != null) {
            if (!m_systemRelease.equals(segmentMetaData.getSystemRelease())) {
                return false;
            }

        } else {
            if (segmentMetaData.getSystemRelease() != null) {
                return false;
            }
        }

        if (m_applicationRelease != null) {
            if (!m_applicationRelease.equals(segmentMetaData.getApplicationRelease())) {
                return false;
            }

        } else {
            if (segmentMetaData.getApplicationRelease() != null) {
                return false;
            }
        }

        if (m_type != null) {
            if (!m_type.equals(segmentMetaData.getType())) {
                return false;
            }

        } else {
            if (segmentMetaData.getType() != null) {
                return false;
            }
        }

        if (m_definition != null) {
            if (!m_definition.equals(segmentMetaData.getDefinition())) {
                return false;
            }

        } else {
            if (segmentMetaData.getDefinition() != null) {
                return false;
            }
        }

        if (m_hierarchyLevel != segmentMetaData.getHierarchyLevel()) {
            return false;
        }

        if (m_description != null) {
            if (!m_description.equals(segmentMetaData.getDescription())) {
                return false;
            }

        } else {
            if (segmentMetaData.getDescription() != null) {
                return false;
            }
        }

        // compare flags

        if (m_mandatoryFlag != segmentMetaData.isMandatory()) {
            return false;
        }

        if (m_minOccurrence != segmentMetaData.getMinOccurrence()) {
            return false;
        }

        if (m_maxOccurrence != segmentMetaData.getMaxOccurrence()) {
            return false;
        }

        if (m_qualifiedFlag != segmentMetaData.isQualified()) {
            return false;
        }

        if (m_recordMetaData != null) {
            if (!m_recordMetaData.equals(segmentMetaData.getRecordMetaData())) {
                return false;
            }

        } else {
            if (segmentMetaData.getRecordMetaData() != null) {
                return false;
            }
        }

        // check the list of child meta data objects

        if (m_childs.size() != segmentMetaData.getNumChildren()) {
            return false;
        }

        // Both segments climb one parent per step in lockstep. If the other one reaches its root
        // first, the depths differ and the result is false.
        IDocSegmentMetaData myRootSegmentMetaData = this;

        while (myRootSegmentMetaData.isChild()) {
            // go to the root segment first
            myRootSegmentMetaData = myRootSegmentMetaData.getParent();

            if (!segmentMetaData.isChild()) {
                return false;
            }
            segmentMetaData = segmentMetaData.getParent();
        }

        // Reached once this segment is at its root; the other must be a root too, or it was
        // deeper.
        if (segmentMetaData.isChild()) {
            return false;
        }

        // Now start the compare from root

        return myRootSegmentMetaData.equalsIgnoreParent(segmentMetaData);
    }

    /**
     * Compares the same fields as equals and then recurses into the children pair by pair, so two
     * trees match only if every descendant matches at the same index. Parent links are never read
     * here, so only the subtrees below the two segments count.
     */
    public boolean equalsIgnoreParent(IDocSegmentMetaData segmentMetaData) {
        if (segmentMetaData == this) {
            return true;
        }

        if (segmentMetaData == null) {
            return false;
        }

        // compare header

        if (m_iDocType != null) {
            if (!m_iDocType.equals(segmentMetaData.getIDocType())) {
                return false;
            }

        } else {
            if (segmentMetaData.getIDocType() != null) {
                return false;
            }
        }

        if (m_iDocTypeExtension != null) {
            if (!m_iDocTypeExtension.equals(segmentMetaData.getIDocTypeExtension())) {
                return false;
            }

        } else {
            if (segmentMetaData.getIDocTypeExtension() != null) {
                return false;
            }
        }

        if (m_systemRelease != null) {
            if (!m_systemRelease.equals(segmentMetaData.getSystemRelease())) {
                return false;
            }

        } else {
            if (segmentMetaData.getSystemRelease() != null) {
                return false;
            }
        }

        if (m_applicationRelease != null) {
            if (!m_applicationRelease.equals(segmentMetaData.getApplicationRelease())) {
                return false;
            }

        } else {
            if (segmentMetaData.getApplicationRelease() != null) {
                return false;
            }
        }

        if (m_type != null) {
            if (!m_type.equals(segmentMetaData.getType())) {
                return false;
            }

        } else {
            if (segmentMetaData.getType() != null) {
                return false;
            }
        }

        if (m_definition != null) {
            if (!m_definition.equals(segmentMetaData.getDefinition())) {
                return false;
            }

        } else {
            if (segmentMetaData.getDefinition() != null) {
                return false;
            }
        }

        if (m_hierarchyLevel != segmentMetaData.getHierarchyLevel()) {
            return false;
        }

        if (m_description != null) {
            if (!m_description.equals(segmentMetaData.getDescription())) {
                return false;
            }

        } else {
            if (segmentMetaData.getDescription() != null) {
                return false;
            }
        }

        // compare flags

        if (m_mandatoryFlag != segmentMetaData.isMandatory()) {
            return false;
        }

        if (m_minOccurrence != segmentMetaData.getMinOccurrence()) {
            return false;
        }

        if (m_maxOccurrence != segmentMetaData.getMaxOccurrence()) {
            return false;
        }

        if (m_qualifiedFlag != segmentMetaData.isQualified()) {
            return false;
        }

        if (m_recordMetaData != null) {
            if (!m_recordMetaData.equals(segmentMetaData.getRecordMetaData())) {
                return false;
            }
        } else {
            if (segmentMetaData.getRecordMetaData() != null) {
                return false;
            }
        }

        // check the list of child meta data objects

        if (m_childs.size() != segmentMetaData.getNumChildren()) {
            return false;
        }

        // Children are compared by position, so the same children added in a different order make
        // the trees unequal.
        for (int i = 0; i < m_childs.size(); i++) {
            if (!m_childs.get(i).equalsIgnoreParent(segmentMetaData.getChild(i))) {
                return false;
            }
        }

        // the meta data objects are equal
        return true;
    }

    public String getApplicationRelease() {
        return m_applicationRelease;
    }

    public IDocSegmentMetaData getChild(int index) {
        return m_childs.get(index);
    }

    /**
     * Returns the first child in insertion order whose definition equals the argument, or null
     * when none does or the argument is null.
     */
    public IDocSegmentMetaData getChildByDefinition(String definition) {
        if (definition != null) {
            IDocSegmentMetaData child = null;
            int numChilds = m_childs.size();

            for (int i = 0; i < numChilds; i++) {
                child = m_childs.get(i);

                if (definition.equals(child.getDefinition())) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * A null type returns null without scanning, and later children with the same type are never
     * reached.
     */
    public IDocSegmentMetaData getChildByType(String type) {
        // return the first child with this type
        if (type != null) {
            IDocSegmentMetaData child = null;
            int numChilds = m_childs.size();

            for (int i = 0; i < numChilds; i++) {
                child = m_childs.get(i);

                if (type.equals(child.getType())) {
                    return child;
                }
            }
        }
        return null;
    }


    /**
     * Tries up to three lookups and stops at the first hit. For definition E2EDK01005 with no
     * exact match, it looks for type E1EDK01, and if that fails as well, for E1EDK01005, the type
     * without version deletion.
     */
    public IDocSegmentMetaData getChildMatchingDefinition(String definition) {
        IDocSegmentMetaData child = null;

        if (definition != null && m_childs != null) {
            // 1) Check with definition:
            child = getChildByDefinition(definition);

            if (child == null) {
                // 2) Check with type, whereby it is allowed to delete version-digits
                String type = calculateTypeFromDefinition(definition, true);
                child = getChildByType(type);

                // 3) If version-digits were deleted, but the type was not found,
                // check with the type built from the full definition
                if (child == null && type.length() < definition.length()) {
                    type = calculateTypeFromDefinition(definition, false);
                    child = getChildByType(type);
                }
            }
        }
        return child;
    }

    public IDocSegmentMetaData[] getChildren() {
        return m_childs.toArray();
    }

    /**
     * Types come in child order and can repeat when several children share a type; a segment
     * without children yields an empty array.
     */
    public String[] getChildTypes() {
        int numChildren = m_childs.size();
        String[] childTypes = new String[numChildren];

        for (int i = 0; i < numChildren; i++) {
            childTypes[i] = m_childs.get(i).getType();
        }

        return childTypes;
    }

    public String getDefinition() {
        return m_definition;
    }

    public String getDescription() {
        return m_description;
    }

    public int getHierarchyLevel() {
        return m_hierarchyLevel;
    }

    public String getIDocType() {
        return m_iDocType;
    }

    public String getIDocTypeExtension() {
        return m_iDocTypeExtension;
    }

    /**
     * Built from the stored header fields on the first call, cached in m_key, and returned as is
     * on later calls.
     */
    public String getKey() {
        if (m_key == null) {
            m_key = createKey(m_iDocType, m_iDocTypeExtension, m_systemRelease, m_applicationRelease, m_definition);
        }
        return m_key;
    }

    public long getMaxOccurrence() {
        return m_maxOccurrence;
    }

    public long getMinOccurrence() {
        return m_minOccurrence;
    }

    /**
     * With record metadata present the name comes from it; the second constructor sets that name
     * to its definition argument.
     */
    public String getName() {
        // without record meta data the definition serves as name
        if (m_recordMetaData == null) {
            return m_definition;
        }
        return m_recordMetaData.getName();
    }

    public int getNumChildren() {
        return m_childs.size();
    }

    public IDocSegmentMetaData getParent() {
        return m_parent;
    }

    public IDocRecordMetaData getRecordMetaData() {
        return m_recordMetaData;
    }

    public String getSystemRelease() {
        return m_systemRelease;
    }

    public String getType() {
        return m_type;
    }

    /**
     * Equal segments share IDoc type, extension, releases and definition, so their keys and hash
     * codes agree. Segments that differ only in flags, children or description get the same hash
     * code.
     */
    public int hashCode() {
        return getKey().hashCode();
    }

    public int indexOfChild(IDocSegmentMetaData segmentMetaData) {
        return m_childs.indexOf(segmentMetaData);
    }

    public boolean isChild() {
        return (m_parent != null);
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isMandatory() {
        return m_mandatoryFlag;
    }

    /**
     * True as soon as addChild has added at least one child.
     */
    public boolean isParent() {
        return m_childs.size() > 0;
    }

    public boolean isQualified() {
        return m_qualifiedFlag;
    }

    public boolean isRoot() {
        return (m_parent == null);
    }

    // ===========================================================================
    // public default methods
    // ===========================================================================

    public void lock() {
        // Repeated calls do nothing. The record metadata, where there is one, is locked, then every
        // child recursively, and the flag is set last. If a child's lock throws, this segment
        // stays unlocked.
        if (!isLocked) {

            // lock the idoc meta data
            if (getRecordMetaData() != null)
                getRecordMetaData().lock();

            // call lock method on every child
            for (int i = 0; i < m_childs.size(); i++) {
                m_childs.get(i).lock();
            }

            isLocked = true;

        } // end if
    }

}
