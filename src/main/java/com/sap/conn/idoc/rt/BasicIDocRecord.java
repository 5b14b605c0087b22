package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRecord;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.record.impl.AbstractRecord;

import java.io.Serializable;

/**
 * <p>Implementation of basic IDoc record functionality.</p>
 *
 */
public class BasicIDocRecord extends AbstractRecord implements IDocRecord, Serializable {

    private static final long serialVersionUID = 1000L;

    // Field value checking on set is configurable
    protected boolean m_checkFieldValuesOnSet = false;

    protected DefaultIDocRecordMetaData recordMetaData = null;

    /**
     * <p>Constructor.</p>
     *
     * @param recordType record type
     * @param recordMetaData record meta data
     */
    public BasicIDocRecord(int recordType, IDocRecordMetaData recordMetaData) {
        // Meta data that is not a DefaultIDocRecordMetaData fails here with a ClassCastException.
        super(recordType, (DefaultIDocRecordMetaData) recordMetaData);

        // Kept with its concrete type so isValidValue, isValueMatchingDatatype, getDatatype and
        // getRecordLength can be called on it.
        this.recordMetaData = (DefaultIDocRecordMetaData) recordMetaData;
    }

    /**
     * <p>Constructor.</p>
     *
     * @param recordMetaData record meta data
     */
    public BasicIDocRecord(IDocRecordMetaData recordMetaData) {
        // The record type defaults to PARAMETER.
        this(PARAMETER, recordMetaData);
    }

    /**
     * <p>Checks whether the field value matches its datatype.</p>
     *
     * @param index field index
     */
    public void checkFieldMatchingDatatype(int index) throws IDocConversionException {
        int fieldCount = metaData.getFieldCount();

        // Bounds are checked first so isInitialized and getString only ever see an index in 0 <=
        // index < getFieldCount().
        if (index < 0) {
            throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
        }

        if (index >= fieldCount) {
            throw new IndexOutOfBoundsException(
                    "index >= getNumFields() [" + index + ">=" + fieldCount + "]");
        }

        // Uninitialized fields are skipped, so a field that was never set never fails the datatype
        // check.
        if (isInitialized(index) && !recordMetaData.isValueMatchingDatatype(index, getString(index))) {
            throw new IDocConversionException(
                this,
                getName(index),
                "Value of segment field \""
                    + getName(index)
                    + "\" cannot be converted to datatype "
                    + recordMetaData.getDatatype(index)
                    + ".");
        }

    }

    /**
     * <p>Checks whether the field value is a valid value.</p>
     * 
     * @param index field index
     */
    public void checkFieldValue(int index) throws IDocSyntaxException {
        // This overload includes the datatype check.
        checkFieldValue(index, true);
    }

    /**
     * <p>Checks whether the field value is a valid value.</p>
     *
     * @param index field index
     * @param checkDatatype flag to indicate whether the data type check should be included 
     */
    public void checkFieldValue(int index, boolean checkDatatype) throws IDocSyntaxException {
        int fieldCount = metaData.getFieldCount();

        if (index < 0) {
            throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
        }

        if (index >= fieldCount) {
            throw new IndexOutOfBoundsException(
                    "index >= getNumFields() [" + index + ">=" + fieldCount + "]");
        }

        if (isInitialized(index)) {
            if (!recordMetaData.isValidValue(index, getString(index), checkDatatype)) {
                throw new IDocSyntaxException(
                        this,
                        getName(index),
                        "Invalid value for segment field \"" + getName(index) + "\".");
            }
        }
    }

    /**
     * <p>Checks whether all field values are valid values.</p>
     */
    public void checkFieldValues() throws IDocSyntaxException {
        checkFieldValues(true);
    }

    /**
     * <p>Checks whether all field values are valid values.</p>
     *
     * @param checkDatatype flag to indicate whether the data type check should be included 
     */
    public void checkFieldValues(boolean checkDatatype) throws IDocSyntaxException {
        int numFields = metaData.getFieldCount();

        // Stops at the first initialized field with an invalid value; later fields are not
        // checked. Uninitialized fields are skipped.
        for (int idx = 0; idx < numFields; idx++) {
            if (isInitialized(idx)) {
                if (!recordMetaData.isValidValue(idx, getString(idx), checkDatatype)) {
                    throw new IDocSyntaxException(
                            this,
                            getName(idx),
                            "Invalid value for segment field \"" + getName(idx) + "\".");
                }
            }
        }

    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#disableFieldValueChecking()
     */
    public void disableFieldValueChecking() {
        m_checkFieldValuesOnSet = false;
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#enableFieldValueChecking()
     */
    public void enableFieldValueChecking() {
        m_checkFieldValuesOnSet = true;

    }

    /**
     * <p>Retrieves the field meta data for the specified index.</p>
     * 
     * @param index field index
     * @return the field meta data
     */
    public DefaultIDocFieldMetaData getFieldMetaData(int index) {
        // The cast requires the extended field meta data to be a DefaultIDocFieldMetaData.
        return (DefaultIDocFieldMetaData) metaData.getExtendedFieldMetaData(index);
    }

    /**
     * <p>Retrieves the field meta data for the specified field name.</p>
     * 
     * @param name field name
     * @returns the field meta data
     * @exception IDocFieldNotFoundException if field could not be found
     */
    public DefaultIDocFieldMetaData getFieldMetaData(String name) throws IDocFieldNotFoundException {
        return (DefaultIDocFieldMetaData) metaData.getExtendedFieldMetaData(name);
    }

    /* 
     * (non-Javadoc)
     * @see com.sap.conn.idoc.IDocRecord#getLength()
     */
    public int getLength() {
        // The length comes from the record meta data, not from the values currently held.
        return recordMetaData.getRecordLength();
    }

    /* 
     * (non-Javadoc)
     * @see com.sap.conn.idoc.IDocRecord#getName(int) 
     */
    public String getName(int index) {
        int num_fields = metaData.getFieldCount();

        if (index < 0) {
            throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
        }

        if (index >= num_fields) {
            throw new IndexOutOfBoundsException(
                    "index >= getNumFields() [" + index + ">=" + num_fields + "]");
        }

        return metaData.getName(index);
    }

    /* 
     * (non-Javadoc)
     * @see com.sap.conn.idoc.IDocRecord#getNumFields() 
     */
    public int getNumFields() {
        return metaData.getFieldCount();
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#getValue(int) 
     */    
    @Override
    public Object getValue(int index) throws IDocConversionException {
        int num_fields = metaData.getFieldCount();

        if (index < 0) {
            throw new IndexOutOfBoundsException("index < 0 [" + index + "<0]");
        }

        if (index >= num_fields) {
            throw new IndexOutOfBoundsException(
                    "index >= getNumFields() [" + index + ">=" + num_fields + "]");
        }

        // Fields without meta data or without a datatype, and any datatype not listed below, fall
        // back to the string value.
        DefaultIDocFieldMetaData fieldMetaData = getFieldMetaData(index);
        if (fieldMetaData != null) {
            IDocDatatype fieldDatatype = fieldMetaData.getDatatype();
            if (fieldDatatype != null) {
                if (fieldDatatype == IDocDatatype.STRING) {
                    return getString(index);
                }
                // STRING and NUMERIC both come back as String. Only INTEGER, DECIMAL, DATE, TIME
                // and BINARY are converted.
                if (fieldDatatype == IDocDatatype.NUMERIC) {
                    return getString(index);
                }
                if (fieldDatatype == IDocDatatype.INTEGER) {
                    return getBigInteger(index);
                }
                if (fieldDatatype == IDocDatatype.DECIMAL) {
                    return getBigDecimal(index);
                }
                if (fieldDatatype == IDocDatatype.DATE) {
                    return getDate(index);
                }
                if (fieldDatatype == IDocDatatype.TIME) {
                    return getTime(index);
                }
                if (fieldDatatype == IDocDatatype.BINARY) {
                    return getByteArray(index);
                }
            }
        }

        return getString(index);
    }

    /**
     * <p>Retrieves the record meta data.</p>
     *
     * @return the record meta data
     */
    public IDocRecordMetaData getRecordMetaData() {
        return (IDocRecordMetaData) metaData;
    }

    /**
     * <p>Checks whether field value checking is enabled.</p>
     * 
     * @returns <code>true</code> if field value checking is enabled
     */
    public boolean isFieldValueCheckingEnabled() {
        return m_checkFieldValuesOnSet;
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(int, byte[]) 
     */ 
    @Override
    public void setValue(int index, byte[] value)
        throws IDocConversionException, IDocSyntaxException {

        // The value is stored before any check runs, so it stays in the record even when one of
        // the checks below throws.
        super.setValue(index, value);

        // The datatype check always runs. Only the broader validity check depends on
        // enableFieldValueChecking().
        checkFieldMatchingDatatype(index);

        if (m_checkFieldValuesOnSet) {
            // The datatype was just checked, so the validity check passes false to skip it.
            checkFieldValue(index, false);
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(int, char) 
     */ 
    @Override
    public void setValue(int index, char value)
        throws IDocConversionException, IDocSyntaxException {

        // Same order as setValue(int, byte[]): store, datatype check, then the optional validity
        // check.
        super.setValue(index, value);

        checkFieldMatchingDatatype(index);

        if (m_checkFieldValuesOnSet) {
            checkFieldValue(index, false);
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(int, double) 
     */ 
    @Override
    public void setValue(int index, double value)
        throws IDocConversionException, IDocSyntaxException {

        super.setValue(index, value);

        checkFieldMatchingDatatype(index);

        if (m_checkFieldValuesOnSet) {
            checkFieldValue(index, false);
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(int, int) 
     */ 
    @Override
    public void setValue(int index, int value)
        throws IDocConversionException, IDocSyntaxException {

        super.setValue(index, value);

        checkFieldMatchingDatatype(index);

        if (m_checkFieldValuesOnSet) {
            checkFieldValue(index, false);
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(int, long) 
     */ 
    @Override
    public void setValue(int index, long value)
        throws IDocConversionException, IDocSyntaxException {

        super.setValue(index, value);

        checkFieldMatchingDatatype(index);

        if (m_checkFieldValuesOnSet) {
            checkFieldValue(index, false);
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(int, java.lang.Object) 
     */ 
    @Override
    public void setValue(int index, Object value)
        throws IDocConversionException, IDocSyntaxException {

        super.setValue(index, value);

        checkFieldMatchingDatatype(index);

        if (m_checkFieldValuesOnSet) {
            checkFieldValue(index, false);
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(int, short) 
     */ 
    @Override
    public void setValue(int index, short value)
        throws IDocConversionException, IDocSyntaxException {

        super.setValue(index, value);

        checkFieldMatchingDatatype(index);

        if (m_checkFieldValuesOnSet) {
            checkFieldValue(index, false);
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(int, java.lang.String) 
     */ 
    @Override
    public void setValue(int index, String value)
        throws IDocConversionException, IDocSyntaxException {

        super.setValue(index, value);

        checkFieldMatchingDatatype(index);

        if (m_checkFieldValuesOnSet) {
            checkFieldValue(index, false);
        }
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(java.lang.String, byte[]) 
     */ 
    @Override
    public void setValue(String name, byte[] value)
        throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {

        // The name is turned into an index and the index overload runs, so every name-based setter
        // gets the same checks.
        setValue(indexOf(name), value);
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(java.lang.String, char) 
     */ 
    @Override
    public void setValue(String name, char value)
        throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {

        setValue(indexOf(name), value);
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(java.lang.String, double) 
     */ 
    @Override
    public void setValue(String name, double value)
        throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {

        setValue(indexOf(name), value);
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(java.lang.String, int) 
     */ 
    @Override
    public void setValue(String name, int value)
        throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {

        setValue(indexOf(name), value);
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(java.lang.String, long) 
     */ 
    @Override
    public void setValue(String name, long value)
        throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {

        setValue(indexOf(name), value);
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(java.lang.String, java.lang.Object) 
     */ 
    @Override
    public void setValue(String name, Object value)
        throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {

        setValue(indexOf(name), value);
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(java.lang.String, short) 
     */ 
    @Override
    public void setValue(String name, short value)
        throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {

        setValue(indexOf(name), value);
    }

    /* 
     * (non-Javadoc) 
     * @see com.sap.conn.idoc.IDocRecord#setValue(java.lang.String, java.lang.String) 
     */ 
    @Override
    public void setValue(String name, String value)
        throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {

        setValue(indexOf(name), value);
    }

    /**
     * <p>Clones the record.</p>
     *
     * @return the cloned record
     */
    @Override
    public Object clone() {
        return super.clone();
    }
}
