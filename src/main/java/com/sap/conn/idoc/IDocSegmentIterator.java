/*
 * Iterator over IDoc segments whose next() returns IDocSegment.
 */
package com.sap.conn.idoc;

import java.util.Iterator;

public abstract interface IDocSegmentIterator extends Iterator {

    /**
     * Covariant return spares callers a cast.
     */
    public abstract IDocSegment next();
}
