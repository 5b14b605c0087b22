/*
 * Wraps one non-lenient SimpleDateFormat and makes format and parse hold the instance lock,
 * because SimpleDateFormat keeps mutable state between calls. Strict mode makes an out-of-range
 * field fail to parse.
 */
package com.sap.conn.idoc.rt.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A strict SimpleDateFormat that static instances can share between threads.
 */
public final class SyncDateFormat
{
	private final SimpleDateFormat m_format;

	public SyncDateFormat(String pattern)
	{
		m_format = new SimpleDateFormat(pattern);
		m_format.setLenient(false);
	}

	public synchronized String format(Date date)
	{
		return m_format.format(date);
	}

	public synchronized Date parse(String text) throws ParseException
	{
		return m_format.parse(text);
	}
}
