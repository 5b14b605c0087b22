package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocElementException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.util.Utils;

import java.util.Date;

/** 
 * Default document list for IDocs.
 */
 public class DefaultIDocDocumentList extends BasicDocumentList {

	static final long serialVersionUID = 1000L;

	/**
	 * name of the control structure. This information comes from the constructor
	 * or is set to default value, depending in the system Release.
	 */
	protected String m_controlStructName = null;

	/**
	 * version number extracted from the control structure name. 40 for EDI_DC40,
	 * 31 for EDI_DC, 0 if the control structure name is unknown.
	 */
	protected int m_controlStructVersion = 0;
	/** name of the IDoc data type. */
	protected String m_iDocType = null;

	/** extension for the IDoc data type. */
	protected String m_iDocTypeExtension = null;

	/** system release. */
	protected String m_systemRelease = null;
	/** application release. */
	protected String m_applicationRelease = null;
	
	/** meta data object used to create documents with this document list. */
	IDocSegmentMetaData repSegmentMetaData = null;

	/** name of the IDoc basic type. */
	String m_iDocCompoundType = null;

	/**
	 * Creates a new document list.
	 *
	 * @param repository IDoc repository needed to parse the
	 *        DataDictionary
	 * @param iDocType name of the IDoc data type
	 * @param iDocTypeExtension extension for the IDoc data type. <CODE>null
	 *        </CODE> or empty string for no extension
	 * @param systemRelease system release. <CODE>null</CODE> or empty string
	 *        for default system release of the IDoc type
	 * @param applicationRelease application release. <CODE>null</CODE> or empty
	 *        string for default application release of the IDoc type
	 * @throws IDocMetaDataUnavailableException if the meta data for the desired IDoc
	 *         type is unavailable
	 */
	protected DefaultIDocDocumentList(IDocRepository repository, String iDocType,
									  String iDocTypeExtension, String systemRelease,
									  String applicationRelease)
		throws IDocMetaDataUnavailableException {
		this(null, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/**
	 * Creates a new document list.
	 *
	 * @param controlStructName name of the control structure.
	 * @param repository IDoc repository needed to parse the
	 *        DataDictionary
	 * @param iDocType name of the IDoc data type
	 * @param iDocTypeExtension extension for the IDoc data type. <CODE>null
	 *        </CODE> or empty string for no extension
	 * @param systemRelease system release. <CODE>null</CODE> or empty string
	 *        for default system release of the IDoc type
	 * @param applicationRelease application release. <CODE>null</CODE> or empty
	 *        string for default application release of the IDoc type
	 * @throws IDocMetaDataUnavailableException if the meta data for the desired IDoc
	 *         type is unavailable
	 */
	protected DefaultIDocDocumentList(String controlStructName, IDocRepository repository, String iDocType,
									  String iDocTypeExtension, String systemRelease,
									  String applicationRelease)
		throws IDocMetaDataUnavailableException {

		// The repository is required even when the type arguments are null or empty. It supplies
		// the root segment metadata and, for old control structures, the compound type.
		if (repository == null) {
			throw new NullPointerException("repository == null");
		}

		// initialize the document list
		m_iDocType = iDocType;
		// The extension and releases may be null here. add() fills each null one from the first
		// accepted document and afterwards requires every document to match it.
		m_iDocTypeExtension = iDocTypeExtension;
		m_systemRelease = systemRelease;
		m_applicationRelease = applicationRelease;

		// get the root segment metadata object
		repSegmentMetaData = repository.getRootSegmentMetaData(
					iDocType, iDocTypeExtension, systemRelease, applicationRelease);
		
		// iDocType, iDocTypeExtension, systemRelease and applicationRelease will be updated
		// when documents are added
		
		// throw an exception if the desired meta data is unavailable
		if (repSegmentMetaData == null) {

			// Only non-empty qualifiers are named, so null and "" arguments produce the same
			// message.
			StringBuffer message = new StringBuffer();
			message.append("The meta data for the IDoc type \"")
				   .append(iDocType)
				   .append("\" ");

			if ((iDocTypeExtension != null) && (iDocTypeExtension.length() > 0)) {
				message.append("with extension \"")
					   .append(iDocTypeExtension)
					   .append("\" ");
			}

			if ((systemRelease != null) && (systemRelease.length() > 0)) {
				message.append("for system release \"")
					   .append(systemRelease)
					   .append("\" ");
			}

			if ((applicationRelease != null) &&
				(applicationRelease.length() > 0)) {
				message.append("and application release \"")
					   .append(applicationRelease)
					   .append("\" ");
			}

			message.append("is unavailable.");

			throw new IDocMetaDataUnavailableException(message.toString());
		}

		// decide which control structure to use
		if (controlStructName != null) {
			// An explicit name is used as given. If it is neither EDI_DC40 nor EDI_DC,
			// m_controlStructVersion stays 0.
			m_controlStructName = controlStructName;

		} else if ((m_systemRelease != null) && (m_systemRelease.length() > 0)) {

			// remove all dots from system release
			String key = Utils.removeAllDotsFromString(m_systemRelease);

			// Dotted releases are compared as strings once the dots are dropped. "4.6C" becomes
			// "46C", which sorts at or after "4" and selects EDI_DC40. "3.1I" becomes "31I" and
			// selects EDI_DC.
			if (key.compareTo("4") >= 0) {
				m_controlStructName = "EDI_DC40";
			} else {
				m_controlStructName = "EDI_DC";
			}
		} else {
			// With no explicit name and no system release, the EDI_DC40 layout is used.
			m_controlStructName = "EDI_DC40";
		}
		
		// version of control structure
		if ("EDI_DC40".equals(m_controlStructName)) {
			m_controlStructVersion = 40;
		} else if ("EDI_DC".equals(m_controlStructName)) {
			m_controlStructVersion = 31;
		}

		// compound type
		if ((m_controlStructVersion == 31) || ((m_systemRelease != null) && (m_systemRelease.compareTo("4") < 0))) {
			// The compound type is fetched only in the cases where addNew() writes it into the
			// control record; otherwise it stays null. Here the release is compared with its dots
			// in place, so "3.1I" sorts before "4".
			m_iDocCompoundType = repository.getIDocCompoundType(m_iDocType, m_iDocTypeExtension);
		}	
		
	}

	/**
	 * @see com.sap.conn.idoc.IDocDocumentList#add(com.sap.conn.idoc.IDocDocument)
	 */
	public boolean add(IDocDocument document)
		throws IDocIllegalTypeException {

		if (document == null) {
			throw new NullPointerException("document == null");
		}

		// check against the meta data of the repository
		IDocSegmentMetaData rootSegmentMetaData = document.getRootSegment().getSegmentMetaData();
		if (rootSegmentMetaData != null) {

			// The root metadata is compared first, so a document from another repository or type
			// is rejected before any list attribute is adopted.
			if (!rootSegmentMetaData.equals(repSegmentMetaData)) {
				throw new IDocIllegalTypeException(document, 
					"The document does not correspond to the associated repository.");
			}
	
			if ( m_iDocType != null && !m_iDocType.equals(rootSegmentMetaData.getIDocType())) {
				throw new IDocIllegalTypeException(document, new StringBuffer(
					"The document does not correspond to the document list: idocType of the list is ")
					.append(getIDocType())
					.append(" idocType of the document is ")
					.append(rootSegmentMetaData.getIDocType())
					.toString());
			} else {
				// A null list attribute is taken over from the document, so the first accepted
				// document fixes the type, extension and releases for all later ones. If a later
				// check throws, attributes adopted by earlier checks stay in place.
				m_iDocType = rootSegmentMetaData.getIDocType();
			}
			
			if ( m_iDocTypeExtension != null && !m_iDocTypeExtension.equals(rootSegmentMetaData.getIDocTypeExtension())) {
				throw new IDocIllegalTypeException(document, new StringBuffer(
					"The document does not correspond to the document list: idocTypeExtension of the list is ")
					.append(getIDocTypeExtension())
					.append(" idocTypeExtension of the document is ")
					.append(rootSegmentMetaData.getIDocTypeExtension())
					.toString());			
			} else {
				m_iDocTypeExtension = rootSegmentMetaData.getIDocTypeExtension();
			}

			if ( m_applicationRelease != null && !Utils.removeAllDotsFromString(m_applicationRelease).equals(rootSegmentMetaData.getApplicationRelease())) {
				throw new IDocIllegalTypeException(document, new StringBuffer(
					"The document does not correspond to the document list: ApplicationRelease of the list is ")
					.append(getApplicationRelease())
					.append(" ApplicationRelease of the document is ")
					.append(rootSegmentMetaData.getApplicationRelease())
					.toString());			
			} else {
				m_applicationRelease = rootSegmentMetaData.getApplicationRelease();
			}

			if ( m_systemRelease != null && !Utils.removeAllDotsFromString(m_systemRelease).equals(rootSegmentMetaData.getSystemRelease())) {
				throw new IDocIllegalTypeException(document, new StringBuffer(
					"The document does not correspond to the document list: SystemRelease of the list is ")
					.append(getSystemRelease())
					.append(" SystemRelease of the document is ")
					.append(rootSegmentMetaData.getSystemRelease())
					.toString());			
			} else {
				m_systemRelease = rootSegmentMetaData.getSystemRelease();
			}
 
			// This is reached only when every attribute either matched or was adopted.
			return m_list.add(document);

		} else {
			//  Root segment meta data should not be null
			throw new IDocIllegalTypeException(document, 
				"The document does not correspond to the associated repository.");
		}

	}

	/**
	 * @see com.sap.conn.idoc.rt.BasicDocumentList#addNew()
	 */
	public IDocDocument addNew()
		throws IDocMetaDataUnavailableException {

		// create a new IDoc
		DefaultIDocDocument document = new DefaultIDocDocument(m_controlStructName);

		// create new root segment and add it to the IDoc document
		DefaultIDocSegment rootSegment = new DefaultIDocSegment(document, repSegmentMetaData, false);
		document.m_rootSegment = rootSegment;

		// The document joins the list only after all control-record setters succeed, so a setter
		// failure leaves the list unchanged.
		try {
			// set IDoc basic type in control record
			document.setIDocType(m_iDocType);
			document.setIDocTypeExtension(m_iDocTypeExtension);
			
			// set the IDoc compound type in control record
			if ( ( document.m_controlStructVersion == 31) || ((m_systemRelease != null) && (m_systemRelease.compareTo("4") < 0)) ) {
				// This uses the same test as the constructor, so m_iDocCompoundType holds the
				// value fetched there.
				document.setIDocCompoundType(m_iDocCompoundType);
			}

			// set creationDate and creationTime
			Date timestamp = new Date();
			// Date and time come from one Date, so both fields describe the same instant.
			document.setCreationDate(timestamp);
			document.setCreationTime(timestamp);
			
			// add it to list
			m_list.add(document);

		} catch (IDocElementException e) {
			// Element errors from the setters are rethrown as the declared metadata exception,
			// keeping the original as cause.
			throw new IDocMetaDataUnavailableException(e.getMessage(), e);
		}

		return (IDocDocument) document;

	}


	/**
	 * Gets the application release.
	 *
	 * @return application release
	 */
	public String getApplicationRelease() {
		return m_applicationRelease;
	}

	/**
	 * Gets the IDoc type.
	 *
	 * @return IDoc type
	 */
	public String getIDocType() {
		return m_iDocType;
	}

	/**
	 * Gets the IDoc type extension.
	 *
	 * @return IDoc type extension
	 */
	public String getIDocTypeExtension() {
		return m_iDocTypeExtension;
	}

	/**
	 * Gets the system release.
	 *
	 * @return system release
	 */
	public String getSystemRelease() {
		return m_systemRelease;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object clone() {
		DefaultIDocDocumentList idocDocList = (DefaultIDocDocumentList) super.clone();
		idocDocList.m_applicationRelease = this.m_applicationRelease;
		idocDocList.m_controlStructName = this.m_controlStructName;
		idocDocList.m_iDocType = this.m_iDocType;
		idocDocList.m_iDocTypeExtension = this.m_iDocTypeExtension;
		idocDocList.m_systemRelease = this.m_systemRelease;
		return idocDocList;
	}

	/**
	 * {@inheritDoc}
	 */
	 @Override
	 public String toString() {

		StringBuffer buffer = new StringBuffer();

		buffer.append("document list {IDocType = ")
        	  .append(getIDocType());

		buffer.append(", IDocTypeExtension = ")
			  .append(getIDocTypeExtension());

		buffer.append(", ApplicationRelease = ")
			  .append(getApplicationRelease());

		buffer.append(", SystemRelease = ")
			  .append(getSystemRelease());

		// The header gives the count. Each document then follows on its own line, with no newline
		// after the last one.
		buffer.append("}\n contains ")
	          .append(getNumDocuments())
	          .append(" document(s)\n");

		IDocDocument doc = first();
		buffer.append(doc == null ? "" : doc.toString());
		while ((doc = getNext(doc)) != null) {
			buffer.append("\n");
			buffer.append(doc.toString());
		}

		return buffer.toString();
	}

}
