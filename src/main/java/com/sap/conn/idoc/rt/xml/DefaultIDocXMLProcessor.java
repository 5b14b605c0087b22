/*
 * Converts IDocXML text into document lists and documents back into IDocXML by handing each call
 * to a new DefaultIDocXMLParser or DefaultIDocXMLRenderer. The short overloads only fill in
 * defaults and forward to the full forms. Parsing gets a null format and options 0. Rendering gets
 * SAP_RELEASE_610, a null encoding and options 0. String input is wrapped in a StringReader and
 * String output is collected in a StringWriter, so both end up on the Reader and Writer paths. The
 * factory given at construction is the only state kept between calls, so calls need no particular
 * order.
 */
package com.sap.conn.idoc.rt.xml;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocParseException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocXMLFormat;
import com.sap.conn.idoc.IDocXMLProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Default IDOCXML processor implementation.
 */
public class DefaultIDocXMLProcessor implements IDocXMLProcessor {

    /**
     * Factory handed to every parser created here; the renderer constructors take no factory, so
     * rendering never uses it.
     */
    private IDocFactory iDocFactory = null;

    /**
     * Stored as given, with no null check; only the parse calls pass it on.
     */
    public DefaultIDocXMLProcessor(IDocFactory iDocFactory) {
        this.iDocFactory = iDocFactory;
    }
    
    /**
     * Without a format argument the parser receives null rather than a fixed release, unlike
     * render, which falls back to SAP_RELEASE_610.
     */
    public IDocDocumentList parse(IDocRepository repository, String xmlString) throws IDocParseException {
        return parse(repository, xmlString, null, 0);
    }

    public IDocDocumentList parse(IDocRepository repository, String xmlString, IDocXMLFormat format) throws IDocParseException {
        return parse(repository, xmlString, format, 0);
    }

    public IDocDocumentList parse(IDocRepository repository, String xmlString, int options) throws IDocParseException {
        return parse(repository, xmlString, null, options);
    }

    /**
     * No IOException is declared here. One raised while reading the StringReader is caught and
     * ignored, which leaves iDocList null, so the caller gets null instead of a list. An
     * IDocParseException still propagates.
     */
    public IDocDocumentList parse(IDocRepository repository, String xmlString, IDocXMLFormat format, int options) throws IDocParseException {
        IDocDocumentList iDocList = null;
        StringReader stringReader = new StringReader(xmlString);
        try {
            iDocList = parse(repository, stringReader, format, options);
        }
        catch (IOException exc) {}
        return iDocList;
    }

    /**
     * The stream and reader overloads declare IOException, unlike the String ones, so read
     * failures reach the caller directly.
     */
    public IDocDocumentList parse(IDocRepository repository, InputStream xmlStream) throws IOException, IDocParseException {
        return parse(repository, xmlStream, null, 0);
    }

    public IDocDocumentList parse(IDocRepository repository, InputStream xmlStream, IDocXMLFormat format) throws IOException, IDocParseException {
        return parse(repository, xmlStream, format, 0);
    }

    public IDocDocumentList parse(IDocRepository repository, InputStream xmlStream, int options) throws IOException, IDocParseException {
        return parse(repository, xmlStream, null, options);
    }

    /**
     * A fresh parser is built for each call from the factory, repository, stream, format and
     * options, so nothing read in one parse carries into the next.
     */
    public IDocDocumentList parse(IDocRepository repository, InputStream xmlStream, IDocXMLFormat format, int options) throws IOException, IDocParseException {
        DefaultIDocXMLParser parser = new DefaultIDocXMLParser(iDocFactory, repository, xmlStream, format, options);
        return parser.parse();
    }

    public IDocDocumentList parse(IDocRepository repository, Reader xmlReader) throws IOException, IDocParseException {
        return parse(repository, xmlReader, null, 0);
    }

    public IDocDocumentList parse(IDocRepository repository, Reader xmlReader, IDocXMLFormat format) throws IOException, IDocParseException {
        return parse(repository, xmlReader, format, 0);
    }

    public IDocDocumentList parse(IDocRepository repository, Reader xmlReader, int options) throws IOException, IDocParseException {
        return parse(repository, xmlReader, null, options);
    }

    /**
     * Same as the stream form but over characters; every String parse also ends here after its
     * input is wrapped in a StringReader.
     */
    public IDocDocumentList parse(IDocRepository repository, Reader xmlReader, IDocXMLFormat format, int options) throws IOException, IDocParseException {
        DefaultIDocXMLParser parser = new DefaultIDocXMLParser(iDocFactory, repository, xmlReader, format, options);
        return parser.parse();
    }

    /**
     * With options 0 the output starts with an XML declaration and has no line breaks or tab
     * indentation, and fields whose value is empty are left out entirely.
     */
    public String render(IDocDocument iDoc) {
        return render(iDoc, IDocXMLFormat.SAP_RELEASE_610, null, 0);
    }

    public String render(IDocDocument iDoc, IDocXMLFormat format) {
        return render(iDoc, format, null, 0);
    }

    /**
     * The encoding only labels the XML declaration after it is mapped to an XML name; no
     * characters are converted by the renderer. Names that map to utf-8, utf-16 or us-ascii are
     * left out unless RENDER_OPTIONAL_ENCODINGDECL is set.
     */
    public String render(IDocDocument iDoc, String encoding) {
        return render(iDoc, IDocXMLFormat.SAP_RELEASE_610, encoding, 0);
    }

    /**
     * Options are a bit mask. For example, RENDER_WITH_CR | RENDER_WITH_LF puts CR LF after the
     * declaration, after root, IDOC and segment start tags, and after every end tag. Adding bit 4
     * indents each tag with one tab per open ancestor.
     */
    public String render(IDocDocument iDoc, int options) {
        return render(iDoc, IDocXMLFormat.SAP_RELEASE_610, null, options);
    }

    public String render(IDocDocument iDoc, IDocXMLFormat format, String encoding) {
        return render(iDoc, format, encoding, 0);
    }

    public String render(IDocDocument iDoc, IDocXMLFormat format, int options) {
        return render(iDoc, format, null, options);
    }

    public String render(IDocDocument iDoc, String encoding, int options) {
        return render(iDoc, IDocXMLFormat.SAP_RELEASE_610, encoding, options);
    }

    public String render(IDocDocument iDoc, IDocXMLFormat format, String encoding, int options) {
        // A StringWriter is not an OutputStreamWriter, so the renderer cannot read an encoding
        // from it when none is passed.
        StringWriter stringWriter = new StringWriter();
        try {
            // The String overloads declare no checked exceptions: an IOException from rendering,
            // such as the CharConversionException thrown for a tag name that cannot be converted,
            // is rethrown unchecked, so no partial text is returned.
            render(iDoc, stringWriter, format, encoding, options);
        }
        catch (IOException exc) {
            throw new IDocRuntimeException(exc);
        }
        return stringWriter.toString();
    }

    public void render(IDocDocument iDoc, Writer xmlWriter) throws IOException {
        render(iDoc, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, null, 0);
    }

    public void render(IDocDocument iDoc, Writer xmlWriter, IDocXMLFormat format) throws IOException {
        render(iDoc, xmlWriter, format, null, 0);
    }

    public void render(IDocDocument iDoc, Writer xmlWriter, String encoding) throws IOException {
        render(iDoc, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, encoding, 0);
    }

    public void render(IDocDocument iDoc, Writer xmlWriter, int options) throws IOException {
        render(iDoc, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, null, options);
    }

    public void render(IDocDocument iDoc, Writer xmlWriter, IDocXMLFormat format, String encoding) throws IOException {
        render(iDoc, xmlWriter, format, encoding, 0);
    }

    public void render(IDocDocument iDoc, Writer xmlWriter, IDocXMLFormat format, int options) throws IOException {
        render(iDoc, xmlWriter, format, null, options);
    }

    public void render(IDocDocument iDoc, Writer xmlWriter, String encoding, int options) throws IOException {
        render(iDoc, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, encoding, options);
    }

    /**
     * Each call gets a new renderer whose tag stack and scratch buffer start empty. The writer is
     * only written to, never flushed or closed here, so the caller still owns it. The root element
     * is named by the IDoc type extension when that is non-empty, else by the IDoc type, escaped
     * by the format's tag rules, and it wraps a single IDOC element.
     */
    public void render(IDocDocument iDoc, Writer xmlWriter, IDocXMLFormat format, String encoding, int options) throws IOException {
        DefaultIDocXMLRenderer renderer = new DefaultIDocXMLRenderer(iDoc, xmlWriter, format, encoding, options);
        renderer.render();
    }

    /**
     * The list overloads apply the same defaults as the single-document ones: SAP_RELEASE_610, a
     * null encoding and options 0.
     */
    public String render(IDocDocumentList iDocList) {
        return render(iDocList, IDocXMLFormat.SAP_RELEASE_610, null, 0);
    }

    public String render(IDocDocumentList iDocList, IDocXMLFormat format) {
        return render(iDocList, format, null, 0);
    }

    public String render(IDocDocumentList iDocList, String encoding) {
        return render(iDocList, IDocXMLFormat.SAP_RELEASE_610, encoding, 0);
    }

    public String render(IDocDocumentList iDocList, int options) {
        return render(iDocList, IDocXMLFormat.SAP_RELEASE_610, null, options);
    }

    public String render(IDocDocumentList iDocList, IDocXMLFormat format, String encoding) {
        return render(iDocList, format, encoding, 0);
    }
    
    public String render(IDocDocumentList iDocList, IDocXMLFormat format, int options) {
        return render(iDocList, format, null, options);
    }
    
    public String render(IDocDocumentList iDocList, String encoding, int options) {
        return render(iDocList, IDocXMLFormat.SAP_RELEASE_610, encoding, options);
    }

    public String render(IDocDocumentList iDocList, IDocXMLFormat format, String encoding, int options) {
        // Same contract as the single-document String form: no encoding attribute unless one is
        // given, and any IOException is rethrown unchecked.
        StringWriter xmlWriter = new StringWriter();
        try {
            render(iDocList, xmlWriter, format, encoding, options);
        }
        catch (IOException exc) {
            throw new IDocRuntimeException(exc);
        }
        return xmlWriter.toString();
    }

    public void render(IDocDocumentList iDocList, Writer xmlWriter) throws IOException {
        render(iDocList, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, null, 0);
    }

    public void render(IDocDocumentList iDocList, Writer xmlWriter, IDocXMLFormat format) throws IOException {
        render(iDocList, xmlWriter, format, null, 0);
    }

    public void render(IDocDocumentList iDocList, Writer xmlWriter, String encoding) throws IOException {
        render(iDocList, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, encoding, 0);
    }

    public void render(IDocDocumentList iDocList, Writer xmlWriter, int options) throws IOException {
        render(iDocList, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, null, options);
    }

    public void render(IDocDocumentList iDocList, Writer xmlWriter, IDocXMLFormat format, String encoding) throws IOException {
        render(iDocList, xmlWriter, format, encoding, 0);
    }

    public void render(IDocDocumentList iDocList, Writer xmlWriter, IDocXMLFormat format, int options) throws IOException {
        render(iDocList, xmlWriter, format, null, options);
    }

    public void render(IDocDocumentList iDocList, Writer xmlWriter, String encoding, int options) throws IOException {
        render(iDocList, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, encoding, options);
    }

    public void render(IDocDocumentList iDocList, Writer xmlWriter, IDocXMLFormat format, String encoding, int options) throws IOException {
        // With a null or empty list no root element is written, so the output is at most the XML
        // declaration. Otherwise all documents share one root element named from the list's type
        // extension or type, with one IDOC element per document in iterator order.
        DefaultIDocXMLRenderer renderer = new DefaultIDocXMLRenderer(iDocList, xmlWriter, format, encoding, options);
        renderer.render();
    }

}
