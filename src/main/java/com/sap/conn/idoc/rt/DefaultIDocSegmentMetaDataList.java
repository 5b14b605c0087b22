package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.util.ObjectList;

import java.io.Serializable;

/**
 * The child list of a segment metadata object, in the order the children were added.
 */
public class DefaultIDocSegmentMetaDataList implements Serializable
{
	private static final long serialVersionUID = 1000L;

	protected ObjectList m_list;

	public DefaultIDocSegmentMetaDataList(int initialCapacity)
	{
		m_list = new ObjectList(initialCapacity);
	}

	public void add(IDocSegmentMetaData segmentMetaData)
	{
		m_list.add(segmentMetaData);
	}

	public IDocSegmentMetaData get(int index)
	{
		return (IDocSegmentMetaData) m_list.get(index);
	}

	public int size()
	{
		return m_list.size();
	}

	/**
	 * @return the index of the given child, found by identity; -1 for null or a segment metadata
	 *         object not in the list
	 */
	public int indexOf(IDocSegmentMetaData segmentMetaData)
	{
		return (segmentMetaData == null) ? -1 : m_list.indexOf(segmentMetaData);
	}

	public IDocSegmentMetaData[] toArray()
	{
		IDocSegmentMetaData[] array = new IDocSegmentMetaData[m_list.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = get(i);
		return array;
	}
}
