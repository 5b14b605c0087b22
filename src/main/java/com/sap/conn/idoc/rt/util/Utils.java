package com.sap.conn.idoc.rt.util;

import java.nio.charset.Charset;

/**
 * Static string helpers shared by the IDoc classes.
 */
public final class Utils
{
	private Utils()
	{
	}

	/**
	 * Removes every '.' from a release string, so "4.6C" becomes "46C". null stays null.
	 */
	public static String removeAllDotsFromString(String s)
	{
		return (s == null) ? null : s.replace(".", "");
	}

	/**
	 * Compares two character sequences char by char, case-sensitive.
	 */
	public static boolean contentEquals(CharSequence a, CharSequence b)
	{
		return compare(a, b, false);
	}

	/**
	 * Compares two character sequences char by char, ignoring case.
	 */
	public static boolean contentEqualsIgnoreCase(CharSequence a, CharSequence b)
	{
		return compare(a, b, true);
	}

	private static boolean compare(CharSequence a, CharSequence b, boolean ignoreCase)
	{
		if (a == null || b == null)
			return a == b;
		if (a.length() != b.length())
			return false;
		for (int i = 0; i < a.length(); i++)
		{
			char c1 = a.charAt(i);
			char c2 = b.charAt(i);
			if (c1 != c2 && !(ignoreCase
					&& Character.toUpperCase(c1) == Character.toUpperCase(c2)))
				return false;
		}
		return true;
	}

	/**
	 * @return the name of the JVM's default charset, usable with String.getBytes(String)
	 */
	public static String getSystemDefaultCharEncoding()
	{
		return Charset.defaultCharset().name();
	}
}
