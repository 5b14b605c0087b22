package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.rt.DefaultIDocDocumentList;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.rt.ConnectionAttributes;

public class JCoIDocDocumentList extends DefaultIDocDocumentList {
	
	final static long serialVersionUID = 1000L;

	/** Creates an empty document list 
	 * 
	 * @param repository repository containing the definitions of parsed segments inside a document
	 * @param iDocType IDoc type
	 * @param iDocTypeExtension IDoc type extension
	 * @param systemRelease SAP release e.g. "640"
	 * @param applicationRelease application release
	 * @throws IDocMetaDataUnavailableException
	 */
	protected JCoIDocDocumentList(IDocRepository repository, 
								  String iDocType, String iDocTypeExtension, 
								  String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException {
		super(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}
	
	protected JCoIDocDocumentList(String controlStructName, IDocRepository repository, 
		  						  String iDocType, String iDocTypeExtension, 
		  						  String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException {
		super(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	
	/** Constructs a JCO function call for sending an IDoc list to an SAP system. 
	 * 
	 * @param docList          IDoc list.
	 * @param iDocVersion      IDoc version. 0 "default".
	 * @param options          currently not used. specify "0".
	 * @param attributes       connection attributes. necessary to get the codepage, check for unicode system and get the RFC release 
	 *                         of the partner system.
	 * @return                 a JCO function.
	 * @see com.sap.conn.jco.JCoFunction  for more information about JCO Functions.
	 */
	protected static JCoFunction createJCoFunction( IDocDocumentList docList, char iDocVersion, int options, JCoAttributes attributes ) 
	{
		// Builds the function module and fills its control and data tables; documents whose root
		// segment has no children add no rows.
		JCoFunction function = null;
		String systemRelease = null;
		boolean isUnicode = false;
		String codepage = null;

		// Without attributes the release stays null and the partner counts as non-Unicode; the
		// binary variants are then never chosen, since their test needs attributes.
		if (attributes != null)
		{
			systemRelease = attributes.getPartnerRelease();
			codepage = attributes.getPartnerCodepage();
			isUnicode = JCoStaticRepositories.isPartnerSystemUnicode(attributes);
		}


		// fall back to the default IDoc version for unknown values
		if (iDocVersion != '0' && iDocVersion != '2' && iDocVersion != '3')
		{
			iDocVersion = '0';
		}
		JCoStaticRepository jcoStaticRepository = JCoStaticRepositories.getJCoStaticRepository(systemRelease);


		RawTable controlTable = null;
		RawTable dataTable = null;
		
		// Releases compare as strings: "31I" sorts below "4" and takes the old modules, while
		// "46C" and "700" do not. Version '2' forces the old modules; a null or empty release does
		// not.
		if ( ( ((systemRelease != null) && (systemRelease.length() != 0)) && (systemRelease.compareTo("4") < 0) ) || 
			 ( (iDocVersion != '0') && (iDocVersion != '3') ) )  // idoc version < 4
		{
			// use function modules INBOUND_IDOC_PROCESS
			if (!isUnicode && attributes != null && ((ConnectionAttributes)attributes).getOwnBytesPerChar() > 1 ) // binary data variant for a non-unicode partner with a multi-byte own codepage
			{
				function = jcoStaticRepository.getFunction("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA");
			}
			else
			{
				function = jcoStaticRepository.getFunction("INBOUND_IDOC_PROCESS");
			}
			// The old modules use IDOC_CONTROL/IDOC_DATA, the 4.0 modules the *_REC_40 tables,
			// matching the names the server worker reads.
			controlTable = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL");
			dataTable = (RawTable) function.getTableParameterList().getTable("IDOC_DATA");
		}
		else	// idoc version >= 4
		{
			// use function modules  IDOC_INBOUND_ASYNCHRONOUS
			if (!isUnicode && attributes != null && ((ConnectionAttributes)attributes).getOwnBytesPerChar() > 1 ) // binary data variant for a non-unicode partner with a multi-byte own codepage
			{
				function = jcoStaticRepository.getFunction("IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA");
			}
			else
			{
				function = jcoStaticRepository.getFunction("IDOC_INBOUND_ASYNCHRONOUS");
			}

			controlTable = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
			dataTable    = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_REC_40");
		}

		// determine the required number of IDoc information rows 
		int numSegments = 0;	
		IDocDocument[] documents = docList.toArray();
		for (int i = 0; i < documents.length; i++)
		{
			// Each document adds one less than its segment count, the root having no data row;
			// documents with 4 and 6 segments give 3 + 5 = 8 rows.
			numSegments += documents[i].getNumSegments() - 1;
		}

		// Pre-allocate internal tables
		controlTable.ensureBufferCapacity(documents.length);
		dataTable.ensureBufferCapacity(numSegments); 
		
		String iDocNumber = null;
		for (int i = 0; i < documents.length; i++)
		{	
			// skip documents whose root segment has no child segments
			if (!documents[i].getRootSegment().isParent())
			{
				continue;
			}
			// The same number links a document's control row to its data rows.
			iDocNumber = JCoIDocDocument.createJCoIDocNumber(documents[i]);

			// Picks the overload for JCoIDocDocument; either way one control row is appended.
			if (documents[i] instanceof JCoIDocDocument)
			{
				JCoIDocDocument.appendRowToJCoControlTable(controlTable, (JCoIDocDocument) documents[i], iDocNumber);
			}
			else // document is not a JCoIDocDocument
			{
				JCoIDocDocument.appendRowToJCoControlTable(controlTable, documents[i], iDocNumber);
			}
			JCoIDocDocument.appendRowsToJCoDataTable(dataTable, documents[i], iDocNumber, codepage);
		}

		return function;
	}
	
	
}
