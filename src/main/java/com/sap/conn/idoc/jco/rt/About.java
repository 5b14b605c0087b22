/*
 * Builds an about dialog that reports the versions and archive paths of the IDoc library and of
 * JCo. Each lookup runs in its own try block catching any Throwable. A failure prints the stack
 * trace to standard output, leaves that library's defaults in place, and adds the trace to an
 * extra Initialization section.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.idoc.rt.util.AboutDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

/**
 * Information about SAP Java IDoc Class Library.
 */
public final class About extends AboutDialog {

	private static final String NOT_FOUND = "not found";

	private static final String UNKNOWN = "unknown";

	public About() {
		super("SAP Java IDoc Class Library");

		String idoc_path = NOT_FOUND;
		String jco_path = NOT_FOUND;
		// If getOwnFilePath throws, this preset version is what gets shown.
		String idoc_version = "3.0.13 (2018-10-01)";
		String jco_version = UNKNOWN;
		String idoc_error = null;
		String jco_error = null;

		try {
			idoc_path = getOwnFilePath();
			idoc_version = JCoIDoc.getVersion();
		} catch (Throwable t) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			pw.close();
			idoc_error = sw.toString();
			System.out.println(idoc_error);
		}

		try {
			// Without JCo on the classpath this throws, leaving "not found" and "unknown" for JCo.
			Class<?> jcoClass = Class.forName("com.sap.conn.jco.JCo");
			jco_path = getFilePathToClass(jcoClass);
			// Use reflexion to avoid JCo dependency
			Method getVersionM = jcoClass.getMethod("getVersion", (Class[]) null);
			// The null receiver works because getVersion is static.
			jco_version = (String) getVersionM.invoke(null);

		} catch (Throwable t) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			pw.close();
			jco_error = sw.toString();
			System.out.println(jco_error);
		}

		Section section = new Section("Versions");
		section.addEntry("IDoc API", idoc_version);
		section.addEntry("JCo API", jco_version);
		addSection(section);

		section = new Section("Library Paths");
		section.addEntry("IDoc archive", idoc_path);
		section.addEntry("JCo archive", jco_path);
		addSection(section);

		// The Initialization section is only added when at least one lookup failed.
		if ((idoc_error != null) || (jco_error != null)) {
			section = new Section("Initialization");
			if (idoc_error != null) {
				section.addEntry("IDoc error", idoc_error);
			}
			if (jco_error != null) {
				section.addEntry("JCo error", jco_error);
			}
			addSection(section);
		}
	}

	/**
	 * Displays library/version info.
	 * 
	 * @param args
	 *                 The optional command line arguments.
	 */
	public static void main(String[] args) {
		(new About()).show(args);
	}
}
