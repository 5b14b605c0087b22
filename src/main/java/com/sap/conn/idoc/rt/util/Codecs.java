package com.sap.conn.idoc.rt.util;

/**
 * Codecs for binary values.
 */
public final class Codecs
{
	private Codecs()
	{
	}

	/**
	 * Hexadecimal text, two lower case digits a byte.
	 */
	public static final class Hex
	{
		private static final char[] DIGITS = "0123456789abcdef".toCharArray();

		private Hex()
		{
		}

		public static String encode(byte[] bytes)
		{
			char[] hex = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++)
			{
				hex[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0f];
				hex[2 * i + 1] = DIGITS[bytes[i] & 0x0f];
			}
			return new String(hex);
		}
	}
}
