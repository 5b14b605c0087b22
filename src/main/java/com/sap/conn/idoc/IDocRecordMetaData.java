package com.sap.conn.idoc;

import java.io.Serializable;

/**
 * Represents the meta data of a record or segment
 */
public interface IDocRecordMetaData extends Serializable {

	/**
	 * Constant for name that is not initialized yet.
	 * 
	 * @see com.sap.conn.idoc.IDocRecordMetaData#getName()
	 */
	public static final int UNINITIALIZED = -1;

	/**
	 * Internal data type: invalid
	 */
	public static final int TYPE_INVALID = -1;

	/**
	 * Internal data type: character
	 */
	public static final int TYPE_CHAR = 0;

	/**
	 * Internal data type: date
	 */
	public static final int TYPE_DATE = 1;

	/**
	 * Internal data type: Decimal
	 */
	public static final int TYPE_BCD = 2;

	/**
	 * Internal data type: time
	 */
	public static final int TYPE_TIME = 3;

	/**
	 * Internal data type: byte
	 */
	public static final int TYPE_BYTE = 4;

	/**
	 * Internal data type: internal table
	 */
	public static final int TYPE_ITAB = 5;

	/**
	 * Internal data type: numc
	 */
	public static final int TYPE_NUM = 6;

	/**
	 * Internal data type: floating point
	 */
	public static final int TYPE_FLOAT = 7;

	/**
	 * Internal data type: 4-byte integer
	 */
	public static final int TYPE_INT = 8;

	/**
	 * Internal data type: 2-byte integer
	 */
	public static final int TYPE_INT2 = 9;

	/**
	 * Internal data type: 1-byte integer
	 */
	public static final int TYPE_INT1 = 10;

	/**
	 * Internal data type: structure
	 */
	public static final int TYPE_STRUCTURE = 17;

	/**
	 * Internal data type: string
	 */
	public static final int TYPE_STRING = 29;

	/**
	 * Internal data type: xstring
	 */
	public static final int TYPE_XSTRING = 30;
	
	/**
	 * Internal data type: table
	 */
	public static final int TYPE_TABLE = 99;

	/**
	 * Internal data type: exception
	 */
	public static final int TYPE_EXCEPTION = 98;
	

	/**
	 * Returns the name of this <code>IDocRecordMetaData</code>.
	 * 
	 * @return  the name of this <code>IDocRecordMetaData</code>
	 */
	public abstract String getName();

	/**
	 * Returns the total length of all fields of a record/segment.
	 * 
	 * @return  the length of the record/segment
	 */
	public abstract int getRecordLength();

	/**
	 * Returns the total number of fields of a record/segment.
	 * 
	 * @return  the number of the fields of the record/segment
	 */
	public abstract int getNumFields();

	/**
	 * Returns the name of a field at a given position.
	 * 
	 * @param  index  zero-based position of a field
	 * @return        the field name
	 */
	public abstract String getName(int index);

	/**
	 * Returns the position of a field.
	 * 
	 * @param  fieldName  the name of a field
	 * @return            the zero-based position of the field
	 */
	public abstract int indexOf(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns the description of a field at a given position.
	 * 
	 * @param  index  zero-based position of a field
	 * @return        the field description
	 */
	public abstract String getDescription(int index);

	/**
	 * Returns the description of a field.
	 * 
	 * @param  fieldName  the name of a field
	 * @return            the field description
	 */
	public abstract String getDescription(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns the data type of a field as integer value
	 * <code>TYPE_...</code>, for example <code>TYPE_INT</code>.
	 * 
	 * @param  fieldName  the name of the field
	 * @return            the field type
	 * 
	 * @see #TYPE_CHAR
	 * @see #TYPE_BCD
	 * @see #TYPE_INT
	 * @see #TYPE_FLOAT
	 * @see #TYPE_DATE
	 * @see #TYPE_TIME
	 */
	public abstract int getType(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns the data type of a field at a given position as integer value
	 * <code>TYPE_...</code>, for example <code>TYPE_INT</code>.
	 * 
	 * @param  index  zero-based position of a field
	 * @return        the field type
	 * 
	 * @see #TYPE_CHAR
	 * @see #TYPE_BCD
	 * @see #TYPE_INT
	 * @see #TYPE_FLOAT
	 * @see #TYPE_DATE
	 * @see #TYPE_TIME
	 */
	public abstract int getType(int index);

	/**
	 * Returns the data type of a field as string value
	 * <code>TYPE_...</code>, for example <code>TYPE_INT</code>.
	 * 
	 * @param  fieldName  the name of the field
	 * @return            the field type
	 * 
	 * @see #TYPE_CHAR
	 * @see #TYPE_BCD
	 * @see #TYPE_INT
	 * @see #TYPE_FLOAT
	 * @see #TYPE_DATE
	 * @see #TYPE_TIME
	 */
	public abstract String getTypeAsString(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns the data type of a field at a given position as string value
	 * <code>TYPE_...</code>, for example <code>TYPE_INT</code>.
	 * 
	 * @param  index  zero-based position of a field
	 * @return        the field type
	 * 
	 * @see #TYPE_CHAR
	 * @see #TYPE_BCD
	 * @see #TYPE_INT
	 * @see #TYPE_FLOAT
	 * @see #TYPE_DATE
	 * @see #TYPE_TIME
	 */
	public abstract String getTypeAsString(int index);

	/**
	 * Returns the data type of a field as {@link com.sap.conn.idoc.IDocDatatype IDocDatatype}.
	 * 
	 * @param  fieldName  the name of a field
	 * @return            the field type
	 * 
	 * @see com.sap.conn.idoc.IDocDatatype
	 */
	public abstract IDocDatatype getDatatype(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns the data type of a field at a given position as {@link com.sap.conn.idoc.IDocDatatype IDocDatatype}.
	 * 
	 * @param  index  zero-based position of a field
	 * @return        the field type
	 * 
	 * @see com.sap.conn.idoc.IDocDatatype
	 */
	public abstract IDocDatatype getDatatype(int index);

	/**
	 * Returns the name of the data type of a field.
	 * 
	 * @param  fieldName  the name of a field
	 * @return            the name of the data type
	 */
	public abstract String getDataTypeName(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns the name of the data type of a field at a given position.
	 * 
	 * @param  index  zero-based position of a field
	 * @return        the name of the data type
	 */
	public abstract String getDataTypeName(int index);

	/**
	 * Returns the name of the data element of a field.
	 * 
	 * @param  fieldName  the name of a field
	 * @return            the name of the data element
	 */
	public abstract String getDataElementName(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns the name of the the data element of a field at a given index.
	 * 
	 * @param  index  zero-based position of a field
	 * @return        the name of the data element
	 */
	public abstract String getDataElementName(int index);

	/**
	 * Returns the domain name of a field.
	 * 
	 * @param  fieldName  the name of a field
	 * @return            the domain name
	 */
	public abstract String getDomainName(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns the domain name of a field at a given position.
	 * 
	 * @param  index  zero-based position of a field
	 * @return        the domain name
	 */
	public abstract String getDomainName(int index);

	/**
	 * Returns the check table name of a field of type CUKY.
	 * 
	 * @param  fieldName  the name of a field
	 * @return            the check table name
	 */
	public abstract String getCheckTableName(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns the check table name of a field of type CUKY at a given position.
	 * 
	 * @param  index  zero-based position of a field
	 * @return        the check table name
	 */
	public abstract String getCheckTableName(int index);

	/**
	 * Checks if the field is a field of type CUKY or QUAN
	 * that contains a currency or a unit code whose interpretation is defined
	 * by ISO standards.
	 * 
	 * @param  fieldName  the name of a field
	 * @return            <code>true</code> if the field is defined by an ISO code,
	 *                    <code>false</code> otherwise
	 */
	public abstract boolean isISOCode(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Checks if the field at a given position is a field of type CUKY or QUAN
	 * that contains a currency or a unit code whose interpretation is defined
	 * by ISO standards.
	 * 
	 * @param  index  zero-based position of a field
	 * @return        <code>true</code> if the field is defined by an ISO code,
	 *                <code>false</code> otherwise
	 */
	public abstract boolean isISOCode(int index);

	/** Returns the length of a field.
	 * 
	 * @param  fieldName  the name of a field
	 * @return            the field length
	 */
	public abstract int getLength(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns the length of a field at a given position.
	 * 
	 * @param   index  zero-based position of a field
	 * @return         the field length
	 */
	public abstract int getLength(int index);

	/**
	 * Returns the offset of a field within the record.
	 * 
	 * @param  fieldName  the name of a field
	 * @return            the field offset
	 */
	public abstract int getOffset(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns the offset of a field at a given position within the record.
	 * 
	 * @param  index  zero-based position of a field
	 * @return        the field offset
	 */
	public abstract int getOffset(int index);

	 /**
     * Returns the internal length of a field, 
     * needed for internal storage.<p>
     *
	 * This length is always required to be equal to the 'internal length' from the SAP backend.
	 * Note that fields declared as <code>String</code> or <code>XString</code> in ABAP have no internal length.
	 * For these types of datatypes <code>-1</code> is returned.
	 * 
	 * @param fieldName the name of the field
	 * @return    the length of the field for internal storage, or -1
	 */
	public abstract int getInternalLength(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns the internal length of a field at a given index, 
	 * needed for internal storage.<p>
	 *
	 * This length is always required to be equal to the 'internal length' from the SAP backend.
	 * Note that fields declared as <code>String</code> or <code>XString</code> in ABAP have no internal length.
	 * For these types of datatypes <code>-1</code> is returned.
	 * 
	 * @param index zero-based position of a field
	 * @return the length of the field for internal storage
	 */
	public abstract int getInternalLength(int index);    

	/** Returns the output length of a field.
	 * 
	 * @param  fieldName  the name of a field
	 * @return            the field length
	 */
	public abstract int getOutputLength(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns the output length of a field at a given position.
	 * 
	 * @param   index  zero-based position of a field
	 * @return         the field length
	 */
	public abstract int getOutputLength(int index);    
	
	/**
	 * Checks if a given value is a valid description of a field.
	 * 
	 * @param   fieldName  the name of a field
	 * @param   value      the value to be checked
	 * @return             <code>true</code> if the value is a valid
	 *                     representing the field,
	 *                     <code>false</code> otherwise
	 */
	public abstract boolean isValueMatchingDatatype(String fieldName, String value)
			throws IDocFieldNotFoundException;

	/**
	 * Checks if a given value is a valid description of a field
	 * at a given position.
	 * 
	 * @param   index  zero-based position of a field
	 * @param   value  the value to be checked
	 * @return         <code>true</code> if the value is a valid
	 *                 representing the field,
	 *                 <code>false</code> otherwise
	 */
	public abstract boolean isValueMatchingDatatype(int index, String value);

	/**
	 * Returns all value descriptions of a field 
	 * as contained in the SAP backend, for example:
	 * <blockquote>
	 * <pre>
	 * A(appropriate return value 1)
	 * B(appropriate return value 2)
	 * C(appropriate return value 3)
	 * </pre>
	 * </blockquote>
	 * 
	 * @param  fieldName  the name of a field
	 * @return            array of value descriptions
	 */
	public abstract String[] getValueDescriptions(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns all value descriptions of a field at a given position
	 * as contained in the SAP backend, e.g.:
	 * <blockquote>
	 * <pre>
	 * A(appropriate return value 1)
	 * B(appropriate return value 2)
	 * C(appropriate return value 3)
	 * </pre>
	 * </blockquote>
	 * 
	 * @param  index  zero-based position of a field
	 * @return        array of value descriptions
	 */
	public abstract String[] getValueDescriptions(int index);

	/**
	 * Returns the description of a given value of a field 
	 * as contained in the SAP backend, for example:
	 * <blockquote>
	 * <pre>
	 * A(appropriate return value 1)
	 * B(appropriate return value 2)
	 * C(appropriate return value 3)
	 * </pre>
	 * </blockquote>
	 * 
	 * @param  fieldName  the name of a field
	 * @param  value      the value
	 * @return            the string representation of the given field value,
	 *                    or <code>null</code> if no such value exists
	 */
	public abstract String getValueDescription(String fieldName, String value) throws IDocFieldNotFoundException;

	/**
	 * Returns the description of a given value of a field at a given indexposition
	 * as contained in the SAP backend, e.g.:
	 * <blockquote>
	 * <pre>
	 * A(appropriate return value 1)
	 * B(appropriate return value 2)
	 * C(appropriate return value 3)
	 * </pre>
	 * </blockquote>
	 * 
	 * @param  index  zero-based position of a field
	 * @param  value  the value
	 * @return        the description of the given field value
	 *                or <code>null</code> if no such value exists
	 */
	public abstract String getValueDescription(int index, String value);

	/**
	 * Returns all fixed values of a field as contained in the SAP backend.
	 * For example for a field of type CHAR with length 2:
	 * <blockquote>
	 * <pre>
	 * AB
	 * AC
	 * B1
	 * </pre>
	 * </blockquote>
	 * If no fixed values exist an empty array will be returned.
	 * 
	 * @param  fieldName  the name of a field
	 * @return            an array containing all fixed values as string
	 */
	public abstract String[] getValues(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns all fixed values of a field at a given position as contained
	 * in the SAP backend, e.g.:
	 * <blockquote>
	 * <pre>
	 * AB
	 * AC
	 * B1
	 * </pre>
	 * </blockquote>
	 * If no fixed values exist an empty array will be returned.
	 * 
	 * @param  index  zero-based position of a field
	 * @return        an array containing all fixed values as string
	 */
	public abstract String[] getValues(int index);

	/**
	 * Returns all value ranges of a given field as contained in the SAP backend,
	 * for example:
	 * <blockquote>
	 * <pre>
	 * _ABC-AB|
	 * _A00-A99|
	 * _02-003|
	 * ...
	 * </pre>
	 * </blockquote>
	 * 
	 * @param   fieldName  the name of a field
	 * @return             an array containing all range values as string,
	 *                     or an array of length 0 if no such ranges exist
	 */
	public abstract String[][] getValueRanges(String fieldName) throws IDocFieldNotFoundException;

	/**
	 * Returns the value ranges of a given field at a given position
	 * as contained in the SAP backend, e.g:
	 * <blockquote>
	 * <pre>
	 * _ABC-AB|
	 * _A00-A99|
	 * _02-003|
	 * ...
	 * </pre>
	 * </blockquote>
	 * 
	 * @param   index  zero-based position of a field
	 * @return         an array containing all range values as string,
	 *                 or an array of length 0 if no such ranges exist
	 */
	public abstract String[][] getValueRanges(int index);

	/**
	 * Checks if a given value is a valid value not conflicting with
	 * the fixed values and the value ranges of a given field.
	 * 
	 * @param   fieldName  the name of a field
	 * @param   value      the value to be checked
	 * @return             <code>true</code> if the value is a valid
	 *                     value of the given field,
	 *                     <code>false</code> otherwise
	 */
	public abstract boolean isValidValue(String fieldName, String value) throws IDocFieldNotFoundException;

	/**
	 * Checks if a given value is a valid value not conflicting with
	 * the fixed values and the value ranges of a given field
	 * at a given position.
	 * 
	 * @param   index  zero-based position of a field
	 * @param   value  the value to be checked
	 * @return         <code>true</code> if the value is a valid
	 *                 value of the given field,
	 *                 <code>false</code> otherwise
	 */
	public abstract boolean isValidValue(int index, String value);

	/**
	 * Checks if a given value is a valid value not conflicting with
	 * the fixed values of a given field and optionally not conflicting with
	 * the value ranges of a given field.
	 * 
	 * @param  fieldName   the name of a field
	 * @param  value       the value to be checked
	 * @param  checkRange  <code>true</code> the given value must not conflict
	 *                     with the value ranges of the field,
	 *                     <code>false</code> if the given value may not be
	 *                     in any of the value ranges of the field
	 * @return             <code>true</code> if the value is a valid
	 *                     value of the given field,
	 *                     <code>false</code> otherwise
	 */
	public abstract boolean isValidValue(String fieldName, String value, boolean checkRange)
			throws IDocFieldNotFoundException;

	/**
	 * Checks if a given value is a valid value not conflicting with
	 * the fixed values of a given field and optionally not conflicting with
	 * the value ranges of a given field at a given position.
	 * 
	 * @param  index   zero-based position of a field
	 * @param  value   the value to be checked
	 * @param  checkRange  <code>true</code> the given value must not
	 *                     conflict with the value ranges of the field,
	 *                     <code>false</code> if the given value may not be
	 *                     in any of the value ranges of the field
	 * @return <code>true</code> if the value is a valid
	 *                 value of the given field,
	 *                 <code>false</code> otherwise
	 */
	public abstract boolean isValidValue(int index, String value, boolean checkRange);

	/**
	 * Locks this <code>IDocRecordMetaData</code> instance for modification.
	 * <code>IDocRecordMetaData</code> is immutable after locking.
	 * 
	 * @see #isLocked
	 */
	public abstract void lock();

	/**
	 * Checks if this <code>IDocRecordMetaData</code> is locked.
	 * 
	 * @return  <code>true</code> if the <code>IDocRecordMetaData</code>
	 *          is locked; <code>false</code> otherwise
	 * 
	 * @see #lock
	 */
	public abstract boolean isLocked();
}
