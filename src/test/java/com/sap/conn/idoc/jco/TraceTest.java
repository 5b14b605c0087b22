package com.sap.conn.idoc.jco;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.rt.ErrorTrace;
import com.sap.conn.idoc.rt.trace.Trace;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTest
{
	@Test
	void writesItsTraceFileToTheTracePath(@TempDir Path folder) throws Exception
	{
		IDocFactory factory = JCoIDoc.getIDocFactory();
		factory.setProperty(IDocFactory.TRACE_PATH, folder.toString());
		factory.setProperty(IDocFactory.TRACE_LEVEL, "8");
		try
		{
			Partners.P740.getClient();
			assertNull(Partners.repository("P740").getRootSegmentMetaData("ZTRACED", "", null, null));
		}
		finally
		{
			factory.setProperty(IDocFactory.TRACE_LEVEL, "0");
		}
		File[] files = folder.toFile().listFiles();
		assertEquals(1, files.length);
		assertTrue(Files.readString(files[0].toPath()).contains("ZTRACED"));
	}

	@Test
	void errorTraceWritesItsFile(@TempDir Path folder) throws Exception
	{
		IDocFactory factory = JCoIDoc.getIDocFactory();
		factory.setProperty(IDocFactory.TRACE_PATH, folder.toString());
		factory.setProperty(IDocFactory.TRACE_LEVEL, "1");
		try
		{
			ErrorTrace.initialize();
			Trace.fireTraceCritical("an error for the error trace");
		}
		finally
		{
			factory.setProperty(IDocFactory.TRACE_LEVEL, "0");
		}
		assertTrue(Files.readString(Path.of("dev_idoc.trc")).contains("an error for the error trace"));
	}
}
