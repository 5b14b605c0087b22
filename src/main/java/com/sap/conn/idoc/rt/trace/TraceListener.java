/*
 * Receives trace text at an external level from 0 to 8 (5 has no named constant), mapped by Trace
 * from its bit flags.
 */
package com.sap.conn.idoc.rt.trace;

public interface TraceListener
{
  public static final int
  NONE            = 0,
  ERROR_WARNING   = 1,
  PATH_API        = 2,
  FULL_PATH       = 3,
  INFO_PATH_API   = 4,
  INFO_PATH       = 6,
  SHORT_DEBUG     = 7,
  FULL_DEBUG      = 8;

  public void trace(int tracelevel, String msg);
}
