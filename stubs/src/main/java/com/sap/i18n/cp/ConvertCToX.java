/*
 * Stand-in for the outside code page library's char-to-byte converter: hands on to
 * java.nio.charset.
 */
package com.sap.i18n.cp;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class ConvertCToX
{
	private final Charset charset;

	public ConvertCToX(String charsetName)
	{
		charset = Charset.forName(charsetName);
	}

	/** Converts src[start] up to src[end - 1]. */
	public byte[] ConvertArr(char[] src, int start, int end)
	{
		ByteBuffer bytes = charset.encode(CharBuffer.wrap(src, start, end - start));
		byte[] result = new byte[bytes.remaining()];
		bytes.get(result);
		return result;
	}
}
