package com.sap.conn.idoc.rt.util;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * An 'About...' box: a title and sections of key/value entries. show() opens a window, or prints
 * the same text to standard output where the JVM is headless.
 */
public class AboutDialog
{
	/**
	 * A titled group of entries.
	 */
	public static class Section
	{
		private final String m_title;
		private final List<String[]> m_entries = new ArrayList<String[]>();

		public Section(String title)
		{
			m_title = title;
		}

		public void addEntry(String key, String value)
		{
			m_entries.add(new String[] { key, value });
		}
	}

	private final String m_title;
	private final List<Section> m_sections = new ArrayList<Section>();

	public AboutDialog(String title)
	{
		m_title = title;
	}

	public void addSection(Section section)
	{
		m_sections.add(section);
	}

	/**
	 * @return the jar or folder that holds the running class, or null
	 */
	public String getOwnFilePath()
	{
		return getFilePathToClass(getClass());
	}

	/**
	 * @return the jar or folder that holds the given class, or null
	 */
	public String getFilePathToClass(Class<?> c)
	{
		try
		{
			CodeSource source = c.getProtectionDomain().getCodeSource();
			URL location = (source == null) ? null : source.getLocation();
			return (location == null) ? null : new File(location.toURI()).getPath();
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public void show(String[] args)
	{
		StringBuilder text = new StringBuilder(m_title).append('\n');
		for (Section section : m_sections)
		{
			text.append('\n').append(section.m_title).append('\n');
			for (String[] entry : section.m_entries)
				text.append("  ").append(entry[0]).append(": ").append(entry[1]).append('\n');
		}
		if (GraphicsEnvironment.isHeadless())
		{
			System.out.print(text);
			return;
		}
		JTextArea area = new JTextArea(text.toString(), 20, 80);
		area.setEditable(false);
		JOptionPane.showMessageDialog(null, new JScrollPane(area), m_title,
				JOptionPane.INFORMATION_MESSAGE);
		System.exit(0);
	}
}
