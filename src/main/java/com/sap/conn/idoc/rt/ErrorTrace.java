/*
 * Appends trace messages at or below a process-wide level to one UTF-8 file, opening it on the
 * first message and renaming it aside once it passes 20 MB. initialize sets the level and
 * registers a single shared listener with Trace. All state is static and guarded by one mutex, so
 * every instance writes to the same file.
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

public class ErrorTrace extends Trace implements TraceListener {

	// 20 MB
	private final static int MAX_TRACE_FILE_LENGTH = (1024 * 1024 * 20);

	private final static SyncDateFormat fileNameTimestampFormat = new SyncDateFormat("yyyyMMdd_HHmmss");

	private static int traceLevel = TraceListener.ERROR_WARNING;

	private static Trace errorTrace = null;

	private static Writer traceWriter = null;

	private static File traceFile = null;

	private static Object mutex = new Object();

	private static TraceListener singleton = null;

	/**
	 * The name is relative, so it resolves against the working directory; on rollover the part
	 * before the last '.' is kept, giving dev_idoc.yyyyMMdd_HHmmss.trc.
	 */
	private static String traceFileName = "dev_idoc.trc";

	public static void initialize() {

		// Set trace level: ERROR_WARNING by default, NONE if idoc.error_trace is set to anything
		// other than "1"
		if (System.getProperty("idoc.error_trace", "1").equals("1")) {
			traceLevel = TraceListener.ERROR_WARNING;
		} else {
			traceLevel = TraceListener.NONE;
		}
		synchronized (ErrorTrace.class) {
			if (singleton == null) {
				singleton = new ErrorTrace();
			}
			Trace.addTracelistener(singleton);
		}
	}

	protected Writer getTraceWriter() {
		synchronized (mutex) {
			// A non-null errorTrace marks that the file is already open, so the file is opened and
			// writeInfo runs only once per process.
			if (errorTrace == null) {
				errorTrace = new ErrorTrace();
				traceFile = new File(traceFileName);
				traceWriter = openFile(traceFile);
				writeInfo(errorTrace);
			}
		}
		return traceWriter;
	}

	/**
	 * Opening truncates any existing file. The three bytes go straight to the byte stream and are
	 * flushed before the writer buffers any text, so they come first. If UTF8 is unsupported, the
	 * platform default encoding is used without them.
	 */
	private static Writer openFile(File file) {
		Writer writer = null;
		try {
			try {
				FileOutputStream fos = new FileOutputStream(file);
				writer = new OutputStreamWriter(fos, "UTF8"); //$JL-I18N$
				new DataOutputStream(fos).write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, 0, 3);
				fos.flush();
			} catch (UnsupportedEncodingException e) {
				writer = new OutputStreamWriter(new FileOutputStream(file));
			}
		} catch (IOException ex) {
			throw new RuntimeException("JCO-TraceWriter: cannot open trace file [" + file.getAbsolutePath() + "]", ex); //$JL-EXC$
		}
		return writer;
	}

	protected void finalize() throws Throwable {
		if (traceWriter != null) {
			try {
				traceWriter.close();
			} catch (Exception ex) {
				// nothing to do
			}
		}
		super.finalize();
	}

	public void trace(int level, String message) {
		if (level > traceLevel)
			return;
		try {
			synchronized (mutex) {
				// the trace file is opened on the first message
				getTraceWriter();
				// Size is checked before each write, so the file can exceed the limit by one
				// message before it rolls over.
				if ((traceFile != null) && (traceFile.length() > MAX_TRACE_FILE_LENGTH)) {
					// flush and close current trace file
					traceWriter.close();
					// rename current trace file
					String renameToName = new FastStringBuffer(50)
							.append(traceFileName.substring(0, traceFileName.lastIndexOf('.')))
							.append('.')
							.append(fileNameTimestampFormat.format(new Date()))
							.append(".trc")
							.toString();
					// The result of the rename is not checked. Reopening the same File truncates
					// it, so the next message starts a new file.
					traceFile.renameTo(new File(renameToName));
					// reopen trace file
					traceWriter = openFile(traceFile);
				}
				// trace String threadname, ": ", and message
				traceWriter.write(Thread.currentThread().getName());
				traceWriter.write(" [");
				traceWriter.write(Trace.timeStamp.format(new Date()));
				traceWriter.write("]");
				traceWriter.write(": ");
				traceWriter.write(message);
				traceWriter.write(CRLF);
				traceWriter.flush();
			}
		} catch (IOException ex) {
			// nothing to do
		}
	}

}
