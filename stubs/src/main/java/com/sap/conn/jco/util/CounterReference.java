/*
 * Stand-in for the connector library's counted reference: only the members this project calls.
 */
package com.sap.conn.jco.util;

public class CounterReference<T>
{
	private final T value;
	private int count = 1;

	public CounterReference(T value)
	{
		this.value = value;
	}

	public synchronized T get()
	{
		count++;
		return value;
	}

	public synchronized void release()
	{
		count--;
	}
}
