package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.rt.util.ObjectList;

import java.io.Serializable;

/**
 * The data part of an IDoc document. It contains a list of the
 * segments which are contained in the IDoc.
 */
public class DefaultIDocSegmentList
   implements Cloneable, Serializable
{
	/**
	 * Changing this value makes previously serialized lists fail to deserialize.
	 */
	private static final long serialVersionUID = 1000L;
	
	/**
	 * Every operation delegates to this list. Segments are stored as Object and cast back on read,
	 * so the typed add and set methods are what keep non-segments out. Subclasses can still reach
	 * the list directly.
	 */
	protected ObjectList m_list = null;

	/**
	 * Create a segment list with default capacities.
	 */
	public DefaultIDocSegmentList()
	{
		m_list = new ObjectList();
	}
	
	/**
	 * Create a segment list with an initial capacity (number of segments).
	 */
	public DefaultIDocSegmentList(int initialCapacity)
	{
		m_list = new ObjectList(initialCapacity);
	}

	/**
	 * Create a segment list with an initial capacity and an increment
	 * capacity by which the internal list is expanded when it is full.
	 */
	public DefaultIDocSegmentList(int initialCapacity, int incrementCapacity)
	{
		m_list = new ObjectList(initialCapacity,incrementCapacity);
	}

	/**
	 * Append a segment to the end of the segment list.
	 */
	public final boolean add(IDocSegment segment)
	{
		return m_list.add(segment);
	}
	
	/**
	 * Insert a segment at index
	 */
	public final void add(int index, IDocSegment segment)
	{
		m_list.add(index,segment);
	}

	/**
	 * Insert newSegment after afterSegment.
	 * 
	 * @param afterSegment The segment after which the newSegment will be inserted 
	 * @param newSegment The segment that will be inserted after afterSegment
	 */
	public final int addAfter(IDocSegment afterSegment, IDocSegment newSegment)
	{
		return m_list.addAfter(afterSegment,newSegment);
	}
  
	
	/**
	 * Insert newSegment before beforeSegment.
	 * 
	 * @param beforeSegment The segment before which the newSegment will be inserted 
	 * @param newSegment The segment that will be inserted before beforeSegment
	 */
	public final int addBefore(IDocSegment beforeSegment, IDocSegment newSegment)
	{
		return m_list.addBefore(beforeSegment,newSegment);
	}
  
	
	/**
	 * capacity: returns the capacity of the internal segment list.
	 */
	public final int capacity()
	{
		return m_list.capacity();
	}

	/**
	 * Clear the segment list.
	 */
	public final void clear()
	{
		m_list.clear();
	}

	/**
	 * Clone the segment list together with its internal list
	 */
	@Override
	public Object clone()
	{
		try {
			// super.clone copies only the reference to m_list. Without the next line, the original
			// and the clone would share one internal list.
			DefaultIDocSegmentList cloned = (DefaultIDocSegmentList)super.clone();
			cloned.m_list = (ObjectList)m_list.clone();
			return cloned;
		} catch (CloneNotSupportedException ex) {
			// Unreachable in practice, because this class implements Cloneable.
			throw new InternalError();
		}
	}

	/**
	 * Check if the segment list already includes the specific segment
	 */
	public final boolean contains(IDocSegment segment)
	{
		return m_list.contains(segment);
	}

	/**
	 * Ensure the segment list has at least the given capacity.
	 */
	public final void ensureCapacity(int minCapacity)
	{
		m_list.ensureCapacity(minCapacity);
	}

	/**
	 * get the first segment in the segment list
	 */
	public final IDocSegment first()
	{
		return (IDocSegment)m_list.first();
	}

	/**
	 * get the segment at a given index
	 */
	public final IDocSegment get(int index)
	{
		return (IDocSegment)m_list.get(index);
	}

	/**
	 * get the next segment
	 */
	public final IDocSegment getNext(IDocSegment segment)
	{
		return (IDocSegment)m_list.getNext(segment);
	}

	/**
	 * get the previous segment
	 */
	public final IDocSegment getPrevious(IDocSegment segment)
	{
		return (IDocSegment)m_list.getPrevious(segment);
	}

	/**
	 * get the index of a given segment
	 */
	public final int indexOf(IDocSegment segment)
	{
		return m_list.indexOf(segment);
	}

	/**
	 * get the index of a given segment
	 */
	public final int indexOf(IDocSegment segment, int startIndex)
	{
		return m_list.indexOf(segment,startIndex);
	}

	/**
	 * get the index of a given segment
	 */
	public final int indexOf(IDocSegment segment, int startIndex, boolean directionForward)
	{
		return m_list.indexOf(segment,startIndex,directionForward);
	}

	/**
	 * get the index of a given segment
	 */
	public final int indexOf(IDocSegment segment, int startIndex, boolean directionForward, boolean wrapAround)
	{
		return m_list.indexOf(segment,startIndex,directionForward,wrapAround);
	}

	/**
	 * true if the list is empty
	 */
	public final boolean isEmpty()
	{
		return m_list.isEmpty();
	}

	/**
	 * get the last segment
	 */
	public final IDocSegment last()
	{
		return (IDocSegment)m_list.last();
	}

	/**
	 * Find the last occurrence of a segment.
	 */
	public final int lastIndexOf(IDocSegment segment)
	{
		return m_list.lastIndexOf(segment);
	}

	/**
	 * Remove a segment
	 */
	public final IDocSegment remove(int index)
	{
		return (IDocSegment)m_list.remove(index);
	}
	
	/**
	 * Remove a segment. Returns true if the segment was found in the list and thus removed.
	 */
	public final boolean remove(IDocSegment segment)
	{
		return m_list.remove(segment);
	}

	/**
	 * set a segment to a specific position in the list
	 */
	public final IDocSegment set(int index, IDocSegment segment)
	{
		return (IDocSegment)m_list.set(index, segment);
	}

	/**
	 * get the size of the segment list
	 */
	public final int size()
	{
		return m_list.size();
	}
  
	/**
	* Array containing all elements of the list in the correct order,
	* typed as <code>IDocSegment[]</code>.
	*/
	public final IDocSegment[] toArray()
	{
		// An Object[] cannot be cast to IDocSegment[], so the elements are copied into a typed
		// array. An empty list gives a zero-length array.
		Object[] objectArray = m_list.toArray();
		IDocSegment[] segmentArray = new IDocSegment[objectArray.length];
		// Throws ArrayStoreException if a non-segment element ever reached the internal list.
		System.arraycopy(objectArray,0,segmentArray,0,objectArray.length);
		return segmentArray;
	}
	
	/**
	 * Deallocates all unused capacity in the segment list
	 */
	public final void trimToSize()
	{
		m_list.trimToSize();
	}
}
