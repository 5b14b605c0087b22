package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.idoc.rt.trace.TraceListener;
import com.sap.conn.idoc.rt.xml.DefaultIDocXMLProcessor;

import java.io.Serializable;
import java.util.Properties;

public abstract class DefaultIDocRuntime implements IDocFactory {
	static final long serialVersionUID = 1000L;
	
	// Constant value
	public final static char [] ZERO_CHARARRAY = {'0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0',
	                                              '0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0' };
	public final static char [] SPACE_CHARARRAY = {' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',
	                                               ' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ' };
	public final static String SPACE_STRING = "                                ";
	/**
	 * These zero-length instances can be shared wherever an empty result is needed, so no new
	 * empty array has to be allocated.
	 */
	public final static char [] EMPTY_CHAR_ARRAY    = new char[0];
	public final static Object [] EMPTY_OBJ_ARRAY   = new Object[0];
	public final static byte [] EMPTY_BYTE_ARRAY    = new byte[0];
	public final static int [] EMPTY_INT_ARRAY      = new int[0];
	public final static String [] EMPTY_STR_ARRAY   = new String[0];
	public final static Serializable [] EMPTY_SER_ARRAY = new Serializable[0];
	

	public final static String EMPTY_STRING = "";
	// idoc factory instance 
	protected static DefaultIDocRuntime runtime = null;
	// idoc xml processor
	protected static IDocXMLProcessor xmlProcessor = null;
	// idoc properties
	protected static Properties properties = new Properties();
	// trace 
	private DefaultTrace tracer = null;

	// get idoc factory instance
	protected static DefaultIDocRuntime get() {
		// The runtime is set up as a side effect: loading the JCo IDoc class is expected to assign
		// the static field. If that class loads but does not assign it, this method returns null.
		// Any loading failure is rethrown as ExceptionInInitializerError.
		if (runtime == null) {
			// loading the JCo IDoc class is expected to set up the runtime instance
			try {
				Class.forName("com.sap.conn.idoc.jco.JCoIDoc");
			} catch (Exception e) {
				throw new ExceptionInInitializerError(e);
			} 
		}
		return runtime;

	}
    /**
     * get idoc factory version
     * */
	public abstract String getVersion();
	
	/**
	 * get property
	 * */
	public String getProperty(String key) {
		// Returns null when the key was never stored or has been removed.
		return properties.getProperty(key);
	}
	
	/**
	 * set property
	 * */
	public void setProperty(String key, String value)
	{
		// A null key is ignored. Keys other than the two trace keys are never stored, so
		// getProperty returns null for them.
		if(key != null) 
		{
			// A null value only removes the entry. The tracer and the global trace level stay as
			// they are.
			if(value == null) 
			{
				properties.remove(key);
			} 
			else if(key.equals("idoc.trace_level")) 
			{
				// Any failure inside setRuntimeTrace is reported as a non-integer value too, since
				// the whole block shares one catch.
				try {
					// The level is applied together with the path stored so far, which may be
					// null.
					String path = properties.getProperty("idoc.trace_path");
					setRuntimeTrace(Integer.parseInt(value), path);
				} catch(Exception ex) {
					throw new IllegalArgumentException("Value of property idoc.trace_level [" + value + "] is not integer.");
				}
			} 
			else if(key.equals("idoc.trace_path")) 
			{
				try {
					// The stored level defaults to "0". With that default, setting only a path
					// stores it without attaching a tracer.
					int traceLevel = Integer.parseInt(properties.getProperty("idoc.trace_level", "0"));
					setRuntimeTrace(traceLevel, value);
				} catch(Exception ex) {
					// Any failure, including a non-numeric stored level, surfaces as an invalid
					// path.
					throw new IllegalArgumentException("Value of property idoc.trace_path is not a valid path");
				}
			}
		}
		
	}

	/**
	 * add trace listener
	 * */
	protected void addTraceListener(TraceListener listener) {
		Trace.addTracelistener(listener);
	}
	
	/**
	 * remove trace listener
	 * */
	protected void removeTraceListener(TraceListener listener) {
		Trace.removeTraceListener(listener);
	}
    /**
     * configure trace level and file location
     * */
	protected void setRuntimeTrace(int level, String path)
	{
		// The global trace level changes before any listener work, so a level of 0 silences
		// tracing even when no tracer was ever attached.
		DefaultTrace.setTraceLevel(level);
		properties.setProperty("idoc.trace_level",String.valueOf(level));
		// A null path keeps the previously stored path, so the stored idoc.trace_path can describe
		// an earlier file and not the current call.
		if(path != null ) properties.setProperty("idoc.trace_path",path);
		// Level 0 detaches and drops this runtime's tracer. A later non-zero level then builds a
		// fresh listener through getListener().
		if(level == 0) {
			if(tracer != null) {
				Trace.removeTraceListener(tracer);
				tracer = null;
			}
		}
		else if(path != null && !path.equalsIgnoreCase("stdout"))
		{
			if (!(level == 0 || path == null)) {
				if(tracer == null) {
					// getListener() must return a DefaultTrace, or this cast throws
					// ClassCastException.
					tracer = (DefaultTrace)DefaultTrace.getListener();
					Trace.addTracelistener(tracer);
				}
				tracer.setTrace(level, path);			
			}			
		} else if (tracer == null) {
			tracer = (DefaultTrace)DefaultTrace.getListener();
			Trace.addTracelistener(tracer);	
		    tracer.setTrace(level, path);
		}
	}
	
	/**
	  * this method creates an <code>IDocDocument</code> for an IDoc type using the default extension string,
	  * systemRelease and applicationRelease.
	  * @param repository used to load metadata from
	  * @param iDocType name of the IDoc type for which the <code>IDocDocument</code> must be created
	  * @return an <code>IDocDocument</code> for a given <code>IDocType</code>
	  * @throws <code>IDocMetaDataUnavailableException</code> will be thrown if no meta data for the passed idocType can be found in the repository
	  */
	 public DefaultIDocDocument createIDocDocument(IDocRepository repository, String iDocType) throws IDocMetaDataUnavailableException
	 {
		 // Omitted extension and release arguments are passed on as null. The document constructor
		 // decides what null means.
		 return createIDocDocument(repository,iDocType,null,null,null);
	 }
	 /**
	  * this method creates an <code>IDocDocument</code> for an IDoc type using the given extension string and
	  * the default systemRelease and applicationRelease.
	  * @param repository used to load metadata from
	  * @param iDocType name of the IDoc type for which the <code>IDocDocument</code> must be created
	  * @return an <code>IDocDocument</code> for a given <code>IDocType</code>
	  * @throws <code>IDocMetaDataUnavailableException</code> will be thrown if no meta data for the passed idocType can be found in the repository
	  */
	 public DefaultIDocDocument createIDocDocument(IDocRepository repository, String iDocType, String iDocTypeExtension) 
	 throws IDocMetaDataUnavailableException
	 {
	    return createIDocDocument(repository,iDocType,iDocTypeExtension,null,null);
	 }
	 /**
	  * this method creates an <code>IDocDocument</code> for an IDoc type using the given extension string and
	  * systemRelease and the default applicationRelease.
	  * @param repository used to load metadata from
	  * @param iDocType name of the IDoc type for which the <code>IDocDocument</code> must be created
	  * @return an <code>IDocDocument</code> for a given <code>IDocType</code>
	  * @throws <code>IDocMetaDataUnavailableException</code> will be thrown if no meta data for the passed idocType can be found in the repository
	  */
	 public DefaultIDocDocument createIDocDocument(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease)
	 throws IDocMetaDataUnavailableException
	 {
	    return createIDocDocument(repository,iDocType,iDocTypeExtension,systemRelease,null);
	 }
	 /**
	  * this method creates an <code>IDocDocument</code> for an IDoc type using the extension string, systemRelease and
	  * applicationRelease passed to the method.
	  * @param repository used to load metadata from
	  * @param iDocType name of the IDoc type for which the <code>IDocDocument</code> must be created
	  * @return an <code>IDocDocument</code> for a given <code>IDocType</code>
	  * @throws <code>IDocMetaDataUnavailableException</code> will be thrown if no meta data for the passed idocType can be found in the repository
	  */
	 public DefaultIDocDocument createIDocDocument(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) 
	 throws IDocMetaDataUnavailableException
	 {
		 // Every document overload without a control structure name ends here.
		 return new DefaultIDocDocument(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	 }
	 /**
	  * this method creates an <code>IDocDocument</code> for an IDoc type using the default extension string,
	  * systemRelease and applicationRelease.
	  * @param controlStructName name of the IDoc's control record structure
	  * @param repository used to load metadata from
	  * @param iDocType name of the IDoc type for which the <code>IDocDocument</code> must be created
	  * @return an <code>IDocDocument</code> for a given <code>IDocType</code>
	  * @throws <code>IDocMetaDataUnavailableException</code> will be thrown if no meta data for the passed idocType can be found in the repository
	  */
	 public DefaultIDocDocument createIDocDocument(String controlStructName, IDocRepository repository, String iDocType)
	 throws IDocMetaDataUnavailableException {
	 	return createIDocDocument(controlStructName,repository,iDocType,null,null,null);
	 }
	 /**
	  * this method creates an <code>IDocDocument</code> for an IDoc type using the given extension string and
	  * the default systemRelease and applicationRelease.
	  * @param controlStructName name of the IDoc's control record structure
	  * @param repository used to load metadata from
	  * @param iDocType name of the IDoc type for which the <code>IDocDocument</code> must be created
	  * @return an <code>IDocDocument</code> for a given <code>IDocType</code>
	  * @throws <code>IDocMetaDataUnavailableException</code> will be thrown if no meta data for the passed idocType can be found in the repository
	  */
	 public DefaultIDocDocument createIDocDocument(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension)
	 throws IDocMetaDataUnavailableException {
	 	return createIDocDocument(controlStructName,repository,iDocType,iDocTypeExtension,null,null);
	 }
	 /**
	  * this method creates an <code>IDocDocument</code> for an IDoc type using the given extension string and
	  * systemRelease and the default applicationRelease.
	  * @param controlStructName name of the IDoc's control record structure
	  * @param repository used to load metadata from
	  * @param iDocType name of the IDoc type for which the <code>IDocDocument</code> must be created
	  * @return an <code>IDocDocument</code> for a given <code>IDocType</code>
	  * @throws <code>IDocMetaDataUnavailableException</code> will be thrown if no meta data for the passed idocType can be found in the repository
	  */
	 public DefaultIDocDocument createIDocDocument(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease)
	 throws IDocMetaDataUnavailableException {
	 	return createIDocDocument(controlStructName,repository,iDocType,iDocTypeExtension,systemRelease,null);
	 }
	 /**
	  * this method creates an <code>IDocDocument</code> for an IDoc type using the extension string, systemRelease and
	  * applicationRelease passed to the method.
	  * @param controlStructName name of the IDoc's control record structure
	  * @param repository used to load metadata from
	  * @param iDocType name of the IDoc type for which the <code>IDocDocument</code> must be created
	  * @return an <code>IDocDocument</code> for a given <code>IDocType</code>
	  * @throws <code>IDocMetaDataUnavailableException</code> will be thrown if no meta data for the passed idocType can be found in the repository
	  */
	 public DefaultIDocDocument createIDocDocument(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
	 throws IDocMetaDataUnavailableException {
		// Every control-structure document overload ends here, with missing arguments passed as
		// null.
		return new DefaultIDocDocument(controlStructName,repository,iDocType,iDocTypeExtension,systemRelease,applicationRelease);
	 }
	 /**
	  * this method creates an <code>IDocDocumentList</code>
	  * @param repository used to load metadata from
	  * @param iDocType name of the IDoc type for which the <code>IDocDocumentList</code> must be created
	  * @return an <code>IDocDocumentList</code>
	  * @throws <code>IDocMetaDataUnavailableException</code> will be thrown if no meta data for the passed idocType can be found in the repository
	  */
	 public DefaultIDocDocumentList  createIDocDocumentList(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
			 throws IDocMetaDataUnavailableException {
		 // These list overloads pass a null control structure name. The six-argument form that
		 // takes one is the only one that constructs the list.
		 return createIDocDocumentList(null,repository,iDocType, iDocTypeExtension, systemRelease, applicationRelease);	  
	 }
	 
	 public DefaultIDocDocumentList  createIDocDocumentList(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease)
			 throws IDocMetaDataUnavailableException {
		 return createIDocDocumentList(null,repository,iDocType, iDocTypeExtension, systemRelease, null);
	 }
	 
	 public DefaultIDocDocumentList  createIDocDocumentList(IDocRepository repository, String iDocType, String iDocTypeExtension)
	        throws IDocMetaDataUnavailableException {
		 return createIDocDocumentList(null, repository, iDocType,iDocTypeExtension,null,null);
	 }
		 
	 public DefaultIDocDocumentList createIDocDocumentList(IDocRepository repository, String iDocType)
	        throws IDocMetaDataUnavailableException {
		 return createIDocDocumentList(null, repository, iDocType,null,null,null); 
	 }
	 
		 
	 /**
	  * Every createIDocDocumentList overload ends here, so a change to list construction belongs
	  * in this method alone.
	  */
	 public DefaultIDocDocumentList  createIDocDocumentList(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) 
	 throws IDocMetaDataUnavailableException {
		 return new DefaultIDocDocumentList(controlStructName,repository,iDocType,iDocTypeExtension, systemRelease, applicationRelease);
	 }
	 
	 public DefaultIDocDocumentList  createIDocDocumentList(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease)
			 throws IDocMetaDataUnavailableException {
		 return createIDocDocumentList(controlStructName, repository,  iDocType,  iDocTypeExtension, systemRelease, null);
	 }
	 
	 public DefaultIDocDocumentList  createIDocDocumentList(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension)
			 throws IDocMetaDataUnavailableException {
		 return createIDocDocumentList(controlStructName, repository,  iDocType,  iDocTypeExtension, null, null); 
	 }
	
		 
	 public DefaultIDocDocumentList  createIDocDocumentList(String controlStructName, IDocRepository repository, String iDocType)
			 throws IDocMetaDataUnavailableException {
		 return createIDocDocumentList(controlStructName, repository,  iDocType, null, null,null);	 
	 }
	 
	 /** record meta data */
	 protected DefaultIDocRecordMetaData createIDocRecordMetaData(String segmentName) {
		 return new DefaultIDocRecordMetaData(segmentName);
	 }
	 
	 /** root segment meta data */
	 protected DefaultIDocSegmentMetaData createIDocRootSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease,
			 String type,
			 int hierarchyLevel,
			 String description) {
		// A root segment uses its type as its definition too, and gets fresh record metadata named
		// after that type.
		return new DefaultIDocSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, type, hierarchyLevel, description, new DefaultIDocRecordMetaData(type));
	 }
	 
	 /** segment meta data */
	 protected DefaultIDocSegmentMetaData createIDocSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease,String applicationRelease,
			                                                        String type, 
			                                                        String definition,
			                                                        int hierarchyLevel,
			                                                        String description,
			                                                        boolean mandatoryFlag,
			                                                        long minOccurrence,
			                                                        long maxOccurrence,
			                                                        boolean qualifiedFlag,
			                                                        DefaultIDocRecordMetaData recordMetaData){
		return new DefaultIDocSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease,type,definition,hierarchyLevel,description,mandatoryFlag,
				                              minOccurrence,maxOccurrence, qualifiedFlag, recordMetaData);
	 }
	 
	 /** field meta data */
	 protected DefaultIDocFieldMetaData createIDocFieldMetaData(String fieldName, int internalLength, int outputLength, String dataTypeName, String dataElementName, String domainName,
			 String description,
			 String checkTableName,
			 boolean isISOCode) {
		 return new DefaultIDocFieldMetaData(fieldName, internalLength, outputLength, dataTypeName, dataElementName, domainName, description, checkTableName, isISOCode);
	 }
	 
	 // get idoc xml processor
	 public IDocXMLProcessor getIDocXMLProcessor() {
		 // The processor is created once and bound to the first instance that asks. Later callers
		 // receive that same processor.
		 if(xmlProcessor == null)  xmlProcessor = new DefaultIDocXMLProcessor(this);
		 return xmlProcessor;
	 }
	 
	 // check if current codepage is unicode 
	 static boolean isUnicodeCodepage(String codepage) {
		// A null or empty codepage counts as non-Unicode. Otherwise only the first character is
		// checked: "4" followed by anything is Unicode, and "1" followed by anything is not.
		if(codepage != null && codepage.length() > 0 && codepage.charAt(0) == '4')
			return true;
		return false;
	 }
}
