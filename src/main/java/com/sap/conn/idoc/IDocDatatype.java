package com.sap.conn.idoc;

/**
 * The field types that are supported by the IDoc interface.
 */
public enum IDocDatatype
{
  /** Public mnemonic for a field that contains string data. */
  STRING,


  /** Public mnemonic for a field that contains numeric string data with optional leading 0s.*/
  NUMERIC,


  /** Public mnemonic for a field that contains integer data with signum.
      That is, it contains an optionally signed string of digits (0-9). */
  INTEGER,


  /** Public mnemonic for a field that contains decimal float data with signum.
      That is, it contains an optionally signed string of digits (0-9)
      with a decimal point. */
  DECIMAL,


  /** Public mnemonic for a field that contains a date string in the
      format <em>YYYYMMDD</em>. */
  DATE,


  /** Public mnemonic for a field that contains a time string in the
      format <em>HHMMSS</em>. */
  TIME,


  /** Public mnemonic for a field that contains binary data
      with the hexadecimal format "000012ab". */
  BINARY

}

// end of source file
