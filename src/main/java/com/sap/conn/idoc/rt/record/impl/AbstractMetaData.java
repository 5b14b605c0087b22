package com.sap.conn.idoc.rt.record.impl;

import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.rt.record.ExtendedFieldMetaData;
import com.sap.conn.idoc.rt.record.MetaDataBase;
import com.sap.conn.idoc.rt.record.RecordConstants;
import com.sap.conn.idoc.rt.record.RecordMetaData;
import com.sap.conn.idoc.rt.util.FastStringBuffer;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Field meta data is held in parallel arrays indexed by field position. All of them share the
 * capacity of name, and only entries 0..numFields-1 are live.
 */
public abstract class AbstractMetaData implements MetaDataBase, Serializable, Cloneable {

    static final long serialVersionUID = 1000L;

    protected String[] name = RecordConstants.EMPTY_STR_ARRAY;
    /**
     * Per field this holds null, a record type name as String, or a RecordMetaData; add rejects
     * anything else.
     */
    protected Serializable[] tabMeta = RecordConstants.EMPTY_SER_ARRAY;
    // [0] = non-Unicode byte lengths, [1] = Unicode byte lengths
    protected int [][]length = {RecordConstants.EMPTY_INT_ARRAY,
                                        RecordConstants.EMPTY_INT_ARRAY};
    /**
     * Position of each field in the Java buffer: boffset[i] = boffset[i-1] + blength[i-1], and the
     * first field sits at 0.
     */
    protected int[] boffset = RecordConstants.EMPTY_INT_ARRAY;
    protected int[] blength = RecordConstants.EMPTY_INT_ARRAY;
    protected byte[] type = RecordConstants.EMPTY_BYTE_ARRAY;
    protected byte[] decimals = RecordConstants.EMPTY_BYTE_ARRAY;
    /**
     * -1 for fields held inline; otherwise the running number among STRUCTURE, TABLE, STRING and
     * XSTRING fields, in the order they were added.
     */
    protected byte[] oindex = RecordConstants.EMPTY_BYTE_ARRAY;
    /**
     * Remains the shared empty array until the first non-null description arrives, so a length of
     * 0 means "no descriptions".
     */
    protected String[] description = RecordConstants.EMPTY_STR_ARRAY;
    /**
     * null means no field carries extended meta data.
     */
    protected ExtendedFieldMetaData[] extendedFieldMetaData = null;

    protected int numFields = 0;
    /**
     * Counts the fields that received an oindex slot.
     */
    protected int numOdata = 0;
    protected int [] tabLength = new int[]{0,0};

    protected String recName = null; // an (optional) name
    protected String typeName = null;
    /**
     * Name-to-index map, filled lazily by rebuildIndices.
     */
    protected HashMap hashOfIndices = null;
    protected long lastActiveTimestamp = 0L;
    private boolean isLocked = false;

    /** cached hash code */
    private int hashcode = 0;

    /**  Creates a Meta Data object that has a name. */
    protected AbstractMetaData(String name) {
        recName = name;
    }

    /**  Copies the meta data of the given object into this one. */
    protected void copy(MetaDataBase obj) {
        // A locked object rejects copying with UnsupportedOperationException.
        if (isLocked) {
            throw new UnsupportedOperationException("The JCoMetaData object " + recName
                    + " is already locked. Changing it is no longer possible");
        }
        // A null source leaves this object unchanged.
        if (obj == null)
            return;
        hashcode = 0;      // cached hash code is no longer valid
        // The arrays are grown before copying so that every System.arraycopy target is large
        // enough.
        ensureCapacity(obj.getFieldCount());
        recName = obj.getName();
        // Fields are copied only from AbstractMetaData sources. For other implementations only the
        // record name is taken over and capacity is reserved.
        if (obj instanceof AbstractMetaData) {
            AbstractMetaData meta = (AbstractMetaData) obj;
            // GENERAL CONSTANTS
            numFields = meta.numFields;
            numOdata = meta.numOdata;
            typeName = meta.typeName;
            // METADATA
            System.arraycopy(meta.name, 0, this.name, 0, numFields);
            System.arraycopy(meta.tabMeta, 0, this.tabMeta, 0, numFields);
            System.arraycopy(meta.boffset, 0, this.boffset, 0, numFields);
            System.arraycopy(meta.length[0], 0, this.length[0], 0, numFields);
            System.arraycopy(meta.length[1], 0, this.length[1], 0, numFields);
            System.arraycopy(meta.blength, 0, this.blength, 0, numFields);
            System.arraycopy(meta.type, 0, this.type, 0, numFields);
            System.arraycopy(meta.decimals, 0, this.decimals, 0, numFields);
            System.arraycopy(meta.oindex, 0, this.oindex, 0, numFields);
            // Replaced by a shallow clone of the source array, which keeps the source's capacity.
            if (meta.description != null) {
                this.description = meta.description.clone();
            }
            if (meta.extendedFieldMetaData != null) {
                this.extendedFieldMetaData = meta.extendedFieldMetaData.clone();
            }
        }
    }

    /**
     * Appends a new field (JCO.MetaData object) to the structure meta data. The order of the appended fields is
     * relevant for structures and determines the field order (inner layout) inside the structure, but it is
     * unimportant for tables.
     */
    protected void add(String field_name,
            int field_type,
            int nucByteLength,
            int ucByteLength,
            int decimals,
            String description,
            Object metadataRecord,
            ExtendedFieldMetaData extendedFieldMetaData) {
        // A locked object rejects new fields with IllegalStateException.
        if (isLocked) {
            throw new java.lang.IllegalStateException("The MetaDataBase object " + field_name
                    + " is already locked. Changing it is no longer possible");
        }
        hashcode = 0;
        // Grows by exactly one slot per call.
        ensureCapacity(numFields + 1);
        // Zero lengths are accepted. This check runs after the arrays have grown, but numFields is
        // unchanged, so a rejected field is never counted.
        if( ucByteLength < 0 || nucByteLength < 0) {
            throw new IllegalArgumentException (
                            new FastStringBuffer().
                            append("the field lengths have to be positive [ nucByteLength=").
                            append(nucByteLength).append(", ucByteLength=").
                            append(ucByteLength).append("]").
                            toString());
        }
        // Default for inline fields; overwritten below for types stored out of line.
        oindex [numFields] = -1;
        length[0][numFields] = nucByteLength;
        length[1][numFields] = ucByteLength;
        // Fixed-size types ignore the given lengths and force their own sizes into both length
        // columns.
        switch (field_type) {
            // For example, nucByteLength 7 gives 3 + 1 = 4, and 6 gives 3.
            case TYPE_BCD:
            case TYPE_BYTE:
                // buffer length is half the byte length, rounded up
                blength[numFields] = (nucByteLength / 2) + (nucByteLength % 2);
                break;
            // DATE and TIME get fixed buffer lengths of 8 and 6 whatever length was passed, while
            // their byte lengths stay as given.
            case TYPE_DATE:   blength[numFields] =  8;
                break;
            case TYPE_CHAR:
            case TYPE_ITAB:
            case TYPE_NUM:    blength[numFields] = nucByteLength;
                break;
            // The buffer length is half the fixed byte length: INT 4 -> 2, INT2 2 -> 1, FLOAT 8 ->
            // 4, and INT1 1 rounds up to 1.
            case TYPE_INT :   length[0][numFields] = 4; length[1][numFields] = 4;
                blength[numFields] = 2;
                break;

            case TYPE_INT2:   length[0][numFields] = 2; length[1][numFields] = 2;
                blength[numFields] = 1;
                break;

            case TYPE_FLOAT:  length[0][numFields] = 8; length[1][numFields] = 8;
                blength[numFields] = 4;
                break;
            case TYPE_INT1:   length[0][numFields] = 1; length[1][numFields] = 1;
                blength[numFields] = 1;
                break;

            case TYPE_TIME:   blength[numFields] = 6;
                break;
            case TYPE_STRUCTURE:
            // Structures and tables take no buffer space and receive the next out-of-line slot.
            case TYPE_TABLE:  blength[numFields] = 0; oindex[numFields] = (byte)numOdata++;
                break;
            case TYPE_STRING:
            // STRING and XSTRING report 8 in both length columns, take no buffer space and also
            // receive a slot.
            case TYPE_XSTRING: length[0][numFields] = 8; length[1][numFields] = 8;
                blength[numFields] = 0; oindex[numFields] = (byte)numOdata++;
                break;
            // Keeps the given lengths; blength stays whatever the slot holds, which is 0 for a
            // freshly grown slot.
            case TYPE_EXCEPTION:
                break;
            // The unknown type is rejected before the name is written, and the field is not
            // counted.
            default:
                throw new IllegalArgumentException (new FastStringBuffer().
                                                    append("Unknown type ").append(field_type).toString());
        }
        name[numFields] = field_name;
        // Only a String or a RecordMetaData is accepted. Throwing here happens before numFields is
        // incremented, so the field is not added.
        if (metadataRecord != null &&
                !(metadataRecord instanceof String) &&
                !(metadataRecord instanceof RecordMetaData)) {
            throw new IllegalArgumentException (new FastStringBuffer(250).
            append("The type of meta data for field ").
            append(field_name).
            append(" (type ").
            append(metadataRecord.getClass().getName()).
            append(") not allowed. Allowed types are String or JCoRecordMetaData").
            toString());
        }
        tabMeta[numFields] = (Serializable) metadataRecord;
        type[numFields] = (byte) field_type;
        // Decimals survive only for BCD and FLOAT; every other type stores 0.
        this.decimals[numFields] = (byte) ((field_type == TYPE_BCD || field_type == TYPE_FLOAT) ? decimals : 0);
        if (description != null) {
            // The first description allocates the array at the current capacity, which was already
            // grown above.
            if (this.description.length == 0) {
                this.description = new String  [this.name.length];
            }
            this.description[numFields] = description;
        }
        if (extendedFieldMetaData != null) {
            if (this.extendedFieldMetaData == null) {
                this.extendedFieldMetaData = new ExtendedFieldMetaData [this.name.length];
            }
            this.extendedFieldMetaData[numFields] = extendedFieldMetaData;
        }
        // The field becomes live only here. Its offset is the previous field's offset plus that
        // field's buffer length: CHAR 10, BCD 5, DATE give offsets 0, 10, 13.
        numFields++;
        if ( numFields > 1 ) {
            boffset[numFields-1] = boffset[numFields-2] + blength[numFields-2];
        }
    }

    /**
     * Rebuilds the map whenever it holds fewer entries than the name array has slots. Keys come
     * from the whole name array, and for a duplicate name the later index wins.
     */
    private void rebuildIndices() {
        if (hashOfIndices == null || hashOfIndices.size() < this.name.length) {
            // The inner test repeats the outer one so that only one of several concurrent callers
            // rebuilds the map.
            synchronized (this.name) {
                if (hashOfIndices == null || hashOfIndices.size() < this.name.length) {
                    // The initial map size is chosen by capacity; for example, 10 names give 29.
                    int hashMapSize = 5;
                    if (this.name.length < 4)
                        hashMapSize = 5;
                    else if (this.name.length < 8)
                        hashMapSize = 11;
                    else if (this.name.length < 21)
                        hashMapSize = 29;
                    else if (this.name.length < 35)
                        hashMapSize = 47;
                    else
                        hashMapSize = 89;
                    hashOfIndices = new HashMap(hashMapSize);
                    for (int i=0; i < this.name.length; i++)
                        hashOfIndices.put(this.name[i], new Integer(i));
                }
            }
        }
    }

    /**
     * Check index argument
     */
    protected void checkIndex(int index) {
        // Bounds are the live fields, not the array capacity.
        if (index < 0 || index >= numFields) {
            throw new IndexOutOfBoundsException(
                    new FastStringBuffer(150).
                    append("Index [").append(index).
                    append("] ouf of bounds.").
                    append("The metadata '").append(recName).
                    append("' contains ").append(numFields).
                    append(" fields").toString());
        }
    }

    /**
     * Ensures the capacity of the internal arrays and grows them if necessary
     */
    protected void ensureCapacity(int capacity) {
        // The lock check runs even when no growth is needed, so any mutating call on a locked
        // object fails.
        if (isLocked) {
            throw new UnsupportedOperationException("The JCoMetaData object " + recName
                    + " is already locked. Changing it is no longer possible");
        }
        // Grows to exactly the requested capacity, with no headroom, and copies only live entries.
        if (name.length >= capacity)
            return;
        String[] old_name = name;
        name = new String[capacity];
        System.arraycopy(old_name, 0, name, 0, numFields);
        Serializable[] oldTabMeta = tabMeta;
        tabMeta = new Serializable[capacity];
        System.arraycopy(oldTabMeta, 0, tabMeta, 0, numFields);
        int[] oldBoffset = boffset;
        boffset = new int[capacity];
        System.arraycopy(oldBoffset, 0, boffset, 0, numFields);
        int[][] oldLength = length;
        length = new int[2][capacity];
        System.arraycopy(oldLength[0], 0, length[0], 0, numFields);
        System.arraycopy(oldLength[1], 0, length[1], 0, numFields);
        int[] oldBlength = blength;
        blength = new int[capacity];
        System.arraycopy(oldBlength, 0, blength, 0, numFields);
        byte[] oldType = type;
        type = new byte[capacity];
        System.arraycopy(oldType, 0, type, 0, numFields);
        byte[] oldDecimals = decimals;
        decimals = new byte[capacity];
        System.arraycopy(oldDecimals, 0, decimals, 0, numFields);
        byte[] oldOindex = oindex;
        oindex = new byte[capacity];
        System.arraycopy(oldOindex, 0, oindex, 0, numFields);

        // Optional arrays are grown only if they have already been allocated.
        if (description.length > 0) {
            String[] old_description = description;
            description = new String[capacity];
            System.arraycopy(old_description, 0, description, 0, numFields);
        }

        if (extendedFieldMetaData != null) {
            ExtendedFieldMetaData[] oldExtendedFieldMetaData = extendedFieldMetaData;
            extendedFieldMetaData = new ExtendedFieldMetaData[capacity];
            System.arraycopy(oldExtendedFieldMetaData, 0, extendedFieldMetaData, 0, numFields);
        }
    }

    /**
     * Returns the buffer length of the field (in byte) in the Java buffer.
     *
     */
    public final int getJavaBufferLength(int fieldIndex) {
        checkIndex(fieldIndex);
        return blength[fieldIndex];
    }

    /**
     * Returns the buffer offset (in bytes) of a field in a line of data.
     *
     */
    public final int getJavaBufferOffset(int fieldIndex) {
        checkIndex(fieldIndex);
        return boffset[fieldIndex];
    }

    /**
     * Returns the index of the field with the given name. Throws an IDocFieldNotFoundException
     * if no field with that name could be found. The search is case sensitive.
     * Note: In order to get all field names of a given <code>IDocRecordMetaData</code> one can do:
     * <pre>
     * <code>
     * for (int i = 0; i < meta.getFieldCount(); i++)
     *     System.out.println (meta.getName(i));
     * </code>
     * </pre>
     *
     */
    public final int indexOf(String fieldName)
            throws IDocFieldNotFoundException {
        // Rebuilding before the lookup makes names added since the last lookup findable.
        rebuildIndices();
        Integer idx = (Integer) hashOfIndices.get(fieldName);
        if (idx != null) {
            return idx.intValue();
        }
        throw new IDocFieldNotFoundException(
                null,
                fieldName,
                new StringBuilder(100)
                .append("Field \"").append(fieldName)
                .append("\" is not a member of IDocRecordMetaData \"").
                append(recName).append("\".")
                .toString());
    }

    /**
     * Returns false instead of throwing for an unknown name.
     */
    public final boolean hasField(String fieldName) {
        if (name == null)
            return false;
        rebuildIndices();
        return hashOfIndices.get(fieldName) != null;
    }

    /** Returns the (optional) name of this JCO.MetaData object. */
    public final String getName() {
        return recName;
    }

    public String getRecordTypeName() {
        return typeName;
    }

    /**
     * Returns the number of fields in a structure/table.
     *
     */
    public final int getFieldCount() {
        return numFields;
    }

    /**
     * Returns the name of a certain field.
     *
     */
    public String getName(int fieldIndex) {
        checkIndex(fieldIndex);
        return name[fieldIndex];
    }

    /**
     * Returns the name of the structure/table type belonging to a certain field.
     * Works only if the field is a structure/table field (type JCO.TYPE_STRUCTURE or JCO.TYPE_TABLE)
     *
     */
    public String getRecordTypeName(int fieldIndex) {
        checkIndex(fieldIndex);
        if (tabMeta[fieldIndex] instanceof String)
            return (String) tabMeta[fieldIndex];
        if (tabMeta[fieldIndex] instanceof MetaDataBase)
            return ((MetaDataBase) tabMeta[fieldIndex]).getName();
        return null;
    }

    /**
     * Returns the name of the structure/table type belonging to a certain field.
     * Works only if the field is a structure/table field (type JCO.TYPE_STRUCTURE or JCO.TYPE_TABLE)
     *
     */
    public String getRecordTypeName(String fieldName)
            throws IDocFieldNotFoundException {
        return getRecordTypeName(indexOf(fieldName));
    }

    /**
     * Returns the <code>IDocRecordMetaData</code> belonging to the specified <code>field</code>.
     * This works only if the field is a structure field (type JCO.TYPE_STRUCTURE)
     * or a table field (type JCO.TYPE_TABLE). Otherwise, null is returned.
     * 
     */
    public RecordMetaData getMetaData(int fieldIndex) {
        checkIndex(fieldIndex);
        return tabMeta[fieldIndex] instanceof RecordMetaData ?
                (RecordMetaData) tabMeta[fieldIndex] : null;
    }

    /**
     * Returns the <code>IDocRecordMetaData</code> belonging to the specified <code>field</code>.
     * This works only if the field is a structure field (type JCO.TYPE_STRUCTURE)
     * or a table field (type JCO.TYPE_TABLE). Otherwise, null is returned.
     * 
     */
    public RecordMetaData getMetaData(String fieldName)
            throws IDocFieldNotFoundException {
        return getMetaData(indexOf(fieldName));
    }

    /**
     * Returns the <code>ExtendedFieldMetaData</code> belonging to the specified <code>field</code>,
     * or null if there are no extended meta data attached.
     */
    public ExtendedFieldMetaData getExtendedFieldMetaData(int fieldIndex) {
        checkIndex(fieldIndex);
        // When no field has extended meta data, every index yields null.
        return extendedFieldMetaData == null ? null : extendedFieldMetaData[fieldIndex];
    }

    /**
     * Returns the <code>ExtendedFieldMetaData</code> belonging to the specified <code>field</code>,
     * or null if there are no extended meta data attached.
     */
    public ExtendedFieldMetaData getExtendedFieldMetaData(String fieldName)
            throws IDocFieldNotFoundException {
        int fieldIndex = indexOf(fieldName);
        return extendedFieldMetaData == null ? null : extendedFieldMetaData[fieldIndex];
    }

    /**
     * Returns the length of the field (in byte) in Unicode based systems.
     * For information to the length of the field in the RFC data stream please use the method getByteLength().
     *
     * The following applies:
     * <ul>
     * <li>TYPE_FLOAT: always returns 8</li>
     * <li>TYPE_INT: always returns 4</li>
     * <li>TYPE_INT1: always returns 1</li>
     * <li>TYPE_INT2: always returns 2</li>
     * <li>TYPE_STRING, TYPE_XSTRING: always returns 8</li>
     * <li>other types: returns the length given when the field was added</li>
     * </ul>
     *
     */
    public int getUnicodeByteLength(int fieldIndex) {
        checkIndex(fieldIndex);
        return length[1][fieldIndex];
    }

    public int getUnicodeByteLength(String fieldName) throws IDocFieldNotFoundException {
        // The index comes from indexOf rather than checkIndex.
        return length[1][indexOf(fieldName)];
    }

    /**
     * Returns the length of the field (in byte). This is the length within the corresponding RFC data stream.
     * For the byte length of the field in Unicode based systems please use the method getUnicodeByteLength().
     *
     * The following applies:
     * <ul>
     * <li>TYPE_FLOAT: always returns 8</li>
     * <li>TYPE_INT: always returns 4</li>
     * <li>TYPE_INT1: always returns 1</li>
     * <li>TYPE_INT2: always returns 2</li>
     * <li>TYPE_STRING, TYPE_XSTRING: always returns 8</li>
     * <li>other types: returns the length given when the field was added</li>
     * </ul>
     *
     */
    public int getByteLength(int fieldIndex) {
        checkIndex(fieldIndex);
        return length[0][fieldIndex];
    }

    public int getByteLength(String fieldName) throws IDocFieldNotFoundException {
        return length[0][indexOf(fieldName)];
    }

    /**
     * Returns the length of the field. The length is defined as the number of characters
     * in a record if the type is CHAR, NUM, BYTE etc. If the type is TABLE or STRUCTURE,
     * then not the byte length is returned but zero instead. You may use getByteLength()
     * method in order to receive the length of all data in byte.
     *
     */
    public int getLength(int fieldIndex) {
        checkIndex(fieldIndex);
        // Out-of-line types and ITAB report 0, even though ITAB occupies its byte length in the
        // buffer. All other types report the non-Unicode byte length.
        switch (type[fieldIndex]) {
            case TYPE_STRUCTURE:
            case TYPE_TABLE:
            case TYPE_STRING:
            case TYPE_XSTRING:
            case TYPE_ITAB: return 0;
            default: return getByteLength(fieldIndex);
        }
    }

    public int getLength(String fieldName)
            throws IDocFieldNotFoundException {
        return getLength(indexOf(fieldName));
    }

    /**
     * No index or lock check is made. Buffer layout is not part of equals or hashCode, so the
     * cached hash stays valid.
     */
    protected void setDataBufferLength(int fieldIndex, int dataBufferLength) {
        blength[fieldIndex] = dataBufferLength;
    }

    protected void setDataBufferOffset(int fieldIndex, int dataBufferOffset) {
        // Offsets of the following fields are not recomputed.
        boffset[fieldIndex] = dataBufferOffset;
    }

    protected void setName(String name) {
        // recName is not part of equals or hashCode.
        recName = name;
    }

    public int getType(int fieldIndex) { checkIndex(fieldIndex); return type[fieldIndex]; }

    public int getType(String fieldName) throws IDocFieldNotFoundException { return type[indexOf(fieldName)]; }

    public String getTypeAsString(int fieldIndex) { return getJCOTypeString(getType(fieldIndex)); }

    public String getTypeAsString(String fieldName) throws IDocFieldNotFoundException { return getJCOTypeString(getType(fieldName)); }

    public int getDecimals(int fieldIndex) { checkIndex(fieldIndex); return decimals[fieldIndex]; }

    public int getDecimals(String fieldName) throws IDocFieldNotFoundException { return decimals[indexOf(fieldName)]; }

    /**
     * Returns the description of a certain field.
     * or null if there is no description available
     *
     */
    public String getDescription(int fieldIndex) {
        checkIndex(fieldIndex);
        // An empty array means no description was ever set for any field.
        return description.length == 0 ? null : description[fieldIndex];
    }

    public String getDescription(String field_name) throws IDocFieldNotFoundException {
        return getDescription(indexOf(field_name));
    }

    /**
     * Returns true if the field is a structure (JCO.TYPE_STRUCTURE) and false otherwise
     */
    public boolean isStructure(int fieldIndex) { checkIndex(fieldIndex); return type[fieldIndex] == TYPE_STRUCTURE; }

    /**
     * Returns true if the field is a structure (JCO.TYPE_STRUCTURE) and false otherwise
     */
    public boolean isStructure(String field_name) throws IDocFieldNotFoundException { return type[indexOf(field_name)] == TYPE_STRUCTURE; }

    /**
     * Returns true if the field is a nested structure within a type1 structure and false otherwise
     */
    public boolean isNestedType1Structure(int fieldIndex) {
        checkIndex(fieldIndex);
        // only sub-records are checked
        RecordMetaData recordMetaData = getMetaData(fieldIndex);
        // A field without a RecordMetaData, including one with only a type name String, yields
        // false.
        return recordMetaData == null ? false : recordMetaData.isNestedType1Structure();
    }

    /**
     * Returns true if the field is a nested structure within a type1 structure and false otherwise
     */
    public boolean isNestedType1Structure(String field_name) throws IDocFieldNotFoundException {
        return isNestedType1Structure(indexOf(field_name));
    }

    /**
     * Returns true if the field is a table (JCO.TYPE_TABLE) and false otherwise
     */
    public boolean isTable(int fieldIndex) { checkIndex(fieldIndex); return type[fieldIndex] == TYPE_TABLE; }

    /**
     * Returns true if the field is a table (JCO.TYPE_TABLE) and false otherwise
     */
    public boolean isTable(String field_name) throws IDocFieldNotFoundException { return type[indexOf(field_name)] == TYPE_TABLE; }


    /**
     * Compares this IDocRecordMetaData to the specified object
     */
    public boolean equals (Object obj) {
        // Accepts any MetaDataBase. It compares field count and, per field, type, both lengths,
        // name, decimals, and the record type name of STRUCTURE and TABLE fields. Descriptions,
        // buffer layout, extended meta data and record name are ignored.
        if (obj != null && obj instanceof MetaDataBase) {
            MetaDataBase m = (MetaDataBase) obj;
            if (this.numFields != m.getFieldCount())
                return false;
            for (int i = 0; i < numFields; i++) {
                if (this.type[i] != m.getType(i))
                    return false;
                if (this.length[1][i] != m.getUnicodeByteLength(i))
                    return false;
                if (this.length[0][i] != m.getByteLength(i))
                    return false;
                if (!this.name[i].equals(m.getName(i)))
                    return false;
                if (this.decimals[i] != m.getDecimals(i))
                    return false; // for TYPE_CHAR decimals is always 0
                if (this.type[i] == TYPE_STRUCTURE || this.type[i] == TYPE_TABLE) {
                    String o1 = this.getRecordTypeName(i);
                    String o2 = m.getRecordTypeName(i);
                    // Two null type names count as equal; a single null does not.
                    if (o1 != null && o2 != null) {
                        if (! o1.equals(o2))
                            return false;
                    }
                    else if (o1 != o2)
                        return false;
                }
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns a hash code for this object.
     * JCO.MetaData objects representing the same meta data will have same hash code.
     *
     */
    public int hashCode () {
        // Zero doubles as "not computed", so a hash that really is 0, such as for a record without
        // fields, is recomputed on each call. Lengths are mixed in only when positive.
        if (hashcode == 0) {
            for (int i = 0; i < numFields; i++) {
                hashcode = 31*hashcode + type[i];
                if (length[0][i] > 0)
                    hashcode = 31*hashcode + length[0][i];
                if (length[1][i] > 0)
                    hashcode = 31*hashcode + length[1][i];
                hashcode = 31*hashcode + this.name[i].hashCode();
                hashcode = 31*hashcode + decimals[i]; // for TYPE_CHAR decimals is always 0
                if (type[i] == TYPE_STRUCTURE || type[i] == TYPE_TABLE) {
                    String name = this.getRecordTypeName(i);
                    hashcode = 31*hashcode + (name == null ? 0 : name.hashCode());
                }
            }
        }
        return hashcode;
    }

    /**
     * 'u' and 'v' both map to TYPE_STRUCTURE; any other character returns TYPE_INVALID.
     */
    protected static byte getJCOType(char type) {
        switch (type) {
            case 'P': return TYPE_BCD; // packed
            case 'N': return TYPE_NUM; // numbers
            case 'C': return TYPE_CHAR; // character
            case 'I': return TYPE_INT; // integer
            case 's': return TYPE_INT2; // short int
            case 'b': return TYPE_INT1; // byte int
            case 'F': return TYPE_FLOAT; // float
            case 'u':
            case 'v': return TYPE_STRUCTURE; //structure
            case 'h': return TYPE_TABLE; //table
            case 'D': return TYPE_DATE; // date
            case 'T': return TYPE_TIME; // time
            case 'g': return TYPE_STRING;
            case 'X': return TYPE_BYTE;
            case 'y': return TYPE_XSTRING;
            case 'E': return TYPE_EXCEPTION; // exception
            default: return TYPE_INVALID;
        }
    }

    /**
     * TYPE_STRUCTURE maps back to 'u' only, so 'v' does not round-trip. Codes without an entry,
     * such as TYPE_ITAB or TYPE_INVALID, fall back to 'C'.
     */
    protected static char getJCOTypeChar(int type) {
        switch (type) {
            case TYPE_BCD:  return 'P'; // packed
            case TYPE_NUM:       return 'N'; // numbers
            case TYPE_CHAR:      return 'C'; // character
            case TYPE_INT:      return 'I'; // integer
            case TYPE_INT2:      return 's'; // short int
            case TYPE_INT1:       return 'b'; // byte int
            case TYPE_FLOAT:     return 'F'; // float
            case TYPE_STRUCTURE:     return 'u'; //structure
            case TYPE_TABLE:     return 'h'; //table
            case TYPE_DATE:  return 'D'; // date
            case TYPE_TIME:  return 'T'; // time
            case TYPE_STRING:return 'g';
            case TYPE_BYTE:  return 'X';
            case TYPE_XSTRING: return 'y';
            case TYPE_EXCEPTION:  return 'E'; // exception
            default: return 'C';
        }
    }

    /**
     * Codes without an entry fall back to "CHAR"; for example, TYPE_ITAB reports "CHAR".
     */
    protected static String getJCOTypeString(int type) {
        switch (type) {
            case TYPE_BCD:       return "BCD"; // packed
            case TYPE_NUM:       return "NUM"; // numbers
            case TYPE_CHAR:      return "CHAR"; // character
            case TYPE_INT:       return "INT"; // integer
            case TYPE_INT2:      return "INT2"; // short int
            case TYPE_INT1:      return "INT1"; // byte int
            case TYPE_FLOAT:     return "FLOAT"; // float
            case TYPE_STRUCTURE: return "STRUCTURE"; //structure
            case TYPE_TABLE:     return "TABLE"; //table
            case TYPE_DATE:      return "DATE"; // date
            case TYPE_TIME:      return "TIME"; // time
            case TYPE_STRING:    return "STRING";
            case TYPE_BYTE:      return "BYTE";
            case TYPE_XSTRING:   return "XSTRING";
            case TYPE_EXCEPTION:  return "EXCEPTION"; // exception
            default: return "CHAR";
        }
    }


    /**
     *  Returns the field class name.
     *   <p>
     *  <pre>
     *   JCoType.CHAR      java.lang.String
     *   JCoType.NUM       java.lang.String
     *   JCoType.DATE      java.util.Date
     *   JCoType.TIME      java.util.Date
     *   JCoType.BCD       java.lang.String
     *   JCoType.FLOAT     java.lang.Double
     *   JCoType.INT       java.lang.Integer
     *   JCoType.INT1      java.lang.Integer
     *   JCoType.INT2      java.lang.Integer
     *   JCoType.BYTE      byte[]
     *   JCoType.STRING    java.lang.String
     *   JCoType.XSTRING   byte[]
     *   JCoType.STRUCTURE com.sap.conn.jco.JCoStructure
     *   JCoType.TABLE     com.sap.conn.jco.JCoTable
     *  </pre>
     *   </p>
     *
     */
    public final String getClassNameOfField(String fieldName)
            throws IDocFieldNotFoundException {
        return getClassNameOfField(indexOf(fieldName));
    }

    public final String getClassNameOfField(int fieldIndex) {
        int t = type[fieldIndex];
        // TYPE_ITAB and TYPE_EXCEPTION fall through to java.lang.Object.
        switch (t) {
            case TYPE_CHAR:
            case TYPE_BCD:
            case TYPE_NUM:
            case TYPE_STRING:
                return "java.lang.String";
            case TYPE_BYTE:
            case TYPE_XSTRING:
                return "byte[]";
            case TYPE_STRUCTURE:
                return "com.sap.conn.jco.JCoStructure";
            case TYPE_TABLE:
                return "com.sap.conn.jco.JCoTable";
            case TYPE_DATE:
            case TYPE_TIME:
                return "java.util.Date";
            case TYPE_FLOAT:
                return "java.lang.Double";
            case TYPE_INT:
            case TYPE_INT2:
            case TYPE_INT1:
                return "java.lang.Integer";
            default:
                return "java.lang.Object";
        }
    }

    public String toString () {
        return toString(0);
    }

    protected abstract String toString(int offset);

    public final boolean isLocked () {
        return isLocked;
    }

    /**
     * Repeated calls return at once. The hash and index caches are filled before the flag is set,
     * so later reads on a locked object never write them.
     */
    public final void lock () {
        if (isLocked())
            return;
        hashCode(); // makes sure the hashCode is cached
        rebuildIndices();
        if (tabMeta != null) {
            // Nested RecordMetaData entries are locked too; String entries and unused null slots
            // are skipped.
            for (int i = 0; i < tabMeta.length; i++) {
                if (tabMeta[i] instanceof MetaDataBase)
                    ((MetaDataBase)tabMeta[i]).lock();
            }
        }
        isLocked = true;
    }
}
