/*
 * Holds an int changed in place by set, increment and decrement. None of these methods
 * synchronize, so code sharing one across threads must lock around each use.
 */
package com.sap.conn.idoc.rt.util;

import java.io.Serializable;

/**
 * A mutable int, also used as a lock object.
 */
public final class Int implements Serializable
{
	private static final long serialVersionUID = 1000L;

	private int m_value;

	public Int()
	{
		this(0);
	}

	public Int(int value)
	{
		m_value = value;
	}

	public void set(int value)
	{
		m_value = value;
	}

	public void increment()
	{
		m_value++;
	}

	public void decrement()
	{
		m_value--;
	}

	public int value()
	{
		return m_value;
	}

	public String toString()
	{
		return Integer.toString(m_value);
	}
}
