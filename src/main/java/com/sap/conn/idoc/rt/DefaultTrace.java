/*
 * Writes trace lines for the IDoc runtime to standard output, standard error or size-rotated files
 * in a trace directory, and serves as the process-wide TraceListener handed out by getListener.
 * setTrace turns an external level into the internal bit mask in logLevel and, when the path
 * changes, closes the current file. The destination itself is opened lazily by getWriter on the
 * next trace call. Every write, file switch and rotation happens under the static monitor, so
 * lines from different threads never interleave.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.idoc.rt.trace.TraceListener;
import com.sap.conn.idoc.rt.util.FastStringBuffer;
import com.sap.conn.idoc.rt.util.SyncDateFormat;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Date;

public final class DefaultTrace extends Trace implements TraceListener {

    /**
     * Path value that selects standard output; getWriter matches it, like stderr, without regard
     * to case.
     */
    public final String STDOUT = "stdout";

    /**
     * Once the current file exceeds this size, 20 MB, the next trace call switches to a new
     * numbered file.
     */
    private static final int MAX_TRACE_FILE_LENGTH = 1024 * 1024 * 20; // 20 Mbytes

    private static final SyncDateFormat fTime = new SyncDateFormat("HH':'mm':'ss':'SSS");
    private static final SyncDateFormat fileNameTimestampFormat = new SyncDateFormat("'IDOC'yyyyMMdd'_'HHmmssSSS");

    // JCO Trace Settings
    private static int jcoTraceLevel = 0;
    /**
     * Null means no path was set, which routes output to standard output and makes
     * isStandardOutputOn true; being static, it is shared by all instances.
     */
    private static String jcoTracePath = null;

    private static TraceListener singleton = null;
    /**
     * File name without the .trc suffix; rotated files append .n.trc to it.
     */
    private String baseTraceFileName = "";
    private File traceFile = null;
    private Writer traceWriter = null;
    private Writer stdTraceWriter = null;
    /**
     * Increased before each rotation, so the first rotated file ends in .1.trc.
     */
    private int files_count = 0;

    /**
     * Guards the singleton and all writer state. Java monitors are reentrant, so trace can be
     * entered again while the monitor is held, as writeInfo does.
     */
    private static Object monitor = new Object();

    // =========================================================================
    // trace file header
    // =========================================================================

    private void writeInfo() {
        // Written through trace, which ignores the message level, so this header appears at the
        // top of every new file whatever the level.
        trace(Trace.NONE, "********************  " + DefaultIDocRuntime.get().getVersion() + "   ***************************");
        trace(Trace.NONE, "********************  " + new Date() + "   ***************************");
    }

    // =========================================================================
    // JCO Trace handling
    // =========================================================================

    public void setTrace(int level, String path) {

        // check level
        if (level > 10) {
            // Levels are clamped to at most 10 and at least jcoTraceLevel; a value that matches no
            // case then turns tracing off through the default branch.
            level = 10;
        }

        if (level < jcoTraceLevel) {
            level = jcoTraceLevel;
        }

        // set trace level (bit mask of internal trace flags)
        switch (level) {
        // Every level that traces at all includes ERROR and WARNING, and higher levels add PATH,
        // PATH2 and the INFO flags. The literals 5, 9 and 10 share the masks of the constants they
        // fall through with.
        case TraceListener.ERROR_WARNING:
            logLevel = ERROR | WARNING;
            break;

        case TraceListener.PATH_API:
            logLevel = PATH | ERROR | WARNING;
            break;

        case TraceListener.FULL_PATH:
            logLevel = PATH2 | PATH | ERROR | WARNING;
            break;

        case TraceListener.INFO_PATH_API:
        case 5:
            logLevel = PATH | INFO | ERROR | WARNING;
            break;

        case TraceListener.INFO_PATH:
            logLevel = PATH2 | PATH | INFO | ERROR | WARNING;
            break;

        case TraceListener.SHORT_DEBUG:
            logLevel = PATH2 | PATH | INFO2 | INFO | ERROR | WARNING;
            break;

        case TraceListener.FULL_DEBUG:
        case 9:
        case 10:
            logLevel = PATH2 | PATH | INFO | INFO2 | INFO3 | ERROR | WARNING;
            break;

        default:
            logLevel = Trace.NONE;
            break;
        }

        // A null or changed path closes the current file and drops the console writer, under the
        // monitor that trace() holds. The next trace call then opens a new file or falls back to
        // stdout. The same path keeps the open file.
        synchronized (monitor) {
            if (path == null || !(path.equals(jcoTracePath))) {
                closeTraceWriter();
                stdTraceWriter = null;
                jcoTracePath = path;
            }
        }
    }

    /**
     * Maps an internal bit mask back to an external level by testing bits in a fixed order, and
     * the first set bit decides. Because ERROR is tested first, every mask that setTrace builds,
     * all of which contain ERROR, gives ERROR_WARNING. A mask with only WARNING gives PATH_API,
     * and zero gives NONE.
     */
    public static int getStandaloneTraceLevel(int internalLevel) {
        if ((internalLevel & ERROR) != 0)    return TraceListener.ERROR_WARNING;
        if ((internalLevel & PATH) != 0)    return TraceListener.PATH_API;
        else if ((internalLevel & WARNING) != 0)    return TraceListener.PATH_API;
        if ((internalLevel & PATH2) != 0)    return TraceListener.FULL_PATH;
        if ((internalLevel & INFO) != 0)    return TraceListener.INFO_PATH_API;
        if ((internalLevel & INFO2) != 0)    return TraceListener.SHORT_DEBUG;
        if ((internalLevel & INFO3) != 0)    return TraceListener.FULL_DEBUG;
        return TraceListener.NONE;
    }

    /**
     * Creates the single instance on the first call under the monitor, so concurrent first calls
     * still share one object.
     */
    public static TraceListener getListener() {

        synchronized(monitor) {

            if(singleton == null) {
                singleton = new DefaultTrace();
            }

            return singleton;

        } // end synchronized monitor
    }

    // =========================================================================
    // From TraceListener
    // =========================================================================

    public boolean isStandardOutputOn() {
        // Reads the static path without taking the monitor. It is true until setTrace is given a
        // non-null path, and again after a null one.
        return (jcoTracePath == null);
    }

    // =========================================================================
    // common streams and writers
    // =========================================================================

    private Writer createNewFile(File file) {
        // Opens the file, truncating any earlier content, writes the three-byte UTF-8 byte order
        // mark directly to the stream, and flushes so the mark comes before any text the writer
        // buffers later.
        Writer writer = null;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                writer = new OutputStreamWriter(fos, "UTF8");
                // UTF-8 byte order mark
                new DataOutputStream(fos).write(new byte[] {(byte)0xEF, (byte)0xBB, (byte)0xBF}, 0, 3);
                fos.flush();
            } catch (UnsupportedEncodingException e) {
                // Without UTF-8 support the file is opened again with the platform default
                // encoding, and no byte order mark is written.
                writer = new OutputStreamWriter(new FileOutputStream(file));
            }
            return writer;

        } catch (IOException ex) {
            // Open failures become an unchecked exception naming the absolute path; trace swallows
            // it, so a bad path loses lines instead of failing callers.
            throw new RuntimeException(new StringBuffer("JCO-TraceWriter: cannot open trace file [").append(file.getAbsolutePath()).append("]").toString(), ex);
        }
    }

    private void closeTraceWriter() {
        try {
            // Any error thrown while closing is discarded.
            synchronized (monitor) {
                if (traceWriter != null) {
                    traceWriter.close();
                    traceWriter = null;
                }
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Called only from inside trace's synchronized block, so the writer fields are never switched
     * concurrently.
     */
    private Writer getWriter() {

        if (traceWriter != null) {
            try {
                // The file's size on disk is checked before every line. Past the limit, the old
                // writer is closed and numbering continues from files_count, giving base.1.trc,
                // then base.2.trc.
                if (traceFile != null && traceFile.length() > MAX_TRACE_FILE_LENGTH) {
                    traceWriter.close();
                    String traceFileName = new FastStringBuffer().append(baseTraceFileName).append('.').append(++files_count).append(".trc").toString();
                    traceFile = new File(traceFileName.toString());
                    traceWriter = createNewFile(traceFile);
                    // writeInfo re-enters trace and this method; the new writer is already set, so
                    // the header goes into the new file before the pending line.
                    writeInfo();
                }
            } catch (IOException ex) {
                throw new RuntimeException("TraceWriter exception: " + ex.toString(), ex);
            }
            return traceWriter;

        } else {
            // The cached console writer is reused only when no path is set; with a path of stdout
            // or stderr, a fresh writer is created each time this branch runs.
            if (jcoTracePath == null && stdTraceWriter != null) {
                return stdTraceWriter;
            }

            String path = STDOUT;
            if (jcoTracePath != null) {
                path = jcoTracePath;
            }

            if (path.equalsIgnoreCase(STDOUT)) {
                stdTraceWriter = new OutputStreamWriter(System.out);

            } else {
                if (path.equalsIgnoreCase("stderr")) {
                    stdTraceWriter = new OutputStreamWriter(System.err);

                } else {

                    // Check, whether the trace path/file name indicates a directory
                    // -> if not, set the trace path to the current directory:
                    if (!(new File(path).isDirectory())) {
                        // A path that is not an existing directory, such as a file name, is
                        // replaced by the current directory.
                        path = ".";
                    }

                    StringBuffer traceFileName = new StringBuffer(path);
                    traceFileName.append(File.separator);
                    traceFileName.append(fileNameTimestampFormat.format(new Date()));
                    // Kept without the suffix so rotations can append their number; it consists of
                    // the directory, the separator and a name in the pattern
                    // IDOCyyyyMMdd_HHmmssSSS.
                    baseTraceFileName = traceFileName.toString();
                    traceFileName.append(".trc");
                    traceFile = new File(traceFileName.toString());

                    traceWriter = createNewFile(traceFile);
                    writeInfo();
                    return traceWriter;
                }
            }
        }

        return stdTraceWriter;
    }

    // =========================================================================
    // From Trace (java)
    // =========================================================================

    public void trace(int messageLevel, String message) {
        Writer traceWriter = null;
        // Any failure, including one from opening the file, is swallowed, so tracing never throws
        // to the caller.
        try {
            // synchronize, otherwise trace lines might be mixed up
            synchronized (monitor) {

                // Each line holds the thread name, the time in brackets as HH:mm:ss:SSS, a colon,
                // the message and CRLF, and is flushed at once so nothing stays buffered.
                traceWriter = getWriter();
                traceWriter.write(Thread.currentThread().getName());
                traceWriter.write(" [");
                traceWriter.write(fTime.format(new Date()));
                traceWriter.write("]");
                traceWriter.write(": ");
                traceWriter.write(message);
                traceWriter.write(CRLF);
                traceWriter.flush();
            } // end synchronized monitor
        } catch (Throwable t) {
            // ignore
        } // end try
    }

    static void setTraceLevel(int level) {
        // Delegates to the static Trace.setTrace, bypassing the level mapping and path handling of
        // the instance method.
        Trace.setTrace(level);
    }
}
