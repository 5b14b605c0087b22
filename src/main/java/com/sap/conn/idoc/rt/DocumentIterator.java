/*
 * Iterates over an IDocDocumentList by calling first() once and then getNext() on the last
 * returned document, keeping one document of lookahead. hasNext fetches the following document
 * only when it is needed. remove takes the successor before deleting the current document, so
 * iteration can go on.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentIterator;
import com.sap.conn.idoc.IDocDocumentList;

import java.util.NoSuchElementException;

public class DocumentIterator implements IDocDocumentIterator {

    protected IDocDocumentList m_documentList;
    protected IDocDocument m_currentDocument;
    protected IDocDocument m_nextDocument;

    // ===========================================================================
    // construction
    // ===========================================================================

    public DocumentIterator(IDocDocumentList documentList) {

        // Init fields
        m_documentList = null;
        m_currentDocument = null;
        m_nextDocument = null;

        // With a null list, both document fields stay null, so hasNext is false and next throws at
        // once.
        if (documentList == null) {
            return;
        }
        m_documentList = documentList;
        m_nextDocument = documentList.first();
    }

    // ===========================================================================
    // IDocDocumentIterator
    // ===========================================================================

    public boolean hasNext() {
        if (m_nextDocument != null) {
            return true;
        }

        if (m_currentDocument == null) {
            return false;
        }

        // Looked up from the last returned document, so the list's state at this moment decides
        // what comes next.
        m_nextDocument = m_documentList.getNext(m_currentDocument);

        if (m_nextDocument == null) {
            return false;
        }

        return true;
    }

    public IDocDocument next() {

        if (hasNext()) {
            m_currentDocument = m_nextDocument;
            m_nextDocument = null;

        } else {
            // None on next
            m_currentDocument = null;
            // The failed call also clears the current document, so a following remove throws.
            throw new NoSuchElementException("DocumentIterator.nextDocument()");
        }
        return m_currentDocument;
    }

    public void remove() {
        if (m_currentDocument == null) {
            throw new IllegalStateException("DocumentIterator.remove()");
        }

        // The successor is fetched while the current document is still in the list; another remove
        // before the next call to next throws IllegalStateException.
        m_nextDocument = m_documentList.getNext(m_currentDocument);
        m_documentList.remove(m_currentDocument);
        m_currentDocument = null;
    }

}
