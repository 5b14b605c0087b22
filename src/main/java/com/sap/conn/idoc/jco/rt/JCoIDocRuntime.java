/*
 * Provides the JCo-backed IDoc runtime. It turns received control and data raw tables into lists
 * of IDoc documents and builds the JCo functions used to send documents. It also supplies
 * server-side inbound function objects whose tables are raw tables. Document and list factories
 * return the JCo subclasses, while the metadata factories pass straight through to the default
 * runtime. Repositories are obtained and listed through JCoIDocRepositoryManager. On the inbound
 * path, a binary-data variant of a function module is chosen when the partner is not Unicode but
 * this side uses more than one byte per character.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.DefaultIDocFieldMetaData;
import com.sap.conn.idoc.rt.DefaultIDocRecordMetaData;
import com.sap.conn.idoc.rt.DefaultIDocRuntime;
import com.sap.conn.idoc.rt.DefaultIDocSegmentMetaData;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.rt.ConnectionAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton runtime class for IDocs using jco's raw tables.
 * 
 */
public abstract class JCoIDocRuntime extends DefaultIDocRuntime {

  /**
   * Lets DefaultIDocRuntime.get() initialize the shared runtime field when it is unset. The cast
   * throws ClassCastException if the installed runtime is not a JCoIDocRuntime.
   */
  protected static JCoIDocRuntime get() {
    if (runtime == null) {
      DefaultIDocRuntime.get();
    }
    return (JCoIDocRuntime) runtime;
  }

  /**
   * Repositories come from the manager instead of being built here, so destinations of the same
   * system get the same instance.
   */
  protected IDocRepository createRepository(JCoDestination destination) throws JCoException {
    return JCoIDocRepositoryManager.getIDocRepository(destination);
  }

  /**
   * Internal function to create an IDocDocumentList array.
   * 
   * @param controlTable
   *          The Control Records.
   * @param dataTable
   *          The data records.
   * @param dataTableContainsTypes
   *          Flag indicating if the data records also contain the iDoc type
   *          extension.
   * @param binaryDataCharset
   *          Charset of the partner system. Used to convert binary data into
   *          strings.
   * @param usePartnerProfileRelease
   *          Flag, indicating, if the system and application release from the
   *          partner profile are to be used.
   * @return The document lists, one for each run of compatible documents.
   * @exception IDocMetaDataUnavailableException
   *              Thrown if no iDoc meta data can be found for the passed table
   *              contents
   */
  protected JCoIDocDocumentList[] createIDocDocumentListArray(
      IDocRepository repository,
      RawTable controlTable,
      RawTable dataTable,
      boolean dataTableContainsTypes,
      String binaryDataCharset,
      boolean usePartnerProfileRelease)
  throws IDocMetaDataUnavailableException {
    // A missing table is reported as an IDocRuntimeException up front, not as a failure later
    // inside the loop.
    if (controlTable == null) {
      throw new IDocRuntimeException("Mandatory parameter controlTable is missing.");
    }
    if (dataTable == null) {
      throw new IDocRuntimeException("Mandatory parameter dataTable is missing.");
    }
    // Rejecting an empty control table means a successful call always returns at least one list.
    int numDocuments = controlTable.getNumRows();
    if (numDocuments < 1) {
      throw new IDocRuntimeException("Passed controlTable has no rows.");
    }
    ArrayList<JCoIDocDocumentList> documentArrayList = new ArrayList<JCoIDocDocumentList>(3);
    JCoIDocDocumentList documentList = null;
    IDocDocument document = null;
    IDocSegmentMetaData rootSegmentMetaData = null;

    // Data rows follow the documents in control-table order, and this index marks where the next
    // document's segments begin.
    int rowIndexDataTable = 0;
    try {
      for (int i = 0; i < numDocuments; i++) {
        document = JCoIDocDocument.createIDocDocument(repository, controlTable, i, dataTable, rowIndexDataTable, dataTableContainsTypes, binaryDataCharset, usePartnerProfileRelease);
        // The segment count includes the root segment, which has no data row. A document with 4
        // segments consumes 3 data rows, so the next document starts 3 rows later.
        rowIndexDataTable = rowIndexDataTable + document.getNumSegments() - 1;
        // Only the most recent list is checked. Documents that are compatible, compatible,
        // incompatible, then compatible with the first still give three lists, and control-table
        // order is kept.
        if (documentList == null || !documentList.isCompatible(document)) {
          rootSegmentMetaData = document.getRootSegment().getSegmentMetaData();
          // The new list takes its type, extension and releases from the root segment metadata of
          // the first document placed in it.
          documentList = new JCoIDocDocumentList(document.getTableStructureName (), repository, rootSegmentMetaData.getIDocType(), rootSegmentMetaData.getIDocTypeExtension(), rootSegmentMetaData.getSystemRelease(), rootSegmentMetaData.getApplicationRelease());
          // Reserves room for all remaining documents: with 5 documents and a new list started at
          // i = 2, capacity 3 is requested.
          documentList.ensureCapacity(numDocuments - i);
          documentArrayList.add(documentList);
        }
        documentList.add(document);
      }
    } catch (IDocIllegalTypeException ite) {
      throw new IDocRuntimeException(ite);
    }
    return documentArrayList.toArray(new JCoIDocDocumentList[documentArrayList.size()]);
  }  


  /**
   * These factories return JCoIDocDocument and JCoIDocDocumentList. The send path depends on this:
   * it appends a JCoIDocDocument's control row directly and copies the control data of other
   * documents.
   */
  @Override
  public JCoIDocDocument createIDocDocument(
		IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
        throws IDocMetaDataUnavailableException {
      return new JCoIDocDocument(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
  }

  @Override
  public JCoIDocDocument createIDocDocument(
		String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, 
		String systemRelease, String applicationRelease)
        throws IDocMetaDataUnavailableException {
      return new JCoIDocDocument(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
  }

  @Override
  public JCoIDocDocumentList createIDocDocumentList(
		IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
        throws IDocMetaDataUnavailableException {
      return new JCoIDocDocumentList(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
  }
  
  @Override
  public JCoIDocDocumentList createIDocDocumentList(
		String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, 
		String systemRelease, String applicationRelease)
        throws IDocMetaDataUnavailableException {
      return new JCoIDocDocumentList(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
  }

  /**
   * The metadata factories only delegate, keeping the default runtime's field, record and segment
   * metadata unchanged.
   */
  @Override
  protected DefaultIDocFieldMetaData createIDocFieldMetaData(String fieldName, int internalLength, int outputLength, String dataTypeName,
		String dataElementName, String domainName, String description, String checkTableName, boolean isISOCode) {
	return super.createIDocFieldMetaData(fieldName, internalLength, outputLength, dataTypeName, dataElementName, domainName, description, checkTableName, isISOCode);
  }

  @Override
  protected DefaultIDocRecordMetaData createIDocRecordMetaData(String segmentName) {
      return super.createIDocRecordMetaData(segmentName);
  }

  @Override
  protected DefaultIDocSegmentMetaData createIDocRootSegmentMetaData(
		String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, String type,
		int hierarchyLevel, String description) {
      return super.createIDocRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, hierarchyLevel, description);
  }

  @Override
  protected DefaultIDocSegmentMetaData createIDocSegmentMetaData(
		String iDocType,
		String iDocTypeExtension, 
		String systemRelease, 
		String applicationRelease, 
		String type, 
		String definition, 
		int hierarchyLevel, 
		String description, 
		boolean mandatoryFlag, 
		long minOccurrence,
        long maxOccurrence,
		boolean qualifiedFlag, 
		DefaultIDocRecordMetaData recordMetaData) {
      return super.createIDocSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, definition, hierarchyLevel,
        description, mandatoryFlag, minOccurrence, maxOccurrence, qualifiedFlag, recordMetaData);
  }
  
  /**
   * All three overloads build the outbound function-module call in the document or list class; the
   * list overload converts the list to an array first.
   */
  protected JCoFunction createJCoFunction(IDocDocument document, char iDocVersion, int options, JCoAttributes attributes, String queueName) {
    return JCoIDocDocument.createJCoFunction (document, iDocVersion, options, attributes, queueName);
  }

  protected JCoFunction createJCoFunction(IDocDocument[] documents, char iDocVersion, int options, JCoAttributes attributes, String queueName) {
    return JCoIDocDocumentList.createJCoFunction (documents, iDocVersion, options, attributes, queueName);
  }

  protected JCoFunction createJCoFunction(IDocDocumentList docList, char iDocVersion, int options, JCoAttributes attributes, String queueName) {
    return JCoIDocDocumentList.createJCoFunction (docList, iDocVersion, options, attributes, queueName);
  }

  /**
   * Returns a server-side function for one of three inbound IDoc function modules. It returns null
   * for any other name, a missing static repository or template, or a JCoException while loading.
   */
  protected JCoFunction getJCoFunction(String functionName, JCoAttributes attributes) {
    // Without attributes the codepage defaults to 1100 and one byte per character, so the
    // binary-data branch below is not taken.
    String partnerCodepage = "1100";
    String partnerRelease = null;
    int ownBytesPerChar = 1;
    if (attributes != null) {
      partnerCodepage = attributes.getPartnerCodepage();
      partnerRelease = attributes.getPartnerRelease();
      // The attributes object must be a ConnectionAttributes, or this cast throws.
      ownBytesPerChar = ((ConnectionAttributes)attributes).getOwnBytesPerChar();
    }
    boolean isUnicode = JCoStaticRepositories.isPartnerSystemUnicode(partnerCodepage);
    if (Trace.isOn(Trace.INFO2)) {
      String sysID = attributes!=null ? attributes.getSystemID() : "unknown";
      String client = attributes!=null ? attributes.getClient() : "XXX";
      Trace.fireTrace(Trace.INFO2, new StringBuilder(128).append("[IDocRFC] Received an IDoc via ")
            .append(functionName).append(" from system ").append(sysID)
            .append(" with release ").append(partnerRelease)
            .append(" out of client ").append(client)
            .append(". Partner uses codepage " + partnerCodepage).toString());
    }
    if ("IDOC_INBOUND_IN_QUEUE".equals(functionName) ||
        "IDOC_INBOUND_ASYNCHRONOUS".equals(functionName) ||
        "INBOUND_IDOC_PROCESS".equals(functionName)) {
      // The static repository is chosen by partner release, which is still null when no attributes
      // were passed.
      JCoStaticRepository jcoStaticRepository = JCoStaticRepositories.getJCoStaticRepository(partnerRelease);
      if (jcoStaticRepository != null) {
        JCoFunction function = null;
        try {
          // Example: a non-Unicode partner with ownBytesPerChar 2 calling
          // IDOC_INBOUND_ASYNCHRONOUS gets a function named
          // IDOC_INBOUND_ASYNCHRONOUS_WITH_BINARY_DATA.
          if (!isUnicode && ownBytesPerChar > 1) {
            // Non-unicode partner with a multi-byte connection: the metadata of these
            // function modules is "faked" in order to receive the iDoc as binary types.
            if (Trace.isOn(Trace.INFO3)) {
              Trace.fireTrace(Trace.INFO3, new StringBuilder(128)
                    .append("[IDocRFC] Faking binary metadata in server. ")
                    .append("Will do conversion for codepage " + partnerCodepage + " in IDocLibrary")
                    .toString());
            }
            String binaryFunctionName = functionName + "_WITH_BINARY_DATA";
            JCoFunctionTemplate functionTemplate = jcoStaticRepository.getFunctionTemplate(binaryFunctionName);
            if (functionTemplate != null) {
              function = JCoIDocFunction.createFunction(binaryFunctionName, functionTemplate);
            }
          } else {
            JCoFunctionTemplate functionTemplate = jcoStaticRepository.getFunctionTemplate(functionName);
            if (functionTemplate != null) {
              // we use our special function which uses raw tables
              function = JCoIDocFunction.createFunction(functionName, functionTemplate);
            }
          }
        } catch (JCoException je) {
          // do nothing here.
        }
        return function;
      }
    }
    return null;
  }

  
  /**
   * The names are a snapshot taken under the map lock, returned as a fixed-size list that later
   * registrations do not change.
   */
  public List<String> getRepositoryIDs() {
  	return Arrays.asList (JCoIDocRepositoryManager.getRepositoryNames());
  }
  
  /**
   * Returns null when nothing is registered under the ID; no repository is created here.
   */
  public IDocRepository getRepository(String repositoryID) throws IDocRuntimeException {
	  return JCoIDocRepositoryManager.getRepository(repositoryID);
  }
  
}
