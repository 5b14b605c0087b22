/*
 * Collects characters in a char array that grows when an append needs more room. toString copies
 * only the used part, so the returned String does not change with later appends. No method
 * synchronizes.
 */
package com.sap.conn.idoc.rt.util;

/**
 * An unsynchronized, growable character buffer. Appends still work after toString().
 */
public final class FastStringBuffer
{
	private char[] m_value;
	private int m_count = 0;

	public FastStringBuffer()
	{
		this(16);
	}

	public FastStringBuffer(int capacity)
	{
		// A zero or negative capacity becomes 1, so a negative size never reaches the array
		// allocation.
		m_value = new char[Math.max(capacity, 1)];
	}

	private void ensureCapacity(int minimum)
	{
		if (minimum > m_value.length)
		{
			// Grows to the larger of the needed size and twice the old size plus 2. For example, a
			// full 16-char buffer appending one char grows to 34.
			char[] value = new char[Math.max(minimum, m_value.length * 2 + 2)];
			System.arraycopy(m_value, 0, value, 0, m_count);
			m_value = value;
		}
	}

	public FastStringBuffer append(String str)
	{
		// A null string is appended as the four characters "null", as StringBuilder does.
		if (str == null)
			str = "null";
		ensureCapacity(m_count + str.length());
		str.getChars(0, str.length(), m_value, m_count);
		m_count += str.length();
		return this;
	}

	public FastStringBuffer append(char c)
	{
		ensureCapacity(m_count + 1);
		m_value[m_count++] = c;
		return this;
	}

	public FastStringBuffer append(int i)
	{
		return append(Integer.toString(i));
	}

	public FastStringBuffer append(char[] str, int offset, int len)
	{
		ensureCapacity(m_count + len);
		System.arraycopy(str, offset, m_value, m_count, len);
		m_count += len;
		return this;
	}

	public String toString()
	{
		return new String(m_value, 0, m_count);
	}
}
