package com.sap.conn.idoc.rt;

import java.io.Serializable;

/**
 * This class encapsulates a single value (high-value and low-value are the same)
 * or a value range.
 * If the high-value is empty or null, the value range is
 * treated as a single value. If the low-value is null,
 * the high value is treated as the low-value for this single-value range.
 */
class ValueRange implements Serializable
{
	private static final long serialVersionUID = 1000L;

	protected String m_lowValueString = null;
	protected String m_highValueString = null;
	protected String m_description = null;


	/**
	 * Creates a new instance of the ValueRange class and
	 * sets the range to a single value.
	 * @param value The value to which the range is set.
	 */
	public ValueRange(String value) {
		this(value, null, null);
	}

	/**
	 * Creates a new instance of the ValueRange class and
	 * sets the low and high values for the value range.
	 * Note that the constructor may alter the values, so that
	 * m_lowValueString always represents the lower of the two values.
	 * @param lowValue The lower part for the range.
	 * @param highValue The upper part for the range.
	 */
	public ValueRange(String lowValue, String highValue) {
		this(lowValue, highValue, null);
	}


	/**
	 * Creates a new instance of the ValueRange class and
	 * sets the low and high values and the description for the value range.
	 * @param lowValue The value to which the low part of the range is set.
	 * @param highValue The value to which the high part of the range is set.
	 * @param description A textual description for the value (range)
	 */
	public ValueRange(String lowValue, String highValue, String description) {
		// Values are ordered with String.compareTo, which is lexicographic. ("20", "100") is
		// stored as low "100", high "20" because '1' sorts before '2'.
		if (lowValue != null) {
			if (highValue != null && highValue.length() != 0) {
				int compare = lowValue.compareTo(highValue);
				if (compare < 0) {
					m_lowValueString = lowValue;
					m_highValueString = highValue;
				}
				else if (compare == 0) {
					// Equal bounds collapse to a single value with a null high value.
					m_lowValueString = lowValue;
				}
				else {
					m_lowValueString = highValue;
					m_highValueString = lowValue;
				}
			}
			else {
				m_lowValueString = lowValue;
			}
		}
		else {
			// With a null low value the high value becomes the single value. If both are null,
			// every lookup returns false.
			m_lowValueString = highValue;
		}
		m_description = description;
	}


	/**
	 * Returns a textual description for the value (range).
	 * @return The textual description for the value (range).
	 */
	public final String getDescription() {
		return m_description;
	}


	/**
	 * Returns the high-value of the range.
	 * @return The high-value of the range.
	 */
	public final String getHighValue() {
		return m_highValueString;
	}


	/**
	 * Returns the low-value of the range.
	 * @return The low-value of the range.
	 */
	public final String getLowValue() {
		return m_lowValueString;
	}


	/**
	 * Checks whether a value is in the range.
	 * @return True, if the value is in the range; otherwise false.
	 */
	public final boolean isInValueRange(String value) {
		if (value == null)
			return false;

		// A single value matches only by exact equality.
		if (m_highValueString == null) {
			if (value.equals(m_lowValueString))
				return true;
		}
		else if (value.compareTo(m_lowValueString) >= 0
				&& value.compareTo(m_highValueString) <= 0) {
				return true;
			}

		return false;
	}


}
