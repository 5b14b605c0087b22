/*
 * Builds and shows an information dialog for the IDoc class library. The constructor looks up the
 * library's own file path and the runtime version, then adds a "Versions" section and a "Library
 * Paths" section. If either lookup throws, it also adds an "Initialization Errors" section holding
 * the stack trace. main constructs the dialog and passes the command-line arguments to show.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.rt.util.AboutDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <p>'About...' message box for the base idoc class library.</p>
 *
 */
public final class About extends AboutDialog {

    private static final String SYS_PATH = "System defined path";

    /**
     * <p>Default constructor.</p>
     */
    public About() {
        super("SAP Java Base IDoc Class Library");

        String libidoc_path = null;
        String idoc_version = null;
        String idoc_error = null;

        // Any Throwable is caught, including errors. Whatever was not assigned before the throw
        // stays null, so the path may be filled while the version is null.
        try {
            libidoc_path = getOwnFilePath();
            idoc_version = DefaultIDocRuntime.get().getVersion();
        } catch (Throwable t) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.close();
            idoc_error = sw.toString();

            // The trace goes to standard output as well as into the dialog.
            System.out.println(idoc_error);
        }

        AboutDialog.Section section = new AboutDialog.Section("Versions");
        section.addEntry("IDoc API", idoc_version);
        addSection(section);

        section = new AboutDialog.Section("Library Paths");
        // A null path is shown as the SYS_PATH label instead of an empty entry.
        section.addEntry(
                "Path to idoc JAR",
                (libidoc_path == null) ? SYS_PATH : libidoc_path);
        addSection(section);

        // idoc_error is non-null only when the catch block ran, so this section appears only after
        // a failed lookup.
        if (idoc_error != null) {
            section = new AboutDialog.Section("Initialization Errors");
            section.addEntry("IDoc error", idoc_error);
            addSection(section);
        }

    }

    /**
     *  <p>Main method for displaying the dialog box from the command line.</p>
     */
    public static void main(String[] args) {
        // Start about dialog
        final About about = new About();
        about.show(args);
    }
}
