/*
 * Stand-in for the outside code page library's byte-to-char converter: hands on to
 * java.nio.charset.
 */
package com.sap.i18n.cp;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class ConvertXToC
{
	private final Charset charset;

	public ConvertXToC(String charsetName)
	{
		charset = Charset.forName(charsetName);
	}

	/** Converts src[start] up to src[end - 1]. */
	public char[] ConvertArr(byte[] src, int start, int end)
	{
		CharBuffer chars = charset.decode(ByteBuffer.wrap(src, start, end - start));
		char[] result = new char[chars.remaining()];
		chars.get(result);
		return result;
	}
}
