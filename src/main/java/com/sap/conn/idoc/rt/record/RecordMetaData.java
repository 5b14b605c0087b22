package com.sap.conn.idoc.rt.record;

import com.sap.conn.idoc.IDocFieldNotFoundException;

/**
 * Adds per-field offsets and whole-record lengths, each in a non-Unicode and a Unicode variant,
 * matching the two length columns kept by AbstractMetaData.
 */
public interface RecordMetaData extends MetaDataBase {

    /**
     * Appends a new field (JCO.MetaData object) to the structure meta data. The order of the appended fields is
     * relevant for structures and determines the field order (inner layout) inside the structure, but it is
     * unimportant for tables.
     */
    public void add(String field_name,
                        int field_type,
                        int nucByteLength,
                        int byteOffset,
                        int ucByteLength,
                        int unicodeByteOffset,
                        int decimals,
                        String description,
                        Object metadataRecord,
                        ExtendedFieldMetaData extendedFieldMetaData);

    public int getUnicodeByteOffset(int fieldIndex);

    public int getUnicodeByteOffset(String fieldName)
            throws IDocFieldNotFoundException;

    public int getByteOffset(int fieldIndex);

    public int getByteOffset(String fieldName)
            throws IDocFieldNotFoundException;

    public int getUnicodeRecordLength();

    public int getRecordLength();

    /**
     * The non-Unicode length comes first and the Unicode length second, the same order as the
     * length arguments of add.
     */
    public void setRecordLength(int byteLength, int unicodeByteLength);

    /**
     * Without an index this describes the record itself;
     * AbstractMetaData.isNestedType1Structure(int) asks it of a field's sub-record.
     */
    public boolean isNestedType1Structure();
}
