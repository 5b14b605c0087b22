/*
 * A segment type whose three constructors build an empty segment, one parsed from a byte buffer in
 * a given character encoding, or one parsed from a string, all through DefaultIDocSegment. Each
 * method passes straight to the superclass; redeclaring them here lets other classes of this
 * package call them.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.DefaultIDocSegment;

/**
 * Represents an IDoc segment
 * 
 */
public class JCoIDocSegment extends DefaultIDocSegment
{
	/**
	 * Fixed so that serialized segments keep the same version; changing it makes earlier
	 * serialized forms fail to deserialize.
	 */
	static final long serialVersionUID = 1000L;

	protected JCoIDocSegment(
		IDocDocument document,
		IDocSegmentMetaData metaData,
		boolean onlyKnownFields)
	{
		super(document, metaData, onlyKnownFields);
	}

	/**
	 * Decoding the bytes with charEncoding can fail, so this form alone throws conversion and
	 * syntax exceptions.
	 */
	protected JCoIDocSegment(
		IDocDocument document,
		IDocSegmentMetaData metaData,
		boolean onlyKnownFields,
		byte[] dataBuffer,
		String charEncoding) throws IDocConversionException, IDocSyntaxException
	{
		super(document, metaData, onlyKnownFields, dataBuffer, charEncoding);
	}

	protected JCoIDocSegment(
		IDocDocument document,
		IDocSegmentMetaData metaData,
		boolean onlyKnownFields,
		String dataBuffer)
	{
		super(document, metaData, onlyKnownFields, dataBuffer);
	}
	
	protected void addChild (DefaultIDocSegment child)
	{
		super.addChild(child);
	}

	protected void copyDataToByteArray(char[] destArr,
						int destPos,
						int destLength,
						String dataTypeOfDestArrayCharset)
	{
		super.copyDataToByteArray(destArr, destPos, destLength, dataTypeOfDestArrayCharset);
	}

	protected void copyDataToCharArray(char[] destArr, int destPos, int destLength)
	{
		super.copyDataToCharArray(destArr, destPos, destLength);
	}
	
	protected void removeFromDocument()
	{
		super.removeFromDocument();
	}
}
