package com.sap.conn.idoc;

/**
 * Exception that is thrown if the syntax of a field or segment
 * is not OK, for example if mandatory child segments are missing
 * or the occurrence of a segment is wrong.
 */
public class IDocSyntaxException extends IDocElementException {
    private static final long serialVersionUID = 1000L;

    /**
     * Constructs a new <code>IDocSyntaxException</code> with the given
     * <code>detailMessage</code>.
     *
     * @param detailMessage  a detail message describing the reason for the
     *                       exception; for further information about this
     *                       parameter, see the JavaDoc of {@link java.lang.Exception}
     * @param record         the source of the exception
     * @see java.lang.Exception
     */
    public IDocSyntaxException(IDocRecord record, String detailMessage) {
        // Both constructors pass the group IDOC_ERROR_SYNTAX to IDocElementException. The two
        // forms differ only in whether a field name is recorded with the record.
        super(IDocException.IDOC_ERROR_SYNTAX, record, detailMessage);
    }

    /**
     * Constructs a new <code>IDocSyntaxException</code> with the given
     * <code>detailMessage</code>.
     *
     * @param detailMessage  a detail message describing the reason for the
     *                       exception; for further information about this
     *                       parameter, see the JavaDoc of {@link java.lang.Exception}
     * @param record         the source of the exception
     * @param fieldName      the field that causes the exception
     * @see java.lang.Exception
     */
    public IDocSyntaxException(IDocRecord record, String fieldName, String detailMessage) {
        // Use this form when a single field caused the failure, so that the exception names that
        // field as well as its record.
        super(IDocException.IDOC_ERROR_SYNTAX, record, fieldName, detailMessage);
    }
}
