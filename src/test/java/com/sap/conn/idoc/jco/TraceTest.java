/*
 * Runs actions with the IDoc factory's trace switched on and checks the files written: the regular
 * trace goes to the given temporary folder, and the error trace goes to dev_idoc.trc in the
 * working directory.
 */
package com.sap.conn.idoc.jco;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.rt.ErrorTrace;
import com.sap.conn.idoc.rt.trace.Trace;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class TraceTest
{
	/** runs the action with the trace at the given level writing to the folder, then turns it off */
	static void traced(Path folder, String level, Executable action) throws Throwable
	{
		IDocFactory factory = JCoIDoc.getIDocFactory();
		factory.setProperty(IDocFactory.TRACE_PATH, folder.toString());
		factory.setProperty(IDocFactory.TRACE_LEVEL, level);
		try
		{
			action.execute();
		}
		finally
		{
			// Only the level is reset; the trace path stays set on the shared factory.
			factory.setProperty(IDocFactory.TRACE_LEVEL, "0");
		}
	}

	@Test
	void writesItsTraceFileToTheTracePath(@TempDir Path folder) throws Throwable
	{
		traced(folder, "8", () -> {
			Partners.P740.getClient();
			assertNull(Partners.repository("P740").getRootSegmentMetaData("ZTRACED", "", null, null));
		});
		File[] files = folder.toFile().listFiles();
		// Exactly one file must appear, and it must hold the type that was looked up.
		assertEquals(1, files.length);
		assertTrue(Files.readString(files[0].toPath()).contains("ZTRACED"));
	}

	@Test
	void errorTraceWritesItsFile(@TempDir Path folder) throws Throwable
	{
		traced(folder, "1", () -> {
			ErrorTrace.initialize();
			Trace.fireTraceCritical("an error for the error trace");
		});
		// This path is read relative to the working directory, not the trace folder.
		assertTrue(Files.readString(Path.of("dev_idoc.trc")).contains("an error for the error trace"));
	}
}
