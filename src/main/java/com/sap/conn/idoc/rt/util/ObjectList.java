/*
 * Keeps objects in an array and shifts the tail on each insert and removal. Every search compares
 * by identity, so equal but distinct objects are not found. The array grows by a fixed increment
 * when one is given, otherwise it doubles. addAfter, addBefore, getNext and getPrevious place or
 * find elements relative to another element. The four-argument indexOf searches in either
 * direction, with optional wrap-around.
 */
package com.sap.conn.idoc.rt.util;

import java.io.Serializable;

/**
 * A growable list of objects. Elements are found by identity (==), not by equals().
 */
public class ObjectList implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1000L;

	private static final int DEFAULT_CAPACITY = 10;

	private Object[] m_elements;
	private int m_size = 0;
	/** how many slots to add when full; 0 doubles the capacity */
	private final int m_increment;

	public ObjectList()
	{
		this(DEFAULT_CAPACITY, 0);
	}

	public ObjectList(int initialCapacity)
	{
		this(initialCapacity, 0);
	}

	public ObjectList(int initialCapacity, int incrementCapacity)
	{
		// A negative capacity becomes 0. The first add then calls ensureCapacity(1); doubling 0
		// gives 0, so max(1, 0) yields an array of 1.
		m_elements = new Object[Math.max(initialCapacity, 0)];
		m_increment = Math.max(incrementCapacity, 0);
	}

	public ObjectList(Object firstElement)
	{
		this(DEFAULT_CAPACITY, 0);
		add(firstElement);
	}

	public boolean add(Object o)
	{
		add(m_size, o);
		return true;
	}

	public void add(int index, Object o)
	{
		if (index < 0 || index > m_size)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + m_size);
		ensureCapacity(m_size + 1);
		// Moves elements index..size-1 up by one slot; when appending, the copy length is 0.
		System.arraycopy(m_elements, index, m_elements, index + 1, m_size - index);
		m_elements[index] = o;
		m_size++;
	}

	/**
	 * Inserts o after existing; appends it when existing is not in the list.
	 * @return the new index of o
	 */
	public int addAfter(Object existing, Object o)
	{
		int index = indexOf(existing);
		// A missing element gives -1, so o is appended at m_size. If existing sits at 2, o goes to
		// 3.
		index = (index < 0) ? m_size : index + 1;
		add(index, o);
		return index;
	}

	/**
	 * Inserts o before existing; puts it first when existing is not in the list.
	 * @return the new index of o
	 */
	public int addBefore(Object existing, Object o)
	{
		// A missing element gives max(-1, 0) = 0, so o goes first. If existing sits at 2, o takes
		// index 2 and existing moves to 3.
		int index = Math.max(indexOf(existing), 0);
		add(index, o);
		return index;
	}

	public Object get(int index)
	{
		checkIndex(index);
		return m_elements[index];
	}

	public Object first()
	{
		return (m_size == 0) ? null : m_elements[0];
	}

	public Object last()
	{
		return (m_size == 0) ? null : m_elements[m_size - 1];
	}

	public Object getNext(Object o)
	{
		int index = indexOf(o);
		// Null both when o is absent and when it is the last element.
		return (index < 0 || index + 1 >= m_size) ? null : m_elements[index + 1];
	}

	public Object getPrevious(Object o)
	{
		int index = indexOf(o);
		return (index <= 0) ? null : m_elements[index - 1];
	}

	public int indexOf(Object o)
	{
		return indexOf(o, 0, true, false);
	}

	public int indexOf(Object o, int startIndex)
	{
		return indexOf(o, startIndex, true, false);
	}

	public int indexOf(Object o, int startIndex, boolean directionForward)
	{
		return indexOf(o, startIndex, directionForward, false);
	}

	/**
	 * Searches from startIndex in the given direction; with wrapAround the search goes on from
	 * the other end until every element was looked at once.
	 */
	public int indexOf(Object o, int startIndex, boolean directionForward, boolean wrapAround)
	{
		if (m_size == 0)
			return -1;
		int step = directionForward ? 1 : -1;
		// Without wrap, a forward search visits startIndex up to m_size-1 and a backward search
		// visits startIndex down to 0. With wrap it visits m_size slots; for example, size 5,
		// start 3, backward visits 3, 2, 1, 0, 4.
		int count = wrapAround ? m_size : (directionForward ? m_size - startIndex : startIndex + 1);
		for (int i = startIndex, n = 0; n < count; n++, i += step)
		{
			// Adding m_size before the modulo turns -1, from stepping back past 0, into the last
			// index.
			i = (i + m_size) % m_size;
			if (m_elements[i] == o)
				return i;
		}
		return -1;
	}

	public int lastIndexOf(Object o)
	{
		return indexOf(o, m_size - 1, false, false);
	}

	public boolean contains(Object o)
	{
		return indexOf(o) >= 0;
	}

	public Object remove(int index)
	{
		checkIndex(index);
		Object old = m_elements[index];
		System.arraycopy(m_elements, index + 1, m_elements, index, m_size - index - 1);
		// Clears the freed last slot so the array keeps no reference to a removed element.
		m_elements[--m_size] = null;
		return old;
	}

	public boolean remove(Object o)
	{
		int index = indexOf(o);
		if (index < 0)
			return false;
		remove(index);
		return true;
	}

	public Object set(int index, Object o)
	{
		checkIndex(index);
		Object old = m_elements[index];
		m_elements[index] = o;
		return old;
	}

	public void clear()
	{
		java.util.Arrays.fill(m_elements, 0, m_size, null);
		m_size = 0;
	}

	public int size()
	{
		return m_size;
	}

	public boolean isEmpty()
	{
		return m_size == 0;
	}

	public int capacity()
	{
		return m_elements.length;
	}

	public void ensureCapacity(int minCapacity)
	{
		if (minCapacity > m_elements.length)
		{
			// For example, capacity 10 grows to 20 with no increment, or to 15 with increment 5. A
			// larger minCapacity wins over either.
			int grown = (m_increment > 0) ? m_elements.length + m_increment
					: m_elements.length * 2;
			Object[] elements = new Object[Math.max(minCapacity, grown)];
			System.arraycopy(m_elements, 0, elements, 0, m_size);
			m_elements = elements;
		}
	}

	public void trimToSize()
	{
		if (m_size < m_elements.length)
			m_elements = toArray();
	}

	public Object[] toArray()
	{
		Object[] array = new Object[m_size];
		System.arraycopy(m_elements, 0, array, 0, m_size);
		return array;
	}

	public Object clone()
	{
		try
		{
			ObjectList cloned = (ObjectList) super.clone();
			// Copies only the array: the clone can add and remove on its own, but both lists share
			// the same element objects.
			cloned.m_elements = m_elements.clone();
			return cloned;
		}
		catch (CloneNotSupportedException ex)
		{
			// Unreachable, since the class implements Cloneable.
			throw new InternalError();
		}
	}

	private void checkIndex(int index)
	{
		if (index < 0 || index >= m_size)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + m_size);
	}
}
