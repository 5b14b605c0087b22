package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.rt.record.ExtendedFieldMetaData;
import com.sap.conn.idoc.rt.util.ObjectList;
import com.sap.conn.idoc.rt.util.SyncDateFormat;

import java.io.Serializable;
import java.text.ParseException;

/**
 * Provides metadata for an IDoc field.
 */
public class DefaultIDocFieldMetaData
	implements ExtendedFieldMetaData, Cloneable, Serializable {
	
  private static final long serialVersionUID = 1000L;
  
	/** date format instance used for the date data type. */
	protected final static SyncDateFormat m_dateFormat =
		new SyncDateFormat("yyyyMMdd");

	/** date format instance used for the time data type. */
	protected final static SyncDateFormat m_timeFormat =
		new SyncDateFormat("HHmmss");

	/** field name. */
	protected String m_fieldName = null;

	/** length of the field within the IDoc segment record. */
	protected int m_internalLength = 0;

	/**
	 * length of the field in the programmer's representation of the IDoc
	 * segment.
	 */
	protected int m_outputLength = 0;

	/** data type of the field, e.g., "CHAR". */
	protected String m_dataTypeName = null;

	/** data element of the field, if any. */
	protected String m_dataElementName = null;

	/** domain name of the field, if any. */
	protected String m_domainName = null;

	/** field description. */
	protected String m_description = null;

	/** name of the check table, if any. */
	protected String m_checkTableName = null;

	/** indicates an ISO code field. */
	protected boolean m_isISOCode = false;

	/** list of valid values for this field. */
	protected ObjectList m_valueRangeList = null;

	/**
	 * The internal data type of the field (not the SAP data type from the
	 * content of this field).
	 */
	protected IDocDatatype m_datatype = null;

	/**
	 * Creates a new field metadata object for a given field.
	 *
	 * @param fieldName field name
	 * @param internalLength internal length of the field within the IDoc
	 *        segment record
	 * @param outputLength length of the field within the programmer's
	 *        representation of the IDoc segment
	 * @param dataTypeName SAP data type name
	 * @param dataElementName SAP data dictionary data element name
	 * @param domainName SAP data dictionary domain name
	 * @param description SAP data dictionary description
	 * @param checkTableName SAP data dictionary check table name
	 * @param isISOCode true if it is an ISO code field
	 */
	protected DefaultIDocFieldMetaData(String fieldName, int internalLength,
									   int outputLength, String dataTypeName,
							  		   String dataElementName, String domainName,
							  		   String description, String checkTableName,
							  		   boolean isISOCode) {

		m_fieldName = fieldName;
		m_internalLength = internalLength;
		m_outputLength = outputLength;
		m_dataTypeName = dataTypeName;
		m_dataElementName = dataElementName;
		m_domainName = domainName;
		m_description = description;
		m_checkTableName = checkTableName;
		m_isISOCode = isISOCode;
		// Only the internal datatype is derived, once, from dataTypeName. A null or unrecognized
		// type name yields STRING, for which every value passes isValueMatchingDatatype().
		m_datatype = parseDataDictionaryType(m_dataTypeName);

	}

	/**
	 * Adds a valid value for the field.
	 *
	 * @param value valid field value
	 *
	 * <br><br><b>Example</b><br>
	 * The following call shows how to add the value "ABC" as a valid value for
	 * a field:
	 * <br>
	 * <pre>
	 *     fieldMetaData.addValue("ABC");
	 * </pre>
	 *
	 * @see #addValue(String)
	 */
	public void addValue(String value) {
		// A single value is stored as a range with a null high value. getValues() and
		// getValueRanges() use that null to tell single values from ranges.
		addValueRange( new ValueRange(value, null, null));
	}

	/**
	 * Adds a valid value and its description for the field.
	 *
	 * @param value valid field value
	 * @param description field description
	 *
	 * <br><br><b>Example</b><br>
	 * The following call shows how to add the value "ABC" and the description
	 * "ABC Company" as a valid value for a field:
	 * <br>
	 * <pre>
	 *     fieldMetaData.addValue("ABC", "ABC Company");
	 * </pre>
	 *
	 * @see #addValue(String, String)
	 */
	public void addValue(String value, String description) {
		addValueRange( new ValueRange(value, null, description));
	}

	/**
	 * Adds a valid value range for the field.
	 *
	 * @param lowValue low end of valid value range
	 * @param highValue high end of valid value range
	 *
	 * <br><br><b>Example</b><br>
	 * The following call shows how to add the values "A" to "Z" as a valid
	 * value range for a field:
	 * <br>
	 * <pre>
	 *     fieldMetaData.addValueRange("A", "Z");
	 * </pre>
	 *
	 * @see #addValueRange(String, String)
	 */
	public void addValueRange(String lowValue, String highValue) {
		addValueRange( new ValueRange(lowValue, highValue, null));
	}

	/**
	 * Adds a valid value range and its description for the field.
	 *
	 * @param lowValue low end of valid value range
	 * @param highValue high end of valid value range
	 * @param description field description
	 *
	 * <br><br><b>Example</b><br>
	 * The following call shows how to add the values "A" to "Z" and the
	 * description "Letter Range" as a valid value range for a field:
	 * <br>
	 * <pre>
	 *     fieldMetaData.addValueRange("A", "Z", "Letter Range");
	 * </pre>
	 *
	 * @see #addValueRange(String, String, String)
	 */
	public void addValueRange(String lowValue, String highValue, String description) {
		addValueRange( new ValueRange(lowValue, highValue, description));
	}

	/**
	 * Adds the given value range to the list of valid values.
	 *
	 * @param valueRange valid value range
	 */
	private final void addValueRange(ValueRange valueRange) {

		// add value range to value range list of this field
		if (m_valueRangeList != null) {
			// Ranges keep insertion order and duplicates are not filtered, so lookups take the
			// first range that contains the value.
			m_valueRangeList.add(valueRange);
		} else {
			// The list is created on first use. While it is null the field has no value
			// restriction, and isValidValue() skips the range check.
			m_valueRangeList = new ObjectList(valueRange);
		}

	}

	/**
	 * Creates a copy of this object.
	 * The following members are copied:
	 * <ul>
	 *     <li>field name,</li>
	 *     <li>field length,</li>
	 *     <li>SAP data type,</li>
	 *     <li>SAP data element,</li>
	 *     <li>SAP domain,</li>
	 *     <li>field description,</li>
	 *     <li>check table name,</li>
	 *     <li>ISO code flag,</li>
	 *     <li>valid value list (cloned)</li>
	 * </ul>
	 * The internal data type is also copied.
	 *
	 * @return copy of this object
	 */
	@Override
	protected Object clone() {

		try {

			DefaultIDocFieldMetaData fieldMetaData =
				(DefaultIDocFieldMetaData) super.clone();

			if (m_valueRangeList != null) {
				// The copy receives the list returned by ObjectList.clone() instead of this
				// object's list reference. The remaining fields are copied by super.clone().
				fieldMetaData.m_valueRangeList =
					(ObjectList) m_valueRangeList.clone();
			}

			return fieldMetaData;

		} catch(CloneNotSupportedException ex) {
			// The class implements Cloneable, so this branch is not expected. It is mapped to an
			// unchecked error so that clone() declares no checked exception.
			throw new InternalError();
		}

	}

	/**
	 * Creates a string representing a field. This static function builds a
	 * string out of a record and field name, representing a unique key. This
	 * can be used as key while building a hash table.
	 *
	 * @param recordType name of the segment
	 * @param fieldName name of the field
	 * @return string representing the field
	 */
	public static String createKey(String recordType, String fieldName) {

		// Segment and field name are joined by '|', so "SEG" and "FLD" give "SEG|FLD". 61 is only
		// the initial capacity, and longer keys still work. A null part is appended as the text
		// "null".
		StringBuffer key = new StringBuffer(61);
		key.append(recordType);
		key.append('|');
		key.append(fieldName);

		return key.toString();

	}

	/**
	 * Gets the name of the check table for this field. <CODE>null</CODE> if
	 * there is no check table or the check table is not known.
	 *
	 * @return check table name. <CODE>null</CODE> if there is no check table
	 *         or the check table is not known
	 */
	public String getCheckTableName() {
		return m_checkTableName;
	}

	/**
	 * Gets the internal data type for this field. This is not the same as the
	 * SAP data dictionary data type.
	 *
	 * @return internal data type of this field
	 */
	public IDocDatatype getDatatype() {
		return m_datatype;
	}

	/**
	 * Gets the SAP data dictionary data type of this field.
	 *
	 * @return SAP data dictionary data type of this field
	 */
	public String getDataTypeName() {
		return m_dataTypeName;
	}

	/**
	 * Gets the name of the data element of this field. <CODE>null</CODE> if
	 * the data element is not known or there is no data element.
	 *
	 * @return name of the data element of this field. <CODE>null</CODE> if
	 *         data element is not known or there is no data element
	 */
	public String getDataElementName() {
		return m_dataElementName;
	}

	/**
	 * Gets the description of this field. <CODE>null</CODE> if the
	 * description is not known or there is no description.
	 *
	 * @return description of the field. <CODE>null</CODE> if description is
	 *         not known or there is no description.
	 */
	public String getDescription() {
		return m_description;
	}

	/**
	 * Gets the name of the domain of this field.
	 *
	 * @return name of the domain of this field
	 */
	public String getDomainName() {
		return m_domainName;
	}

	/**
	 * Gets the internal length of this field. This is the length of the field
	 * within an IDoc segment record.
	 *
	 * @return internal length of this field
	 */
	public int getInternalLength() {
		return m_internalLength;
	}

	/**
	 * Gets the name of this field.
	 *
	 * @return name of this field
	 */
	public String getFieldName() {
		return m_fieldName;
	}

	/**
	 * Gets the length of this field. This is the length of the field within the
	 * programmer's representation of an IDoc segment.
	 *
	 * @return length of this field
	 */
	public int getOutputLength() {
		return m_outputLength;
	}

	/**
	 * Gets the description of a value of this field. <CODE>null</CODE>, if the
	 * descriptions of the valid field values are not known or the value is not
	 * a valid value of this field.
	 *
	 * @param value a valid value of the field
	 *
	 * @return description of a value of this field. <CODE>null</CODE>, if the
	 *         descriptions of the valid field values are not known or the value
	 *         is not a valid value of the field
	 */
	public String getValueDescription(String value) {

		if (m_valueRangeList != null) {

			ValueRange valueRange = null;

			// iterate list of valid value ranges
			final int numValueRanges = m_valueRangeList.size();
			for (int i = 0; i < numValueRanges; i++) {

				// get next value range
				valueRange = (ValueRange) m_valueRangeList.get(i);

				// check if the given value is in this range of valid values
				if (valueRange.isInValueRange(value)) {
					// The first range containing the value decides, and its description may itself
					// be null.
					return valueRange.getDescription();
				}

			}

		}

		// This is reached when there are no ranges or none of them contains the value.
		return null;

	}

	/**
	 * Gets the descriptions of all valid values for this field.
	 * 
	 * @return an empty array if no field values are known
	 */
	public String[] getValueDescriptions() {

		String[] descriptions = null;

		if (m_valueRangeList != null) {

			final int numValueRanges = m_valueRangeList.size();
			// There is one entry per range, in the same order as getValues() and getValueRanges().
			// Ranges added without a description give null entries.
			descriptions = new String[numValueRanges];

			for (int i = 0; i < numValueRanges; i++) {
				descriptions[i] = ((ValueRange) m_valueRangeList.get(i))
						.getDescription();
			}

		} else {
			descriptions = new String[0];
		}

		return descriptions;

	}

	/**
	 * Gets a list of value ranges for the valid values of this field. Value
	 * ranges define ranges of valid values for the field.
	 *
	 * @return an array of arrays of length 2. An empty array if no values are
	 *         defined.
	 *         The first element carries the beginning and second element
	 *         carries the end of this range.
	 *         The high value is <CODE>null</CODE> for single values.
	 *
	 */
	public String[][] getValueRanges() {

		String[][] valueRanges = (String[][]) null;

		if (m_valueRangeList != null) {

			ValueRange valueRange = null;

			final int numValueRanges = m_valueRangeList.size();
			valueRanges = new String[numValueRanges][2];

			for (int i = 0; i < numValueRanges; i++) {

				valueRange = (ValueRange) m_valueRangeList.get(i);

				valueRanges[i][0] = valueRange.getLowValue();
				// The high end is null for single values.
				valueRanges[i][1] = valueRange.getHighValue();

			}

		} else {
			// An array of length 0 is returned, matching the documented empty result.
			valueRanges = new String[0][0];
		}

		return valueRanges;

	}

	/**
	 * Gets a list of all values and value ranges of this field.
	 *
	 * @return an array with an string representation for every value range.
	 *         An empty array if no values are defined
	 *
	 * <br><br><b>Example</b><br>
	 * The following call shows how to get the values associated with a field.
	 * <br>
	 * <pre>
	 *     String[] values = fieldMetaData.getValues();
	 * </pre>
	 */
	public String[] getValues() {

		String[] values = null;

		if (m_valueRangeList != null) {

			ValueRange valueRange = null;

			final int numValueRanges = m_valueRangeList.size();
			values = new String[numValueRanges];

			for (int i = 0; i < numValueRanges; i++) {

				valueRange = (ValueRange) m_valueRangeList.get(i);

				if (valueRange.getHighValue() == null) {
					values[i] = valueRange.getLowValue();
				} else {
					// A range is rendered as low, " - ", high, so "A" and "Z" give "A - Z".
					values[i] = valueRange.getLowValue() + " - " + valueRange.getHighValue();
				}

			}

		} else {
			values = new String[0];
		}

		return values;

	}

	/**
	 * Indicates if this is an ISO code field.
	 *
	 * @return <CODE>true</CODE> if it is an ISO code field
	 */
	public boolean isISOCode() {
		return m_isISOCode;
	}

	/**
	 * Checks if a value string can represent a valid value of this field. The
	 * value is tested to be of the correct format according to the data type of
	 * the field. If the field has a list of valid values, the value string is
	 * additinally tested to be in the range of valid values.
	 *
	 * @param value value string to test
	 * @return <CODE>true</CODE> if the value string represents a valid value
	 *         of this field
	 */
	public boolean isValidValue(String value) {
		return isValidValue(value, true, null);
	}

	/**
	 * Checks if a value string can represent a valid value of this field.
	 * Depending on the value of <CODE>checkDatatype</CODE>, the value string is
	 * tested to be of the correct format according to the data type of the
	 * field.
	 * If this field has a list of valid values, the value string is
	 * additinally tested to be in the range of valid values.
	 *
	 * @param value value string to test
	 * @param checkDatatype <CODE>true</CODE>: The value string is tested to be
	 *        of the correct format according to the data type of the field.
	 *        <CODE>false</CODE>: The value is not tested to be of the correct
	 *        format according to the data type of the field.
	 * @return <CODE>true</CODE> if the value string is formally correct and is
	 *         in the range of valid values, if they are defined
	 *
	 * <br><br><b>Example</b><br>
	 * The following call shows how to check if a value of a field is valid. The
	 * value has to exactly match the character string as it is in the IDoc.
	 * <br>
	 * <pre>
	 *     if (fieldMetaData.isValidValue("xyz", false)) {
	 *     ...
	 *     }
	 * </pre>
	 *
	 * @see #isValueMatchingDatatype(String)
	 */
	public boolean isValidValue(String value, boolean checkDatatype) {
		return isValidValue(value, checkDatatype, null);
	}
	
	/**
	 * Checks if a value string can represent a valid value of this field,
	 * including the data type check.
	 * 
	 * @param value IDoc-internal value
	 * @param repository An IDoc repository. May be <code>null</code>; it is not used
	 *        by the check
	 * @return <CODE>true</CODE> if the IDoc-internal value is correct
	 */
	private boolean isValidValue(String value, IDocRepository repository) {
		return isValidValue(value, true, repository);
	}
	
	/**
	 * Checks if the IDoc internal value of a field could represent a
	 * valid value for this field. The data type check, if requested, is
	 * applied before the check against the list of valid value ranges.
	 * 
	 * @param value IDoc internal value of a field
	 * @param checkDatatype If set to <CODE>true</CODE> the value is checked to
	 *        match the data type of the field
	 * @param repository An IDoc Repository. May be <code>null</code>; it is not used
	 *        by the check
	 * @return <CODE>true</CODE> if the IDoc internal value represents a correct value.
	 */
	private boolean isValidValue(
							
		String value,
		boolean checkDatatype,
		IDocRepository repository) {
		
		boolean valid = true;

		// check if value matches data type of the field
		if (checkDatatype) {
			// The range check below runs only when the datatype check passed or was not requested.
			valid = isValueMatchingDatatype(value);
		}

		// check if the given value is in this range of valid values
		if (valid && (m_valueRangeList != null)) {
			
			// When a range list exists, the value must lie in at least one of its ranges.
			valid = false;
			
			final int numValueRanges = m_valueRangeList.size();
			for (int i = 0; i < numValueRanges; i++) {				
				if (((ValueRange) m_valueRangeList.get(i)).
											isInValueRange(value)) {
					valid = true;
					break;
				}
			}				
		}

		return valid;

	}

	/**
	 * Checks if a value string is of correct format according to the data type
	 * of the field.
	 *
	 * @param value value string to test
	 * @return <CODE>true</CODE> if the value string is of correct format
	 */
	public boolean isValueMatchingDatatype(String value) {

		// null, empty and all-blank values are accepted for every datatype.
		if (value == null) {
			return true;
		}

		int len = value.length();
		if (len == 0) {
			return true;
		}

		// STRING and BINARY accept any content. So does every unrecognized type name, since such
		// names parse to STRING.
		if ((m_datatype == IDocDatatype.STRING) ||
			(m_datatype == IDocDatatype.BINARY)) {
				return true;
		}

		// jump over leading blanks
		char c = ' ';
		// Leading blanks are skipped. The all-blank case returns below, so after it i points at a
		// non-blank character.
		int i = 0;
		for (; i < len; i++) {
			if (value.charAt(i) != ' ') {
				break;
			}
		}

		// is it a blank string?
		if (i == len) {
			return true;
		}

		// Only unsigned digits are allowed. The first blank ends the number and the trailing loop
		// checks the rest, so "  123  " passes but "12 3" and "-5" fail.
		if (m_datatype == IDocDatatype.NUMERIC) {

			// a sequence of digits, terminated by blank
			while (i < len) {
				c = value.charAt(i++);
				if (c == ' ') {
					break;
				} else if ((c < '0') || (c > '9')) {
					return false;
				}
			}

		} else if (m_datatype == IDocDatatype.INTEGER) {

			// [+-]{0,1}[0-9]+[ ]
			c = value.charAt(i++);
			// An optional sign must be followed by at least one digit. "-5" and "+0" pass, while
			// "+" and "5-" fail.
			if ((c == '-') || (c == '+')) {
				if (i == len) {
					return false;
				}
				c = value.charAt(i++);
				if ((c < '0') || (c > '9')) {
					return false;
				}
			} else if ((c < '0') || (c > '9')) {
				return false;
			}
			while (i < len) {
				c = value.charAt(i++);
				if (c == ' ') {
					break;
				} else if ((c < '0') || (c > '9')) {
					return false;
				}
			}

		} else if (m_datatype == IDocDatatype.DECIMAL) {

			// valid formats:
			// [+-]{0,1}([0-9]+[.]{0,1}[0-9]*|[.][0-9]+)
			// ([eE][+-][0-9]+){0,1}[ ]

			boolean dotParsed = false;
			// The dot and exponent flags allow each part at most once. A dot must always be
			// followed by a digit, so ".5" and "-1.25" pass but "3." fails.
			boolean expParsed = false;

			c = value.charAt(i++);
			if ((c == '-') || (c == '+')) {
				if (i == len) {
					return false;
				}
				c = value.charAt(i++);
				if (c == '.') {
					if (i == len) {
						return false;
					}
					c = value.charAt(i++);
					if ((c < '0') || (c > '9')) {
						return false;
					}
					dotParsed = true;
				} else if ((c < '0') || (c > '9')) {
					return false;
				}
			} else if (c == '.') {
				if (i == len) {
					return false;
				}
				c = value.charAt(i++);
				if ((c < '0') || (c > '9')) {
					return false;
				}
				dotParsed = true;
			} else if ((c < '0') || (c > '9')) {
				return false;
			}

			while (i < len) {

				c = value.charAt(i++);

				if (c == ' ') {
					break;
				} else if ((c == '.') && !dotParsed) {
					if (i == len) {
						return false;
					}
					c = value.charAt(i++);
					if ((c < '0') || (c > '9')) {
						return false;
					} else {
						dotParsed = true;
					}
				} else if (((c == 'E') || (c == 'e')) && !expParsed) {
					// The exponent needs a sign and a digit after the E, hence two more
					// characters. "1E+5" passes, while "1E5" and "1E+" fail.
					if (i+1 >= len) {
						return false;
					}
					c = value.charAt(i++);
					if ((c == '+') || (c == '-')) {
						c = value.charAt(i++);
						if ((c < '0') || (c > '9')) {
							return false;
						}
						// Setting dotParsed here forbids a dot after the exponent, so "1E+5.0"
						// fails. A second E also fails, because it reaches the digit test.
						dotParsed = true;
						expParsed = true;
					} else {
						return false;
					}
				} else if ((c < '0') || (c > '9')) {
					return false;
				}
			}

		} else if (m_datatype == IDocDatatype.DATE) {

			// Exactly eight characters after the leading blanks are taken as the date, and
			// anything after them must be blanks.
			if (i+8 > len) {
				return false;
			}

			String date = value.substring(i, i+8);

			// All zeros and all nines are accepted without parsing. Any other eight characters
			// must parse with the yyyyMMdd pattern.
			if (!(date.equals("00000000") || date.equals("99999999"))) {

				try {
					m_dateFormat.parse(date);
				} catch (ParseException ex) {
					return false;
				}

			}
			i += 8;

		} else if (m_datatype == IDocDatatype.TIME) {

			if (i+6 > len) {
				return false;
			}
			String time = value.substring(i, i+6);

			// The value 240000 is accepted without parsing. Any other six characters must parse
			// with the HHmmss pattern.
			if (!time.equals("240000")) {

				try {
					m_timeFormat.parse(time);
				} catch (ParseException ex) {
					return false;
				}

			}
			i += 6;
		} else {

			// if we get here the data type is unknown and we cannot continue
			// any further testing with it
			return true;

		}

		// jump over trailing blanks
		while (i < len) {
			// Any non-blank after the parsed part rejects the value. Unrecognized datatypes return
			// earlier and never reach this check.
			if (value.charAt(i++) != ' ') {
				return false;
			}
		}

		return true;

	}

	/**
	 * Parses a SAP data dictionary data type and returns the corresponding
	 * internal data type. For unknown data types <CODE>IDocDatatype.STRING
	 * </CODE> is returned.
	 *
	 * @param type SAP data dictionary data type
	 * @return internal data type
	 *
	 * @see IDocDatatype
	 */
	protected static IDocDatatype parseDataDictionaryType(String type) {

		// Matching is exact and case-sensitive. Dispatching on length first limits the number of
		// comparisons.
		if (type != null) {

			if (type.length() == 4) {
				if (type.equals("CHAR")) {
					return IDocDatatype.STRING;
				} else if (type.equals("QUAN")) {
					// QUAN, CURR, FLTP and DEC all map to DECIMAL and share its syntax check,
					// including the exponent form.
					return IDocDatatype.DECIMAL;
				} else if (type.equals("UNIT")) {
					return IDocDatatype.STRING;
				} else if (type.equals("NUMC")) {
					// NUMC, ACCP and PREC are all checked as unsigned digit strings.
					return IDocDatatype.NUMERIC;
				} else if (type.equals("DATS")) {
					return IDocDatatype.DATE;
				} else if (type.equals("TIMS")) {
					return IDocDatatype.TIME;
				} else if (type.equals("CURR")) {
					return IDocDatatype.DECIMAL;
				} else if (type.equals("CUKY")) {
					return IDocDatatype.STRING;
				} else if (type.equals("LANG")) {
					return IDocDatatype.STRING;
				} else if (type.equals("CLNT")) {
					return IDocDatatype.STRING;
				} else if (type.equals("INT1")) {
					return IDocDatatype.INTEGER;
				} else if (type.equals("INT2")) {
					return IDocDatatype.INTEGER;
				} else if (type.equals("INT4")) {
					return IDocDatatype.INTEGER;
				} else if (type.equals("FLTP")) {
					return IDocDatatype.DECIMAL;
				} else if (type.equals("ACCP")) {
					return IDocDatatype.NUMERIC;
				} else if (type.equals("PREC")) {
					return IDocDatatype.NUMERIC;
				} else if (type.equals("LRAW")) {
					return IDocDatatype.BINARY;
				}
			} else if (type.length() == 3) {
				if (type.equals("DEC")) {
					return IDocDatatype.DECIMAL;
				} else if (type.equals("RAW")) {
					return IDocDatatype.BINARY;
				}
			} else {
				if (type.equals("STRING")) {
					return IDocDatatype.STRING;
				} else if (type.equals("RAWSTRING")) {
					return IDocDatatype.BINARY;
				}
			}

		}

		// null, other lengths and every unlisted name fall back to STRING, which the datatype
		// check never rejects.
		return IDocDatatype.STRING;

	}

}
