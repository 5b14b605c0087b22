/*
 * Describes the fields of an IDoc record on top of the generic record metadata base. Fields are
 * appended through add. Every IDoc-specific query, by field position or by field name, casts that
 * field's stored extended metadata to DefaultIDocFieldMetaData and forwards the call to it. The
 * casts mean each field added must carry a DefaultIDocFieldMetaData as its extended metadata,
 * although add accepts any ExtendedFieldMetaData. The name-based variants declare
 * IDocFieldNotFoundException for names the record does not hold.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.rt.record.ExtendedFieldMetaData;
import com.sap.conn.idoc.rt.record.impl.DefaultRecordMetaData;

import java.io.Serializable;

public class DefaultIDocRecordMetaData extends DefaultRecordMetaData implements IDocRecordMetaData, Serializable
{
    /**
     * Fixed serialization id, so instances written and read by builds with the same class shape
     * stay compatible.
     */
    private static final long serialVersionUID = 1000;

    protected DefaultIDocRecordMetaData(String recordType)
    {
        super(recordType);
    }

    protected DefaultIDocRecordMetaData(String recordType, int numFields)
    {
        super(recordType, numFields);
    }

    public void add(String fieldName, int datatype, int byteLength, int byteOffset, int unicodeByteLength, int unicodeByteOffset, int decimals, String longDescription, Object hintForSpecificRepository, ExtendedFieldMetaData extendedFieldMetaData)
    {
        super.add(fieldName, datatype, byteLength, byteOffset, unicodeByteLength, unicodeByteOffset, decimals, longDescription, hintForSpecificRepository, extendedFieldMetaData);
        // Runs after super.add so the count already includes the new field; the new field is then
        // the last one at index getNumFields()-1. For example, adding a third field makes the
        // count 3, so index 2 gets its data buffer offset set to the value getOffset reports for
        // it.
        setDataBufferOffset(getNumFields()-1, getOffset(getNumFields()-1));
    }

    public DefaultIDocFieldMetaData getFieldMetaData(int index)
    {
        // Throws ClassCastException if the field at this index was added with extended metadata of
        // another type.
        return (DefaultIDocFieldMetaData)getExtendedFieldMetaData(index);
    }

    /**
     * Name-based lookup used by every String overload below; kept protected, so outside callers
     * reach fields by name only through the query methods.
     */
    protected DefaultIDocFieldMetaData getFieldMetaData(String name) throws IDocFieldNotFoundException
    {
        return (DefaultIDocFieldMetaData)getExtendedFieldMetaData(name);
    }

    protected void setName(String recordType)
    {
        super.setName(recordType);
    }

    // implementation of interface IDocRecordMetaData

    public int getNumFields()
    {
        // Maps the interface's field count onto the base count; add depends on it to find the
        // index of the field just appended.
        return super.getFieldCount();
    }

    public String getCheckTableName(int index)
    {
        return getFieldMetaData(index).getCheckTableName();
    }

    public String getCheckTableName(String fieldName) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).getCheckTableName();
    }

    public String getDataElementName(int index)
    {
        return getFieldMetaData(index).getDataElementName();
    }

    public String getDataElementName(String fieldName) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).getDataElementName();
    }

    public IDocDatatype getDatatype(int index)
    {
        return getFieldMetaData(index).getDatatype();
    }

    public IDocDatatype getDatatype(String fieldName) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).getDatatype();
    }

    public String getDataTypeName(int index)
    {
        return getFieldMetaData(index).getDataTypeName();
    }

    public String getDataTypeName(String fieldName) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).getDataTypeName();
    }

    public String getDomainName(int index)
    {
        return getFieldMetaData(index).getDomainName();
    }

    public String getDomainName(String fieldName) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).getDomainName();
    }

    public int getInternalLength(int index)
    {
        return getFieldMetaData(index).getInternalLength();
    }

    public int getInternalLength(String fieldName) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).getInternalLength();
    }

    public int getOutputLength(int index)
    {
        return getFieldMetaData(index).getOutputLength();
    }

    public int getOutputLength(String fieldName) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).getOutputLength();
    }

    /**
     * Forwards to the field's own lookup; which description comes back for a given value is
     * decided entirely by DefaultIDocFieldMetaData.
     */
    public String getValueDescription(int index, String value)
    {
        return getFieldMetaData(index).getValueDescription(value);
    }

    public String getValueDescription(String fieldName, String value) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).getValueDescription(value);
    }

    public String[] getValueDescriptions(int index)
    {
        return getFieldMetaData(index).getValueDescriptions();
    }

    public String[] getValueDescriptions(String fieldName) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).getValueDescriptions();
    }

    public String[][] getValueRanges(int index)
    {
        return getFieldMetaData(index).getValueRanges();
    }

    public String[][] getValueRanges(String fieldName) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).getValueRanges();
    }

    public String[] getValues(int index)
    {
        return getFieldMetaData(index).getValues();
    }

    public String[] getValues(String fieldName) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).getValues();
    }

    public boolean isISOCode(int index)
    {
        return getFieldMetaData(index).isISOCode();
    }

    public boolean isISOCode(String fieldName) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).isISOCode();
    }

    /**
     * The checkDatatype flag is passed through unchanged; the two-argument overload further down
     * leaves the choice to the field metadata's own default.
     */
    public boolean isValidValue(int index, String value, boolean checkDatatype)
    {
        return getFieldMetaData(index).isValidValue(value, checkDatatype);
    }

    public boolean isValidValue(String fieldName, String value, boolean checkDatatype) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).isValidValue(value, checkDatatype);
    }

    public boolean isValidValue(int index, String value)
    {
        return getFieldMetaData(index).isValidValue(value);
    }

    public boolean isValidValue(String fieldName, String value) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).isValidValue(value);
    }

    /**
     * Forwards only the datatype check, separate from the value-list check behind isValidValue.
     */
    public boolean isValueMatchingDatatype(int index, String value)
    {
        return getFieldMetaData(index).isValueMatchingDatatype(value);
    }

    /**
     * Same as the index form, but resolves the field by name first, so an unknown name surfaces as
     * IDocFieldNotFoundException before any value is examined.
     */
    public boolean isValueMatchingDatatype(String fieldName, String value) throws IDocFieldNotFoundException
    {
        return getFieldMetaData(fieldName).isValueMatchingDatatype(value);
    }
}
