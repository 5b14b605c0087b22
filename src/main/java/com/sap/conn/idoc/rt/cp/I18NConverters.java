package com.sap.conn.idoc.rt.cp;

import com.sap.i18n.cp.ConvertCToX;
import com.sap.i18n.cp.ConvertXToC;

import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * Code page converters for a Java charset name or a partner code page number such as "1100" or
 * "4103". Each lookup gives null where no Java charset stands behind the name; callers then fall
 * back to the JDK's own conversions.
 */
public final class I18NConverters
{
	/** partner code page number to Java charset name */
	private static final Hashtable<String, String> SAP_TO_JAVA = new Hashtable<String, String>();

	static
	{
		SAP_TO_JAVA.put("1100", "ISO-8859-1");
		SAP_TO_JAVA.put("4102", "UTF-16BE");
		SAP_TO_JAVA.put("4103", "UTF-16LE");
		SAP_TO_JAVA.put("4110", "UTF-8");
	}

	private I18NConverters()
	{
	}

	private static String toJavaCharset(String name)
	{
		if (name == null)
			return null;
		String javaName = SAP_TO_JAVA.get(name);
		if (javaName != null)
			return javaName;
		try
		{
			return Charset.isSupported(name) ? name : null;
		}
		catch (IllegalArgumentException ex)
		{
			return null;
		}
	}

	public static ConvertXToC getConvertXToC(String charsetName)
	{
		String javaName = toJavaCharset(charsetName);
		return (javaName == null) ? null : new ConvertXToC(javaName);
	}

	public static ConvertCToX getConvertCToX(String charsetName)
	{
		String javaName = toJavaCharset(charsetName);
		return (javaName == null) ? null : new ConvertCToX(javaName);
	}
}
