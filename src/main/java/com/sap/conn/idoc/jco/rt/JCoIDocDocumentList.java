package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.DefaultIDocDocument;
import com.sap.conn.idoc.rt.DefaultIDocDocumentList;
import com.sap.conn.idoc.rt.DefaultIDocSegment;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoFunction;

/**
 * Extends the default implementation to use jco specific interfaces.
 */
public class JCoIDocDocumentList extends DefaultIDocDocumentList {
  
  
	static final long serialVersionUID = 1000L;
	

	/**
   * Constructor used by JCoIDocRuntime.
   * @param repository  The repository to be used
   * @param iDocType  The iDoc type
   * @param iDocTypeExtension  The iDoc extension
   * @param systemRelease System release of the sending system
   * @param applicationRelease Application release of the sending system
   * @exception IDocMetaDataUnavailableException Thrown if no iDoc meta data can be found for the
   * specified combination of iDoc type, iDoc type extension, system release 
   * and application release
   **/
  protected JCoIDocDocumentList(IDocRepository repository,
                                String iDocType,
                                String iDocTypeExtension,
                                String systemRelease,
                                String applicationRelease) 
                                    throws IDocMetaDataUnavailableException {
    super (repository,
           iDocType,
           iDocTypeExtension,
           systemRelease,
           applicationRelease);
  }
 
  /**
   * iDoc runtime internal constructor
   * 
   */
  protected JCoIDocDocumentList(String controlStructName,
                                IDocRepository repository,
                                String iDocType,
                                String iDocTypeExtension,
                                String systemRelease,
                                String applicationRelease) 
                                    throws IDocMetaDataUnavailableException {
    super (controlStructName,
           repository,
           iDocType,
           iDocTypeExtension,
           systemRelease,
           applicationRelease);
  }

  /**
   * Builds the RFC function that sends the given documents to a partner, choosing the function
   * module from the version, the partner attributes and the queue name. With null attributes the
   * release and codepage stay null and the partner counts as non-ABAP.
   */
  protected static JCoFunction createJCoFunction(IDocDocument[] documents, char iDocVersion, int options, JCoAttributes attributes, String queueName) {
	    String systemRelease = null;
	    String codepage = null;
	    boolean isUnicode = false;
	    boolean isNonAbapPartner = true;
	    if (attributes != null) {
	      systemRelease = attributes.getPartnerRelease();
	      codepage = attributes.getPartnerCodepage();
	      isUnicode = JCoStaticRepositories.isPartnerSystemUnicode(attributes);
	      char partnerType = attributes.getPartnerType();
	      // Only partner types '2' and '3' count as ABAP partners; every other type clears the
	      // ABAP-only restrictions below.
	      isNonAbapPartner = ((partnerType!='2') && (partnerType!='3'));
	    }
	    // Any version other than '0', '2', '3', 'Q', 'I' or '8' falls back to '0'.
	    if (iDocVersion != '0' && iDocVersion != '2' && iDocVersion != '3' && iDocVersion != 'Q' && iDocVersion != 'I' && iDocVersion != '8') {
	      iDocVersion = '0';
	    }
	    boolean useInQueue = false;
	    //  if a queue name is specified, check if we can use queuing functions.
	    if (queueName != null && queueName.length() > 0 && (iDocVersion == 'Q' || (iDocVersion == 'I') || (iDocVersion == '8'))) {
	      // The release check is a string comparison: "700" passes against "64", while "46C"
	      // fails. A non-ABAP partner is accepted with any release.
	      if ((systemRelease != null && systemRelease.length() > 0 && systemRelease.compareTo("64") >= 0) || isNonAbapPartner) {
	        useInQueue = true;
	      } else {
	        throw new IDocRuntimeException("Queueing of IDocs at application layer requires an SAP AS ABAP backend system of at least release 6.40 (SAP_BASIS)." + (attributes != null ? " The release of system " + attributes.getSystemID() + " is only " + systemRelease : ""));
	      }
	    }
	    // The repository is looked up by the partner release, which is null when no attributes
	    // were passed.
	    JCoStaticRepository jcoStaticRepository = JCoStaticRepositories.getJCoStaticRepository(systemRelease);
	    JCoFunction function = null;
	    RawTable controlTable = null;
	    RawTable dataTable = null;
	    // Version '2', or an ABAP partner whose release string sorts below "4", uses the
	    // INBOUND_IDOC_PROCESS family and its own table names. The queue flag is ignored on this
	    // path.
	    if (iDocVersion == '2' || (systemRelease != null && systemRelease.length() > 0 && systemRelease.compareTo("4") < 0 && !isNonAbapPartner)) {
	      //  partner is old system. call INBOUND_IDOC_PROCESS.
	      if (!isUnicode && attributes != null && attributes.getOwnBytesPerChar() > 1) {
	        if (Trace.isOn(Trace.INFO3)) {
	          Trace.fireTrace(Trace.INFO3, new StringBuilder(112).append("[IDocRFC] Faking binary meta data for the client. Conversion for codepage " + codepage + " will be done in the IDocLibrary.").toString());
	        }
	        function = jcoStaticRepository.getFunction("INBOUND_IDOC_PROCESS_WITH_BINARY_DATA");
	      } else {
	        function = jcoStaticRepository.getFunction("INBOUND_IDOC_PROCESS");
	      }
	      // The cast throws ClassCastException unless the repository's function holds RawTable
	      // instances for these tables.
	      controlTable = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL");
	      dataTable = (RawTable) function.getTableParameterList().getTable("IDOC_DATA");
	    } else {
	      //  call new version of IDOC_INBOUND_ASYNCH*
	      if (!isUnicode && attributes != null && attributes.getOwnBytesPerChar() > 1) {
	        if (Trace.isOn(Trace.INFO3)) {
	          Trace.fireTrace(Trace.INFO3, new StringBuilder(112).append("[IDocRFC] Faking binary meta data for the client. Conversion for codepage " + codepage + " will be done in the IDocLibrary.").toString());
	        }
	        function = jcoStaticRepository.getFunction(useInQueue ? "IDOC_INBOUND_IN_QUEUE_WITH_BINARY_DATA" : "IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA");
	      } else {
	        function = jcoStaticRepository.getFunction(useInQueue ? "IDOC_INBOUND_IN_QUEUE" : "IDOC_INBOUND_ASYNCHRONOUS");
	      }
	      // Both asynchronous variants share the control table name. Only the data table name
	      // depends on queuing.
	      controlTable = (RawTable) function.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
	      if (useInQueue) {
	        dataTable = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_QUEUE");
	        //  set the queue name
	        function.getImportParameterList().setValue(0, queueName);
	      } else {
	        dataTable = (RawTable) function.getTableParameterList().getTable("IDOC_DATA_REC_40");
	      }
	    }
	    //  Calculate the total number of required segments.
	    int numSegments = 0;
	    
	    //  clear segment numbering and calculate needed space in control and data tables
	    for (int i=0; i<documents.length; i++) {
	      // Numbering is reset before any row is written, so each document is numbered afresh in
	      // this call.
	      documents[i].clearSegmentNumbers();
	      // The root segment produces no data row. For example, three documents of five segments
	      // each need 12 data rows.
	      numSegments += documents[i].getNumSegments()-1;  // do not count root segment
	    }
	    //  ensure capacity for tables
	    controlTable.ensureBufferCapacity(documents.length);
	    dataTable.ensureBufferCapacity(numSegments);
	    //  Append all iDoc rows to the tables. 
	    String iDocNumber = null;
	    for (int i=0; i<documents.length; i++) {
	      try {
	        // A document whose root has no children adds no control or data row.
	        if (documents[i].getRootSegment().isParent()) { //  ignore empty iDoc document
	          iDocNumber = JCoIDocDocument.createJCoIDocNumber(documents[i]);
	          // Documents of this runtime write their own control row. Other implementations have
	          // their control data copied field by field.
	          if (documents[i] instanceof JCoIDocDocument) {
	            JCoIDocDocument.appendRowToJCoControlTable(controlTable, (JCoIDocDocument)documents[i], iDocNumber);
	          } else {
	            JCoIDocDocument.copyControlDataToJCoControlTable(controlTable, documents[i], iDocNumber);
	          }
	          // add rows to data table
	          JCoIDocDocument.appendRowsToJCoDataTable(dataTable, useInQueue, documents[i], iDocNumber, codepage);
	        }
	      } catch (RuntimeException e) {
	        //  clean up already numbered segments, the failing document's too
	        for (int j=0; j<=i; j++) {
	          documents[j].clearSegmentNumbers();
	        }
	        throw e;
	      }
	    }
	    return function;
	  }
  
  /**
   * Converts the list to an array and delegates, so both overloads build the same function.
   */
  protected static JCoFunction createJCoFunction(IDocDocumentList docList, char iDocVersion, int options, JCoAttributes attributes, String queueName) {
	  return createJCoFunction(docList.toArray(), iDocVersion, options, attributes, queueName);
  }
  
  @Override
  protected DefaultIDocDocument createDefaultIDocDocument(String controlStructName) {
	 return new JCoIDocDocument(m_controlStructName);
  }  
  
  @Override
  protected DefaultIDocSegment createDefaultIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldDatatypesOnSet,
      boolean checkFieldValuesOnSet) {
	// Segments are created as JCoIDocSegment so documents of this list use the JCo-specific
	// segment type.
	return new JCoIDocSegment(document, segmentMetaData, checkFieldDatatypesOnSet, checkFieldValuesOnSet);
  }

}
