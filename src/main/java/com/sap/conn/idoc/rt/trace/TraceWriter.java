/*
 * A listener whose bit-flag level Trace ORs into the level that gates tracing.
 */
package com.sap.conn.idoc.rt.trace;

public interface TraceWriter extends TraceListener
{
  public int getTraceLevel();
}
