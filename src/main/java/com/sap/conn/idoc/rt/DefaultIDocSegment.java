/*
 * Represents one IDoc segment as a node in a tree. The segment's field data lives in the char
 * buffer inherited from BasicIDocRecord and is laid out by record metadata, while m_parent,
 * m_childs and the per-type counters in m_childSegmentTypeCounters hold the tree shape. The
 * constructors fill that buffer blank, from bytes in a given charset, or from a string. Insertion
 * methods place a new child beside children of the same type, or after the nearest earlier type in
 * the parent's prescribed child order, and they must update the counters together with the list,
 * because counting and the type-filtered lookups read the counters first. Navigation walks the
 * tree in document order (parent before its children), the check methods compare the tree against
 * segment metadata, and copyDataToByteArray packs encoded field bytes two to a char.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentIterator;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.cp.I18NConverters;
import com.sap.conn.idoc.rt.record.impl.DefaultRecordMetaData;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.idoc.rt.util.Int;
import com.sap.conn.idoc.rt.util.Utils;
import com.sap.i18n.cp.ConvertCToX;
import com.sap.i18n.cp.ConvertXToC;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class DefaultIDocSegment
        extends BasicIDocRecord
        implements IDocSegment, Cloneable {

    private static final long serialVersionUID = 1000L;

    /**
     * Document the segment belongs to. Children created here copy it, and removeChild clears it
     * for the whole removed subtree through removeFromDocument.
     */
    protected IDocDocument           m_document = null;
    /**
     * Null for a root segment and for a segment that removeChild has detached. Sibling lookups,
     * getNext and getPrevious all go through this link.
     */
    protected DefaultIDocSegment     m_parent = null;
    /**
     * Source of the segment type, hierarchy level, definition, description and prescribed
     * children. The getters return null, or -1 for the level, when it is null.
     */
    protected IDocSegmentMetaData    m_segmentMetaData = null;
    /**
     * Children in document order. Navigation, child lookups and the syntax checks all rely on this
     * order, and addChild(String, boolean) places each new child next to children of its own type
     * or of the nearest earlier type.
     */
    protected DefaultIDocSegmentList m_childs = new DefaultIDocSegmentList(5);
    /**
     * Maps a segment type string to an Int count of the children of that type. Every add and
     * remove must update it together with m_childs, because getNumChildren(String) reads only this
     * table and the type-filtered getFirstChild and getLastChild return null at once when the
     * count is zero.
     */
    protected Hashtable              m_childSegmentTypeCounters
            = new Hashtable(5);

    /**
     * Creates a segment with no children whose buffer is all spaces, so every field reads as blank
     * until it is set. checkFieldValuesOnSet goes into the inherited checking switch that the
     * enable and disable methods toggle.
     */
    protected DefaultIDocSegment(IDocDocument document,
            IDocSegmentMetaData segmentMetaData,
            boolean checkFieldValuesOnSet)
    {
        super(SEGMENT,
                segmentMetaData.getRecordMetaData());

        m_document = document;
        m_segmentMetaData = segmentMetaData;
        m_checkFieldValuesOnSet = checkFieldValuesOnSet;

        char[] dataBuffer = getRawBuffer();
        for (int i = 0; i < dataBuffer.length; i++)
        {
            dataBuffer[i] = ' ';
        }
    }

    /**
     * Builds a segment from raw bytes by decoding each field on its own, using the byte offset and
     * byte length that the record metadata gives for it, so sData must cover every field. A
     * charset other than the platform default is decoded with a converter from I18NConverters when
     * one exists, otherwise with the Java charset of that name. A charset name the JVM does not
     * know falls back to platform default decoding.
     */
    protected DefaultIDocSegment(IDocDocument document,
            IDocSegmentMetaData segmentMetaData,
            boolean checkFieldValuesOnSet,
            byte[] sData, String sDataCharset)
            throws IDocConversionException,
            IDocSyntaxException
    {
        super(SEGMENT,
                segmentMetaData.getRecordMetaData());

        m_document = document;
        m_segmentMetaData = segmentMetaData;
        m_checkFieldValuesOnSet = checkFieldValuesOnSet;

        int fieldCount = metaData.getFieldCount();

        // A null charset is treated as the platform default. That skips both conversion branches
        // below and decodes with the default loop at the end.
        if (sDataCharset==null)
            sDataCharset = Utils.getSystemDefaultCharEncoding();

        if (!sDataCharset.equals(Utils.getSystemDefaultCharEncoding()))
        {
            // A null converter means none is available for this charset name, so the Java String
            // decoder is tried next.
            ConvertXToC converter = I18NConverters.getConvertXToC(sDataCharset);
            if (converter != null)
            {
                char[] value = null;
                for (int i = 0; i < fieldCount; i++, value = null)
                {
                    // getByteOffset is only reached through the DefaultRecordMetaData cast, so the
                    // record metadata must be of that class or the cast throws ClassCastException.
                    int offset = ((DefaultRecordMetaData)
                            metaData).getByteOffset(i);
                    int length = metaData.getByteLength(i);
                    // ConvertArr takes a start and an end position, not a length. A field at byte
                    // offset 10 with byte length 4 is converted from sData[10] up to, but not
                    // including, sData[14].
                    value = converter.ConvertArr(sData, offset, offset + length);
                    super.setValue(i, new String(value));
                }
                // Returning here keeps the platform default loop below from overwriting the
                // converted fields.
                return;
            }
            else
            {
                try
                {
                    String value = null;
                    for (int i = 0; i < fieldCount; i++, value = null)
                    {
                        int offset = ((DefaultRecordMetaData)
                                metaData).getByteOffset(i);
                        int length = metaData.getByteLength(i);
                        // new String with a charset name throws UnsupportedEncodingException for a
                        // name the JVM does not know. The empty catch then lets control drop to
                        // the default loop.
                        value = new String(sData, offset, length, sDataCharset);
                        super.setValue(i, value);
                    }
                    return;
                }
                catch (java.io.UnsupportedEncodingException unsupportedEncEx)
                {
                }
            }
        }
        // Reached for the platform default charset and after an unknown charset name. In the
        // second case some fields may already hold values, but this loop decodes and sets every
        // field again.
        String value = null;
        for (int i = 0; i < fieldCount; i++, value = null)
        {
            int offset = ((DefaultRecordMetaData)
                    metaData).getByteOffset(i);
            int length = metaData.getByteLength(i);
            // Decodes with the platform default charset. Each field is still cut at its own byte
            // boundaries from the metadata.
            value = new String(sData, offset, length);
            super.setValue(i, value);
        }
    }

    /**
     * Copies the string into the buffer char for char, with no per-field handling. A shorter
     * string is padded with spaces and a longer one is cut: with a 1000-char buffer and a 12-char
     * string, chars 0 to 11 are copied and chars 12 to 999 become spaces.
     */
    protected DefaultIDocSegment(IDocDocument document,
            IDocSegmentMetaData segmentMetaData,
            boolean checkFieldValuesOnSet,
            String sData)
    {
        super(SEGMENT, segmentMetaData.getRecordMetaData());

        m_document = document;
        m_segmentMetaData = segmentMetaData;
        m_checkFieldValuesOnSet = checkFieldValuesOnSet;

        char[] dataBuffer = getRawBuffer();
        int len = Math.min(sData.length(), dataBuffer.length);
        sData.getChars(0, len, dataBuffer, 0);
        for (int i = len; i < dataBuffer.length; i++)
        {
            dataBuffer[i] = ' ';
        }
    }

    /**
     * Adds a child of the given type behind the last existing child of that type. The two-argument
     * form describes how the position is found.
     */
    public IDocSegment addChild(String segmentType)
            throws IDocMetaDataUnavailableException,
            IDocIllegalTypeException
    {
        return addChild(segmentType, true);
    }

    /**
     * Creates a child of segmentType and inserts it so that children stay in the prescribed order.
     * If a child of the same type exists, the new one goes right after the last of them or before
     * the first, depending on subsequent. If none exists, the flag is ignored: the new child goes
     * after the last child of the nearest preceding type in this segment's metadata, or first in
     * the list when there is no such child. A type the metadata does not allow throws
     * IDocIllegalTypeException.
     */
    public IDocSegment addChild(String segmentType, boolean subsequent)
            throws IDocMetaDataUnavailableException,
            IDocIllegalTypeException
    {
        if (segmentType == null)
        {
            throw new NullPointerException("segmentType == null");
        }

        // An empty type can never name a child, so it is refused before any lookup.
        if (segmentType.length() == 0)
        {
            throw new IDocIllegalTypeException(this,
                    "Segment type \"\" is not a valid child segment type.");
        }

        DefaultIDocSegment  child = null;
        IDocSegmentMetaData childMetaData = null;

        IDocSegment sibling = null;

        // The anchor is found through the per-type counter, so it is null when no child of this
        // type exists yet.
        if (subsequent)
        {
            // inserting behind last child with same segment type
            sibling = getLastChild(segmentType);
        }
        else
        {
            // inserting before first child with same segment type
            sibling = getFirstChild(segmentType);
        }

        // An existing sibling of the same type supplies the metadata, so the parent's prescription
        // is not consulted in this branch.
        if (sibling != null)
        {
            // predecessor/successor found -> get its segment meta data
            childMetaData = sibling.getSegmentMetaData();
            if (childMetaData == null)
            {
                throw new IDocMetaDataUnavailableException(
                        "The meta data of the adjectant sibling segment is unavailable.");
            }
        }
        else
        {
            // no predecessor/successor exists, so ask the IDoc
            // meta data prescription for the related child segment

            // get the meta data of myself

            IDocSegmentMetaData myMetaData = this.getSegmentMetaData();
            if (myMetaData == null)
            {
                throw new IDocMetaDataUnavailableException(
                        "The meta data of this segment is unavailable.");
            }

            // ask myself meta data for the related child segment

            childMetaData = myMetaData.getChildByType(segmentType);
            // Position of the requested type among this segment's prescribed child types. The loop
            // below searches the types before it.
            int index = myMetaData.indexOfChild(childMetaData);

            // look for the last existing child of a preceding segment type;
            // below replaces the 'subsequent' parameter specified by the
            // user with a more suitable value

            while ((sibling == null) && (index > 0))
            {
                // index is decremented before use, so each type before the requested one is tried,
                // nearest first. For index 3 the types at 2, 1 and 0 are checked, and the first of
                // them that has a child gives the anchor, namely its last child.
                sibling = getLastChild(myMetaData.getChild(--index).getType());
            }

            // A found anchor belongs to an earlier type, so the new child must follow it. Without
            // an anchor nothing of an earlier type is present, and the child has to go first in
            // the list.
            if (sibling != null)
            {
                subsequent = true; // <<<---- different from specified by user !
            }
            else
            {
                subsequent = false;
            }
        }

        // A null childMetaData here means the metadata does not list segmentType as a child, which
        // ends in the exception below.
        if (childMetaData != null)
        {
            // The new child starts with a blank buffer and shares this segment's document and its
            // field-checking setting.
            child = new DefaultIDocSegment(m_document,
                    childMetaData,
                    m_checkFieldValuesOnSet);

            if (sibling != null)
            {
                // predecessor or successor exists, so use it!
                // tree point of view: append the child segment
                // right to its actual adjectant sibling !

                if (subsequent)
                {
                    m_childs.addAfter(sibling, child);
                }
                else
                {
                    m_childs.addBefore(sibling, child);
                }
            }
            else
            {
                // predecessor or successor not exist, so use simply the
                // tree order from the prescription

                if (subsequent)
                {
                    m_childs.add(child);
                }
                else
                {
                    // No child of this type or of any earlier type exists, so index 0 keeps the
                    // prescribed order.
                    m_childs.add(0, child);
                }
            }

            // The parent link and counter are updated only after the list insert. Every exception
            // above is thrown before any change, so a failed call leaves the tree and the counters
            // as they were.
            child.m_parent = this;
            // The counter is keyed by the segmentType argument. The first child of a type creates
            // an Int of 1, and each later one increments it.
            Int counter = (Int) m_childSegmentTypeCounters.get(segmentType);
            if (counter != null)
            {
                counter.increment();
            }
            else
            {
                m_childSegmentTypeCounters.put(segmentType, new Int(1));
            }
        }
        else
        {
            throw new IDocIllegalTypeException(
                    this,
                    "Segment type \""
                    + segmentType
                    + "\" is not a valid child segment type.");
        }

        return child;
    }

    /**
     * Appends an already built child at the end of the list with no metadata check and no
     * placement logic, so the caller must add children in document order, as clone does. It also
     * moves the child into this segment's document and counts it under the child's own type.
     */
    protected void addChild(DefaultIDocSegment child)
    {
        m_childs.add(child);
        child.m_parent = this;
        child.m_document = this.m_document;

        String childSegmentType = child.getType();

        Int counter = (Int) m_childSegmentTypeCounters.get(childSegmentType);
        if (counter != null)
            counter.increment();
        else
            m_childSegmentTypeCounters.put(childSegmentType, new Int(1));
    }

    public IDocSegment addSibling()
            throws IDocMetaDataUnavailableException,
            IDocIllegalTypeException
    {
        return addSibling(true);
    }

    /**
     * Adds a new blank segment of this segment's own type under the same parent. With subsequent
     * true it goes after the parent's last child of that type, otherwise before the first one. It
     * therefore lands at the edge of the group of same-type siblings, not necessarily next to this
     * segment. A root segment has no parent to hold a sibling and is refused.
     */
    public IDocSegment addSibling(boolean subsequent)
            throws IDocMetaDataUnavailableException,
            IDocIllegalTypeException
    {
        if (m_parent == null)
        {
            throw new IDocIllegalTypeException(this,
                    "A root segment is not allowed to have sibling segments.");
        }

        IDocSegmentMetaData myMetaData = getSegmentMetaData();
        if (myMetaData == null)
        {
            throw new IDocMetaDataUnavailableException(
                    "The meta data of this segment is unavailable.");
        }

        String mySegmentType = myMetaData.getType();
        DefaultIDocSegment sibling
                = new DefaultIDocSegment(m_document,
                myMetaData,
                m_checkFieldValuesOnSet);

        if (subsequent)
        {
            IDocSegment predecessor = m_parent.getLastChild(mySegmentType);
            m_parent.m_childs.addAfter(predecessor, sibling);
        }
        else
        {
            IDocSegment successor = m_parent.getFirstChild(mySegmentType);
            m_parent.m_childs.addBefore(successor, sibling);
        }

        // The new sibling gets the same parent, and the parent's counter for this type is raised
        // to match the direct list insert above.
        sibling.m_parent = m_parent;

        Int counter = (Int) m_parent.m_childSegmentTypeCounters.get(mySegmentType);
        if (counter != null)
        {
            counter.increment();
        }
        else
        {
            m_parent.m_childSegmentTypeCounters.put(mySegmentType, new Int(1));
        }

        return sibling;
    }

    /**
     * Adds a sibling of the given type with subsequent true. A sibling of this segment's own type
     * goes through addSibling(boolean). Any other type is created by the parent's addChild, so it
     * is checked against the parent's metadata and placed by the parent's prescribed order.
     */
    public IDocSegment addSibling(String segmentType)
            throws IDocMetaDataUnavailableException,
            IDocIllegalTypeException
    {
        if (m_parent == null)
        {
            throw new IDocIllegalTypeException(this,
                    "A root segment is not allowed to have sibling segments.");
        }

        if (segmentType == null)
        {
            throw new NullPointerException("segmentType == null");
        }

        if (segmentType.length() == 0)
        {
            throw new IDocIllegalTypeException(this,
                    "Segment type \"\" is not a valid sibling segment type.");
        }

        if (segmentType.equals(this.getType()))
        {
            // beware of recursive calls!
            return addSibling(true);
        }

        return m_parent.addChild(segmentType, true);
    }

    /**
     * Same as the one-argument form, but subsequent is passed on. For a different type, addChild
     * may still replace the flag when no sibling of that type exists yet.
     */
    public IDocSegment addSibling(String segmentType, boolean subsequent)
            throws IDocMetaDataUnavailableException,
            IDocIllegalTypeException
    {
        if (m_parent == null)
        {
            throw new IDocIllegalTypeException(this,
                    "A root segment is not allowed to have sibling segments.");
        }

        if (segmentType == null)
        {
            throw new NullPointerException("segmentType == null");
        }

        if (segmentType.length() == 0)
        {
            throw new IDocIllegalTypeException(this,
                    "Segment type \"\" is not a valid sibling segment type.");
        }

        if (segmentType.equals(this.getType()))
        {
            // beware of recursive calls!
            return addSibling(subsequent);
        }

        return m_parent.addChild(segmentType, subsequent);
    }

    /**
     * Checks the occurence count of all child segments.
     *
     * @throws IDocSyntaxException thrown if the occurence count of a child
     *         segment type is below its minimum or above its maximum
     */
    public void checkChildSegmentsOccurrenceLimits()
            throws IDocSyntaxException
    {
        // An empty child list has nothing to count, so it passes. Types with no child present are
        // left to checkMandatoryChildSegments.
        if (m_childs.size() == 0)
        {
            return;
        }

        IDocSegmentMetaData segmentMetaData = null;
        IDocSegmentMetaData lastSegmentMetaData = null;
        String segmentType = null;
        int numSegments = 0;

        // Walks the children in list order and checks a type each time the metadata instance
        // differs from that of the previous child, so a run of same-type children is checked once.
        // The check uses the total counter for the type, not the length of the run.
        IDocSegment[] childs = m_childs.toArray();
        for (int i = 0; i < childs.length; i++)
        {
            segmentMetaData = childs[i].getSegmentMetaData();

            if (segmentMetaData != lastSegmentMetaData)
            {
                // new meta data instance of the child segment
                // -> check occurence count of the child segments
                //    of this type

                segmentType = segmentMetaData.getType();
                numSegments = getNumChildren(segmentType);

                // With a minimum of 1 and a maximum of 2, three children of one type fail the
                // maximum check. The exception names the first child of the run being checked.
                if (numSegments < segmentMetaData.getMinOccurrence())
                {
                    throw new IDocSyntaxException(childs[i],
                            "Minimum number of segments not reached: "
                            + segmentType);
                }

                if (numSegments > segmentMetaData.getMaxOccurrence())
                {
                    throw new IDocSyntaxException(childs[i],
                            "Maximum number of segments exceeded: "
                            + segmentType);
                }

                lastSegmentMetaData = segmentMetaData;
            }
        }
    }

    /**
     * Checks the existence of all mandatory child segments.
     *
     * @throws IDocSyntaxException thrown if a mandatory child segment is missing
     */
    public void checkMandatoryChildSegments()
            throws IDocMetaDataUnavailableException,
            IDocSyntaxException
    {
        // Compares this segment's prescribed children against the per-type counters and throws at
        // the first mandatory type that has no child. Only direct children are covered here;
        // checkSyntax handles the descent.
        IDocSegmentMetaData mySegmentMetaData = getSegmentMetaData();
        if (mySegmentMetaData == null)
        {
            throw new IDocMetaDataUnavailableException(
                    "Meta data for this segment is unavailable.");
        }

        if (mySegmentMetaData.getNumChildren() == 0)
        {
            return;
        }

        String segmentType = null;
        IDocSegmentMetaData[] childs = mySegmentMetaData.getChildren();
        for (int i = 0; i < childs.length; i++)
        {
            if (childs[i].isMandatory())
            {
                segmentType = childs[i].getType();
                if (getNumChildren(segmentType) == 0)
                {
                    throw new IDocSyntaxException(this,
                            "Missing mandatory segment: " + segmentType);
                }
            }
        }
    }

    public void checkSyntax()
            throws IDocMetaDataUnavailableException,
            IDocSyntaxException
    {
        // Checks field values, mandatory children and occurrence limits. CHECK_CURRENT_SEGMENT_ONLY
        // is clear, so the check covers the whole subtree.
        checkSyntax(IDocDocument.CHECK_SEGMENT_FIELD_VALUES | IDocDocument.CHECK_CHILD_SEGMENTS_OCCURRENCE_LIMITS
                | IDocDocument.CHECK_MANDATORY_CHILD_SEGMENTS);
    }

    /**
     * Runs each check whose bit is set in options, in a fixed order: field values, then mandatory
     * children, then occurrence limits. A check that throws stops the whole run, including the
     * descent into children.
     */
    public void checkSyntax(int options)
            throws IDocMetaDataUnavailableException,
            IDocSyntaxException
    {
        if ((options & IDocDocument.CHECK_SEGMENT_FIELD_VALUES) != 0)
        {
            checkFieldValues();
        }

        if ((options & IDocDocument.CHECK_MANDATORY_CHILD_SEGMENTS) != 0)
        {
            checkMandatoryChildSegments();
        }

        if ((options & IDocDocument.CHECK_CHILD_SEGMENTS_OCCURRENCE_LIMITS) != 0)
        {
            checkChildSegmentsOccurrenceLimits();
        }

        // unless CHECK_CURRENT_SEGMENT_ONLY is set, the check descends into the children
        if ((options & IDocDocument.CHECK_CURRENT_SEGMENT_ONLY) == 0)
        {
            // Each child is checked with the same options, so the whole subtree is covered depth
            // first.
            int numChilds = m_childs.size();
            for (int i = 0; i < numChilds; i++)
            {
                m_childs.get(i).checkSyntax(options);
            }
        }
    }

    /**
     * Copy the IDoc segment data to the specified <code>dest</code> array
     * with the specified <code>offset</code> computed in <code>char</code>
     * precision. Missing bytes will be filled with space characters (" ").
     *
     * @param dest     the output buffer (copy destination)
     * @param destOffset the offset of data to begin copy
     * @param destLength  the number of data units to be copied
     *
     */
    protected void copyDataToCharArray(char[] dest,
            int destOffset,
            int destLength)
    {
        // Invalid arguments are ignored without an exception. Data is copied from the start of the
        // raw buffer and cut to the room in the target, and the rest of the target range is padded
        // with spaces. Example: dest of 100 chars, destOffset 90 and destLength 20 cuts the length
        // to 10; with 8 data chars, dest[90..97] receive the data and dest[98..99] become spaces.
        if ((dest == null)
                || (destOffset < 0)
                || (destOffset > dest.length)
                || (destLength <= 0))
        {
            return;
        }

        if (destOffset + destLength > dest.length)
        {
            // truncate the length to the contraints of the output buffer
            destLength = dest.length - destOffset;
        }

        int destEndOffset = destOffset + destLength;

        // get the current data size
        int numChars = data.length;

        if (numChars > destLength)
        {
            // truncate the data to the constraints of the output buffer
            numChars = destLength;
        }

        // get the data from the segment data buffer
        char[] dataBuffer = getRawBuffer();
        System.arraycopy(dataBuffer, 0, dest, destOffset, numChars);
        destOffset += numChars;

        // fill the missing bytes with space characters (" ")
        while (destOffset < destEndOffset)
        {
            dest[destOffset++] = ' ';
        }
    }

    /**
     * Copy the IDoc segment data to the specified <code>dest</code> array
     * with the specified <code>offset</code> computed in <code>byte</code>
     * precision. Missing bytes will be filled with space characters (&hex;20).
     *
     * @param dest     the output buffer (copy destination)
     * @param destOffset the offset of data to begin copy
     * @param destLength  the number of data units to be copied
     * @param charEncoding the charset of the data delivered into
     *              destination buffer
     *
     */
    protected void copyDataToByteArray(char[] dest,
            int destOffset,
            int destLength,
            String charEncoding)
    {
        // Encodes each field into bytes in charEncoding and stores those bytes two to a char in
        // dest. A byte with an even index in the byte stream goes into the high 8 bits, and one
        // with an odd index into the low 8 bits. destOffset and destLength count chars, while
        // field offsets and lengths from the metadata count bytes. Bytes are merged in with |=, so
        // the target chars must be zero beforehand or old bits mix with the new ones. Invalid
        // arguments are ignored.
        if ((dest == null)
                || (destOffset < 0)
                || (destOffset > dest.length)
                || (destLength <= 0))
        {
            return;
        }

        int destEndOffset = destOffset + destLength;
        // The end is clamped to dest.length - 1, and the per-field limits below are computed
        // against this clamped end.
        if (destEndOffset >= dest.length)
        {
            // truncate the length automatically to the contraints of the output buffer
            destEndOffset = dest.length - 1;
        }

        ConvertCToX converter = null;
        char[] fieldChars;
        String field = null;
        byte[] spaces = null;
        byte[] value = null;
        int metaLength = 0;
        int metaOffset = 0;
        int metaOffsetNext = 0;
        int offset = 0;
        int destBytes = 0;
        int numBytes = 0;
        int b = 0;
        int v = 0;
        int s = 0;

        int fieldCount = metaData.getFieldCount();

        // Picks the encoder: a converter from I18NConverters first, else the Java charset of that
        // name, else the platform default. The space padding is encoded the same way, so padding
        // bytes match the field bytes.
        if ((charEncoding != null)
                && !charEncoding.equals(Utils.getSystemDefaultCharEncoding()))
        {
            converter = I18NConverters.getConvertCToX(charEncoding);

            if (converter != null)
            {
                spaces = converter.ConvertArr(DefaultIDocRuntime.SPACE_CHARARRAY,
                        0,
                        DefaultIDocRuntime.SPACE_CHARARRAY.length);
            }
            else
            {
                // An unknown charset name sets charEncoding to null, which later selects platform
                // default encoding for the field values as well.
                try
                {
                    spaces = DefaultIDocRuntime.SPACE_STRING.getBytes(charEncoding);
                }
                catch (java.io.UnsupportedEncodingException unsupportedEncEx)
                {
                    // fall back to one byte encoding of platform
                    charEncoding = null;
                }
            }
        }

        // Reached for a null or default charset and after an unknown charset name.
        if (spaces == null)
        {
            spaces = DefaultIDocRuntime.SPACE_STRING.getBytes();
        }

        try
        {
            // Each pass resets field and value. Setting i to fieldCount inside the body ends the
            // loop after the current field.
            for (int i = 0; i < fieldCount; i++, field = null, value = null)
            {
                field = getString(i);

                // get field length and offset from IDoc segment meta data
                // (in bytes)
                metaLength = metaData.getByteLength(i);
                metaOffset = ((DefaultRecordMetaData) metaData).getByteOffset(i);

                // set the destination offset for this field
                // from calculated destination offset + meta offset
                offset = destOffset + (metaOffset >> 1);
                // Converts a byte offset into a char position: metaOffset >> 1 picks the char, and
                // b is the low bit, which tells whether the field starts in the high half (0) or
                // the low half (1). Example: metaOffset 7 gives char destOffset + 3 with b = 1, so
                // the first byte goes into the low half of that char.
                b = metaOffset & 0x0001;

                // For every field except the last, the slot ends where the next field starts, so
                // any gap bytes between fields are padded with spaces too. The last field's slot
                // instead runs to destEndOffset, so the trailing room is filled with spaces.
                if (i + 1 < fieldCount)
                {
                    metaOffsetNext = ((DefaultRecordMetaData)
                            metaData).getByteOffset(i + 1);
                    destBytes = metaOffsetNext - metaOffset;

                    // The left side is the char just past the slot's last byte. Offset 3, b 1 and
                    // destBytes 4 fill the low half of char 3 and all of chars 4 and 5, and (1 + 4
                    // + 1) >> 1 = 3 gives char 6. A slot that runs past destEndOffset is cut to
                    // the bytes left before it, and no later field is written.
                    if (offset + ((b + destBytes + 1) >> 1) > destEndOffset)
                    {
                        // data exceeding the upper bound of the current
                        // destination position computed by the offset
                        // and the length of the current field
                        // -> chop exceeding bytes to boundary
                        destBytes = ((destEndOffset - offset) << 1) - b;

                        // skip remaining fields
                        i = fieldCount;
                    }
                }
                else
                {
                    // end of data buffer at last field
                    // -> limit to defined destination length ("dest.length - 1")
                    destBytes = ((destEndOffset - offset) << 1) - b;
                }

                if (field != null)
                {
                    // copying here very peculiar here. two problems has to
                    // be handled:
                    //    1. calculate the offset in byte precision
                    //       (more than two bytes per char are possible
                    //        in UNICODE/UTF-8 !)
                    //    2. the byte-array being word-aligned, so we
                    //       have to prepare the appearance of every single
                    //       byte according the current word (high or
                    //       low byte, depends on the current byte-index)

                    if (converter != null)
                    {
                        // The converter path encodes the field's chars. The other two paths use
                        // String.getBytes with the default charset or with the named one.
                        fieldChars = field.toCharArray();
                        value = converter.ConvertArr(fieldChars, 0, fieldChars.length);
                    }
                    else if (charEncoding == null)
                    {
                        value = field.getBytes();
                    }
                    else
                    {
                        value = field.getBytes(charEncoding);
                    }

                    // Value bytes are capped first by the room left in the slot and then by the
                    // field's byte length from the metadata, so a long value is cut at its end.
                    numBytes = value.length;

                    // truncate the length to the contraints of the
                    // output buffer
                    if (metaLength > destBytes)
                    {
                        metaLength = destBytes;
                    }

                    // truncate the length to the metadata specified length
                    if (numBytes > metaLength)
                    {
                        numBytes = metaLength;
                    }

                    // Each byte lands in dest[offset + (b >> 1)], shifted left by 8 when b is even
                    // and by 0 when it is odd. Example from b = 0: byte 0x41 ORs 0x4100 into
                    // dest[offset], then b = 1 with byte 0x42 ORs 0x0042 into the same char,
                    // giving 0x4142. The & 0xFF keeps a negative byte from spreading sign bits
                    // into the high half.
                    for (v = 0; v < numBytes; v++)
                    {
                        // copying and appearance of current byte at same time
                        // byte-index & 0x0001 == 0 -> leading byte
                        //                   == 1 -> trailing byte
                        // vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv
                        dest[offset + (b >> 1)]
                                |=
                                (char) // byte value to char conversion (unsigned!)
                                ((value[v] & 0x0000FF)
                                << // shift left for alignment
                                (((~b) & 0x0001) << 3));
                        b++;
                    }
                }
                else
                {
                    // With no value, padding starts at byte 0 of the slot.
                    v = 0;
                }

                // Pads from where the value ended to the end of the slot. s restarts at 0 on each
                // outer pass, so a multi-byte space sequence is repeated whole until the slot is
                // full, and the last copy is cut if it does not fit.
                while (v < destBytes)
                {
                    for (s = 0; (v < destBytes) && (s < spaces.length); s++, v++)
                    {
                        // copying and appearance of current byte at same time
                        // byte-index & 0x0001 == 0 -> leading byte
                        //                   == 1 -> trailing byte
                        // vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv
                        dest[offset + (b >> 1)]
                                |=
                                (char) // byte value to char conversion (unsigned!)
                                ((spaces[s] & 0x0000FF)
                                << // shift left for alignment
                                (((~b) & 0x0001) << 3));
                        b++;
                    }
                }
            }
        }
        catch (java.io.UnsupportedEncodingException unsupportedEncEx)
        {
            // should never happen -> success of converter creation!
            Trace.fireTraceCritical("missing standard java char converter",
                    unsupportedEncEx);
            // Only getBytes with a named charset can raise this. That same charset already encoded
            // the spaces above, so the error is traced as critical and rethrown unchecked.
            throw new IDocRuntimeException("missing standard java char converter",
                    unsupportedEncEx);
        }
    }

    @Override
    public void disableFieldValueChecking()
    {
        disableFieldValueChecking(true);
    }

    /**
     * Clears the flag on this segment and, when applyToChildren is true, on every descendant,
     * since each child is called with true in turn. Children created later by addChild or
     * addSibling copy the flag of the segment that creates them.
     */
    public void disableFieldValueChecking(boolean applyToChildren)
    {
        m_checkFieldValuesOnSet = false;
        if (applyToChildren)
        {
            int numChildren = m_childs.size();
            for (int i = 0; i < numChildren; i++)
            {
                m_childs.get(i).disableFieldValueChecking(true);
            }
        }
    }

    @Override
    public void enableFieldValueChecking()
    {
        enableFieldValueChecking(true);
    }

    /**
     * Mirror of the disable method: sets the flag here and, if asked, down the whole subtree.
     */
    public void enableFieldValueChecking(boolean applyToChildren)
    {
        m_checkFieldValuesOnSet = true;
        if (applyToChildren)
        {
            int numChildren = m_childs.size();
            for (int i = 0; i < numChildren; i++)
            {
                m_childs.get(i).enableFieldValueChecking(true);
            }
        }
    }

    /**
     * Identity, null and type checks come first. After them the result is whatever the inherited
     * record equals decides; no parent, child or document is compared here.
     */
    @Override
    public boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }

        if (object == null)
        {
            return false;
        }

        if (!(object instanceof IDocSegment))
        {
            return false;
        }

        if (!super.equals(object))
        {
            return false;
        }

        return true;
    }

    /**
     * The index is a position in the child list in document order, counted over all types, not
     * within one segment type.
     */
    public IDocSegment getChild(int index)
    {
        return m_childs.get(index);
    }

    public IDocSegment[] getChildren()
    {
        return m_childs.toArray();
    }

    /**
     * Never returns null: a null type or no children gives an empty array. The result starts at
     * the first child of the type and follows getNextSibling(segmentType), so it lists those
     * children in document order.
     */
    public IDocSegment[] getChildren(String segmentType)
    {
        if (segmentType == null || m_childs.isEmpty())
        {
            return new IDocSegment[0];
        }

        DefaultIDocSegmentList childs =
                new DefaultIDocSegmentList(m_childs.size());

        // iterate over all siblings with the specified segment type
        IDocSegment segment = this.getFirstChild(segmentType);
        if (segment != null)
        {
            do
            {
                childs.add(segment);
                segment = segment.getNextSibling(segmentType);
            }
            while (segment != null);
        }

        return childs.toArray();
    }

    public IDocSegmentIterator getChildrenIterator()
    {
        return new SegmentIterator(this, SegmentIterator.ITERATE_OVER_CHILDREN);
    }

    public IDocSegmentIterator getChildrenIterator(String segmentType)
    {
        return new SegmentIterator(this, SegmentIterator.ITERATE_OVER_CHILDREN, segmentType);
    }

    /**
     * Null without segment metadata, as with getDescription and getType.
     */
    public String getDefinition()
    {
        if (m_segmentMetaData == null)
        {
            return null;
        }

        return m_segmentMetaData.getDefinition();
    }

    public IDocSegmentIterator getDescendantsIterator()
    {
        return new SegmentIterator(this, SegmentIterator.ITERATE_OVER_DESCENDANTS);
    }

    public String getDescription()
    {
        if (m_segmentMetaData == null)
        {
            return null;
        }

        return m_segmentMetaData.getDescription();
    }

    public IDocDocument getDocument()
    {
        return m_document;
    }

    public IDocSegment getFirstChild()
    {
        return m_childs.first();
    }

    /**
     * The per-type counter is read first, so a type with no children returns null without a scan.
     * Otherwise the list is scanned from the front for the first type match.
     */
    public IDocSegment getFirstChild(String segmentType)
    {
        if ((segmentType == null) || (getNumChildren(segmentType) == 0))
        {
            return null;
        }

        IDocSegment segment;
        for (segment = m_childs.first();
                (segment != null)
                && !segmentType.equals(segment.getType());
                segment = m_childs.getNext(segment))
        {
        }

        return segment;
    }

    /**
     * A child matches only if it has the type and getString(fieldIndex) equals fieldValue. The
     * counter check lets an absent type return null at once.
     */
    public IDocSegment getFirstChild(String segmentType,
            int fieldIndex,
            String fieldValue)
    {
        if ((segmentType == null)
                || (getNumChildren(segmentType) == 0))
        {
            return null;
        }

        IDocSegment segment;
        for (segment = m_childs.first();
                (segment != null)
                && (!segmentType.equals(segment.getType())
                || !segment.getString(fieldIndex).equals(fieldValue));
                segment = m_childs.getNext(segment))
        {
        }

        return segment;
    }

    /**
     * Like the index form, but the field is looked up by name. A null fieldName returns null, and
     * an IDocFieldNotFoundException from getString(fieldName) leaves the scan and reaches the
     * caller.
     */
    public IDocSegment getFirstChild(String segmentType,
            String fieldName,
            String fieldValue)
            throws IDocFieldNotFoundException
    {
        if ((segmentType == null)
                || (fieldName == null)
                || (getNumChildren(segmentType) == 0))
        {
            return null;
        }

        IDocSegment segment;
        for (segment = m_childs.first();
                (segment != null)
                && (!segmentType.equals(segment.getType())
                || !segment.getString(fieldName).equals(fieldValue));
                segment = m_childs.getNext(segment))
        {
        }

        return segment;
    }

    /**
     * Returns a direct child of the type if one exists. Otherwise each child's subtree is searched
     * recursively and the shallowest match wins. Among matches on the same level the earliest
     * child's wins, because only a strictly smaller level replaces the current result.
     */
    public IDocSegment getFirstDescendant(String segmentType)
    {
        if (m_childs.isEmpty() || (segmentType == null))
        {
            return null;
        }

        IDocSegment segment = this.getFirstChild(segmentType);
        if (segment == null)
        {
            IDocSegment descendant = null;
            IDocSegment child = m_childs.first();

            // childLevel is taken from the first child only and is then used as the level of all
            // children.
            int childLevel = child.getHierarchyLevel();
            int segmentLevel = Integer.MAX_VALUE;

            while (child != null)
            {
                if ((descendant = child.getFirstDescendant(segmentType)) != null)
                {
                    if (descendant.getHierarchyLevel() < segmentLevel)
                    {
                        segment = descendant;
                        segmentLevel = segment.getHierarchyLevel();
                        // No direct child matched, so a match one level below the children is the
                        // shallowest possible and the search stops. Example: with children at
                        // level 2, a match at level 3 gives 3 - 1 <= 2.
                        if ((segmentLevel - 1) <= childLevel)
                        {
                            // best possible segment found
                            break;
                        }
                    }
                }
                child = m_childs.getNext(child);
            }
        }

        return segment;
    }

    /**
     * Same search as getFirstDescendant(String), except that a match also needs
     * getString(fieldIndex) to equal fieldValue.
     */
    public IDocSegment getFirstDescendant(String segmentType,
            int fieldIndex,
            String fieldValue)
    {
        if (m_childs.isEmpty() || (segmentType == null))
        {
            return null;
        }

        IDocSegment segment = this.getFirstChild(segmentType,
                fieldIndex,
                fieldValue);
        if (segment == null)
        {
            IDocSegment descendant = null;
            IDocSegment child = m_childs.first();

            int childLevel = child.getHierarchyLevel();
            int segmentLevel = Integer.MAX_VALUE;

            while (child != null)
            {
                if ((descendant = child.getFirstDescendant(segmentType,
                        fieldIndex,
                        fieldValue))
                        != null)
                {
                    if (descendant.getHierarchyLevel() < segmentLevel)
                    {
                        segment = descendant;
                        segmentLevel = segment.getHierarchyLevel();
                        if ((segmentLevel - 1) <= childLevel)
                        {
                            // best possible segment found
                            break;
                        }
                    }
                }
                child = m_childs.getNext(child);
            }
        }

        return segment;
    }

    /**
     * Same search with the field given by name. A null fieldName returns null, and an
     * IDocFieldNotFoundException from any child's lookup ends the search.
     */
    public IDocSegment getFirstDescendant(String segmentType,
            String fieldName,
            String fieldValue)
            throws IDocFieldNotFoundException
    {
        if (m_childs.isEmpty() || (segmentType == null) || (fieldName == null))
        {
            return null;
        }

        IDocSegment segment = this.getFirstChild(segmentType,
                fieldName,
                fieldValue);
        if (segment == null)
        {
            IDocSegment descendant = null;
            IDocSegment child = m_childs.first();

            int childLevel = child.getHierarchyLevel();
            int segmentLevel = Integer.MAX_VALUE;

            while (child != null)
            {
                if ((descendant = child.getFirstDescendant(segmentType,
                        fieldName,
                        fieldValue))
                        != null)
                {
                    if (descendant.getHierarchyLevel() < segmentLevel)
                    {
                        segment = descendant;
                        segmentLevel = segment.getHierarchyLevel();
                        if ((segmentLevel - 1) <= childLevel)
                        {
                            // best possible segment found
                            break;
                        }
                    }
                }
                child = m_childs.getNext(child);
            }
        }

        return segment;
    }

    /**
     * -1 marks a segment without metadata. Otherwise the level comes from the metadata, not from
     * counting parents.
     */
    public int getHierarchyLevel()
    {
        if (m_segmentMetaData == null)
        {
            return -1;
        }

        return m_segmentMetaData.getHierarchyLevel();
    }

    public IDocSegment getLastChild()
    {
        return m_childs.last();
    }

    /**
     * Mirror of getFirstChild(String): the counter is checked first, then the list is scanned
     * backwards from its end.
     */
    public IDocSegment getLastChild(String segmentType)
    {
        if ((segmentType == null) || (getNumChildren(segmentType) == 0))
        {
            return null;
        }

        IDocSegment segment;
        for (segment = m_childs.last();
                (segment != null)
                && !segmentType.equals(segment.getType());
                segment = m_childs.getPrevious(segment))
        {
        }

        return segment;
    }

    /**
     * Backward scan for the last child of the type whose field at fieldIndex equals fieldValue.
     */
    public IDocSegment getLastChild(String segmentType,
            int fieldIndex,
            String fieldValue)
    {
        if ((segmentType == null)
                || (getNumChildren(segmentType) == 0))
        {
            return null;
        }

        IDocSegment segment;
        for (segment = m_childs.last();
                (segment != null)
                && (!segmentType.equals(segment.getType())
                || !segment.getString(fieldIndex)
                .equals(fieldValue));
                segment = m_childs.getPrevious(segment))
        {
        }

        return segment;
    }

    /**
     * Backward scan with the field given by name. A null fieldName returns null.
     */
    public IDocSegment getLastChild(String segmentType,
            String fieldName,
            String fieldValue)
            throws IDocFieldNotFoundException
    {
        if ((segmentType == null)
                || (fieldName == null)
                || (getNumChildren(segmentType) == 0))
        {
            return null;
        }

        IDocSegment segment;
        for (segment = m_childs.last();
                (segment != null)
                && (!segmentType.equals(segment.getType())
                || !segment.getString(fieldName)
                .equals(fieldValue));
                segment = m_childs.getPrevious(segment))
        {
        }

        return segment;
    }

    /**
     * Next segment in document order: the first child if there is one, else the next sibling of
     * this segment or, failing that, of the nearest ancestor that has one. Example: a leaf C whose
     * parent B has a next sibling D yields D. Null means this is the last segment of the tree.
     */
    public IDocSegment getNext()
    {
        IDocSegment segment = null;
        if (m_childs.isEmpty())
        {
            // parent starts at this segment and climbs one level on each pass. The loop stops at a
            // found sibling or after the root has been tried.
            DefaultIDocSegment parent = this;
            do
            {
                segment = parent.getNextSibling();
                parent = parent.m_parent;
            }
            while ((segment == null) && (parent != null));

            return segment;
        }
        else
        {
            return m_childs.first();
        }
    }

    /**
     * Steps forward with getNext until a segment of the type is found. The search therefore runs
     * over the rest of the tree, not only this subtree, and returns null if it reaches the end.
     */
    public IDocSegment getNext(String segmentType)
    {
        if (segmentType == null)
        {
            return null;
        }

        IDocSegment segment;
        for (segment = this.getNext();
                (segment != null) && !segmentType.equals(segment.getType());
                segment = segment.getNext())
        {
        }

        return segment;
    }

    /**
     * Forward search in document order that also needs the field at fieldIndex to equal
     * fieldValue.
     */
    public IDocSegment getNext(String segmentType, int fieldIndex, String fieldValue)
    {
        if (segmentType == null)
        {
            return null;
        }

        IDocSegment segment;
        for (segment = this.getNext();
                (segment != null)
                && (!segmentType.equals(segment.getType())
                || !segment.getString(fieldIndex).equals(fieldValue));
                segment = segment.getNext())
        {
        }

        return segment;
    }

    /**
     * Forward search with the field given by name. A null fieldName returns null.
     */
    public IDocSegment getNext(String segmentType, String fieldName, String fieldValue)
            throws IDocFieldNotFoundException
    {
        if ((segmentType == null) || (fieldName == null))
        {
            return null;
        }

        IDocSegment segment;
        for (segment = this.getNext();
                (segment != null)
                && (!segmentType.equals(segment.getType())
                || !segment.getString(fieldName).equals(fieldValue));
                segment = segment.getNext())
        {
        }

        return segment;
    }

    /**
     * Searches this segment's subtree in document order. The walk starts at the first child and
     * returns null as soon as it reaches a segment whose hierarchy level is not deeper than this
     * one's. Example: for a segment at level 1, reaching any segment at level 1 or lower ends the
     * search.
     */
    public IDocSegment getNextDescendant(String segmentType)
    {
        if (segmentType == null || m_childs.isEmpty())
        {
            return null;
        }

        // The first child itself is not level-checked; only segments reached through getNext are.
        IDocSegment segment = m_childs.first();
        int myLevel = getHierarchyLevel();

        while (segment != null && !segmentType.equals(segment.getType()))
        {
            segment = segment.getNext();
            if (segment != null && segment.getHierarchyLevel() <= myLevel)
            {
                // search failed
                return null;
            }
        }

        return segment;
    }

    /**
     * Same bounded walk, except that a match also needs getString(fieldIndex) to equal fieldValue.
     */
    public IDocSegment getNextDescendant(String segmentType,
            int fieldIndex,
            String fieldValue)
    {
        if (segmentType == null || m_childs.isEmpty())
        {
            return null;
        }

        IDocSegment segment = m_childs.first();
        int myLevel = getHierarchyLevel();

        while (segment != null
                && (!segmentType.equals(segment.getType())
                || !segment.getString(fieldIndex).equals(fieldValue)))
        {
            segment = segment.getNext();
            if (segment != null && segment.getHierarchyLevel() <= myLevel)
            {
                // search failed
                return null;
            }
        }

        return segment;
    }

    /**
     * Same bounded walk with the field given by name. A null fieldName returns null.
     */
    public IDocSegment getNextDescendant(String segmentType,
            String fieldName,
            String fieldValue)
            throws IDocFieldNotFoundException
    {
        if (segmentType == null || m_childs.isEmpty() || fieldName == null)
        {
            return null;
        }

        IDocSegment segment = m_childs.first();
        int myLevel = getHierarchyLevel();

        while (segment != null
                && (!segmentType.equals(segment.getType())
                || !segment.getString(fieldName).equals(fieldValue)))
        {
            segment = segment.getNext();
            if (segment != null && segment.getHierarchyLevel() <= myLevel)
            {
                // search failed
                return null;
            }
        }

        return segment;
    }

    /**
     * A root has no siblings. Otherwise this returns the next entry in the parent's child list,
     * whatever its type.
     */
    public IDocSegment getNextSibling()
    {
        if (m_parent == null)
        {
            return null;
        }

        return m_parent.m_childs.getNext(this);
    }

    /**
     * Follows getNextSibling until a segment of the type turns up or the parent's list ends.
     */
    public IDocSegment getNextSibling(String segmentType)
    {
        if (segmentType == null)
        {
            return null;
        }

        IDocSegment segment;
        for (segment = this.getNextSibling();
                (segment != null)
                && !segmentType.equals(segment.getType());
                segment = segment.getNextSibling())
        {
        }

        return segment;
    }

    public IDocSegment getNextSibling(String segmentType,
            int fieldIndex,
            String fieldValue)
    {
        if (segmentType == null)
        {
            return null;
        }

        IDocSegment segment;
        for (segment = this.getNextSibling();
                (segment != null)
                && (!segmentType.equals(segment.getType())
                || !segment.getString(fieldIndex).equals(fieldValue));
                segment = segment.getNextSibling())
        {
        }

        return segment;
    }

    public IDocSegment getNextSibling(String segmentType,
            String fieldName,
            String fieldValue)
            throws IDocFieldNotFoundException
    {
        if ((segmentType == null) || (fieldName == null))
        {
            return null;
        }

        IDocSegment segment;
        for (segment = this.getNextSibling();
                (segment != null)
                && (!segmentType.equals(segment.getType())
                || !segment.getString(fieldName).equals(fieldValue));
                segment = segment.getNextSibling())
        {
        }

        return segment;
    }

    public int getNumChildren()
    {
        return m_childs.size();
    }

    /**
     * Reads the per-type counter, so the answer depends on the counter upkeep in the add and
     * remove methods. A null or unknown type gives 0.
     */
    public int getNumChildren(String segmentType)
    {
        if (segmentType == null)
        {
            return 0;
        }

        Int counter = (Int) m_childSegmentTypeCounters.get(segmentType);
        if (counter != null)
        {
            return counter.value();
        }

        return 0;
    }

    /**
     * Recursive count of the whole subtree, not counting this segment: each child counts once plus
     * its own descendants. Example: two children with three descendants each give 2 + 3 + 3 = 8.
     */
    public int getNumDescendants()
    {
        int numDescendants = m_childs.size();

        if (numDescendants > 0)
        {
            IDocSegment[] childs = m_childs.toArray();
            for (int i = 0; i < childs.length; i++)
            {
                numDescendants += childs[i].getNumDescendants();
            }
        }

        return numDescendants;
    }

    /**
     * Adds this segment's counter for the type to the recursive counts of its children. A leaf
     * returns 0 without consulting the counter.
     */
    public int getNumDescendants(String segmentType)
    {
        int numDescendants = 0;

        if (m_childs.size() > 0)
        {
            numDescendants = getNumChildren(segmentType);

            IDocSegment[] childs = m_childs.toArray();
            for (int i = 0; i < childs.length; i++)
            {
                numDescendants += childs[i].getNumDescendants(segmentType);
            }
        }

        return numDescendants;
    }

    public IDocSegment getParent()
    {
        return m_parent;
    }

    /**
     * Previous segment in document order, the inverse of getNext. If a previous sibling exists,
     * its deepest last descendant is returned; otherwise the parent is returned, which is null for
     * the root. Example: if B's previous sibling A has a last child A2 with no children,
     * getPrevious on B returns A2.
     */
    public IDocSegment getPrevious()
    {
        IDocSegment segment = null;

        segment = this.getPreviousSibling();

        if (segment == null)
        {
            segment = m_parent;
        }
        else
        {
            // Descends through last children until it reaches a leaf, which is the segment
            // directly before this one.
            while (segment.getNumChildren() > 0)
            {
                segment = segment.getLastChild();
            }
        }

        return segment;
    }

    /**
     * Steps backward with getPrevious until it finds a type match or passes the root.
     */
    public IDocSegment getPrevious(String segmentType)
    {
        if (segmentType == null)
        {
            return null;
        }

        IDocSegment segment;
        for (segment = this.getPrevious();
                (segment != null) && !segmentType.equals(segment.getType());
                segment = segment.getPrevious())
        {
        }

        return segment;
    }

    /**
     * Backward search in document order that also needs the field at fieldIndex to equal
     * fieldValue.
     */
    public IDocSegment getPrevious(String segmentType, int fieldIndex, String fieldValue)
    {
        if (segmentType == null)
        {
            return null;
        }

        IDocSegment segment;
        for (segment = this.getPrevious();
                (segment != null)
                && (!segmentType.equals(segment.getType())
                || !segment.getString(fieldIndex).equals(fieldValue));
                segment = segment.getPrevious())
        {
        }

        return segment;
    }

    /**
     * Backward search with the field given by name. A null fieldName returns null.
     */
    public IDocSegment getPrevious(String segmentType,
            String fieldName,
            String fieldValue)
            throws IDocFieldNotFoundException
    {
        if ((segmentType == null) || (fieldName == null))
        {
            return null;
        }

        IDocSegment segment;
        for (segment = this.getPrevious();
                (segment != null)
                && (!segmentType.equals(segment.getType())
                || !segment.getString(fieldName).equals(fieldValue));
                segment = segment.getPrevious())
        {
        }

        return segment;
    }

    /**
     * Null for a root, else the entry before this one in the parent's child list.
     */
    public IDocSegment getPreviousSibling()
    {
        if (m_parent == null)
        {
            return null;
        }

        return m_parent.m_childs.getPrevious(this);
    }

    /**
     * Follows getPreviousSibling until a segment of the type turns up or the start of the parent's
     * list is reached.
     */
    public IDocSegment getPreviousSibling(String segmentType)
    {
        if (segmentType == null)
        {
            return null;
        }

        IDocSegment segment;
        for (segment = this.getPreviousSibling();
                (segment != null)
                && !segmentType.equals(segment.getType());
                segment = segment.getPreviousSibling())
        {
        }

        return segment;
    }

    public IDocSegment getPreviousSibling(String segmentType,
            int fieldIndex,
            String fieldValue)
    {
        if (segmentType == null)
        {
            return null;
        }

        IDocSegment segment;
        for (segment = this.getPreviousSibling();
                (segment != null)
                && (!segmentType.equals(segment.getType())
                || !segment.getString(fieldIndex).equals(fieldValue));
                segment = segment.getPreviousSibling())
        {
        }

        return segment;
    }

    public IDocSegment getPreviousSibling(String segmentType,
            String fieldName,
            String fieldValue)
            throws IDocFieldNotFoundException
    {
        if ((segmentType == null) || (fieldName == null))
        {
            return null;
        }

        IDocSegment segment;
        for (segment = this.getPreviousSibling();
                (segment != null)
                && (!segmentType.equals(segment.getType())
                || !segment.getString(fieldName).equals(fieldValue));
                segment = segment.getPreviousSibling())
        {
        }

        return segment;
    }

    public IDocSegmentMetaData getSegmentMetaData()
    {
        return m_segmentMetaData;
    }

    public String getType()
    {
        if (m_segmentMetaData == null)
        {
            return null;
        }

        return m_segmentMetaData.getType();
    }

    /**
     * The hash uses only the record name from the metadata, so all segments with that name share
     * one hash whatever their data. A null name hashes to 0.
     */
    @Override
    public int hashCode()
    {
        if (this.metaData.getName() == null)
        {
            return 0;
        }

        return this.metaData.getName().hashCode();
    }

    public boolean isChild()
    {
        return (m_parent != null);
    }

    public boolean isLeaf()
    {
        return m_childs.isEmpty();
    }

    public boolean isParent()
    {
        return !m_childs.isEmpty();
    }

    /**
     * A segment detached by removeChild also counts as a root, because its parent link is cleared.
     */
    public boolean isRoot()
    {
        return (m_parent == null);
    }

    /**
     * Detaches this segment through its parent so that the parent's counter is kept in step. A
     * root, including a segment already removed, returns false.
     */
    public boolean remove()
    {
        if (m_parent != null)
        {
            return m_parent.removeChild(this);
        }

        return false;
    }

    /**
     * Removes a direct child, lowers the counter for its type and, for a DefaultIDocSegment,
     * clears its parent link and the document of its whole subtree. The child keeps its own
     * children, so the subtree stays intact but belongs to no document. Returns false for a null
     * child or when the list reports that nothing was removed.
     */
    public boolean removeChild(IDocSegment child)
    {
        if (child != null && m_childs != null)
        {
            boolean removed = m_childs.remove(child);

            if (removed)
            {
                // The counter is looked up by the child's getType(). A missing counter is skipped
                // rather than created.
                Int counter =
                        (Int) m_childSegmentTypeCounters.get(child.getType());
                if (counter != null)
                {
                    counter.decrement();
                }

                if (child instanceof DefaultIDocSegment)
                {
                    // set parent to null and remove the segment and its children
                    // from the idoc document
                    ((DefaultIDocSegment) child).m_parent = null;
                    ((DefaultIDocSegment) child).removeFromDocument();
                }
            }

            return removed;
        }

        return false;
    }

    /**
     * Sets the IDoc document of the segment and its children to null.
     */
    protected void removeFromDocument()
    {
        // Clears the document link of this segment and, recursively, of each descendant that is a
        // DefaultIDocSegment. Parent and child links are left as they are.
        m_document = null;

        IDocSegment[] childs = m_childs.toArray();
        for (int i = 0; i < childs.length; i++)
        {
            if (childs[i] instanceof DefaultIDocSegment)
            {
                ((DefaultIDocSegment) childs[i]).removeFromDocument();
            }
        }
    }

    @Override
    public String toString()
    {
        // Header lines come from the segment metadata, followed by the inherited record text. Null
        // metadata shows as null and a level of -1.
        StringBuffer strBuf = new StringBuffer(1000);
        strBuf.append("Name = ");
        strBuf.append(metaData.getName());
        strBuf.append("\nType = ");
        strBuf.append(this.getType());
        strBuf.append("\nHierarchy Level = ");
        strBuf.append(this.getHierarchyLevel());
        strBuf.append("\nDefinition = ");
        strBuf.append(this.getDefinition());
        strBuf.append("\nDescription = ");
        strBuf.append(this.getDescription());
        strBuf.append('\n');
        strBuf.append(super.toString());
        return strBuf.toString();
    }

    @Override
    public Object clone()
    {
        // The clone gets its own child list and counters, holding clones of the children.
        DefaultIDocSegment cloned = (DefaultIDocSegment) super.clone();
        // The fresh list and table keep the clone from sharing child storage with the original.
        // The protected addChild then sets each cloned child's parent to the clone and its
        // document to the clone's document, and rebuilds the counters.
        cloned.m_childs = new DefaultIDocSegmentList(5);
        cloned.m_childSegmentTypeCounters = new Hashtable(5);
        IDocSegment[] childs = m_childs.toArray();
        for (int i = 0; i < childs.length; i++)
        {
            cloned.addChild((DefaultIDocSegment) ((DefaultIDocSegment) childs[i]).clone());
        }
        return cloned;
    }
}
