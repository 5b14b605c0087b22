/*
 * Declares conversion between IDoc XML text and IDocDocument or IDocDocumentList objects. Parsing
 * needs an IDocRepository, which gives access to segment meta data, and reads from a Reader, a
 * String or an InputStream, always producing an IDocDocumentList. Rendering writes a single
 * document or a whole list either into a Writer or into a returned String. Each overload family
 * optionally takes an IDocXMLFormat choosing 4.6 or 6.10 IDoc XML, an encoding name, and an int of
 * option flags built by OR-ing the constants declared here.
 */
package com.sap.conn.idoc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

public abstract interface IDocXMLProcessor {
	
	/**
	 * Parse flag passed as parseOptions; it shares the value 1 with RENDER_WITH_CR, and the two
	 * never meet because parse and render take separate int parameters.
	 */
	public static final int PARSE_WITH_FIELD_VALUE_CHECKING = 1;
	
	// RENDERING OPTIONS
	public static final int RENDER_WITH_CR = 1;
	/**
	 * CR is bit 1 and LF bit 2, so RENDER_WITH_CRLF is exactly their OR: 1 | 2 = 3.
	 */
	public static final int RENDER_WITH_LF = 2;
	public static final int RENDER_WITH_CRLF = 3;

	/**
	 * The tab variants add bit 4 to a line-ending value: 4 | 1 = 5, 4 | 2 = 6, 4 | 3 = 7; no
	 * constant here sets bit 4 alone.
	 */
	public static final int RENDER_WITH_TABS_AND_CR = 5;
	public static final int RENDER_WITH_TABS_AND_LF = 6;
	public static final int RENDER_WITH_TABS_AND_CRLF = 7;
	
	/**
	 * Bit 8, above the low line-ending bits, so it can be OR-ed with them, e.g.
	 * RENDER_WITH_TABS_AND_LF | RENDER_OMIT_XMLDECLARATION = 262.
	 */
	public static final int RENDER_OMIT_XMLDECLARATION = 256; // no XML declaration (no decl. of version, encoding)
	/**
	 * Bit 9, separate from bit 8 of RENDER_OMIT_XMLDECLARATION, so both may be set in one options
	 * value.
	 */
	public static final int RENDER_OPTIONAL_ENCODINGDECL = 512;
		
	/**
	 * Bit 16; combined with RENDER_WITH_CRLF it gives 65539.
	 */
	public static final int RENDER_EMPTY_TAGS = 65536; 
	/**
	 * Bit 17, next to RENDER_EMPTY_TAGS; OR-ing all four high flags yields 256 + 512 + 65536 +
	 * 131072 = 197376.
	 */
	public static final int RENDER_IGNORE_ESCAPE_ERRORS = 131072;  // do not throw Exception, if character data could not be escaped / entity ref could not be resolved
	
	
	//**************************************************************************
	//    Parsing IDoc XML with default parse options
	//**************************************************************************
	public abstract IDocDocumentList parse(IDocRepository repository, Reader reader)
		throws IOException, IDocParseException;
	
	/**
	 * The format overloads take SAP_RELEASE_46 or SAP_RELEASE_610; forms without it leave the IDoc
	 * XML release to the implementation.
	 */
	public abstract IDocDocumentList parse(IDocRepository repository, Reader reader, IDocXMLFormat xmlFormat)
		throws IOException, IDocParseException;
		
    /**
     * The String forms declare only IDocParseException, while the Reader and InputStream forms
     * also declare IOException.
     */
    public abstract IDocDocumentList parse(IDocRepository repository, String xmlString)
	    throws IDocParseException;

    public abstract IDocDocumentList parse(IDocRepository repository, String xmlString, IDocXMLFormat xmlFormat)
	    throws IDocParseException;
    
	   /**
	    * An InputStream supplies bytes rather than characters, so turning them into text falls to
	    * the implementation.
	    */
	   public abstract IDocDocumentList parse(IDocRepository repository, InputStream inputStream)
	       throws IOException, IDocParseException;

	   public abstract IDocDocumentList parse(IDocRepository repository, InputStream inputStream, IDocXMLFormat xmlFormat)
	       throws IOException, IDocParseException;

    
	//**************************************************************************
	//    Parsing IDoc XML with specific parse options
	//**************************************************************************
	public abstract IDocDocumentList parse(IDocRepository repository, Reader reader, int parseOptions)
		throws IOException, IDocParseException;
	
	/**
	 * Argument order is fixed: repository, source, optional format, then parseOptions last.
	 */
	public abstract IDocDocumentList parse(IDocRepository repository, 
			Reader reader, IDocXMLFormat xmlFormat, int parseOptions)
		throws IOException, IDocParseException;
		
    /**
     * parseOptions takes PARSE_WITH_FIELD_VALUE_CHECKING, the only parse flag declared here.
     */
    public abstract IDocDocumentList parse(IDocRepository repository, String xmlString, int parseOptions)
	    throws IDocParseException;

    public abstract IDocDocumentList parse(IDocRepository repository, String xmlString, IDocXMLFormat xmlFormat, int parseOptions)
	    throws IDocParseException;
    
    public abstract IDocDocumentList parse(IDocRepository repository, InputStream inputStream, int parseOptions)
	    throws IOException, IDocParseException;

    public abstract IDocDocumentList parse(IDocRepository repository, InputStream inputStream, IDocXMLFormat xmlFormat, int parseOptions)
	    throws IOException, IDocParseException;
	
	

	//**************************************************************************
	//    Rendering IDoc XML in default XML encoding and rendering options
	//**************************************************************************

	public abstract void render(IDocDocument document, Writer writer)
			throws IOException;
	
	/**
	 * Writer forms return nothing and declare IOException; the String-returning forms below hand
	 * back the XML text and declare no checked exception.
	 */
	public abstract void render(IDocDocument document, Writer writer, IDocXMLFormat xmlFormat)
	throws IOException;
		
	public abstract String render(IDocDocument document);
	
	public abstract String render(IDocDocument document, IDocXMLFormat xmlFormat);
	

	//**************************************************************************
	//    Rendering IDoc XML in an explicitly specified XML encoding and rendering options
	//**************************************************************************

	public abstract String render(IDocDocument document, String encoding);

	/**
	 * Encoding overloads take the encoding as a plain String name rather than a Charset.
	 */
	public abstract String render(IDocDocument document, IDocXMLFormat xmlFormat, String encoding);

	public abstract void render(IDocDocument document, Writer writer, String encoding)
			throws IOException;
	
	/**
	 * For Writer output the order is document, writer, format, encoding, options; each shorter
	 * overload drops one or more of the last three.
	 */
	public abstract void render(IDocDocument document, Writer writer, 
			IDocXMLFormat xmlFormat, String encoding)
		throws IOException;
		
	
	//**************************************************************************
	//    Rendering IDoc XML in default XML encoding WITH explicitly specified rendering options
	//**************************************************************************

	public abstract String render(IDocDocument document, int renderOptions);
	
	/**
	 * renderOptions expects an OR of the RENDER_ constants above, e.g. RENDER_WITH_TABS_AND_CRLF |
	 * RENDER_EMPTY_TAGS = 7 + 65536 = 65543.
	 */
	public abstract String render(IDocDocument document, IDocXMLFormat xmlFormat, int renderOptions);

	public abstract void render(IDocDocument document, Writer writer, int renderOptions)
			throws IOException;

	public abstract void render(IDocDocument document, Writer writer, 
			IDocXMLFormat xmlFormat, int renderOptions)
		throws IOException;

	
	//**************************************************************************
	//    Rendering IDoc XML in EXPLICITLY specified encoding WITH explicitly specified rendering options
	//**************************************************************************

	public abstract String render(IDocDocument document, String encoding, int renderOptions);
	

	/**
	 * The widest single-document String form, taking format, encoding and options together.
	 */
	public abstract String render(IDocDocument document, IDocXMLFormat xmlFormat, String encoding, int renderOptions);
	
	public abstract void render(IDocDocument document, Writer writer, String encoding, int renderOptions)
			throws IOException;

	/**
	 * The widest single-document Writer form; every other render(IDocDocument, Writer, ...)
	 * overload is a subset of these arguments.
	 */
	public abstract void render(IDocDocument document, Writer writer, 
			IDocXMLFormat xmlFormat, String encoding, int renderOptions)
		throws IOException;
    
    //  FOR DOCUMENT LIST
    
    //**************************************************************************
    //    Rendering IDoc XML in default XML encoding and rendering options
    //**************************************************************************

    public abstract void render(IDocDocumentList documentList, Writer writer)
            throws IOException;
    
    /**
     * The IDocDocumentList overloads mirror the single-document ones one to one, so the list
     * returned by parse can be rendered back in one call.
     */
    public abstract void render(IDocDocumentList documentList, Writer writer, IDocXMLFormat xmlFormat)
    throws IOException;
        
    /**
     * Same contract as render(IDocDocument), applied to every document in the list.
     */
    public abstract String render(IDocDocumentList documentList);
    
    public abstract String render(IDocDocumentList documentList, IDocXMLFormat xmlFormat);
    

    //**************************************************************************
    //    Rendering IDoc XML in an explicitly specified XML encoding and rendering options
    //**************************************************************************

    public abstract String render(IDocDocumentList documentList, String encoding);

    public abstract String render(IDocDocumentList documentList, IDocXMLFormat xmlFormat, String encoding);

    public abstract void render(IDocDocumentList documentList, Writer writer, String encoding)
            throws IOException;
    
    public abstract void render(IDocDocumentList documentList, Writer writer, 
            IDocXMLFormat xmlFormat, String encoding)
        throws IOException;
        
    
    //**************************************************************************
    //    Rendering IDoc XML in default XML encoding WITH explicitly specified rendering options
    //**************************************************************************

    public abstract String render(IDocDocumentList documentList, int renderOptions);
    
    /**
     * Options combine under the same bit rules as the single-document forms.
     */
    public abstract String render(IDocDocumentList documentList, IDocXMLFormat xmlFormat, int renderOptions);

    public abstract void render(IDocDocumentList documentList, Writer writer, int renderOptions)
            throws IOException;

    public abstract void render(IDocDocumentList documentList, Writer writer, 
            IDocXMLFormat xmlFormat, int renderOptions)
        throws IOException;

    
    //**************************************************************************
    //    Rendering IDoc XML in EXPLICITLY specified encoding WITH explicitly specified rendering options
    //**************************************************************************

    public abstract String render(IDocDocumentList documentList, String encoding, int renderOptions);
    

    /**
     * The widest list String form, with format, encoding and options.
     */
    public abstract String render(IDocDocumentList documentList, IDocXMLFormat xmlFormat, String encoding, int renderOptions);
    
    public abstract void render(IDocDocumentList documentList, Writer writer, String encoding, int renderOptions)
            throws IOException;

    /**
     * The widest list Writer form; like every Writer overload it declares IOException.
     */
    public abstract void render(IDocDocumentList documentList, Writer writer, 
            IDocXMLFormat xmlFormat, String encoding, int renderOptions)
        throws IOException;

}
