/*
 * Unchecked IDoc error: extending RuntimeException means callers need not declare it.
 */
package com.sap.conn.idoc;

public class IDocRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1000L;

	/**
	 * Message and cause pass straight to RuntimeException.
	 */
	public IDocRuntimeException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public IDocRuntimeException(String detailMessage) {
		super(detailMessage);
    }

    public IDocRuntimeException(Throwable cause) {
        super(cause);
    }
}
