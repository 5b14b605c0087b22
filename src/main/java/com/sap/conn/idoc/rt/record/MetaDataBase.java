package com.sap.conn.idoc.rt.record;

import com.sap.conn.idoc.IDocFieldNotFoundException;

import java.io.Serializable;

/**
 * Fields are addressed either by position, from 0 to getFieldCount()-1, or by name. The name-based
 * variants throw IDocFieldNotFoundException when no field has that name.
 */
public interface MetaDataBase extends Serializable, Cloneable {

    static final int UNINITIALIZED = -1;        // indicates that the given length, decimals or description is not accessible (no MetaData object)
    /**
     * AbstractMetaData.getJCOType returns this for a type character it does not recognize.
     */
    static final int TYPE_INVALID = -1;
    /**
     * AbstractMetaData stores each field's type code in a byte, so every code must stay within
     * -128..127.
     */
    static final int TYPE_CHAR = 0;
    static final int TYPE_DATE = 1;
    static final int TYPE_BCD = 2;
    static final int TYPE_TIME = 3;
    static final int TYPE_BYTE = 4;
    static final int TYPE_ITAB = 5;
    static final int TYPE_NUM = 6;
    static final int TYPE_FLOAT = 7;
    static final int TYPE_INT = 8;
    static final int TYPE_INT2 = 9;
    static final int TYPE_INT1 = 10;
    static final int TYPE_STRUCTURE = 17;
    static final int TYPE_STRING = 29;
    static final int TYPE_XSTRING = 30;
    static final int TYPE_TABLE = 99;
    static final int TYPE_EXCEPTION = 98;

    /**
     * The lookup is case sensitive. An unknown name throws instead of returning -1; use hasField
     * to test without an exception.
     */
    int indexOf(String fieldName) throws IDocFieldNotFoundException;

    /**
     * Returns false for an unknown name instead of throwing.
     */
    boolean hasField(String fieldName);

    String getName();

    int getFieldCount();

    String getName(int fieldIndex);

    /**
     * Returns the name of the structure/table type belonging to a certain field.
     * Works only if the field is a structure/table field (type JCO.TYPE_STRUCTURE or JCO.TYPE_TABLE)
     * 
     */
    String getRecordTypeName(int fieldIndex);

    /**
     * Returns the name of the structure/table type belonging to a certain field.
     * Works only if the field is a structure/table field (type JCO.TYPE_STRUCTURE or JCO.TYPE_TABLE)
     * 
     */
    String getRecordTypeName(String fieldName)
            throws IDocFieldNotFoundException;

    /**
     * In AbstractMetaData this is null unless the field was added with a RecordMetaData; a type
     * name given as a String yields null here.
     */
    RecordMetaData getMetaData(int fieldIndex);

    RecordMetaData getMetaData(String fieldName)
            throws IDocFieldNotFoundException;

    /**
     * May be null both when no field has extended meta data and when this field has none.
     */
    ExtendedFieldMetaData getExtendedFieldMetaData(int fieldIndex);

    ExtendedFieldMetaData getExtendedFieldMetaData(String fieldName)
            throws IDocFieldNotFoundException;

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
    int getUnicodeByteLength(int fieldIndex);

    int getUnicodeByteLength(String fieldName) throws IDocFieldNotFoundException;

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
    int getByteLength(int fieldIndex);

    int getByteLength(String fieldName) throws IDocFieldNotFoundException;

     /**
      * Returns the length of the field. The length is defined as the number of characters
      * in a record if the type is CHAR, NUM, BYTE etc. If the type is TABLE or STRUCTURE,
      * then not the byte length is returned but zero instead. You may use getByteLength()
      * method in order to receive the length of all data in byte.
      *
      */
    int getLength(int fieldIndex);

    int getLength(String fieldName)
            throws IDocFieldNotFoundException;

    /**
     * Returns one of the TYPE_ constants of this interface.
     */
    int getType(int fieldIndex);

    int getType(String fieldName) throws IDocFieldNotFoundException;

    String getTypeAsString(int fieldIndex);

    String getTypeAsString(String fieldName) throws IDocFieldNotFoundException;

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
     */
    String getClassNameOfField(String fieldName)
            throws IDocFieldNotFoundException;

    String getClassNameOfField(int fieldIndex);

    /**
     * Returns the number of decimal digits for a BCD or a FLOAT field.
     * 
     */
    int getDecimals(int fieldIndex);

    /**
     * AbstractMetaData keeps decimals only for BCD and FLOAT fields; every other type reports 0.
     */
    int getDecimals(String fieldName) throws IDocFieldNotFoundException;

    /**
     * Returns the description of a certain field.
     * or null if there is no description available
     * 
     */
    String getDescription(int fieldIndex);

    String getDescription(String fieldName) throws IDocFieldNotFoundException;

    /**
     * Returns true if the field is a structure (JCO.TYPE_STRUCTURE) and false otherwise
     */
    boolean isStructure(int fieldIndex);

    /**
     * Returns true if the field is a structure (JCO.TYPE_STRUCTURE) and false otherwise
     */
    boolean isStructure(String fieldName)
            throws IDocFieldNotFoundException;

    /**
     * Returns true if the field is a nested structure within a type1 structure and false otherwise
     */
    boolean isNestedType1Structure(int fieldIndex);

    /**
     * Returns true if the field is a nested structure within a type1 structure and false otherwise
     */
    boolean isNestedType1Structure(String fieldName)
            throws IDocFieldNotFoundException;

    /**
     * Returns true if the field is a table (JCO.TYPE_TABLE) and false otherwise
     */
    boolean isTable(int fieldIndex);

    /**
     * Returns true if the field is a table (JCO.TYPE_TABLE) and false otherwise
     */
    boolean isTable(String fieldName) throws IDocFieldNotFoundException;

    /**
     * Permanently locks this JCO.MetaData object.
     * A locked instance of IDocRecordMetaData can't be changed.
     */
    void lock();

    /**
     * Returns true if this IDocRecordMetaData object is permanently locked and false otherwise.
     * A locked instance of IDocRecordMetaData can't be changed.
     *
     */
    boolean isLocked();
}
