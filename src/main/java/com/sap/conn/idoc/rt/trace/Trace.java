package com.sap.conn.idoc.rt.trace;

import com.sap.conn.idoc.rt.util.FastStringBuffer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Trace functionality. The initial trace level is read from the
 * jco.trace_level system property.
 */
public abstract class Trace {
  /**
   * Each level is a single bit, so several can be ORed into one mask. NONE is 0 and matches
   * nothing in an AND test.
   */
  public final static int NONE       = 0,
                          ERROR      = 2,
                          WARNING    = 4,
                          INFO       = 8,
                          INFO2      = 16,
                          INFO3      = 32,
                          PATH       = 64,
                          PATH2      = 128,
                          PATH3      = 256;
  protected static final String CRLF = System.getProperty("line.separator");
  protected static final String LF = System.getProperty("line.separator");
  /**
   * Formats a 24-hour time with milliseconds, e.g. 14:05:09:007.
   */
  protected static  DateFormat timeStamp = new SimpleDateFormat("HH':'mm':'ss':'SSS");
  private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

  /**
   * The capacity can exceed the count, so only the first writerCount entries are live. The same
   * holds for listenerList.
   */
  protected static TraceWriter[] writerList   = new TraceWriter[0];
  protected static TraceListener[] listenerList = new TraceListener[0];
  /**
   * The monitors that guard writerList and listenerList with their counts; the arrays themselves
   * are replaced as they grow.
   */
  private static final Object writerLock = new Object(), listenerLock = new Object();
  /**
   * Minimum external level from jco.trace_level. setTrace never goes below it.
   */
  private static int envTraceLevel = 0;
  private static int
    writerCount   = 0,
    listenerCount = 0;
  protected static int
    jcoLogLevel   = 0,
    logLevel      = 0;
  static {
    try {
      // A missing or non-numeric property leaves the minimum at 0.
      envTraceLevel = Integer.parseInt(System.getProperty("jco.trace_level", "0"));
    }  catch (Exception e) {
      envTraceLevel = 0;
    }
  }

  protected static void addTraceWriter(TraceWriter writer) {
    if (writer == null)
      return;
    synchronized (writerLock) {
      // Duplicates are detected by identity (==), not equals, and are ignored.
      if (indexOf(writer) > -1)
        return;
      if (writerCount == writerList.length) {
        // Grows by exactly one slot, so adding n writers copies the array n times.
        TraceWriter[] newList = new TraceWriter[writerList.length + 1];
        System.arraycopy(writerList, 0, newList, 0, writerList.length);
        writerList = newList;
      }
      writerList[writerCount++] = writer;
    }
  }


  public static void addTracelistener(TraceListener listener)
  {
    if (listener == null)
      return;
    synchronized (listenerLock)
    {
      if (indexOf(listener) > -1)
        return;
      if (listenerCount == listenerList.length)
      {
        TraceListener[] newList = new TraceListener[listenerList.length + 1];
        System.arraycopy(listenerList, 0, newList, 0, listenerList.length);
        listenerList = newList;
      }
      listenerList[listenerCount++] = listener;
    }
  }



  static protected void removeTraceWriter(TraceWriter writer)
  {
    if (writer == null)
      return;
    synchronized (writerLock)
    {
      int idx = indexOf(writer);
      if (idx == -1)
        return;
      // Shifts later entries left to keep their order. The stale last slot lies beyond writerCount
      // and is never read.
      if (idx < writerCount-1)
        System.arraycopy(writerList, idx + 1, writerList, idx, writerCount - 1 - idx);
      writerCount--;
    }
  }
  public static void removeTraceListener(TraceListener listener)
  {
    if (listener == null)
      return;
    synchronized (listenerLock)
    {
      int idx = indexOf(listener);
      if (idx == -1)
        return;
      if (idx < listenerCount-1)
        System.arraycopy(listenerList, idx + 1, listenerList, idx, listenerCount - 1 - idx);
      listenerCount--;
    }
  }
  private static int indexOf(TraceListener listener)
  {
    synchronized (listenerLock)
    {
      for (int i = 0; i < listenerCount; i++)
      {
        if (listener == listenerList[i])
          return i;
      }
      return -1;
    }
  }
  private static int indexOf(TraceWriter writer)
  {
    synchronized (writerLock)
    {
      for (int i = 0; i < writerCount; i++)
      {
        if (writer == writerList[i])
          return i;
      }
      return -1;
    }
  }

  /**
   * Bits are tested in a fixed order, not by value, and the first hit wins. ERROR|INFO gives
   * ERROR_WARNING (1), and INFO2 alone gives INFO_PATH (6). The literal 5 is the one level of the
   * external scale in TraceListener that has no constant.
   */
  public static int toExternalTraceLevel(int internalLevel)
  {
    if ((internalLevel & ERROR) != 0)
      return TraceListener.ERROR_WARNING;
    else if ((internalLevel & WARNING) != 0)
      return TraceListener.PATH_API;
    else if ((internalLevel & INFO) != 0)
      return TraceListener.FULL_PATH;
    else if ((internalLevel & PATH) != 0)
      return TraceListener.INFO_PATH_API;
    else if ((internalLevel & PATH2) != 0)
      return 5;
    else if ((internalLevel & INFO2) != 0)
      return TraceListener.INFO_PATH;
    else if ((internalLevel & PATH3) != 0)
      return TraceListener.SHORT_DEBUG;
    else if ((internalLevel & INFO3) != 0)
      return TraceListener.FULL_DEBUG;
    return TraceListener.NONE;
  }

  protected Trace()
  {
  }

  abstract public void trace(int level, String text);


  /**
   * Dumps the displayable subset of a character buffer into a string.
   * @param buffer The buffer to dump
   * @return The dump
   */
  public static String dumpContent(char[] buffer)
  {
    return dumpContent(buffer, true, buffer.length);
  }

  /**
   * Dumps the displayable subset of a character buffer into a string.
   * @param buffer The buffer to dump
   * @param withHex Include the char in the hex form also?
   * @param counted How many chars to display
   * @return The dump
   */
  public static String dumpContent(char[] buffer, boolean withHex, int counted)
  {
    if (buffer == null)
      buffer = new char[0];
    // A negative or too-large count falls back to the whole buffer.
    if (counted < 0 || counted > buffer.length)
      counted = buffer.length;
    StringBuffer buf = new StringBuffer();
    int offsets[] = new int[8];
    char hexs[] = new char[4 * 20];  //  Each char is represented by 4 characters in hex representation, 20 chars in one line

    // Each row covers 20 chars and starts with the offset as 8 zero-padded decimal digits. For
    // example, row i=40 gives |00000040|. Only the low 8 digits are kept.
    for (int i = 0; i < counted; i += 20) {
      buf.append("|");
      //  Store the offset base 10 counted from i
      for (int k = 0; k < 8; k++) {
        offsets[k] = i / (int) (Math.pow(10, k)) % 10;
      }
      //  Append the offset in the correct order
      for (int k = 7; k >= 0; k--) {
        buf.append(offsets[k]);
      }
      buf.append("|");
      //  Store the hex reperesentation of the chars in char array
      if (withHex) {
        for (int k = 0; k < 20; k++) {
          if (i+k < counted) {
            // Four hex digits per char, high nibble first, so 'A' (0x41) prints as 0041.
            hexs[k * 4 + 0] = (HEX[(buffer[i+k] >> 12) & 0x0F]);
            hexs[k * 4 + 1] = (HEX[(buffer[i+k] >> 8) & 0x0F]);
            hexs[k * 4 + 2] = (HEX[(buffer[i+k] >> 4) & 0x0F]);
            hexs[k * 4 + 3] = (HEX[buffer[i+k] & 0x0F]);
          } else {
            hexs[k * 4 + 3] = ' ';
            hexs[k * 4 + 2] = ' ';
            hexs[k * 4 + 1] = ' ';
            hexs[k * 4 + 0] = ' ';
          }
        }
        //  Append the hex array in blocks of 20
        for (int k = 0; k < hexs.length; k++) {
          // Inserts a space every 20 hex digits, which is 5 chars here and 10 bytes in the byte
          // dump.
          if ( k != 0 && 0 == (k%20)) {
            buf.append(' ');
          }
          buf.append(hexs[k]);
        }
        buf.append('|');
      }
      //  Append the displayable chars
      for (int k = 0; k < 20; k++) {
        // Positions past the count print as spaces. Control chars, undefined chars and surrogates
        // print as '.' so the line stays readable.
        char curChar = (((i+k) < counted) ? buffer[i+k] : ' ');
        if (Character.isISOControl(curChar) ||
            !Character.isDefined(curChar) ||
            (curChar >= 0xD800 && curChar < 0xe000)) // surrogates cannot be displayed
          curChar = '.';
        buf.append(curChar);
      }
      buf.append('|');
      buf.append(LF);
    }
    return buf.toString();
  }

  /**
   *  Dumps a byte buffer in hex form into a string.
   *  @param buffer The buffer to dump
   *  @return The dump
   */
  public static String dumpContent(byte[] buffer)
  {
    return dumpContent(buffer, buffer.length);
  }

  /**
   *  Dumps a byte buffer in hex form into a string.
   *  @param buffer The buffer to dump
   *  @param counted How many bytes to display
   *  @return The dump
   */
  public static String dumpContent(byte[] buffer, int counted)
  {
    if (buffer == null)
      buffer = new byte[0];
    if (counted < 0 || counted > buffer.length)
      counted = buffer.length;
    StringBuffer buf = new StringBuffer();
    int offsets[] = new int[8];
    //  Each byte is represented by 2 characters in hex form, 40 bytes in one line
    char[] hexs = new char[2 * 40];

    for (int i = 0; i < counted; i += 40) {
      buf.append("|");
      //  Store the offset base 10 counted from i
      for (int k = 0; k < 8; k++) {
        offsets[k] = i / (int) (Math.pow(10, k)) % 10;
      }
      //  Append the offset in the correct order
      for (int k = 7; k >= 0; k--) {
        buf.append(offsets[k]);
      }
      buf.append("|");
      //  Store the hex reperesentation of the bytes in char array
      for (int k = 0; k < 40; k++) {
        if (i+k < counted) {
          // The byte is sign-extended by >>, but & 0x0F drops the extra bits, so (byte)0xF3 prints
          // as F3.
          hexs[k * 2 + 0] = (HEX[(buffer[i+k] >> 4) & 0x0F]);
          hexs[k * 2 + 1] = (HEX[buffer[i+k] & 0x0F]);
        } else {
          hexs[k * 2 + 1] = ' ';
          hexs[k * 2 + 0] = ' ';
        }
      }
      //  Append the hex representation in blocks of 20
      for (int k = 0; k < hexs.length; k++) {
        if ( k != 0 && 0 == (k%20)) {
          buf.append(' ');
        }
        buf.append(hexs[k]);
      }
      buf.append('|');
      buf.append(LF);
    }
    return buf.toString();
  }

  static protected void setTrace(int level)
  {
    // This local shadows the static field. The static is only set through setLogLevel.
    int logLevel = 0;
    // External levels are capped at 10 and raised to envTraceLevel. Anything unmatched, such as a
    // negative level when the minimum is 0, maps to NONE.
    if (level > 10)
      level = 10;
    if (level < envTraceLevel)
      level = envTraceLevel;
    // Each external level enables all bits of the lower ones. 9 and 10 behave like FULL_DEBUG.
    switch (level)
    {
      case TraceListener.ERROR_WARNING:
        logLevel = ERROR;
        break;

      case TraceListener.PATH_API:
        logLevel = ERROR | WARNING;
        break;

      case TraceListener.FULL_PATH:
        logLevel = INFO | ERROR | WARNING;
        break;

      case TraceListener.INFO_PATH_API:
        logLevel = INFO | PATH | ERROR | WARNING;
        break;

      case 5:
        logLevel = PATH2 | PATH | INFO | ERROR | WARNING;
        break;

      case TraceListener.INFO_PATH:
        logLevel = PATH2 | PATH | INFO | INFO2 | ERROR | WARNING;
        break;

      case TraceListener.SHORT_DEBUG:
        logLevel =  PATH3 | PATH2 | PATH | INFO2 | INFO | ERROR | WARNING;
        break;

      case TraceListener.FULL_DEBUG:
      case 9:
      case 10:
        logLevel = PATH3 | PATH2 | PATH | INFO | INFO2 | INFO3 | ERROR | WARNING;
        break;
      case TraceListener.NONE:
      default:
        logLevel = NONE;
        break;
    }
    setLogLevel(logLevel);
  }

  /**
   * The effective mask is the union of the global level and every writer's own level. So one
   * verbose writer makes fireTrace deliver those levels to all writers and listeners.
   */
  private static void setLogLevel(int logLevel)
  {
    jcoLogLevel = logLevel;
    synchronized (writerLock)
    {
      int writersLogLevel = 0;
      for (int i = 0; i < writerCount; i++)
      {
        writersLogLevel = writersLogLevel | writerList[i].getTraceLevel();
      }
      Trace.logLevel = writersLogLevel | jcoLogLevel;
    }
  }
  public static boolean isOn(int level)
  {
    return isOn(level, false);
  }
  /**
   * Without recompute, the cached mask is used. Adding a writer or changing its getTraceLevel only
   * takes effect after setLogLevel or a recomputing call.
   */
  public static boolean isOn(int level, boolean recompute)
  {
    if (recompute)
    {
      synchronized (writerLock)
      {
        int writersLogLevel = 0;
        for (int i = 0; i < writerCount; i++)
        {
          writersLogLevel = writersLogLevel | writerList[i].getTraceLevel();
        }
        Trace.logLevel = writersLogLevel | jcoLogLevel;
      }
    }
    return (level & logLevel) != 0;
  }

  /**
   * Outputs this Throwable and its backtrace to the JCo trace stream.
   * @param level The trace level to use
   * @param text Leading text in the trace message
   * @param causedBy The causing Throwable
   */
  static public void fireTrace(int level, String text, Throwable causedBy)
  {
    // The text and stack trace are only built when the level is on, and they go out as one
    // message.
    if (isOn(level, false))
    {
      StringWriter sw = new java.io.StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      pw.write(text);
      pw.write(" stack trace");
      pw.write(CRLF);
      causedBy.printStackTrace(pw);
      pw.flush();
      fireTrace(level, sw.getBuffer().toString());
    }
  }

  /**
   * Outputs this Throwable and its backtrace to the JCo trace stream.
   * @param level The trace level to use
   * @param causedBy The causing Throwable
   */
  static public void fireTrace(int level, Throwable causedBy)
  {
    fireTrace(level, "exception occured:", causedBy);
  }
  public static void fireTraceCritical(String msg)
  {
    // Always recomputes the mask first, so a writer's current level is honoured. Writers get the
    // "trace critical " prefix, while listeners get the bare message at the external ERROR level.
    if (isOn(ERROR, true))
    {
      synchronized (writerLock)
      {
        for (int i = 0; i < writerCount; i++)
        {
          writerList[i].trace(ERROR, "trace critical " + msg);
        }
      }
      int standaloneTraceLevel = Trace.toExternalTraceLevel(ERROR);
      synchronized (listenerLock)
      {
        for (int i = 0; i < listenerCount; i++)
        {
          listenerList[i].trace(standaloneTraceLevel, msg);
        }
      }
    }
  }
  public static void fireTraceCritical(String msg, Throwable th)
  {
    // The stack trace is rendered before the level check, so this cost is paid even when ERROR is
    // off.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    th.printStackTrace(pw);
    pw.close();
    // prepare the string
    FastStringBuffer buffer = new FastStringBuffer(200);
    buffer.append(msg).append(" ").append(sw.getBuffer().toString());
    msg = buffer.toString();

    if (isOn(ERROR, true))
    {
      synchronized (writerLock)
      {
        for (int i = 0; i < writerCount; i++)
        {
          writerList[i].trace(ERROR, "trace critical " + msg);
        }
      }
      int standaloneTraceLevel = Trace.toExternalTraceLevel(ERROR);
      synchronized (listenerLock)
      {
        for (int i = 0; i < listenerCount; i++)
        {
          listenerList[i].trace(standaloneTraceLevel, msg);
        }
      }
    }
  }

  static protected String levelToString(int level)
  {
    FastStringBuffer buf = new FastStringBuffer();

    if ((level & ERROR) != 0)    buf.append(" ERROR");
    if ((level & WARNING) != 0)  buf.append(" WARNING");
    if ((level & PATH) != 0)     buf.append(" PATH");
    if ((level & PATH2) != 0)    buf.append(" PATH2");
    if ((level & PATH3) != 0)    buf.append(" PATH3");
    if ((level & INFO) != 0)     buf.append(" INFO");
    if ((level & INFO2) != 0)    buf.append(" INFO2");
    if ((level & INFO3) != 0)    buf.append(" INFO3");

    return buf.toString();
  }

  public static void fireTrace(int level, String text)
  {
    // Uses the cached mask, and any single enabled bit in level is enough. Writers receive the
    // internal bitmask, while listeners receive the external level from toExternalTraceLevel.
    if ((level & Trace.logLevel) != 0)
    {
      //writers
      synchronized (writerLock)
      {
        for (int i = 0; i < writerCount; i++)
        {
          writerList[i].trace(level, text);
        }
      }

      int standaloneTraceLevel = Trace.toExternalTraceLevel(level);

      //listeners
      synchronized (listenerLock)
      {
        for (int i = 0; i < listenerCount; i++)
        {
          listenerList[i].trace(standaloneTraceLevel, text);
        }
      }
    }
  }

  static protected void writeInfo(Trace writer)
  {
    if (writer == null)
      return;
    // Banner written at NONE with the current date, sent straight to this one writer and not
    // through the mask.
    writer.trace(NONE, "********************  "+new Date()+"   ***************************");
  }
}
