package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentIterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The SegmentIterator implements the IDocSegmentIterator and
 * the <code>Iterator</code> interface. It is the default
 * implementation of the IDocSegmentIterator.
 */
public class SegmentIterator implements Iterator, IDocSegmentIterator {

  /** Iterate over all successor segments in document order. */
  public final static int ITERATE_OVER_ALL = 1;
  /** Iterate over all successor segments, which are of the same type as the current parent segment.
   * @see #ITERATE_OVER_ALL
   */
  public final static int ITERATE_OVER_ALL_OF_SAME_TYPE = 2;
  /** Iterate over all siblings of a segment. */
  public final static int ITERATE_OVER_SIBLINGS = 3;
  /** Iterate over all siblings of a segment, which are of the same type
   * as the current parent segment.
   * @see #ITERATE_OVER_SIBLINGS
   */
  public final static int ITERATE_OVER_SIBLINGS_OF_SAME_TYPE = 4;
  /** Iterate over all first level sub segments of a segment. */
  public final static int ITERATE_OVER_CHILDREN = 5;
  /** Iterate over all sub segments of a segment. */
  public final static int ITERATE_OVER_DESCENDANTS = 6;


  /**
   * m_nextSegment caches the look-ahead; null means it is not yet computed or nothing is left.
   */
  protected IDocSegment m_currentSegment = null;
  protected IDocSegment m_nextSegment = null;
  protected String       m_segmentType = null;
  protected int         m_iterationType = 0;
  /**
   * -1 means no depth bound; otherwise iteration stops at the first segment that is not deeper
   * than this level.
   */
  protected int         m_parentLevel = -1;


  /**
   * Creates the iterator and sets the iteration type for a list of
   * segments.
   * @param iterationType Defines the type of iteration.
   *  Possible values are <code>ITERATE_OVER_ALL</code>,
   *  <code>ITERATE_OVER_ALL_OF_SAME_TYPE</code>,
   *  <code>ITERATE_OVER_SIBLINGS</code>,
   *  <code>ITERATE_OVER_SIBLINGS_OF_SAME_TYPE</code>
   *  @param firstSegment The first segment of the segment list.
   */
  public SegmentIterator(int iterationType, IDocSegment firstSegment) {
    if (iterationType < SegmentIterator.ITERATE_OVER_ALL ||
        iterationType > SegmentIterator.ITERATE_OVER_SIBLINGS_OF_SAME_TYPE) {
          throw new IllegalArgumentException("Invalid iteration type " +
          "(iterationType == " + iterationType + ")");
    }
    
    if (firstSegment == null) {
    	return;
    }

    // With a null first segment the type stays 0 and hasNext always returns false.
    m_iterationType = iterationType;
    m_nextSegment = firstSegment;

    // The type is taken from the first segment, so only later segments of that same type are
    // returned.
    if (iterationType == ITERATE_OVER_SIBLINGS_OF_SAME_TYPE
        || iterationType == ITERATE_OVER_ALL_OF_SAME_TYPE)
      m_segmentType = firstSegment.getType();
  }


  /**
   * Creates the iterator and sets the iteration type for segments.
   * @param iterationType Defines the type of iteration.
   *  Possible values are <code>ITERATE_OVER_CHILDREN</code>
   *  and <code>ITERATE_OVER_DESCENDANTS</code>.
   * @param parentSegment Iterates over child or descendants of this
   *  parent segment.
   */
  public SegmentIterator(IDocSegment parentSegment, int iterationType) {
    if (iterationType < SegmentIterator.ITERATE_OVER_CHILDREN ||
        iterationType > SegmentIterator.ITERATE_OVER_DESCENDANTS) {
          throw new IllegalArgumentException("Invalid iteration type " +
          "(iterationType == " + iterationType + ")");
    }

    if (parentSegment == null) {
    	return;
    }

    // Children and descendants are walked as siblings or as document-order successors, starting at
    // the first child.
    m_nextSegment = parentSegment.getFirstChild();

    switch (iterationType) {
      case ITERATE_OVER_CHILDREN:
        m_iterationType = ITERATE_OVER_SIBLINGS;
        break;
      case ITERATE_OVER_DESCENDANTS:
        m_iterationType = ITERATE_OVER_ALL;
        // Storing the parent's level keeps the document-order walk inside its subtree.
        m_parentLevel = parentSegment.getHierarchyLevel();
        break;
    }
  }


  /**
   * Creates the iterator and sets the iteration type for segments.
   * @param iterationType Defines the type of iteration.
   *  Possible values are <code>ITERATE_OVER_CHILDREN</code>
   *  and <code>ITERATE_OVER_DESCENDANTS</code>.
   * @param parentSegment Iterates over child or descendants of this
   *  parent segment.
   * @param segmentType Iterates only over child or descendants of this
   *  segment type.
   */
  public SegmentIterator(IDocSegment parentSegment, int iterationType, String segmentType) {
    if (iterationType < SegmentIterator.ITERATE_OVER_CHILDREN ||
        iterationType > SegmentIterator.ITERATE_OVER_DESCENDANTS) {
          throw new IllegalArgumentException("Invalid iteration type " +
          "(iterationType == " + iterationType + ")");
    }

    if (parentSegment == null) {
     	return;
    }

    m_nextSegment = parentSegment.getFirstChild(segmentType);
    m_segmentType = segmentType;

    switch (iterationType) {
      case ITERATE_OVER_CHILDREN:
        m_iterationType = ITERATE_OVER_SIBLINGS_OF_SAME_TYPE;
        break;
      case ITERATE_OVER_DESCENDANTS:
        m_iterationType = ITERATE_OVER_ALL_OF_SAME_TYPE;
        m_parentLevel = parentSegment.getHierarchyLevel();
        break;
    }
  }


  /**
   * Tests whether the list of segments has more segments.
   * @return True, if the segment list has more segments; otherwise false.
   */
  public boolean hasNext() {
  	// A look-ahead cached by the constructor, an earlier hasNext or remove is returned without
  	// moving on.
  	if (m_nextSegment != null)
  		return true;
    // There is nothing to advance from: no first segment, remove() found no successor, or
    // iteration is exhausted.
    if (m_currentSegment == null)
  		return false;

    switch (m_iterationType) {
      case ITERATE_OVER_ALL:
        m_nextSegment = m_currentSegment.getNext();
        break;
      case ITERATE_OVER_ALL_OF_SAME_TYPE:
        m_nextSegment = m_currentSegment.getNext(m_segmentType);
        break;
      case ITERATE_OVER_SIBLINGS:
        m_nextSegment = m_currentSegment.getNextSibling();
        // Sibling steps stay on one level, so they skip the depth check below.
        return (m_nextSegment != null);
      case ITERATE_OVER_SIBLINGS_OF_SAME_TYPE:
        m_nextSegment = m_currentSegment.getNextSibling(m_segmentType);
        return (m_nextSegment != null);
    }
    if (m_nextSegment == null)
      return false;
    // Example: parent at level 2, descendants at 3 and 4. Reaching a segment at level 2 or 1 means
    // the walk has left the subtree, and the cache is cleared so later calls also return false.
    if (m_parentLevel > -1 && m_nextSegment.getHierarchyLevel() <= m_parentLevel) {
      m_nextSegment = null;
      return false;
    }
    return true;
  }


  /**
   * Returns the next segment in the list.
   * @return the next segment in the list.
   */
  public IDocSegment next() {
    if (hasNext()) {
      // Clearing the cache makes the following hasNext advance from this segment.
      m_currentSegment = m_nextSegment;
      m_nextSegment = null;
      return m_currentSegment;
    }
    // Clearing the current segment makes a later remove() throw.
    m_currentSegment = null;
    throw new NoSuchElementException("SegmentIterator.nextSegment()");
  }


  /**
   * Removes the current segment from the list.
   */
  public void remove() {
    if (m_currentSegment == null) {
       throw new IllegalStateException("SegmentIterator.remove()");
    }

    switch (m_iterationType) {
      case ITERATE_OVER_ALL:
        // The successor is found before the segment is removed: the next sibling of the segment or
        // of its nearest ancestor that has one, which passes over the removed segment's sub
        // segments, with the same depth bound as hasNext.
        m_nextSegment = m_currentSegment.getNextSibling();
        if (m_nextSegment == null) {
          for (IDocSegment parent = m_currentSegment.getParent(); m_nextSegment == null && parent != null; parent = parent.getParent())
            m_nextSegment = parent.getNextSibling();
          if (m_parentLevel > -1 && m_nextSegment != null && m_nextSegment.getHierarchyLevel() <= m_parentLevel)
            m_nextSegment = null;
        }
        break;
      case ITERATE_OVER_ALL_OF_SAME_TYPE:
        m_nextSegment = m_currentSegment.getNextSibling(m_segmentType);
        if (m_nextSegment == null) {
          m_nextSegment = m_currentSegment.getNext(m_segmentType);
          if (m_parentLevel > -1 && m_nextSegment != null && m_nextSegment.getHierarchyLevel() <= m_parentLevel)
            m_nextSegment = null;
        }
        break;
      case ITERATE_OVER_SIBLINGS:
        m_nextSegment = m_currentSegment.getNextSibling();
        break;
      case ITERATE_OVER_SIBLINGS_OF_SAME_TYPE:
        m_nextSegment = m_currentSegment.getNextSibling(m_segmentType);
        break;
    }

    m_currentSegment.remove();
    // Only one remove is allowed per next(); a second call throws IllegalStateException.
    m_currentSegment = null;
  }
}
