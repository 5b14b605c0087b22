package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.DefaultIDocFieldMetaData;
import com.sap.conn.idoc.rt.DefaultIDocRecordMetaData;
import com.sap.conn.idoc.rt.DefaultIDocRuntime;
import com.sap.conn.idoc.rt.DefaultIDocSegmentMetaData;
import com.sap.conn.idoc.rt.cp.CharacterEncoding;
import com.sap.conn.idoc.rt.cp.I18NConverters;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.idoc.rt.util.Utils;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.rt.ConnectionAttributes;
import com.sap.i18n.cp.ConvertCToX;

import java.io.UnsupportedEncodingException;

/**
 * Internal class that instanciates Object for the JCo Runtime
 *
 */
public abstract class JCoIDocRuntime extends DefaultIDocRuntime
{
	
	/**
	 * Returns the current runtime instance.
	 */
	protected static JCoIDocRuntime get()
	{
		// runtime must hold a JCoIDocRuntime here, otherwise this cast throws ClassCastException.
		return (JCoIDocRuntime)runtime;
	}
	
	protected IDocRepository createRepository(String destinationName, JCoDestination destination) throws JCoException
	{
		return JCoIDocRepositoryManager.getIDocRepository(destination);
	}
	
	/**
	 * Builds a document list from the rows of the passed control and data tables.
	 */
	protected JCoIDocDocumentList createIDocDocumentList(
			IDocRepository repository,
			RawTable controlTable,
			RawTable dataTable,
			String binaryDataCharset) throws IDocMetaDataUnavailableException
	{
		// Null tables or a control table without rows are rejected with an IDocRuntimeException
		// rather than returning an empty list.
		if ((controlTable == null) || (dataTable == null))
		{
			throw new IDocRuntimeException("missing mandotory parameters controlTable and dataTable");
		}

		int size = controlTable.getNumRows();

		if (size < 1)
		{
			throw new IDocRuntimeException("passed controlTable has no rows");
		}

		// The first document is built before the list because the list's type, extension and
		// releases come from its root segment; later documents go into a list of that type.
		IDocDocument document = 
			JCoIDocDocument.createIDocDocument(repository,
									 controlTable,
									 0,
									 dataTable,
									 0,
									 binaryDataCharset);
		
		IDocSegmentMetaData rootSegmentMetaData =
			document.getRootSegment().getSegmentMetaData();

		JCoIDocDocumentList out =
			new JCoIDocDocumentList(
					document.getTableStructureName(),
					repository,
					rootSegmentMetaData.getIDocType(),
					rootSegmentMetaData.getIDocTypeExtension(),
					rootSegmentMetaData.getSystemRelease(),
					rootSegmentMetaData.getApplicationRelease());

		// One document is expected per control row.
		out.ensureCapacity(size);

		try
		{
			out.add(document);

			// A document of another type than the first one ends the loop with an
			// IDocIllegalTypeException, which the caller gets.
			for (int rowIndexDataTable = 0, i = 1; 
				i < size; 
				i++)
			{
				// Moves the data row start past the previous document by getNumSegments() - 1
				// rows, e.g. a document with four segments moves it on by 3.
				rowIndexDataTable += document.getNumSegments() - 1;

				document =
					JCoIDocDocument.createIDocDocument(repository,
												 controlTable,
												 i,
												 dataTable,
												 rowIndexDataTable,
												 binaryDataCharset);
				out.add(document);
			}
		}
		catch (IDocIllegalTypeException exc)
		{
			throw new IDocRuntimeException(exc);
		}

		return out;
	}
	
    /**
     * Creates an empty <code>JCoIDocDocument</code>. 
     * 
     * @param repository the IDoc repository 
     * @param iDocType name of the IDoc type of this document 
     * @param iDocTypeExtension name of the extension
     * @param systemRelease name of the system release
     * @param applicationRelease name of the application release
     * 
     * @return the new IDocDocument
     * 
     * @throws IDocMetaDataUnavailableException when the requested IDoc is not in the passed repository
     *  
     */
	public JCoIDocDocument createIDocDocument(
		IDocRepository repository,
		String iDocType,
		String iDocTypeExtension,
		String systemRelease,
		String applicationRelease) throws IDocMetaDataUnavailableException
	{
		return new JCoIDocDocument(
						repository,
						iDocType,
						iDocTypeExtension,
						systemRelease,
						applicationRelease);
	}
	
    /**
     * Creates an empty <code>JCoIDocDocument</code> using the given
     * control structure name. 
     * 
     * @param controlStructName name of the data structure to be used 
     * instead of the default IDoc table structure name 
     * @param repository the IDoc repository 
     * @param iDocType name of the IDoc type of this document 
     * @param iDocTypeExtension name of the extension
     * @param systemRelease name of the system release
     * @param applicationRelease name of the application release
     * 
     * @return the new <code>IDocDocument</code>
     * 
     * @throws IDocMetaDataUnavailableException when the requested IDoc is not in the passed
     * <code>IDocRepository</code>
     *  
     */
	public JCoIDocDocument createIDocDocument(
		String controlStructName,
		IDocRepository repository,
		String iDocType,
		String iDocTypeExtension,
		String systemRelease,
		String applicationRelease) throws IDocMetaDataUnavailableException
	{
		return new JCoIDocDocument(
						controlStructName,
						repository,
						iDocType,
						iDocTypeExtension,
						systemRelease,
						applicationRelease);
	}

	/**
     * Creates a new <code>JCoIDocDocumentList</code>.
     * 
     * @param repository the IDoc repository 
     * @param iDocType name of the IDoc type of the documents 
     * @param iDocTypeExtension name of the extension
     * @param systemRelease name of the system release
     * @param applicationRelease name of the application release
     * 
     * @return the new <code>IDocDocumentList</code>
     * 
     * @throws IDocMetaDataUnavailableException when the requested IDoc is not in the passed repository
     *  
     */
	public JCoIDocDocumentList createIDocDocumentList(
		IDocRepository repository,
		String iDocType,
		String iDocTypeExtension,
		String systemRelease,
		String applicationRelease) throws IDocMetaDataUnavailableException
	{
		return new JCoIDocDocumentList(
						repository,
						iDocType,
						iDocTypeExtension,
						systemRelease,
						applicationRelease);
	}

	/**
     * Creates a new <code>JCoIDocDocumentList</code> using the given
     * control structure name.
     * 
     * @param controlStructName name of the data structure to be used 
     * instead of the default IDoc table structure name 
     * @param repository the IDoc repository 
     * @param iDocType name of the IDoc type of the documents 
     * @param iDocTypeExtension name of the extension
     * @param systemRelease name of the system release
     * @param applicationRelease name of the application release
     * 
     * @return the new <code>IDocDocumentList</code>
     * 
     * @throws IDocMetaDataUnavailableException when the requested IDoc is not in the passed
     * <code>IDocRepository</code>
     *  
     */
	public JCoIDocDocumentList createIDocDocumentList(
		String controlStructName,
		IDocRepository repository,
		String iDocType,
		String iDocTypeExtension,
		String systemRelease,
		String applicationRelease) throws IDocMetaDataUnavailableException
	{
		return new JCoIDocDocumentList(
						controlStructName,
						repository,
						iDocType,
						iDocTypeExtension,
						systemRelease,
						applicationRelease);
	}
	
    protected DefaultIDocFieldMetaData createIDocFieldMetaData(
            String name,
            int length,
            int outputLength,
            String abapType,
            String dataType,
            String domain,
            String text,
            String checkTable,
            boolean isoCodeField ) 
	{
		return super.createIDocFieldMetaData(
								name,
								length,
								outputLength,
								abapType,
								dataType,
								domain,
								text,
								checkTable,
								isoCodeField);
	}

	protected DefaultIDocRecordMetaData createIDocRecordMetaData(String name)
	{
		return super.createIDocRecordMetaData(name);
	}

	protected DefaultIDocSegmentMetaData createIDocRootSegmentMetaData(
			String iDocType,
			String iDocTypeExtension,
			String systemRelease,
			String applicationRelease,
			String name,
			int flags,
			String text)
	{
		return 
			super.createIDocRootSegmentMetaData(
				iDocType,
				iDocTypeExtension,
				systemRelease,
				applicationRelease,
				name,
				flags,
				text);
	}

	protected DefaultIDocSegmentMetaData createIDocSegmentMetaData(
			String iDocType,
			String iDocTypeExtension,
			String systemRelease,
			String applicationRelease,
			String name,
			String parentName,
			int flags,
			String text,
			boolean required,
			long min,
			long max,
			boolean hierarchy,
			DefaultIDocRecordMetaData recordMetaData)
	{
		return 
			super.createIDocSegmentMetaData(
				iDocType,
				iDocTypeExtension,
				systemRelease,
				applicationRelease,
				name,
				parentName,
				flags,
				text,
				required,
				min,
				max,
				hierarchy,
				recordMetaData);
	}

	protected JCoFunction createJCoFunction(
			IDocDocument doc,
			char iDocVersion,
			int rfcOptions,
			com.sap.conn.jco.JCoAttributes attributes)
	{
		return JCoIDocDocument.createJCoFunction(doc, iDocVersion, rfcOptions, attributes);
	}

	protected JCoFunction createJCoFunction(
			IDocDocumentList docList,
			char iDocVersion,
			int rfcOptions,
			com.sap.conn.jco.JCoAttributes attributes)
	{
		return JCoIDocDocumentList.createJCoFunction(docList, iDocVersion, rfcOptions, attributes);
	}

	/**
	 * Without attributes the partner is taken as code page "1100" with no release and one byte per
	 * char, which picks the plain function from the repository used for a null release.
	 */
	protected JCoFunction getJCoFunction(String functionName, JCoAttributes attributes)
	{
		String		partnerCodePage		= "1100";
		String		partnerRelease		= null;
		int			ownBytesPerChar		= 1;

		if (attributes != null)
		{
			partnerCodePage		= attributes.getPartnerCodepage();
			partnerRelease		= attributes.getPartnerRelease();
			// attributes must be a ConnectionAttributes here, otherwise this cast throws
			// ClassCastException.
			ownBytesPerChar		= ((ConnectionAttributes)attributes).getOwnBytesPerChar();
		}
	
		boolean partnerSystemIsUnicode = JCoStaticRepositories.isPartnerSystemUnicode(partnerCodePage);
		
		if ("IDOC_INBOUND_ASYNCHRONOUS".equals(functionName))
		{

			JCoStaticRepository jcoStaticRepository = 
				JCoStaticRepositories.getJCoStaticRepository(partnerRelease);

			if (jcoStaticRepository != null)
			{
				JCoFunction function = null;
				
				try
				{
					// The _WITH_BINARY_DATA variant is used only when the partner is not Unicode
					// and this side uses more than one byte per char.
					if (partnerSystemIsUnicode || ownBytesPerChar <= 1)
					{
									
						JCoFunctionTemplate functionDescription =
							jcoStaticRepository.getFunctionTemplate("IDOC_INBOUND_ASYNCHRONOUS");
						
						if (functionDescription != null)
						{
							function = 
								JCoIDocFunction.createFunction("IDOC_INBOUND_ASYNCHRONOUS", functionDescription);
						}
					}
					else
					{
						JCoFunctionTemplate functionDescription =
							jcoStaticRepository.getFunctionTemplate("IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA");
						
						if (functionDescription != null)
						{
							function = 
								JCoIDocFunction.createFunction("IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA", functionDescription);
						}
						
					}
				}
				catch (JCoException je)
				{
					// there is no function available
				}
				
				// Null when the template is missing or its creation throws JCoException; no
				// exception reaches the caller.
				return function;
			}							
		}
		else if ("INBOUND_IDOC_PROCESS".equals(functionName))
		{
			JCoStaticRepository jcoStaticRepository = 
				JCoStaticRepositories.getJCoStaticRepository(partnerRelease);

			if (jcoStaticRepository != null)
			{
				JCoFunction function = null;
				
				try
				{
					if (partnerSystemIsUnicode || ownBytesPerChar <= 1)
					{
									
						JCoFunctionTemplate functionDescription =
							jcoStaticRepository.getFunctionTemplate("INBOUND_IDOC_PROCESS");
						
						if (functionDescription != null)
						{
							function = 
								JCoIDocFunction.createFunction("INBOUND_IDOC_PROCESS", functionDescription);
						}
					}
					else
					{
						JCoFunctionTemplate functionDescription =
							jcoStaticRepository.getFunctionTemplate("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA");
						
						if (functionDescription != null)
						{
							function = 
								JCoIDocFunction.createFunction("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA", functionDescription);
						}
						
					}
				}
				catch (JCoException je)
				{
					// there is no function available
				}
				
				return function;
			}							
		}

		// Reached for any other function name, or when no static repository is found for the
		// release.
		return null;
	}
	
	/**
	 * Writes each field at destOffset plus its metadata offset, cut to fit before the next field's
	 * offset and space-padded up to it. Example: fields at offsets 0 and 10, value "ABC" in the
	 * first gives 3 chars then 7 spaces. Invalid arguments or missing record metadata leave dest
	 * unchanged.
	 */
	protected static void copySegmentDataToCharArray (IDocSegment segment, char[] dest, int destOffset, int destLength)
	{
	
		if (segment == null 
				|| dest == null
				|| destOffset < 0
				|| destOffset > dest.length
				|| destLength <= 0)
		{
			return;
		}
	
		IDocRecordMetaData recordMetaData = segment.getRecordMetaData();
		
		if (recordMetaData == null)
		{
			return;
		}
		
		int destEndOffset = destOffset + destLength;
		
		if (destEndOffset > dest.length)
		{
			destEndOffset = dest.length;
		}
		
		String field		= null;
		int    numFields	= recordMetaData.getNumFields();
		int    metaLength = 0;
		int	   metaOffset = 0;
		int    offset		= 0;
		int    endOffset	= 0;
		int	   numChars   = 0;
		
		try
		{
			for (int i = 0; i < numFields; i++)
			{
				
				field		= segment.getString(recordMetaData.getName(i));
				metaLength  = recordMetaData.getLength(i);
				metaOffset	= recordMetaData.getOffset(i);
				offset		= destOffset + metaOffset;
				
				if (i + 1 < numFields)
				{
					endOffset = destOffset + recordMetaData.getOffset(i + 1);
					
					if (endOffset > destEndOffset)
					{
						endOffset = destEndOffset;
						// When the next field would start past the end, this field is the last one
						// written; setting i ends the loop after it.
						i = numFields;
					}
				}
				else
				{
					endOffset = destEndOffset;
				}
				
				if (field != null)
				{
					numChars = field.length();
					
					// The slot is cut so the value never runs past endOffset.
					if (offset + metaLength > endOffset)
					{
						metaLength = endOffset - offset;
					}
					
					if (numChars > metaLength)
					{
						numChars = metaLength;
					}
					
					field.getChars(0, numChars, dest, offset);

					offset += numChars;
				}	// if field != null

				// Pads the rest of the slot, including any gap up to the next field, so a null
				// field leaves only spaces.
				while (offset < endOffset)
				{
					dest[offset++] = ' ';
				}
			}	// for
		}
		catch (IDocFieldNotFoundException exc)
		{
			throw new IDocRuntimeException(exc);
		}
		
	}

	/**
	 * Same layout as copySegmentDataToCharArray, but fields are encoded to bytes and packed two
	 * per char, first byte in the high half. Unicode byte offsets and lengths are used when the
	 * SAP name of the encoding starts with "410". Bytes are ORed in, so the target chars must be
	 * zero beforehand.
	 */
	protected static void copySegmentDataToByteArray (IDocSegment segment, char[] dest, int destOffset, int destLength, String charEncoding)
	{
		if (segment == null 
				|| dest == null
				|| destOffset < 0
				|| destOffset > dest.length
				|| destLength <= 0)
		{
			return;
		}
		DefaultIDocRecordMetaData recordMetaData = (DefaultIDocRecordMetaData)segment.getRecordMetaData();
		
		if (recordMetaData == null)
		{
			return;
		}
		
		int destEndOffset = destOffset + destLength;
		
		if (destEndOffset > dest.length)
		{
			destEndOffset = dest.length;
		}
		
		ConvertCToX		converter		= null;
		String			field			= null;
		byte[]			spaces			= null;
		byte[]			value			= null;
		int    			numFields		= recordMetaData.getNumFields();
		int    			metaLength 		= 0;
		int	   			metaOffset 		= 0;
		int    			offset			= 0;
		int 			destBytes		= 0;
		int				numBytes 		= 0;
		int				b				= 0;
		int				v				= 0;
		int				s				= 0;
		boolean			isUnicode		= false;
				
		// A null encoding means the system default.
		if (charEncoding == null)
		{
			charEncoding = Utils.getSystemDefaultCharEncoding();
		}
		
		String tmpSAPCharEncoding = CharacterEncoding.mapJavaToSAPEncoding(charEncoding);
		
		if (tmpSAPCharEncoding != null && tmpSAPCharEncoding.startsWith("410"))
		{
			isUnicode = true;
		}
			
		// A converter is only looked up when the encoding differs from the system default. Failing
		// that, a Java charset of that name is tried; an unknown one sets charEncoding to null, so
		// fields fall back to the platform's default bytes.
		if (!charEncoding.equals(Utils.getSystemDefaultCharEncoding()))
		{
			converter = I18NConverters.getConvertCToX(charEncoding);
			
			if (converter != null)
			{
				spaces = converter.ConvertArr(SPACE_CHARARRAY, 0, SPACE_CHARARRAY.length);
			}
			else
			{
				// is it a valid java char encoding?
				try
				{
					spaces = SPACE_STRING.getBytes(charEncoding);
				}
				catch(UnsupportedEncodingException ex)
				{
					charEncoding = null;
				}
			}
		}
		
		// spaces is the padding pattern encoded once; padding repeats it in blocks of its length.
		if (spaces == null)
		{
			spaces = SPACE_STRING.getBytes();
		}
		
		try
		{
			for (int i = 0; i < numFields; i++)
			{	
				field		= segment.getString(recordMetaData.getName(i));

				if (isUnicode)
				{
					metaLength  = recordMetaData.getUnicodeByteLength(i);
					metaOffset	= recordMetaData.getUnicodeByteOffset(i);	
				}
				else
				{		
					metaLength  = recordMetaData.getByteLength(i);
					metaOffset	= recordMetaData.getByteOffset(i);			
				}				
				
				// two bytes are packed into each char; b selects the high or low byte
				offset		= destOffset + (metaOffset >> 1);
				// Example: metaOffset 5 gives offset destOffset + 2 and b = 1, the low half of
				// that char.
				b			= (metaOffset & 0x01);
				
				if (i + 1 < numFields)
				{
					destBytes = ((isUnicode) 
								? recordMetaData.getUnicodeByteOffset(i + 1)
								: recordMetaData.getByteOffset(i + 1)) - metaOffset;
					
					// (b + destBytes + 1) >> 1 is the number of chars the field spans, e.g. b = 1
					// with 4 bytes needs 3 chars. If that passes the end, the field is cut to what
					// fits and is the last one written.
					if ((offset + ((b + destBytes + 0x01) >> 1)) > destEndOffset)
					{
						destBytes = ((destEndOffset - offset) << 1) - b;
						i = numFields;
					}
				}
				else
				{
					destBytes = ((destEndOffset - offset) << 1) - b;
				}
				
				if (field != null)
				{
					if (converter != null)
					{
						char[] fieldChars = field.toCharArray();
						value = converter.ConvertArr(fieldChars, 0, fieldChars.length);
					}
					else if (charEncoding != null)
					{
						value = field.getBytes(charEncoding);
					}
					else
					{
						value = field.getBytes();
					}
					
					numBytes = value.length;
					
					if (metaLength > destBytes)
					{
						metaLength = destBytes;
					}
					
					if (numBytes > metaLength)
					{
						numBytes = metaLength;
					}
					
					for (v = 0; v < numBytes; v++)
					{
						// (~b & 1) << 3 is 8 for even b and 0 for odd b, selecting the high or low
						// half; b >> 1 moves to the next char every two bytes.
						dest[offset + (b >> 1)] |= (char)((value[v] & 0xff) << ((~b & 0x01) << 3));
						b++;
					}
				}	// if field != null
				else
				{
					v = 0;
				}
				
				// Fills the slot's remaining bytes with repeated space blocks; for a null field
				// the whole slot is padded.
				while (v < destBytes)
				{
					for (s = 0; (v < destBytes) && (s < spaces.length); s++, v++)
					{ 
						dest[offset + (b >> 1)] |= (char)((spaces[s] & 0xff) << ((~b & 0x01) << 3));
						b++;
					}
			
				}
			}	// for
		}
		catch (IDocFieldNotFoundException exc)
		{
			throw new IDocRuntimeException(exc);
		}
		catch(UnsupportedEncodingException ex)
		{
			// Raised when getBytes rejects the encoding name.
			Trace.fireTraceCritical("missing standard java char converter", ex);

			throw new IDocRuntimeException("missing standard java char converter", ex);
		}
	
	}
}
