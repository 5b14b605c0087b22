package com.sap.conn.idoc.rt.record;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocSyntaxException;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * A Record holds the field values described by its metadata.
 *
 * Note: This Interface is not intended to be implemented by client code.
 *
 */
public interface Record extends Serializable, Cloneable {

    /**
     * Returns the metadata of this Record.
     * 
     * @return the metadata of this Record
     */
	MetaDataBase getBaseMetaData();


    /**
     * Clears all data in this Record.
     *
     */
	void clear();


    /**
     * Creates a clone of this Record and its fields.
     * 
     * @return according to contract in Object.clone() 
     */
    Object clone();



    /**
     * Copies all mappable fieldvalues from 'source'.
     *
     * @param source filled Record.
     *
     * @return counter of the copied values
     */
    int copyFrom(Record source);

    /*
     * Access Methods
     */
    /**
     * Returns the number of fields in the metadata.
     * 
     * @return number of fields in the metadata
     */
    int getFieldCount();

    /**
     * 
     * Returns an Object-Value identifed by an Index from the field list.
     * 
     * @param index field id
     * @return Object value from the field id
     * @throws IDocConversionException invalid fieldtyp
     */
    Object getValue(int index) throws IDocConversionException;

    /**
     * 
     * Returns an Object-Value identifed by a FieldName.
     * 
     * @param name fieldname
     * @return Object value from the fieldname
     * @throws IDocFieldNotFoundException name was not found in metadata
     * @throws IDocConversionException invalid fieldtyp
     */
    Object getValue(String name) throws IDocFieldNotFoundException, IDocConversionException;

    /**
     * Unlike the other typed getters, getString declares no IDocConversionException in either
     * overload, so callers are not made to handle a conversion failure.
     */
    String getString(int index);
    char getChar(int index) throws IDocConversionException;
    /**
     * getByte and getFloat have their name-based overloads right here. Those of the other getters
     * follow in a separate block further down.
     */
    byte getByte(int index) throws IDocConversionException;
    byte getByte(String name) throws IDocFieldNotFoundException, IDocConversionException;
    float getFloat(int index) throws IDocConversionException;
    float getFloat(String name) throws IDocFieldNotFoundException, IDocConversionException;
    short getShort(int index) throws IDocConversionException;
    int getInt(int index) throws IDocConversionException;
    long getLong(int index) throws IDocConversionException;
    BigInteger getBigInteger(int index) throws IDocConversionException;
    double getDouble(int index) throws IDocConversionException;
    BigDecimal getBigDecimal(int index) throws IDocConversionException;
    Date getDate(int index) throws IDocConversionException;
    /**
     * Both getDate and getTime return java.util.Date.
     */
    Date getTime(int index) throws IDocConversionException;
    byte[] getByteArray(int index) throws IDocConversionException;
    char[] getCharArray(int index) throws IDocConversionException;
    InputStream getBinaryStream(int index) throws IDocConversionException;
    Reader getCharacterStream(int index) throws IDocConversionException;


    /* Sets the value of the field at the index from its string representation. */
    void setValue(int index, String value) throws IDocConversionException, IDocSyntaxException;

    /**
     * 
     * Returns the full name of the used class from a field.
     * 
     * @param name field name
     * @return full type name or null
     * @throws IDocFieldNotFoundException name was not found in metadata
     */
    String getClassNameOfValue(String name) throws IDocFieldNotFoundException;

    /**
     * Declares only IDocFieldNotFoundException, matching getString(int), which declares no checked
     * exception.
     */
    String getString(String name) throws IDocFieldNotFoundException;
    char getChar(String name) throws IDocFieldNotFoundException, IDocConversionException;
    short getShort(String name) throws IDocFieldNotFoundException, IDocConversionException;
    int getInt(String name) throws IDocFieldNotFoundException, IDocConversionException;
    long getLong(String name) throws IDocFieldNotFoundException, IDocConversionException;
    BigInteger getBigInteger(String name) throws IDocFieldNotFoundException, IDocConversionException;
    double getDouble(String name) throws IDocFieldNotFoundException, IDocConversionException;
    BigDecimal getBigDecimal(String name) throws IDocFieldNotFoundException, IDocConversionException;
    Date getDate(String name) throws IDocFieldNotFoundException, IDocConversionException;
    Date getTime(String name) throws IDocFieldNotFoundException, IDocConversionException;
    byte[] getByteArray(String name) throws IDocFieldNotFoundException, IDocConversionException;
    char[] getCharArray(String name) throws IDocFieldNotFoundException, IDocConversionException;
    InputStream getBinaryStream(String name) throws IDocFieldNotFoundException, IDocConversionException;
    Reader getCharacterStream(String name) throws IDocFieldNotFoundException, IDocConversionException;


    /**
     * Index-based setters throw only conversion and syntax exceptions. The name-based ones also
     * throw IDocFieldNotFoundException.
     */
    void setValue(int index, char value)  throws IDocConversionException, IDocSyntaxException;
    void setValue(int index, char[] value)  throws IDocConversionException, IDocSyntaxException;
    /**
     * The offset and length select a part of src. For example, srcOfs 2 with srcLength 3 names
     * src[2], src[3] and src[4].
     */
    void setValue(int index, char[] src, int srcOfs, int srcLength) throws IDocConversionException, IDocSyntaxException;
    void setValue(int index, short value)  throws IDocConversionException, IDocSyntaxException;
    void setValue(int index,  int value)   throws IDocConversionException, IDocSyntaxException;
    void setValue(int index, long value)   throws IDocConversionException, IDocSyntaxException;
    void setValue(int index, double value)   throws IDocConversionException, IDocSyntaxException;
    void setValue(int index, byte[] data)   throws IDocConversionException, IDocSyntaxException;
    /**
     * Java picks overloads without boxing first, so a boxed Integer or Double matches this Object
     * overload rather than the int or double one. A bare null literal fits String, char[], byte[]
     * and Object, none more specific than the others, so it does not compile without a cast.
     */
    void setValue(int index, Object nicevalue) throws IDocConversionException, IDocSyntaxException;

    /**
     * The name-based float and byte setters come after this block. Without them, a float argument
     * would widen to the double overload and a byte to the short one.
     */
    void setValue(String name, String value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
    void setValue(String name, char[] value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
    void setValue(String name, char[] value, int ofs, int len) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
    void setValue(String name, char value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
    void setValue(String name, short value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
    void setValue(String name, int value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
    void setValue(String name, long value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
    void setValue(String name, double value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;

    /**
     * These overloads keep float and byte arguments from widening to the double and short setters.
     * Removing them would silently route such calls there.
     */
    void setValue(int index, float value)  throws IDocConversionException, IDocSyntaxException;
    void setValue(String name, float value)  throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
    void setValue(int index, byte value)  throws IDocConversionException, IDocSyntaxException;
    void setValue(String name, byte value)  throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
    void setValue(String name, byte[] data)  throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;
    /**
     * The same null-literal ambiguity as setValue(int, Object) applies here, and a cast picks the
     * overload.
     */
    void setValue(String name, Object nicevalue)throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;

    /**
     * Only the name-based variant declares IDocFieldNotFoundException. The index-based one
     * declares no checked exception.
     */
    boolean isInitialized(String name) throws IDocFieldNotFoundException;
    boolean isInitialized(int index);
}
