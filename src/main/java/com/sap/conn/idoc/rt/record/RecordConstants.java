package com.sap.conn.idoc.rt.record;

import java.io.Serializable;

/**
 * Constants used by idoc/jco (or any other derived) Interfaces
 *
 * Note: This Interface is not intended to be implemented by client code.
 *
 */

public interface RecordConstants {
    /**
     * Zero-length arrays hold no elements, so one instance can be shared everywhere.
     */
    final static char[] EMPTY_CHAR_ARRAY  = new char[0];
    final static Object[] EMPTY_OBJ_ARRAY  = new Object[0];
    final static byte[] EMPTY_BYTE_ARRAY = new byte[0];
    final static int[] EMPTY_INT_ARRAY = new int[0];
    final static String[] EMPTY_STR_ARRAY = new String[0];
    final static Serializable[] EMPTY_SER_ARRAY = new Serializable[0];
    final static String EMPTY_STRING = "";

    /**
     * Read from line.separator at initialization, so it follows the platform.
     */
    final static String CRLF = System.getProperty("line.separator");

}
