package com.sap.conn.idoc.rt.xml;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentIterator;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentIterator;
import com.sap.conn.idoc.IDocXMLFormat;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.rt.cp.CharacterEncoding;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;
import java.util.Stack;

/**
 * Default IDocXML renderer.
 */
public class DefaultIDocXMLRenderer {

    // ASCII code values for special characters
    private static final char AMP  =  '&';
    private static final char LT   =  '<';
    private static final char GT   =  '>';
    private static final char SEM  =  ';';
    private static final char CR   =  '\r';
    private static final char LF   =  '\n';
    private static final char TAB  =  '\t';

    private static final char[] AMPNUM = { AMP, '#' };
    private static final char[] LTSL   = { LT, '/' };
    private static final char[] SLGT   = { '/', GT };

    // Escape sequences for tag names
    private static final char[] ESC_SL = { '_', '-' };
    /**
     * Prefix for a character written as two hex digits, e.g. '-' (0x2D) becomes "_--2D".
     */
    private static final char[] ESC_HEX = { '_', '-', '-' };
    private static final char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    // Static strings for IDocXML output
    private static final String IDOC_TAG = "IDOC";
    private static final String IDOC_ATTRIBS = " BEGIN=\"1\"";
    private static final String CONTROL_TAG = "EDI_DC40";
    private static final String CONTROL_ATTRIBS = " SEGMENT=\"1\"";
    private static final String SEGMENT_ATTRIBS = " SEGMENT=\"1\"";
    
    private static final String CDATA_START = "<![CDATA[";
    private static final String CDATA_END = "]]>";
    /**
     * Written in place of "]]>" inside a CDATA section, which would otherwise end the section
     * early.
     */
    private static final String ESC_CDATA_END = "]]&#62;";

    private static final String XMLDECL_START = "<?xml version=\"1.0\"";
    private static final String XMLDECL_END = "?>";
    private static final String XMLENCODING_START = " encoding=\"";
    private static final String XMLENCODING_END = "\"";
    
    /**
     * The one option bit of IDocXMLProcessor without a constant of its own: 4 indents with tabs.
     * The others read here are RENDER_WITH_CR, RENDER_WITH_LF, RENDER_OMIT_XMLDECLARATION,
     * RENDER_OPTIONAL_ENCODINGDECL, RENDER_EMPTY_TAGS and RENDER_IGNORE_ESCAPE_ERRORS.
     */
    private final int RENDER_WITH_TABS = 4;

    /**
     * Control record elements are written in this order; each value is read with getString and its
     * name is written without escaping.
     */
    private static final String[] CONTROL_FIELDS = {
        "TABNAM", "MANDT", "DOCNUM", "DOCREL", "STATUS",
        "DIRECT", "OUTMOD", "EXPRSS", "TEST",
        "IDOCTYP", "CIMTYP", "MESTYP", "MESCOD", "MESFCT", "STD", "STDVRS", "STDMES",
        "SNDPOR", "SNDPRT", "SNDPFC", "SNDPRN", "SNDSAD", "SNDLAD",
        "RCVPOR", "RCVPRT", "RCVPFC", "RCVPRN", "RCVSAD", "RCVLAD",
        "CREDAT", "CRETIM", "REFINT", "REFGRP", "REFMES", "ARCKEY", "SERIAL"
    };

    private IDocDocument iDoc = null;
    private IDocDocumentList iDocList = null;
    private Writer writer = null;
    private IDocXMLFormat format = IDocXMLFormat.SAP_RELEASE_610;
    private String encoding = null;
    private int options = 0;
    /**
     * Reused by every escapeTag call, so one renderer must not be used from two threads at once.
     */
    private StringBuilder buffer = new StringBuilder();
    /**
     * Holds the already escaped names of open elements; endTag pops from it, so each startTag
     * needs exactly one matching endTag.
     */
    private Stack<String> tagStack = new Stack<String>();

    protected DefaultIDocXMLRenderer(IDocDocument iDoc, Writer xmlWriter, IDocXMLFormat format, String encoding, int options) {
        this.iDoc = iDoc;
        this.writer = xmlWriter;
        this.format = format;
        this.encoding = encoding;
        this.options = options;
    }

    protected DefaultIDocXMLRenderer(IDocDocumentList iDocList, Writer xmlWriter, IDocXMLFormat format, String encoding, int options) {
        this.iDocList = iDocList;
        this.writer = xmlWriter;
        this.format = format;
        this.encoding = encoding;
        this.options = options;
    }
    
    public void render() throws IOException {
        // Write XML declaration unless RENDER_OMIT_XMLDECLARATION is set
		if ((options & IDocXMLProcessor.RENDER_OMIT_XMLDECLARATION) == 0)
            xmlDeclaration();

        if (iDoc != null) {
            String iDocTypeExtension;
            // The root element is named after the type extension when that is non-empty, otherwise
            // after the IDoc type; getIDocTypeExtension must not return null.
            startTag(((iDocTypeExtension = iDoc.getIDocTypeExtension()).length() > 0) ? iDocTypeExtension : iDoc.getIDocType(), true, "");
            renderIDoc(iDoc);
            endTag(true);
        }
        else if (iDocList != null && iDocList.getNumDocuments() > 0) {
            String iDocTypeExtension;
            startTag(((iDocTypeExtension = iDocList.getIDocTypeExtension()).length() > 0) ? iDocTypeExtension : iDocList.getIDocType(), true, "");
            IDocDocumentIterator iterator = iDocList.iterator();
            while (iterator.hasNext()) {
                renderIDoc(iterator.next());
            }
            endTag(true);
        }
    }

    /**
     * Write the close tag for the current open element to the writer, noting
     * indentation and line ending requirements.
     * 
     * @param considerTabs true if tabs should be inserted for indentation,
     *                     false otherwise
     * @throws IOException
     */
    protected void endTag(boolean considerTabs) throws IOException {
        if (considerTabs && (options & RENDER_WITH_TABS) != 0) {
            // The stack still holds this element, so size() - 1 equals the depth startTag used
            // before pushing it.
            for (int i = 0; i < tagStack.size() - 1; i++) {
                writer.write(TAB);
            }
        }

        writer.write(LTSL);
        writer.write(tagStack.pop());
        writer.write(GT);

        if ((options & IDocXMLProcessor.RENDER_WITH_CR) != 0) {
            writer.write(CR);
        }
        if ((options & IDocXMLProcessor.RENDER_WITH_LF) != 0) {
            writer.write(LF);
        }
    }

    /**
     * Write the specified tag to the writer as an empty element. The tag value
     * is optionally escaped according to IDOCXML rules.
     * 
     * @param tagname Element name
     * @param escape true if the tag name should be escaped as necessary, false
     *               otherwise
     * @throws IOException
     */
    protected void emptyTag(String tagname, boolean escape) throws IOException {
        if ((options & RENDER_WITH_TABS) != 0) {
            // Empty elements are never pushed, so size() gives the depth of a child of the current
            // open element.
            for (int i = 0; i < tagStack.size(); i++) {
                writer.write(TAB);
            }
        }

        writer.write(LT);
        writer.write(escape ? escapeTag(tagname) : tagname);
        writer.write(SLGT);

        if ((options & IDocXMLProcessor.RENDER_WITH_CR) != 0) {
            writer.write(CR);
        }
        if ((options & IDocXMLProcessor.RENDER_WITH_LF) != 0) {
            writer.write(LF);            
        }
    }

    /**
     * Escape the specified input name such that it conforms to the rules for
     * element names in IDOCXML.<br>
     * <p>
     * In non 4.6 mode, letters and "_" are kept, digits and "." are kept
     * when not the first character, "/" is converted to "_-", and other
     * characters are converted to "_--" followed by two hex digits.
     * In 4.6 compatibility mode, letters are kept, digits and "_" are kept
     * when not the first character, and "/" is converted to "_" when it is
     * the first character, "-" when it is the second or later character.
     * 
     * @param tagname Tag name (IDOC type, segment type, field name) to escape.
     * @return Tag name with any non-compliant characters escaped.
     * @throws CharConversionException If the tag name contains a character
     *                                 that cannot be converted and
     *                                 RENDER_IGNORE_ESCAPE_ERRORS is not set.
     */
    protected String escapeTag(String tagname) throws CharConversionException {
        char c;
        // Shared buffer: its content must be turned into a String before the next call.
        buffer.setLength(0);
        int len = tagname.length();
        
        switch (format) {
            case SAP_RELEASE_46:
                for (int i = 0; i < len; i++) {
                    c = tagname.charAt(i);

                    if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                        buffer.append(c);
                    }
                    else if (i > 0 && ((c >= '0' && c <= '9') || c == '_')) {
                        buffer.append(c);
                    }
                    else if (c == '/') {
                        // E.g. "/ABC/X" becomes "_ABC-X".
                        buffer.append(i == 0 ? '_' : '-');
                    }
                    else if ((options & IDocXMLProcessor.RENDER_IGNORE_ESCAPE_ERRORS) == 0) {
                        throw new CharConversionException("Segment type or field name \"" + tagname + "\" cannot be converted to an IDocXML compliant element tag");
                    }
                }
                break;
                    
            default:
                for (int i = 0; i < len; i++) {
                    c = tagname.charAt(i);

                    if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_') {
                        buffer.append(c);
                    }
                    else if (i > 0 && ((c >= '0' && c <= '9') ||
                                       c == '.')) {
                        buffer.append(c);
                    }
                    else if (c == '/') {
                        buffer.append(ESC_SL);
                    }
                    else {
                        // Characters outside this list throw unless RENDER_IGNORE_ESCAPE_ERRORS is
                        // set; with it they are hex escaped like the listed ones.
                        if (!((c >= '0' && c <= '9') ||
                              c == ' ' || c == '!' ||
                              (c >= '#' && c <= '&') ||
                              (c >= '(' && c <= '-') ||
                              c == '.' ||
                              c == '<' ||
                              (c >= '>' && c <= '@') ||
                              (c >= '{' && c <= '~'))
                            && (options & IDocXMLProcessor.RENDER_IGNORE_ESCAPE_ERRORS) == 0) {
                            throw new CharConversionException("Segment type or field name \"" + tagname + "\" cannot be converted to an IDocXML compliant element tag");
                        }
                        buffer.append(ESC_HEX);
                        // Only the low eight bits of c are written, as two uppercase hex digits.
                        buffer.append(hex[(c >> 4) & 0x0F]);
                        buffer.append(hex[c & 0x0F]);
                    }
                }
                break;                
        }
        
        return buffer.toString();
    }

    /**
     * Render the IDOC contained in the specified document to the configured
     * writer.
     * 
     * @throws IOException
     */
    protected void renderIDoc(IDocDocument idoc) throws IOException {
        // IDOC_TAG, the control record and its field names are written unescaped; segment types
        // and segment field names are escaped.
        startTag(IDOC_TAG, false, IDOC_ATTRIBS);

        renderIDocControlRecord(idoc);
        
        // The root segment gets no element of its own; only its children are rendered.
        IDocSegmentIterator iterator = idoc.getRootSegment().getChildrenIterator();
        while (iterator.hasNext()) {
            renderIDocSegment(iterator.next());
        }

        endTag(true);
    }

    /**
     * Render the IDOC's control record, i.e., the EDI_DC40 IDOCXML block, to the
     * configured writer.
     * 
     * @throws IOException
     */
    protected void renderIDocControlRecord(IDocDocument idoc) throws IOException {
        startTag(CONTROL_TAG, false, CONTROL_ATTRIBS);

        try {
            String value = null;
            int numFields = CONTROL_FIELDS.length;
            for (int i = 0; i < numFields; i++) {
                value = idoc.getString(CONTROL_FIELDS[i]);
                // Empty fields are left out unless RENDER_EMPTY_TAGS asks for an empty element.
                if (value.length() == 0) {
                    if ((options & IDocXMLProcessor.RENDER_EMPTY_TAGS) != 0)
                        emptyTag(CONTROL_FIELDS[i], false);
                }
                else {
                    // The two-argument startTag writes no line break and endTag(false) writes no
                    // tabs, so a field element stays on one line.
                    startTag(CONTROL_FIELDS[i], false);
                    value(value);
                    endTag(false);
                }
            }
        }
        catch (IDocFieldNotFoundException exc) {
            // Wrapped in an unchecked exception because this method declares only IOException.
            throw new IDocRuntimeException(exc);
        }

        endTag(true);
    }

    /**
     * Render the specified segment and its descendants, as IDOCXML blocks, to
     * the configured writer.
     * 
     * @param segment segment to render.
     * @throws IOException
     */
    protected void renderIDocSegment(IDocSegment segment) throws IOException {
        // Fields come first, in index order, then child segments recursively, then the closing
        // tag.
        startTag(segment.getType(), true, SEGMENT_ATTRIBS);

        String value = null;
        int numFields = segment.getNumFields();
        for (int i = 0; i < numFields; i++) {
            value = segment.getString(i);
            if (value.length() == 0) {
                if ((options & IDocXMLProcessor.RENDER_EMPTY_TAGS) != 0)
                    emptyTag(segment.getName(i), true);
            }
            else {
                startTag(segment.getName(i), true);
                value(value);
                endTag(false);
            }
        }

        IDocSegmentIterator iterator = segment.getChildrenIterator();
        while (iterator.hasNext()) {
            renderIDocSegment(iterator.next());
        }

        endTag(true);
    }

    /**
     * Write the specified tag, with optionally escaping as required, to the
     * configured writer.
     * 
     * @param tagname Name of tag to write
     * @param escape true if the tag name should be escaped as necessary, false
     *               otherwise
     * @throws IOException
     */
    protected void startTag(String tagname, boolean escape) throws IOException {
        String tag = escape ? escapeTag(tagname) : tagname;

        if ((options & RENDER_WITH_TABS) != 0) {
            for (int i = 0; i < tagStack.size(); i++) {
                writer.write(TAB);
            }
        }

        writer.write(LT);
        writer.write(tag);
        writer.write(GT);

        tagStack.push(tag);
    }

    /**
     * Write the specified tag and attributes, with optionally escaping as
     * required, to the configured writer.
     *
     * @param tagname Name of tag to write
     * @param escape true if the tag name should be escaped as necessary, false
     *               otherwise
     * @param attributes Attribute string to append to output
     * @throws IOException
     */
    protected void startTag(String tagname, boolean escape, String attributes) throws IOException {
        String tag = escape ? escapeTag(tagname) : tagname;

        if ((options & RENDER_WITH_TABS) != 0) {
            for (int i = 0; i < tagStack.size(); i++) {
                writer.write(TAB);
            }
        }

        writer.write(LT);
        writer.write(tag);
        writer.write(attributes);
        writer.write(GT);

        tagStack.push(tag);

        if ((options & IDocXMLProcessor.RENDER_WITH_CR) != 0) {
            writer.write(CR);
        }
        if ((options & IDocXMLProcessor.RENDER_WITH_LF) != 0) {
            writer.write(LF);
        }
    }

    /**
     * Write the specified string value to the configured writer, escaping
     * characters according to the IDOCXML standard.
     * 
     * @param value Value to write.
     * @throws IOException
     */
    protected void value(String value) throws IOException {
        int i, len = value.length();
        char c;
                
        switch (format) {
            case SAP_RELEASE_46:
                // scan string for character that need to be encoded
                boolean escape = false;
                for (i = 0; i < len; i++) {
                    c = value.charAt(i);
                    // Any '<' or '&', or any character XMLChar reports as invalid, puts the whole
                    // value into a single CDATA section; '>' alone needs no escaping.
                    if (c == LT || c == AMP || XMLChar.isInvalidIgnoreSurrogates(c)) {
                        escape = true;
                        break;
                    }
                }
                if (escape) {
                    // if escaping is required, output using CDATA section
                    writer.write(CDATA_START);
                    int offset = 0, index = 0, length = 0;
                    while (offset < len) {
                        // E.g. "a]]>b" is written as "<![CDATA[a]]&#62;b]]>".
                        if ((index = value.indexOf(CDATA_END, offset)) < 0) {
                            length = len - offset;
                            writer.write(value, offset, length);
                            offset = len;
                        } else {
                            length = index - offset;
                            writer.write(value, offset, length);
                            writer.write(ESC_CDATA_END);
                            // Moves past the matched "]]>" so the next search starts after it.
                            offset += (length + CDATA_END.length());
                        }
                    }
                    writer.write(CDATA_END);
                }
                else {
                    writer.write(value);
                }
                break;

            default:
                for (i = 0; i < len; i++) {
                    c = value.charAt(i);
                    // Written as a decimal character reference, e.g. '<' becomes "&#60;" and '&'
                    // becomes "&#38;".
                    if (c == LT || c == AMP ||
                        XMLChar.isInvalidIgnoreSurrogates(c)) {
                        writer.write(AMPNUM);
                        writer.write(Integer.toString(c));
                        writer.write(SEM);
                    }
                    else {
                        writer.write(c);
                    }
                }
                break;
        }
    }
    
    /**
     * Write the XML declaration to the configured writer.
     * 
     * @throws IOException
     */
    protected void xmlDeclaration() throws IOException {
        writer.write(XMLDECL_START);
        
        String javaEncoding = encoding;
        // If the encoding is not set, attempt to get it from the writer passed in
        if ((javaEncoding == null || javaEncoding.length() == 0) && writer instanceof OutputStreamWriter) {
            // An explicit encoding takes precedence; otherwise only an OutputStreamWriter can
            // supply one.
            javaEncoding = ((OutputStreamWriter) writer).getEncoding();
        }
        // Attempt to convert the Java encoding to an XML one
        String xmlEncoding = CharacterEncoding.mapJavaToXMLEncoding(javaEncoding);
        if (xmlEncoding == null || xmlEncoding.length() == 0) {
            // If the mapping yields nothing, the Java name is declared as it is.
            xmlEncoding = javaEncoding;
        }
        // Write the encoding attribute
        if (xmlEncoding != null && xmlEncoding.length() > 0) {
            // Locale.ENGLISH keeps the lowercase comparison independent of the default locale.
            String enc = xmlEncoding.toLowerCase(Locale.ENGLISH);
            /*
             * The encoding is declared for encodings other than utf-8,
             * utf-16 and us-ascii, or always if RENDER_OPTIONAL_ENCODINGDECL is set.
             */
            if ((options & IDocXMLProcessor.RENDER_OPTIONAL_ENCODINGDECL) != 0
                || (!enc.equals("utf-8") && !enc.equals("utf-16") && !enc.equals("us-ascii"))) {
                writer.write(XMLENCODING_START);
                writer.write(xmlEncoding);
                writer.write(XMLENCODING_END);
            }
        }
        
        // Close the XML declaration
        writer.write(XMLDECL_END);
        if ((options & IDocXMLProcessor.RENDER_WITH_CR) != 0) {
            writer.write(CR);
        }
        if ((options & IDocXMLProcessor.RENDER_WITH_LF) != 0) {
            writer.write(LF);
        }
    }

}
