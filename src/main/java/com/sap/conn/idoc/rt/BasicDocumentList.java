/*
 * Holds IDoc documents in an ObjectList and exposes them through the IDocDocumentList interface,
 * forwarding nearly every call to that list and casting its Object results back to IDocDocument.
 * The protected list is shared with subclasses, and iteration goes through a DocumentIterator
 * built over this object.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentIterator;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.rt.util.ObjectList;

import java.io.Serializable;

public abstract class BasicDocumentList implements IDocDocumentList, Cloneable, Serializable
{
    private static final long serialVersionUID = 1000L;

    /**
     * Set by the constructor, so the methods here use it without a null check.
     */
    protected ObjectList m_list = null;

    protected BasicDocumentList() {
        this.m_list = new ObjectList(10, 0);
    };

    public void clear() {
        this.m_list.clear();
    }

    /**
     * Object.clone copies fields by reference, so the clone shares this same m_list and changes
     * through one are seen through the other.
     */
    protected Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException ex) {
            // This class implements Cloneable, so this branch is not expected to run.
            throw new InternalError();
        }
    }

    public void ensureCapacity(int minCapacity) {
        this.m_list.ensureCapacity(minCapacity);
    }

    public IDocDocument first() {
        return (IDocDocument) this.m_list.first();
    }

    public IDocDocument get(int index) {
        return (IDocDocument) this.m_list.get(index);
    }

    public IDocDocument getNext(IDocDocument document) {
        return (IDocDocument) this.m_list.getNext(document);
    }

    /**
     * Gives the same count as size().
     */
    public int getNumDocuments() {
        return this.m_list.size();
    }

    public IDocDocument getPrevious(IDocDocument document) {
        return (IDocDocument) this.m_list.getPrevious(document);
    }

    public int indexOf(IDocDocument document) {
        return this.m_list.indexOf(document);
    }

    public int indexOf(IDocDocument document, int startIndex) {
        return this.m_list.indexOf(document, startIndex);
    }

    public boolean isEmpty() {
        return this.m_list.isEmpty();
    }

    public IDocDocumentIterator iterator() {
        return new DocumentIterator(this);
    }

    public IDocDocument last() {
        return (IDocDocument) this.m_list.last();
    }

    public int lastIndexOf(IDocDocument document) {
        return this.m_list.lastIndexOf(document);
    }

    public IDocDocument remove(int index) {
        return (IDocDocument) this.m_list.remove(index);
    }

    public boolean remove(IDocDocument document) {
        return this.m_list.remove(document);
    }

    public int size() {
        return this.m_list.size();
    }

    public IDocDocument[] toArray() {
        // The list yields a plain Object array, which cannot be cast to IDocDocument[], so its
        // elements are copied into a typed array; an element that is not an IDocDocument would
        // make the copy throw ArrayStoreException.
        Object[] objectArray = this.m_list.toArray();
        IDocDocument[] documentArray = new IDocDocument[objectArray.length];
        System.arraycopy(objectArray, 0, documentArray, 0, objectArray.length);
        return documentArray;
    }

    public final void trimToSize() {
        this.m_list.trimToSize();
    }
}
