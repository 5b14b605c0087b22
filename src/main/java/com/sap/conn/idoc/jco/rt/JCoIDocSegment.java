package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.DefaultIDocRuntime;
import com.sap.conn.idoc.rt.DefaultIDocSegment;
import com.sap.conn.idoc.rt.cp.I18NConverters;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.idoc.rt.util.Utils;
import com.sap.i18n.cp.ConvertCToX;

import java.io.UnsupportedEncodingException;

/**
 * Subclass of {@link com.sap.conn.idoc.rt.DefaultIDocSegment DefaultIDocSegment}
 * that is needed to access internal methods of
 * {@link com.sap.conn.idoc.rt.DefaultIDocSegment DefaultIDocSegment} from
 * classes of the same package only.
 */
public class JCoIDocSegment extends DefaultIDocSegment {
	/**
	 * Serialization version constant.
	 */
	static final long serialVersionUID = 1000L;
	
	/**
	 * Creates a new instance using the passed metadata, flags and data.
	 * 
	 * @param document The IDoc that the newly created segment belongs to.
	 * @param segmentMetaData The <tt>{@link IDocSegmentMetaData IDocSegmentMetaData}</tt> describing this segment.
	 * @param checkFieldDatatypesOnSet Flag to enable/disable field datatype testing.
	 * @param checkFieldValuesOnSet Flag to enable/disable field value testing.
	 * @param sData The segment data.
	 * @param sDataCharset The character set of the segment data.
	 * @throws IDocConversionException Thrown when a field is converted incorrectly.
	 * @throws IDocSyntaxException Thrown when a syntax error occurs.
	 */
	protected JCoIDocSegment(
		IDocDocument document,
		IDocSegmentMetaData segmentMetaData,
		boolean checkFieldDatatypesOnSet,
		boolean checkFieldValuesOnSet,
		byte[] sData,
		String sDataCharset)
		throws IDocConversionException, IDocSyntaxException {
		
		super(
			document,
			segmentMetaData,
			checkFieldValuesOnSet,
			sData,
			sDataCharset);
	}
	/**
	 * Creates a new instance initialized with the passed character data.
	 *
	 * @param document The IDoc that the newly created segment belongs to.
	 * @param segmentMetaData The <tt>{@link IDocSegmentMetaData IDocSegmentMetaData}</tt> describing this segment.
	 * @param checkFieldDatatypesOnSet Flag to enable/disable field datatype testing.
	 * @param checkFieldValuesOnSet Flag to enable/disable field value testing.
	 * @param data The segment data.
	 */
	protected JCoIDocSegment(
		IDocDocument document,
		IDocSegmentMetaData segmentMetaData,
		boolean checkFieldDatatypesOnSet,
		boolean checkFieldValuesOnSet,
		String data) {
		
		super(document, segmentMetaData, checkFieldValuesOnSet, data);
	}
	/**
	 * Creates a new instance using the passed metadata and flags.
	 * 
	 * @param document The IDoc that the newly created segment belongs to.
	 * @param segmentMetaData The <tt>{@link IDocSegmentMetaData IDocSegmentMetaData}</tt> describing this segment.
	 * @param checkFieldDatatypesOnSet Flag to enable/disable field datatype testing.
	 * @param checkFieldValuesOnSet Flag to enable/disable field value testing.
	 */
	protected JCoIDocSegment(
		IDocDocument document,
		IDocSegmentMetaData segmentMetaData,
		boolean checkFieldDatatypesOnSet,
		boolean checkFieldValuesOnSet) {
		
		super(document, segmentMetaData, checkFieldValuesOnSet);
	}

	/**
	 * Writes the fields of the given segment into a char array, two bytes per char,
	 * encoded with the given charset and padded with spaces.
	 * Nothing is copied if nChars is not positive.
	 *
	 * @param iDocSegment The segment to extract the data from.
	 * @param buffer The char array to copy to.
	 * @param bufferOffset The begin position at which the data is to be copied.
	 * @param nChars	The number of chars available for the data.
	 * @param charset The charset used to encode the field values, or null for the default one.
	 */
	protected static void copyDataToByteArray(
		IDocSegment iDocSegment,
		char[] buffer,
		int bufferOffset,
		int nChars,
		String charset) {

		// Returns silently on a null segment or buffer, an offset outside the buffer, or no room;
		// nothing is written in those cases.
		if (iDocSegment == null
			|| buffer == null
			|| bufferOffset < 0
			|| bufferOffset > buffer.length
			|| nChars <= 0) {

			return;
		}

		IDocRecordMetaData iDocSegmentMetaData = iDocSegment.getRecordMetaData();

		if (iDocSegmentMetaData == null) {
			return;
		}

		final int sourceDataEndOffset;
		// Caps the end at the buffer length, so an nChars that runs past the array only fills what
		// fits.
		if ((bufferOffset + nChars) > buffer.length) {
			sourceDataEndOffset = buffer.length;
		} else {
			sourceDataEndOffset = bufferOffset + nChars;
		}
		
		int fieldCount = 0;
		int outputLength = 0;
		int fieldOffset = 0;
		int copyOffset;
		String fieldValue = null;
		byte[] valueBuffer = null;
		byte[] spaceBuffer = null;
		int valueBufferLength = 0;
		char[] array = null;
		int pos = 0;
		int nBytesToCopy = 0;

		int nFieldSpaces = -1;
		int nFieldRemainingSpaces = 0;

		ConvertCToX cp = null;
		
		if (charset != null) {
			cp = I18NConverters.getConvertCToX(charset);
			if (cp != null) {
				// Spaces are encoded with the same converter as the field values, so padding bytes
				// match the field encoding.
				spaceBuffer = cp.ConvertArr(DefaultIDocRuntime.SPACE_CHARARRAY, 0, DefaultIDocRuntime.SPACE_CHARARRAY.length);
			} else {
				// Is the characterset equal to the system default charset?
				if (charset.equals(Utils.getSystemDefaultCharEncoding())) {
					// With no converter and the platform charset requested, null makes the code
					// below use plain getBytes().
					charset = null;
				} else {
					try {
						spaceBuffer = DefaultIDocRuntime.SPACE_STRING.getBytes(charset);
					} catch (UnsupportedEncodingException e) {
						// An unsupported charset falls back to the platform default for both
						// values and padding.
						charset = null;
					}
				}
			}
		}
		
		try {
			if (spaceBuffer == null) {
				// Padding is written in chunks of these 32 encoded spaces, repeated as often as a
				// field needs.
				spaceBuffer = DefaultIDocRuntime.SPACE_STRING.getBytes();
			}

			for (fieldCount = 0;
				fieldCount < iDocSegmentMetaData.getNumFields();
				fieldCount++) {

				fieldValue = iDocSegment.getString(iDocSegmentMetaData.getName(fieldCount));

				outputLength = iDocSegmentMetaData.getOutputLength(fieldCount);
				fieldOffset = iDocSegmentMetaData.getOffset(fieldCount);

				// field offsets count bytes, two bytes are packed into one char
				copyOffset = bufferOffset + (fieldOffset >> 1);
				// pos is the byte index within the char, starting at copyOffset. For example,
				// fieldOffset 5 gives copyOffset bufferOffset + 2 and pos 1, the low byte of that
				// char.
				pos = fieldOffset & 1;

				if ((fieldCount + 1) < iDocSegmentMetaData.getNumFields()) {
					nBytesToCopy = iDocSegmentMetaData.getOffset(fieldCount + 1) - fieldOffset;
					// Bytes left from this field's start to the end are (end - copyOffset) * 2 -
					// pos. With end 10, copyOffset 8 and pos 1, that is 3. A field reaching that
					// far is cut there.
					if (nBytesToCopy >= ((sourceDataEndOffset - copyOffset) << 1) - pos ) {
						nBytesToCopy = ((sourceDataEndOffset - copyOffset) << 1) - pos ;
						// This field is still written, but the loop ends after it because nothing
						// further fits.
						fieldCount = iDocSegmentMetaData.getNumFields();
					}
				} else {
					// The last field takes every remaining byte, so trailing space up to the end
					// is padded.
					nBytesToCopy = ((sourceDataEndOffset - copyOffset) << 1) - pos ;
				}

				if (fieldValue != null) {
					if (cp != null) {
						array = fieldValue.toCharArray();
						valueBuffer = cp.ConvertArr(array, 0, array.length);
					} else {
						if (charset != null) {
							valueBuffer = fieldValue.getBytes(charset);
						} else {
							valueBuffer = fieldValue.getBytes();
						}
					}
					valueBufferLength = valueBuffer.length;

					// The field's encoded value may not exceed the bytes reserved up to the next
					// field's offset or the end.
					if (outputLength > nBytesToCopy) {
						outputLength = nBytesToCopy;
					}

					if (valueBufferLength > outputLength) {
						valueBufferLength = outputLength;
					}

					for (nFieldRemainingSpaces = 0; nFieldRemainingSpaces < valueBufferLength; nFieldRemainingSpaces++) {

						// Even pos goes into the high byte (shift 8) and odd pos into the low byte
						// (shift 0). Bytes 0x41, 0x42 at pos 0 and 1 give char 0x4142. Bits are
						// ORed in, so target chars must start as zero.
						buffer[copyOffset + (pos >> 1)] |=
							(char)
								((valueBuffer[nFieldRemainingSpaces] & 0xff)
									<< ((~pos & 1) << 3));

						pos++;
					}
				} else {
					// A null value leaves the whole field to be filled with spaces.
					nFieldRemainingSpaces = 0;
				}

				// Fill the rest of the field with spaces if necessary
				for (; nFieldRemainingSpaces < nBytesToCopy; ) {
					// pos carries on from the value bytes, so padding continues in the same char
					// and byte order.
					for (nFieldSpaces = 0;
						 nFieldRemainingSpaces < nBytesToCopy && nFieldSpaces < spaceBuffer.length;
						 nFieldSpaces++, nFieldRemainingSpaces++) {
				
							buffer[copyOffset + (pos >> 1)] |=
								(char)
									((spaceBuffer[nFieldSpaces] & 0xff)
										<< ((~pos & 1) << 3));
							pos++;
						 } 
				}
			}
		} catch (IDocFieldNotFoundException exc) {
			//this should not happen!
			throw new IDocRuntimeException(exc);

		} catch (UnsupportedEncodingException ex) {
			Trace.fireTraceCritical(
				"missing standard java char converter",
				ex);
			throw new IDocRuntimeException("missing standard java char converter", ex);
		}
	}

	/**
	 * Copies the fields of the given segment into a char array, padded with spaces.
	 * Nothing is copied if nChars is not positive.
	 *
	 * @param iDocSegment The segment to extract the data from.
	 * @param buffer The char array to copy to.
	 * @param bufferOffset The begin position at which the characters are to be copied.
	 * @param nChars	The number of characters available for the data.
	 */
	protected static void copyDataToCharArray(IDocSegment iDocSegment, char[] buffer, int bufferOffset, int nChars) {
		// Here offsets and lengths count chars, not bytes, so one field char fills one buffer
		// char.
		if (iDocSegment == null || buffer == null || bufferOffset < 0 || bufferOffset > buffer.length || nChars <= 0) {
			return;
		}

		IDocRecordMetaData iDocSegmentMetaData = iDocSegment.getRecordMetaData();

		if (iDocSegmentMetaData == null) {
			return;
		}

		final int sourceDataEndOffset;
		if (bufferOffset + nChars > buffer.length) {
			sourceDataEndOffset = buffer.length;
		} else {
			sourceDataEndOffset = bufferOffset + nChars;
		}
		
		int fieldCount = 0;
		int outputLength = 0;
		int fieldOffset = 0;
		int copyOffset;
		String fieldValue = null;
		int valueBufferLength = 0;
		int endPos = 0;

		try {
			for (
				fieldCount = 0;
				fieldCount < iDocSegmentMetaData.getNumFields();
				fieldCount++) {

				fieldValue = iDocSegment.getString(iDocSegmentMetaData.getName(fieldCount));

				// Uses getLength rather than getOutputLength, the char length of the field.
				outputLength = iDocSegmentMetaData.getLength(fieldCount);
				fieldOffset = iDocSegmentMetaData.getOffset(fieldCount);

				copyOffset = bufferOffset + fieldOffset;

				if ((fieldCount + 1) < iDocSegmentMetaData.getNumFields()) {
					endPos = bufferOffset + iDocSegmentMetaData.getOffset(fieldCount + 1);
					// A field past the end is cut there and ends the loop after this field.
					if (endPos >= sourceDataEndOffset) {
						endPos = sourceDataEndOffset;
						fieldCount = iDocSegmentMetaData.getNumFields();
					}
				} else {
					endPos = sourceDataEndOffset;
				}

				if (fieldValue != null) {
					valueBufferLength = fieldValue.length();

					// Keeps the value inside the span up to the next field's offset.
					if (copyOffset + outputLength > endPos) {
						outputLength = endPos - copyOffset;
					}

					if (valueBufferLength > outputLength) {
						valueBufferLength = outputLength;
					}

					fieldValue.getChars(0, valueBufferLength, buffer, copyOffset);
				
					copyOffset += valueBufferLength;
				}

				// Pads from the end of the value, or from the field start when the value is null,
				// up to the next field's offset.
				for (; copyOffset < endPos; ) {
					buffer[copyOffset++] = ' ';
				}
			}
		} catch (IDocFieldNotFoundException exc) {
			//this should not happen!
			throw new IDocRuntimeException(exc);
		}
	}

	/**
	* Adds a child to this segment.
	*
	* @param child The child segment that is to be added.
	*/
	@Override
	protected void addChild(DefaultIDocSegment child) {
		super.addChild(child);
	}
	
	/**
	 * Writes the fields of this segment into a char array, two bytes per char,
	 * encoded with the given charset and padded with spaces.
	 * Nothing is copied if nChars is not positive.
	 *
	 * @param buffer The char array to copy to.
	 * @param iOffset The begin position at which the data is to be copied.
	 * @param nChars	The number of chars available for the data.
	 * @param charset The charset used to encode the field values, or null for the default one.
	 */
	protected void copyDataToByteArray(char[] buffer, int iOffset, int nChars, String charset) {
		// Same packing as the static variant, but reading this segment's own metadata and values.
		// Field lookup by index raises no field-not-found exception here.
		if (buffer == null || iOffset < 0 || iOffset > buffer.length || nChars <= 0) {
			return;
		}

		final int sourceDataEndOffset;
		if (iOffset + nChars > buffer.length) {
			sourceDataEndOffset = buffer.length;
		} else {
			sourceDataEndOffset = iOffset + nChars;
		}
		
		int fieldCount = 0;
		int outputLength = 0;
		int fieldOffset = 0;
		int copyOffset;
		String fieldValue = null;
		byte[] valueBuffer = null;
		byte[] spaceBuffer = null;
		int valueBufferLength = 0;
		char[] array = null;
		int pos = 0;
		int nBytesToCopy = 0;

		int nFieldSpaces = -1;
		int nFieldRemainingSpaces = 0;

		ConvertCToX cp = null;
		
		if (charset != null) {
			cp = I18NConverters.getConvertCToX(charset);
			if (cp != null) {
				spaceBuffer = cp.ConvertArr(DefaultIDocRuntime.SPACE_CHARARRAY, 0, DefaultIDocRuntime.SPACE_CHARARRAY.length);
			} else {
				// Is the characterset equal to the system default charset?
				if (charset.equals(Utils.getSystemDefaultCharEncoding())) {
					charset = null;
				} else {
					try {
						spaceBuffer = DefaultIDocRuntime.SPACE_STRING.getBytes(charset);
					} catch (UnsupportedEncodingException e) {
						charset = null;
					}
				}
			}
		}
		
		try {
			if (spaceBuffer == null) {
				spaceBuffer = DefaultIDocRuntime.SPACE_STRING.getBytes();
			}

			for (fieldCount = 0;
				fieldCount < recordMetaData.getNumFields();
				fieldCount++) {

				fieldValue = getString(fieldCount);

				outputLength = recordMetaData.getOutputLength(fieldCount);
				fieldOffset = recordMetaData.getOffset(fieldCount);

				// field offsets count bytes, two bytes are packed into one char
				copyOffset = iOffset + (fieldOffset >> 1);
				pos = fieldOffset & 1;

				if ((fieldCount + 1) < recordMetaData.getNumFields()) {
					nBytesToCopy = recordMetaData.getOffset(fieldCount + 1) - fieldOffset;
					// Bytes left are (end - copyOffset) * 2 - pos; a field reaching that far is
					// cut and the loop ends after it.
					if (nBytesToCopy >= ((sourceDataEndOffset - copyOffset) << 1) - pos ) {
						nBytesToCopy = ((sourceDataEndOffset - copyOffset) << 1) - pos ;
						fieldCount = recordMetaData.getNumFields();
					}
				} else {
					nBytesToCopy = ((sourceDataEndOffset - copyOffset) << 1) - pos ;
				}

				if (fieldValue != null) {
					if (cp != null) {
						array = fieldValue.toCharArray();
						valueBuffer = cp.ConvertArr(array, 0, array.length);
					} else {
						if (charset != null) {
							valueBuffer = fieldValue.getBytes(charset);
						} else {
							valueBuffer = fieldValue.getBytes();
						}
					}
					valueBufferLength = valueBuffer.length;

					if (outputLength > nBytesToCopy) {
						outputLength = nBytesToCopy;
					}

					if (valueBufferLength > outputLength) {
						valueBufferLength = outputLength;
					}

					for (nFieldRemainingSpaces = 0; nFieldRemainingSpaces < valueBufferLength; nFieldRemainingSpaces++) {

						// Even pos fills the high byte and odd pos the low byte. Bits are ORed, so
						// target chars must start as zero.
						buffer[copyOffset + (pos >> 1)] |=
							(char)
								((valueBuffer[nFieldRemainingSpaces] & 0xff)
									<< ((~pos & 1) << 3));

						pos++;
					}
				} else {
					nFieldRemainingSpaces = 0;
				}

				// Fill the rest of the field with spaces if necessary
				for (; nFieldRemainingSpaces < nBytesToCopy; ) {
					for (nFieldSpaces = 0;
						 nFieldRemainingSpaces < nBytesToCopy && nFieldSpaces < spaceBuffer.length;
						 nFieldSpaces++, nFieldRemainingSpaces++) {
				
							// Padding repeats the encoded space chunk until the field's byte count
							// is reached.
							buffer[copyOffset + (pos >> 1)] |=
								(char)
									((spaceBuffer[nFieldSpaces] & 0xff)
										<< ((~pos & 1) << 3));
							pos++;
						 } 
				}
			}
		} catch (UnsupportedEncodingException ex) {
			Trace.fireTraceCritical(
				"missing standard java char converter",
				ex);
			throw new IDocRuntimeException("missing standard java char converter", ex);
		}
	}

	/**
	 * Copies the raw data of this segment into a char array, padded with spaces.
	 * Nothing is copied if nChars is not positive.
	 *
	 * @param buffer The char array to copy to.
	 * @param iOffset The begin position at which the characters are to be copied.
	 * @param nChars	The number of characters available for the data.
	 */
	protected void copyDataToCharArray(char[] buffer, int iOffset, int nChars) {
		if (buffer == null || iOffset < 0 || iOffset > buffer.length || nChars <= 0) {
			return;
		}

		// Shrinks nChars to what fits after iOffset.
		if (iOffset + nChars > buffer.length) {
			nChars = buffer.length - iOffset;
		}

		int endPos = iOffset+nChars;
		// At most the smaller of the data length and nChars is copied from the raw buffer; the
		// rest up to endPos becomes spaces.
		int nLen = data.length;
		if (nLen > nChars)
			nLen = nChars;
		char[] cachedChars = getRawBuffer();
		System.arraycopy(cachedChars, 0, buffer, iOffset, nLen);
		iOffset += nLen;

		while (iOffset < endPos)
			buffer[iOffset++] = ' ';
	}
	
	protected DefaultIDocSegment createDefaultIDocSegment(
			IDocDocument document,
			IDocSegmentMetaData segmentMetaData,
			boolean checkFieldDatatypesOnSet,
			boolean checkFieldValuesOnSet) {
		// Children are created as JCoIDocSegment, so the copy methods here apply to them as well.
		return new JCoIDocSegment(document, segmentMetaData, checkFieldDatatypesOnSet, checkFieldValuesOnSet);
	}
	
	@Override
	protected void removeFromDocument() {
		super.removeFromDocument();
	}
}
