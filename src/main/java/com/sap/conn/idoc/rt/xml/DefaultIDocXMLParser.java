/*
 * Parses XML-IDoc text into an IDocDocumentList by reading it one character at a time through two
 * hand-written state machines that share the buffer, token, state and position fields. parse reads
 * the first characters, then calls parseProlog, which handles a BOM, the XML declaration,
 * processing instructions, comments and a DOCTYPE and stops inside the root start tag.
 * parseElements then walks the IDOC, control record, segment and field tags and builds the IDocs
 * through the factory, and parse finally accepts only whitespace after the root. storeToken cuts
 * tokens out of the buffer and undoes name escapes and references, and each rejection goes through
 * throwIDocParseException.
 */
package com.sap.conn.idoc.rt.xml;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocParseException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocXMLFormat;
import com.sap.conn.idoc.rt.DefaultIDocDocument;
import com.sap.conn.idoc.rt.record.impl.AbstractRecord;
import com.sap.conn.idoc.rt.util.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

/**
 * A lightweight standalone XML parser for SAP XML-IDoc documents.
 * <p>
 * The parser is <b>not</b> a fully compliant XML 1.0 parser. Instead,
 * {@link XMLChar} is leniently applied to reduce the validation needed.
 */

public class DefaultIDocXMLParser {

    /**
     * Delimiter characters the state machines switch on; BOM is the character U+FEFF as it comes
     * out of the decoder, which parseProlog accepts once, as the very first character.
     */
    private static final char AMP = '&';
    private static final char APOS = '\'';
    private static final char BOM = 0xfeff; // Byte Order
                                            // Mark
    private static final char CR = '\r';
    private static final char EM = '!';
    private static final char EQ = '=';
    private static final char GT = '>';
    private static final char HYP = '-';
    private static final char LF = '\n';
    private static final char LL = '_';
    private static final char LSB = '[';
    private static final char LT = '<';
    private static final char NUM = '#';
    private static final char QM = '?';
    private static final char QUOT = '\"';
    private static final char RSB = ']';
    private static final char SEM = ';';
    private static final char SL = '/';
    private static final char SPACE = ' ';
    private static final char TAB = '\t';
    // parser states
    private enum State {
        /**
         * The prolog states (INITIAL, READING_PROLOG, the OPENED_* states, the target-name,
         * declaration, encoding, comment, markup and DTD states) are driven by parseProlog, the
         * rest by parseElements; parseProlog hands over when it enters READING_IDOCTYPE and
         * parseElements stops at READING_MISCELLANEOUS. READING_ATTRIBUTE_VALUE is handled by both
         * methods, each with its own rules.
         */
        INITIAL, READING_IDOCTYPE, READING_IDOC, READING_IDOC_STARTTAG, READING_CONTROLRECORD, READING_CONTROLRECORD_STARTTAG, READING_SEGMENT, READING_SEGMENT_STARTTAG, READING_FIELD, READING_FIELD_STARTTAG, READING_ATTRIBUTE, READING_ATTRIBUTE_VALUE, READING_FIELD_VALUE, READING_FIELD_VALUE_TAG, READING_FIELD_CDATA_START, READING_FIELD_CDATA_VALUE, READING_ENDTAG, EXPECTING_TAG_END, EXPECTING_IMMEDIATE_TAG_END, READING_PROLOG, READING_MISCELLANEOUS, OPENED_FIRST_TAG, OPENED_PROLOG_TAG, READING_FIRST_TARGETNAME, READING_PI_TARGETNAME, READING_XMLDECLARATION, READING_ENCODING_VALUE, READING_PROCESSINGINSTRUCTION, READING_MARKUPDECLARATION, READING_COMMENT, EXPECTING_PROLOG_END, SKIPPING_DTD
    }
    /**
     * Collects the fields of the first control record while no IDocDocumentList exists yet,
     * because the list is created from the IDoc type and extension these very fields carry; its
     * content is then copied into the first IDoc and the object is dropped.
     */
    private static final class IDocControlRecord extends DefaultIDocDocument {
        static final long serialVersionUID = 1000L;
        IDocControlRecord() throws IDocException {
            super(STR_EDI_DC40);
        }
    }

    /**
     * Matched one character at a time after '<![' in a field value: the character at index i must
     * equal the i-th character behind tokenPos, and the section body starts once all six have
     * matched.
     */
    private static final char[] CA_CDATA_START = { 'C', 'D', 'A', 'T', 'A', LSB };
    private static final String STR_IDOC = "IDOC";
    private static final String STR_BEGIN = "BEGIN";
    private static final String STR_SEGMENT = "SEGMENT";
    private static final String STR_1 = "1";
    private static final String STR_EDI_DC40 = "EDI_DC40";
    private static final String STR_NONE = "NONE";
    private static final String STR_XML = "xml";
    private static final String STR_VERSION = "version";
    private static final String STR_ENCODING = "encoding";
    private static final String STR_STANDALONE = "standalone";
    private static final String STR_DOCTYPE = "DOCTYPE";
    private static final String STR_ENC_EBCDIC = "EBCDIC";
    private static final String STR_ENC_UCS4 = "UCS-4";
    private static final String STR_ENC_UTF16BE = "UTF-16BE";
    private static final String STR_ENC_UTF16LE = "UTF-16LE";
    private static final String STR_ENC_UTF8 = "UTF-8";
    private static final int DEFAULT_BUFFERSIZE = 8192;

    /**
     * Attributes of the IDOC start tag in required order, each mapped to its only accepted value,
     * so BEGIN must be present and equal "1". parseElements walks the entry iterator, so
     * attributes must appear in map order and no further attribute is accepted.
     */
    private static final LinkedHashMap<String, ArrayList<String>> iDocAttributes = new LinkedHashMap<String, ArrayList<String>>(3);
    private static final LinkedHashMap<String, ArrayList<String>> segmentAttributes;
    private static final ArrayList<String> xmlDeclAttribNames;  // FIXME should be collections.unmodifiablist

    static {
        // Segment start tags, the control record's included, accept exactly SEGMENT="1". The XML
        // declaration names are listed in the order parseProlog requires, and the identity checks
        // against STR_VERSION, STR_ENCODING and STR_STANDALONE rely on these constant objects
        // being the list elements.
        ArrayList<String> attribValues = new ArrayList<String>(1);
        attribValues.add(STR_1);
        iDocAttributes.put(STR_BEGIN, attribValues);
        segmentAttributes = new LinkedHashMap<String, ArrayList<String>>(3);
        attribValues = new ArrayList<String>(1);
        attribValues.add(STR_1);
        segmentAttributes.put(STR_SEGMENT, attribValues);
        xmlDeclAttribNames = new ArrayList<String>(3);
        xmlDeclAttribNames.add(STR_VERSION);
        xmlDeclAttribNames.add(STR_ENCODING);
        xmlDeclAttribNames.add(STR_STANDALONE);
    }

    /**
     * The five predefined XML entities, keyed by name without '&' and ';'; storeToken rejects
     * every other named reference because the lookup then returns null.
     */
    private static final HashMap<String, String> defaultEntities = new HashMap<String, String>(11);

    static {
        defaultEntities.put("amp", Character.toString(AMP));
        defaultEntities.put("lt", Character.toString(LT));
        defaultEntities.put("gt", Character.toString(GT));
        defaultEntities.put("apos", Character.toString(APOS));
        defaultEntities.put("quot", Character.toString(QUOT));
    }

    // The IDocFactory instance to be used to generate the IDoc instances
    private IDocFactory iDocFactory = null;
    // The IDocRepository to be used to generate the IDocs
    private IDocRepository repository = null;
    // The result of the parsing 
    private IDocDocumentList iDocList = null;
    // The data source, either an InputStream, in which case, a Reader is
    // generated by the Parser, or a Reader is read from directly
    private InputStream stream = null;
    private Reader reader = null;
    // The SAP_RELEASE-based XML name encoding
    private IDocXMLFormat format = null;
    // The XML data source encoding
    private String encoding = null;
    // The options bitmask for the parse operation
    private int options = 0;
    // The attributes of the XML declaration
    private Properties xmlDeclAttribs = new Properties();
    // XML input (internal) buffer
    private CharBuffer xml = CharBuffer.allocate(DEFAULT_BUFFERSIZE);
    // Parser state
    private State state = State.INITIAL;
    /**
     * nextState is the state taken after a tag's '>' and, for field end tags, is left over from
     * the enclosing segment's start tag. prevState is resumed after an empty element's '/>' and,
     * when set to READING_ENDTAG, marks that an IDOC was just closed so that '</' may end the
     * root.
     */
    private State prevState = State.INITIAL;
    private State nextState = State.INITIAL;
    /**
     * Stack of open element names: the root name first, then IDOC, then the nested segment names
     * including the control record; field elements are never pushed. Each non-field end tag must
     * match the removed last entry, and the size tells the root, IDoc and segment levels apart.
     */
    private LinkedList<String> openTags = new LinkedList<String>();
    // book keeping for error messages
    private int charPosition = -1;
    /**
     * lineNumber and columnNumber locate the last consumed character for error messages: the first
     * character of a line is column 1 and a tab counts 8 columns. charPosition, just above, is
     * that character's 0-based index in the decoded input, -1 before any.
     */
    private int lineNumber = 1;
    private int columnNumber = 0;
    // Parsing temp buffers
    private int tokenPos = 0;
    /**
     * Set when the current tag name contains an escape marker or the current value contains '&';
     * storeToken then rebuilds the token in tokenBuffer instead of taking a view of the buffer,
     * and clears the flag. tokenPos, just above, is the buffer index where the current token
     * starts.
     */
    private boolean escapedTag = false;
    private boolean escapedValue = false;
    /**
     * Shared by every escaped storeToken call: the next escaped token overwrites it, so a token
     * that must outlive that call is copied with toString first.
     */
    private StringBuilder tokenBuffer = null;		// to be reused
    /**
     * Either a view into xml or tokenBuffer itself; both change when the buffer is compacted or
     * the next token is stored.
     */
    private CharSequence token = null;
    /**
     * fieldName and fieldValue keep the open field's name and collected text across tags and CDATA
     * sections; read replaces them with copies before it moves the buffer characters they may
     * point into.
     */
    private CharSequence fieldName = null;
    private CharSequence fieldValue = null;
    /**
     * Quote character of the attribute value being read, or (char) 0 while outside the quotes.
     */
    private char delimiter = (char) 0;
    /**
     * Name of the attribute or declaration item expected next; STR_NONE marks that no further
     * attribute was allowed.
     */
    private String attribName = null;

    /**
     * Creates a parser reading from an InputStream. The encoding is
     * detected from the data.
     * 
     * @param iDocFactory the factory for the IDoc instances
     * @param repository the repository used to create the IDocs
     * @param xmlStream the XML data source
     * @param format the XML name escaping format, null to detect it from the data
     * @param options the parse options
     */
    protected DefaultIDocXMLParser(IDocFactory iDocFactory, IDocRepository repository, InputStream xmlStream, IDocXMLFormat format, int options) {
        this.iDocFactory = iDocFactory;
        this.repository = repository;
        // createReader marks the stream before looking at the first bytes and resets to that mark
        // later, so a stream without mark support is wrapped in a buffered one.
        if (xmlStream.markSupported()) {
            stream = xmlStream;
        } else {
            stream = new BufferedInputStream(xmlStream, DEFAULT_BUFFERSIZE);
        }
        this.format = format;
        this.options = options;
    }
    /**
     * With a Reader the characters are already decoded: stream and encoding stay null, so read
     * fills the buffer in bulk from the start and parseProlog never calls createReader, as each of
     * its calls requires stream to be set.
     */
    protected DefaultIDocXMLParser(IDocFactory iDocFactory, IDocRepository repository, Reader xmlReader, IDocXMLFormat format, int options) {
        this.iDocFactory = iDocFactory;
        this.repository = repository;
        this.reader = xmlReader;
        this.format = format;
        this.options = options;
    }

    /**
     * Without an encoding, the encoding is detected from the first four bytes
     * of the stream and a Reader for it is created. With an encoding that differs
     * from the detected one, the Reader is re-created for it and positioned
     * behind the characters read so far.
     * 
     * @param encoding the encoding to use, null to detect it
     */
    protected void createReader(String encoding) throws IOException {
        // First call, from read: the encoding is chosen from four leading bytes by the patterns a
        // '<', "<?" or a byte order mark form in the candidate encodings, with UTF-8 as the
        // fallback for anything else.
        if (encoding == null) {
            // The mark covers the whole stream, so a later call with a declared encoding can still
            // return to the first byte.
            stream.mark(Integer.MAX_VALUE);
            byte[] b = new byte[4];
            // Fewer than four bytes from this single read end stream mode without a reader.
            if (stream.read(b) < 4) {
               stream = null;
               return;
            }

            // Java bytes are signed, so -1 and -2 are the bytes 0xFF and 0xFE; the order of the
            // cases, default included, does not change which one matches.
            switch (b[0]) {
            case -1: 
                // BOM - UTF-16LE or UCS-4
                if (b[1] == (byte) 0xfe) {
                    if (b[2] == 0 && b[3] == 0) {
                        this.encoding = STR_ENC_UCS4;
                    } else {
                        this.encoding = STR_ENC_UTF16LE;
                    } 
                } else {
                    this.encoding = STR_ENC_UTF8;
                }
                break;        	
            case -2: 
                // BOM - UTF-16BE or UCS-4
                if (b[1] == (byte) 0xff) {
                    if (b[2] == 0 && b[3] == 0) {
                        this.encoding = STR_ENC_UCS4;
                    } else {
                        this.encoding = STR_ENC_UTF16BE;
                    } 
                } else {
                    this.encoding = STR_ENC_UTF8;
                }
                break;        	
            // A leading zero byte: four-byte encodings when '<' or a BOM shows up among the other
            // bytes, UTF-16BE when '<' and '?' each follow a zero byte.
            case 0:
                // UCS-4BE or UTF-16BE or UTF-8 without BOM
                if (b[1] == 0) {
                    if (b[2] == 0 && b[3] == '<') {
                        this.encoding = STR_ENC_UCS4;		// UCS-4 Big Endian
                    } else if (b[2] == '<' && b[3] == 0) {
                        this.encoding = STR_ENC_UCS4;		// UCS-4 Unusual Octet Order 2143 
                    } else if (b[2] == (byte) 0xfe && b[3] == (byte) 0xff) {
                        this.encoding = STR_ENC_UCS4;		// UCS-4 Big Endian with BOM
                    } else if (b[2] == (byte) 0xff && b[3] == (byte) 0xfe) {
                        this.encoding = STR_ENC_UCS4;		// UCS-4 Unusual Octet Order 2143 with BOM
                    } else {
                        this.encoding = STR_ENC_UTF8;
                    }
                } else if (b[1] == '<') {
                    if (b[2] == 0 && b[3] == 0) {
                        this.encoding = STR_ENC_UCS4;		// UCS-4 Unusual Octet Order 3412
                    } else if (b[2] == 0 && b[3] == '?') {
                        this.encoding = STR_ENC_UTF16BE;		// UTF-16 Big Endian without BOM
                    } else {
                        this.encoding = STR_ENC_UTF8;
                    }
                } else {
                    this.encoding = STR_ENC_UTF8;
                }
                break;        	
            // '<' first: four-byte encoding when three zero bytes follow, UTF-16LE when "<?" is
            // interleaved with zero bytes, otherwise UTF-8 as for a plain "<?xm".
            case LT: 
                // UCS-4LE or UTF-16LE without BOM or UTF-8 without BOM
                if (b[1] == 0) {
                    if (b[2] == 0 && b[3] == 0) {
                        this.encoding = STR_ENC_UCS4;		// UCS-4 Little Endian
                    } else if (b[2] == '?' && b[3] == 0) {
                        this.encoding = STR_ENC_UTF16LE;	// UTF-16 Little Endian without BOM
                    } else {
                        this.encoding = STR_ENC_UTF8;
                    }
                } else { 
                    this.encoding = STR_ENC_UTF8; 
                };
                break;        	
               default:
                // default charset for XML documents is UTF-8, no BOM
                this.encoding = STR_ENC_UTF8; 
                break;
                case 'L': 
                    // EBCDIC
                    if (b[1] == 'o' && b[2] == (byte) 0xa7 && b[3] == (byte) 0x94) {
                        this.encoding = STR_ENC_EBCDIC;
                    } else {
                        this.encoding = STR_ENC_UTF8;
                    }
                    break;
            }

            // Back to the first byte, so the reader also delivers a BOM as the character U+FEFF,
            // which parseProlog skips in INITIAL; Java's UTF-8 and explicit UTF-16 decoders pass a
            // BOM through that way.
            stream.reset();
            reader = new InputStreamReader(stream, this.encoding);
            return;
        } else if (!encoding.equalsIgnoreCase(this.encoding)) {
            stream.reset();
            // Replaces the whole-stream mark with one of zero read-ahead, as no further reset
            // follows.
            stream.mark(0);
            reader = new InputStreamReader(stream, encoding);
            reader.skip(charPosition + 1);
        }
        // Clearing stream switches read to bulk reads; each caller in parseProlog checks stream
        // first, so this settles the encoding once.
        this.encoding = encoding;
        stream = null;
    }

    /**
     * Main method for parsing an IDocDocumentList.
     * Parses the data source passed in the constructor with the
     * IDocFactory also passed there.
     * 
     * @return the IDocDocumentList parsed
     * @throws IOException as certain IO-errors may occur on the data source
     * @throws IDocParseException
     */
    public IDocDocumentList parse() throws IOException, IDocParseException {
        // read a first XML chunk 
        read();
        // The first read has already put characters in the buffer; parseProlog leaves it inside
        // the root start tag with state READING_IDOCTYPE and tokenPos on the name's first
        // character, which is where parseElements continues.
        parseProlog();
        try {
            parseElements();
        } catch (IDocParseException ipe) {
            throw ipe;
        } catch (IDocMetaDataUnavailableException imdue) { 	
            // Missing-metadata failures are wrapped with only the state name, while other IDoc
            // failures get position, line, column and snippet through throwIDocParseException.
            throw new IDocParseException(state.name(), imdue);
        } catch (IDocException exc) {
            throwIDocParseException(exc);
        }

        // well-formedness check for IDoc tree
        // no tag may be left open
        if (!openTags.isEmpty()) {
            throwIDocParseException(null);
        };
        // check validity of epilog
        while (xml.hasRemaining() || read() > 0) {
            // Epilog: only whitespace may follow the root end tag, so comments and processing
            // instructions after it are rejected as well.
            switch (xml.get()) {
            case SPACE: case TAB: case CR: case LF:
                break;
            default:
                throwIDocParseException(null);
                break;
            }
        }
        return iDocList;
    } 

    /**
     * Skips the document type declaration up to its closing '>'
     */
    protected void parseDTD() throws IOException, IDocParseException {  
        // Starts at 1 for the already read '<!DOCTYPE'. Each '<' raises and each '>' lowers the
        // count, so an internal subset is skipped whole: in <!DOCTYPE a [<!ELEMENT b ANY>]> the
        // count goes 1, 2, 1, 0 and the loop stops right after the final '>'.
        int countOpenedTags = 1;
        char last, c = (char) 0;
        // At end of input the loop also stops; the missing data is then reported by parseElements,
        // which finds no characters.
        while(countOpenedTags > 0 && (xml.hasRemaining() || read() > 0)) {
            last = c;
            c = xml.get();
            ++charPosition;
            ++columnNumber;
            switch (c) {
            // Line and column are counted here because these characters bypass the counting at the
            // end of parseProlog's loop: a tab adds 7 to the column already advanced by one, CR
            // starts a line, and LF starts one only when not after CR, so CRLF counts once.
            case TAB:
                columnNumber += 7;
                break;
            case LF:
                if (last != CR) {
                    ++lineNumber;
                }
                columnNumber = 0;               
                break;
            case CR:
                ++lineNumber;
                columnNumber = 0;               
                break;
            case LT: 
                ++countOpenedTags;
                break;
            case GT:
                --countOpenedTags;
                break;
            default: 
                break;
            } 
        }
    }
    /**
     * Parsing the elements (control record and segments)
     * Reduces the read-in XML to the essentials. 
     */
    protected void parseElements() throws IOException, IDocException, IDocParseException {
        // iDoc is the IDoc being filled, parentSegment the level new segments go under, segment
        // the segment whose fields are being set, controlRecord the first IDoc's control record
        // while no list exists. A segment object is created only at its first non-empty field
        // value, its first child or its end tag, so segmentType holds the pending name until then.
        IDocDocument iDoc = null;
        IDocSegment segment = null;
        IDocSegment parentSegment = null;
        IDocControlRecord controlRecord = null;
        String segmentType = null;
        Map.Entry<String, ArrayList<String>> attribute = null;
        Iterator<Map.Entry<String, ArrayList<String>>> attribIterator = null;
        ArrayList<String> attribValues = null;
        // parsedEQ: '=' seen for the current attribute. parsedWS: in attribute states, that a name
        // is being read after its separator; in field start tags, that whitespace followed the
        // name.
        boolean parsedEQ = false;
        boolean parsedWS = false;
        // last and secondlast are the preceding characters, used for CRLF counting, the '_-'
        // escape check and the ']]>' end of a CDATA section.
        char last, c = (char) 0, secondlast = (char) 0;

        // read lightweight, character-based
        while (state != State.READING_MISCELLANEOUS  
                && (xml.hasRemaining() 
                        || read() > 0)) {
            // charPosition and columnNumber advance before the character is handled, so an
            // exception reports the offending character itself.
            last = c;
            c = xml.get();
            ++charPosition;
            ++columnNumber;
            // state machine implementation
            stateMachine:
            switch (state) {
            // assuming whitespace delimited values            	
            case READING_IDOCTYPE:
                // The root element name, whose first character parseProlog already consumed; it is
                // pushed as the first openTags entry and later compared with the IDoc type from
                // the control record.
                switch (c) {
                case SPACE: case TAB: case CR: case LF: 
                    // tokenPos == position - 1 means the delimiter directly follows the token
                    // start, so the name is empty; the same test recurs in every tag state.
                    if (tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    storeToken();
                    openTags.add(token.toString());	// first in list
                    prevState = State.READING_IDOCTYPE;
                    // After the root name and whitespace only '>' may follow, so the root takes no
                    // attributes.
                    state = State.EXPECTING_IMMEDIATE_TAG_END;
                    nextState = State.READING_IDOC;
                    break;
                case HYP:
                	if (tokenPos == xml.position() - 1) {
                		throwIDocParseException(null);
                	}
                	// A hyphen means storeToken has to de-escape the name: for SAP_RELEASE_610
                	// only as part of '_-', for SAP_RELEASE_46 or a format not yet known any
                	// hyphen.
                	if (!escapedTag && 
                    		(format == IDocXMLFormat.SAP_RELEASE_610 && last == LL ||
                    				format == IDocXMLFormat.SAP_RELEASE_46 || format == null)) {
                		escapedTag = true;
                    }
                	break;
                case SL:
                    throwIDocParseException(null);
                    break;
                case GT:
                    if (tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    storeToken();
                    openTags.add(token.toString());	// first in list
                    state = State.READING_IDOC;
                    break;
                case LL:
                	// Under SAP_RELEASE_46 a leading '_' is an escaped '/' as well, so it also
                	// marks the name as escaped.
                	if (tokenPos == xml.position() - 1 
                             && format == IDocXMLFormat.SAP_RELEASE_46) {
                		escapedTag = true;
                	}
                	break;
                default:	                		
                    // check on first character or later?
                    if (tokenPos < xml.position() - 1 ? !XMLChar.isNameChar(c) : !XMLChar.isNameStartChar(c)) {
                        throwIDocParseException(null);
                    }
                    break;
                }
                break;
            case READING_IDOC:
                // Between the root start tag and an IDOC only whitespace is allowed, then '<'.
                switch (c) {
                case SPACE: case TAB: case CR: case LF:
                    break;
                case LT:
                    tokenPos = xml.position();
                    state = State.READING_IDOC_STARTTAG;
                    break;
                default:
                    throwIDocParseException(null);
                    break;
                }
                break;
            case READING_IDOC_STARTTAG:
                // The IDOC start tag must be named exactly IDOC and, through the attribute states,
                // carry BEGIN="1"; <IDOC> and <IDOC/> are rejected below.
                switch (c) {
                case SPACE: case TAB: case CR: case LF: 
                    if (tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    storeToken();
                    if (!Utils.contentEquals(STR_IDOC, token)) {
                        throwIDocParseException(null);
                    }
                    openTags.add(STR_IDOC);	// first in list after the IDoc type
                    tokenPos = xml.position();
                    // The attribute states consume this iterator, so attributes are checked in
                    // iDocAttributes order; prevState READING_IDOC is resumed if the tag closes
                    // with '/>'.
                    attribIterator = iDocAttributes.entrySet().iterator();
                    parsedEQ = false;
                    parsedWS = true;					// there must have been a space
                    prevState = State.READING_IDOC;
                    state = State.READING_ATTRIBUTE;
                    nextState = State.READING_CONTROLRECORD;
                    break;
                 case HYP:
                    if (tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    if (!escapedTag && 
                    		(format == IDocXMLFormat.SAP_RELEASE_610 && last == LL ||
                    				format == IDocXMLFormat.SAP_RELEASE_46 || format == null)) {
                		escapedTag = true;
                    }
                    break;
                case SL:
                    // Once an IDOC was closed and only the root is open, prevState is
                    // READING_ENDTAG, so '</' here is the root end tag; before any IDOC was
                    // closed, '/' after '<' is rejected, which makes <ROOT></ROOT> fail.
                    if (prevState == State.READING_ENDTAG) {
                        if (tokenPos == xml.position() - 1)	{
                            state = State.READING_ENDTAG;
                            tokenPos = xml.position();
                            break;
                        } else {
                            throwIDocParseException(null);
                        }
                    }
                    if (tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    storeToken();
                    if (!Utils.contentEquals(STR_IDOC, token)) {
                        throwIDocParseException(null);
                    }
                    throwIDocParseException(null);	// IDOC with /
                    break;        	
                case GT: 
                    if (tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    storeToken();
                    if (!Utils.contentEquals(STR_IDOC, token)) {
                        throwIDocParseException(null);
                    }
                    throwIDocParseException(null);	// IDOC without attributes
                    break;
                case LL:
                	if (tokenPos == xml.position() - 1 
                             && format == IDocXMLFormat.SAP_RELEASE_46) {
                		escapedTag = true;
                	}
                	break;
                default:
                    if (tokenPos < xml.position() - 1 ? !XMLChar.isNameChar(c) : !XMLChar.isNameStartChar(c)) {
                        throwIDocParseException(null);
                    }
                    break;
                }
                break;
            case READING_CONTROLRECORD:
                switch (c) {
                case SPACE: case TAB: case CR: case LF:
                    break;
                case LT:
                    tokenPos = xml.position();
                    state = State.READING_CONTROLRECORD_STARTTAG;
                    break;
                default:
                    throwIDocParseException(null);
                    break;
                }
                break;
            case READING_CONTROLRECORD_STARTTAG:
                // The control record start tag: the name must be EDI_DC40, followed by
                // SEGMENT="1".
                switch (c) {
                case SPACE: case TAB: case CR: case LF: 
                    if (tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    storeToken();
                    if (!Utils.contentEquals(token, STR_EDI_DC40)) {
                        throwIDocParseException(null);
                    }
                    // The constant itself is stored because later code recognises the control
                    // record by identity (segmentType == STR_EDI_DC40); names read from the input
                    // are new String objects from toString and never match that way, even when
                    // spelled EDI_DC40.
                    segmentType = STR_EDI_DC40;
                    openTags.add(segmentType);	// after IDOC
                    tokenPos = xml.position();
                    attribIterator = segmentAttributes.entrySet().iterator();
                    parsedEQ = false;
                    parsedWS = true;					// there must have been a space
                    prevState = State.READING_IDOC;     // for raising an exception after / and return
                    state = State.READING_ATTRIBUTE;
                    nextState = State.READING_FIELD;	// with fields
                    break;
                case HYP:
                	if (tokenPos == xml.position() - 1) {
                		throwIDocParseException(null);
                	}
                    if (!escapedTag && 
                    		(format == IDocXMLFormat.SAP_RELEASE_610 && last == LL ||
                    				format == IDocXMLFormat.SAP_RELEASE_46 || format == null)) {
                		escapedTag = true;
                    }
                    break;
                case SL:
                    if (tokenPos == xml.position() - 1)	{
                        throwIDocParseException(null);
                    }
                    storeToken();
                    throwIDocParseException(null);	// control record without attributes
                    break;        	
                case GT: 
                    if (tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    storeToken();
                    throwIDocParseException(null);	// control record without attributes
                    break;
                case LL:
                	if (tokenPos == xml.position() - 1 
                             && format == IDocXMLFormat.SAP_RELEASE_46) {
                		escapedTag = true;
                	}
                	break;
                default:
                    if (tokenPos < xml.position() - 1 ? !XMLChar.isNameChar(c) : !XMLChar.isNameStartChar(c)) {
                        throwIDocParseException(null);
                    }
                    break;
                }
                break;
            case READING_SEGMENT:
                // After a segment end tag only another segment start tag or an end tag may follow;
                // a field tag here fails as a start tag without attributes, so a segment's fields
                // must all precede its first child segment.
                switch (c) {
                case SPACE: case TAB: case CR: case LF:
                    break;
                case LT:
                    tokenPos = xml.position();
                    state = State.READING_SEGMENT_STARTTAG;
                    break;
                default:
                    throwIDocParseException(null);
                    break;
                }
                break;
            case READING_SEGMENT_STARTTAG:
                switch (c) {
                case SPACE: case TAB: case CR: case LF:
                    if (tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    // A segment start tag: the name is pushed and SEGMENT="1" must follow, but the
                    // segment object is created later.
                    storeToken();
                    segmentType = token.toString();
                    openTags.add(segmentType);
                    tokenPos = xml.position();
                    attribIterator = segmentAttributes.entrySet().iterator();
                    parsedEQ = false;
                    parsedWS = true;         // there must have been a space
                    prevState = State.READING_SEGMENT;
                    state = State.READING_ATTRIBUTE;
                    nextState = State.READING_FIELD;
                    break;
                case HYP:
                	if (tokenPos == xml.position() - 1) {
                		throwIDocParseException(null);
                	}
                	if (!escapedTag && 
                    		(format == IDocXMLFormat.SAP_RELEASE_610 && last == LL ||
                    				format == IDocXMLFormat.SAP_RELEASE_46 || format == null)) {
                		escapedTag = true;
                    }
                	break;
                case SL:
                    if (parsedWS || tokenPos != xml.position() - 1) {   
                        // raises an exception if more than the name
                        // after an initial <
                        storeToken();
                        throwIDocParseException(null);	// segment with /
                    } 
                    // The end tag name starts after '/'; READING_ENDTAG then returns to
                    // READING_SEGMENT for the next sibling or further end tags.
                    tokenPos = xml.position();
                    state = State.READING_ENDTAG;
                    nextState = State.READING_SEGMENT;	// after end tag
                    break;                	
                case GT:
                    if (tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    storeToken();
                    throwIDocParseException(null);	// segment without attributes
                    break;
                case LL:
                	if (tokenPos == xml.position() - 1 
                             && format == IDocXMLFormat.SAP_RELEASE_46) {
                		escapedTag = true;
                	}
                	break;
                default:
                    if (tokenPos < xml.position() - 1 ? !XMLChar.isNameChar(c) : !XMLChar.isNameStartChar(c)) {
                        throwIDocParseException(null);
                    }
                    break;
                }
                break;
            case READING_FIELD:
                switch (c) {
                case SPACE: case TAB: case CR: case LF:
                    break;
                case LT:
                    tokenPos = xml.position();
                    // Inside a segment before its first child: '<' opens a field, a child segment
                    // or an end tag. parsedWS is reset because READING_FIELD_STARTTAG uses it to
                    // tell a plain field name from a name followed by whitespace.
                    parsedWS = false;
                    state = State.READING_FIELD_STARTTAG;
                    break;
                default:
                    throwIDocParseException(null);
                    break;
                }
                break;
            case READING_FIELD_STARTTAG: 
                // The same opening is a field (<NAME>), an empty field (<NAME/>), a child segment
                // (<NAME SEGMENT="1">) or an end tag (</NAME>); which one is decided by the
                // character after the name.
                switch (c) {
                case SPACE: case TAB: case CR: case LF:
                    // raise an exception for whitespace right after <
                    if (tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    // parsedWS records that the name is complete; a second whitespace character
                    // then hits the empty-token test above and fails, so a child segment's name
                    // and attribute are separated by exactly one whitespace character.
                    parsedWS = true;
                    storeToken();
                    fieldName = token.toString();  // whitespace may occurr only after a complete name
                    tokenPos = xml.position();
                    break;
                case HYP:
                	if (tokenPos == xml.position() - 1) {
                		throwIDocParseException(null);
                	}
                	if (!escapedTag && 
                    		(format == IDocXMLFormat.SAP_RELEASE_610 && last == LL ||
                    				format == IDocXMLFormat.SAP_RELEASE_46 || format == null)) {
                		escapedTag = true;
                    }
                	break;
                case SL:
                    // / right after < starts an end tag, otherwise it closes an empty element tag
                    if (parsedWS || tokenPos != xml.position() - 1) {   
                        // An empty field: nothing is stored for it, and READING_FIELD follows the
                        // '>'.
                        state = State.EXPECTING_IMMEDIATE_TAG_END;
                        nextState = State.READING_FIELD;
                    } else {
                        tokenPos = xml.position();
                        state = State.READING_ENDTAG;
                        // '</' inside a segment closes the segment itself, since field end tags
                        // are handled from READING_FIELD_VALUE_TAG; READING_SEGMENT follows.
                        nextState = State.READING_SEGMENT;	// after end tag          
                    }
                    break;                	
                case GT:
                    if (!parsedWS) {
                        if (tokenPos == xml.position() - 1) {
                            throwIDocParseException(null);
                        }

                        storeToken();
                        // a copy: an escaped name sits in tokenBuffer, which the value reuses
                        fieldName = token.toString();
                    }

                    // The value starts right after '>'; for <NAME > the name was already stored at
                    // the whitespace.
                    tokenPos = xml.position();
                    state = State.READING_FIELD_VALUE;
                    break;                	
                case LL:
                	if (tokenPos == xml.position() - 1 
                             && format == IDocXMLFormat.SAP_RELEASE_46) {
                		escapedTag = true;
                	}
                	break;
                default:
                	if (tokenPos < xml.position() - 1) {
                		// check on first character or later?
                		if (!XMLChar.isNameChar(c)) {
                			throwIDocParseException(null);
                		}
                		break;
                	}
                	if (!XMLChar.isNameStartChar(c)) {
                		throwIDocParseException(null);
                	}
                	if (parsedWS) {
                        // <NAME>\s+ followed by an attribute => segment
                        if (segment == null && segmentType != STR_EDI_DC40) {
                            // the open segment has no field values: it is made before its child
                            if (parentSegment == null) {
                                parentSegment = iDoc.getRootSegment();
                            }
                            segment = parentSegment.addChild(segmentType);
                        }
                        // fieldName held the child's name; it becomes segmentType and is cleared,
                        // so the child's end tag is matched against openTags instead of as a field
                        // end tag. tokenPos still points at the consumed first attribute
                        // character, where READING_ATTRIBUTE continues the name.
                        segmentType = fieldName.toString();
                        fieldName = null;
                        openTags.add(segmentType);			// chars terminated by <SEGMENTNAME> belong to the child segment -> so add it here
                        // The segment being read becomes the parent; the child's object is created
                        // at its first field value or its first child.
                        parentSegment = segment;
                        segment = null;
                        attribIterator = segmentAttributes.entrySet().iterator();
                        parsedEQ = false;
                        parsedWS = true;         // there must have been a space
                        prevState = State.READING_SEGMENT;
                        state = State.READING_ATTRIBUTE;
                        nextState = State.READING_FIELD;
                    }
                	break;
                }
                break;
            case READING_ATTRIBUTE:
                // On entry parsedWS is set and tokenPos is at the name's start, so a second
                // whitespace before the name yields an empty name that fails the comparison: <IDOC
                // BEGIN="1"> is rejected.
                switch (c) {
                case SPACE: case TAB: case CR: case LF:
                    break;
                case EQ:                    // equal sign must not occur first
                    // '=' needs a name before it: parsedWS set and at least one character since
                    // tokenPos.
                    if (!parsedWS || tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    parsedEQ = true;
                    break;
                default:                    // check for sane token
                    if (parsedWS && (tokenPos < xml.position() - 1 ? XMLChar.isNameChar(c) : XMLChar.isNameStartChar(c))) {
                        break stateMachine;
                    }
                    throwIDocParseException(null);
                    break stateMachine;
                }
                // whitespace or = ends the attribute name
                if (!parsedWS) {
                    parsedWS = true;
                    tokenPos = xml.position();
                    break;
                }
                // The name just ended is compared with the next expected attribute only, so BEGIN
                // and SEGMENT cannot be replaced, repeated or reordered.
                parsedWS = false;
                storeToken();
                if (attribIterator.hasNext()) {
                    attribute = attribIterator.next();
                    attribName = attribute.getKey();
                    // check for the right attribute in the right position 
                    if (Utils.contentEquals(attribName, token)) {
                        state = State.READING_ATTRIBUTE_VALUE;
                        break;
                    }
                } else { // there was no further attribute
                    // No attribute left to expect; attribName gets STR_NONE before the error is
                    // raised.
                    attribName = STR_NONE;
                }
                throwIDocParseException(null);
                break;
            case READING_ATTRIBUTE_VALUE:
                // Outside the quotes one '=' and one whitespace character after it are allowed, or
                // a whitespace that ended the name before it: BEGIN ="1", BEGIN= "1" and BEGIN =
                // "1" pass, BEGIN  ="1" fails. Inside the quotes whitespace and '=' are value
                // content.
                switch (c) {
                case SPACE: case TAB: case CR: case LF:
                    if (delimiter == (char) 0) {
                        if (!parsedEQ || parsedWS) {
                            throwIDocParseException(null);
                        }

                        parsedWS = true;
                    }
                    break;
                case EQ:
                    if (delimiter == (char) 0) {
                        if (!parsedEQ) {
                            parsedEQ = true;
                        } else {
                            throwIDocParseException(null);
                        }
                    }
                    break;
                case QUOT: case APOS:
                    if (delimiter == (char) 0) {
                        if (!parsedEQ) {	// to ensure that some EQ has preceded, or other trouble with leftover delimiters
                            throwIDocParseException(null);
                        }

                        // The opening quote decides which quote closes the value; the other kind
                        // is plain content.
                        delimiter = c;
                        tokenPos = xml.position();
                    } else {
                        if (c == delimiter) {
                            storeToken();
                            attribValues = attribute.getValue();
                            // The value is compared after references are resolved, so
                            // BEGIN="&#49;" matches "1", 49 being '1'. A null value list accepts
                            // any value.
                            if (attribValues != null && !attribValues.contains(token.toString())) {
                                throwIDocParseException(null);
                            }
                            // Reset for the next attribute; with none left, the tag must end.
                            delimiter = (char) 0;
                            parsedEQ = false;
                            parsedWS = false;
                            if (attribIterator.hasNext()) {
                                state = State.READING_ATTRIBUTE;
                            } else {
                                state = State.EXPECTING_TAG_END;
                            }
                        }
                    }
                    break;
                // '<' is never valid in an attribute value.
                case LT:
                    throwIDocParseException(null);
                    break;
                case AMP:
                    // '&' only flags the value; storeToken resolves the references when the
                    // closing quote arrives.
                    escapedValue = true;
                    break;
                default:
                    if (delimiter == (char) 0) {
                        throwIDocParseException(null);
                    }
                    break;
                }
                break;
            case READING_FIELD_VALUE:
                // Field text runs up to the next '<'; references are resolved for each piece at
                // that '<'.
                switch (c) {
                case LT: 
                    // Non-empty text since tokenPos joins the value: the first piece is kept as
                    // storeToken returned it, and a later piece, such as text after a CDATA
                    // section, turns fieldValue into a StringBuilder unless it is one already. For
                    // <A></A> nothing is stored, fieldValue stays null and no value is set.
                    if (tokenPos < xml.position() - 1) {
                        storeToken();
                        if (fieldValue == null) {
                            fieldValue = token;
                        } else {
                            if (!(fieldValue instanceof StringBuilder)) {
                                fieldValue = new StringBuilder(fieldValue);
                            }
                            ((StringBuilder) fieldValue).append(token, 0, token.length());
                        }
                    }
                    tokenPos = xml.position();
                    state = State.READING_FIELD_VALUE_TAG;
                    break;
                case AMP:
                    escapedValue = true;
                    break;
                default:
                	// no full check for performance reasons
                    if (!XMLChar.isValidIgnoreSurrogates(c)) {
                        throwIDocParseException(null);
                    }
                    break;
                }
                break;
            case READING_FIELD_VALUE_TAG:
                // After '<' in a value only '!' opening CDATA or '/' closing the field is
                // accepted, so comments and nested elements inside field values fail.
                switch (c) {
                case EM:
                    // ! only directly after <
                    if (tokenPos < xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    break;
                case SL:
                    // / only directly after <
                    if (tokenPos < xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    // Terminating the field triggers 
                    // * assigning the value to the particular IDocRecord
                    // * Starting a new IDocRecord (segment, iDoc, IdocDocumentList, or parent)
                    if (fieldValue != null) {
                        // The branches pick the record the value belongs to: the current segment,
                        // a segment created now under parentSegment, the IDoc for a control field,
                        // a new IDoc for the first control field of a later IDoc, or the temporary
                        // control record while no list exists.
                        if (segment != null) {
                            segment.setValue(fieldName.toString(), fieldValue.toString());
                        } else if (parentSegment != null) {        			
                            segment = parentSegment.addChild(segmentType);
                            segment.setValue(fieldName.toString(), fieldValue.toString());
                        } else if (iDoc != null) {        			
                            // Identity with the constant marks control record fields; a later
                            // IDoc's control fields go straight into that IDoc.
                            if (segmentType == STR_EDI_DC40) {
                                iDoc.setValue(fieldName.toString(), fieldValue.toString());
                            } else {
                                // The first segment value of an IDoc that has no parent level yet
                                // starts its top level at the root segment.
                                parentSegment = iDoc.getRootSegment();
                                segment = parentSegment.addChild(segmentType);
                                segment.setValue(fieldName.toString(), fieldValue.toString());
                            }
                        } else if (iDocList != null) {
                            iDoc = iDocList.addNew();
                            iDoc.setValue(fieldName.toString(), fieldValue.toString());
                        } else if (segmentType == STR_EDI_DC40) {
                            if (controlRecord == null) {
                                controlRecord = new IDocControlRecord();      	        
                            }
                            controlRecord.setValue(fieldName.toString(), fieldValue.toString());
                        } else {
                            // No list yet and not a control field: the list and first IDoc are
                            // created now from the collected control record, as at the control
                            // record's end tag.
                            String iDocType = controlRecord.getIDocType();
                            String cimType = controlRecord.getIDocTypeExtension();
                            // The root element name must equal the IDoc type extension when one is
                            // set, otherwise the IDoc type.
                            if ((cimType.length() > 0 && !cimType.equals(openTags.getFirst())) ||
                                    (cimType.length() == 0 && !iDocType.equals(openTags.getFirst()))) {
                                throwIDocParseException(null);
                            }
                            // The factory builds the list for the types taken from the control
                            // record, and the first IDoc takes over the control record content;
                            // only AbstractRecord offers copyContent.
                            iDocList = iDocFactory.createIDocDocumentList(STR_EDI_DC40, repository, iDocType, cimType);
                            iDoc = iDocList.addNew();
                            if (iDoc instanceof AbstractRecord) {
                                ((AbstractRecord) iDoc).copyContent(controlRecord);
                            } else {
                                // must not happen - tail end coding for internal errors
                                throwIDocParseException(null);
                            }
                            controlRecord = null;
                        }
                        // Reset so the next field starts without a value.
                        fieldValue = null;
                    }
                    tokenPos = xml.position();
                    parsedWS = false;
                    // The field end tag is read next; fieldName is still set, so READING_ENDTAG
                    // compares it with the end tag name, and afterwards nextState applies, still
                    // READING_FIELD from the segment start tag.
                    state = State.READING_ENDTAG;
                    break;
                case LSB:
                	// CDATA section in a value if promptly following <!
                	if (last != EM) {
                        throwIDocParseException(null);
                    }
                	// tokenPos marks the first character after '[' for matching CA_CDATA_START.
                	tokenPos = xml.position();
                    state = State.READING_FIELD_CDATA_START;
                	break;
                default:
                    throwIDocParseException(null);
                    break;
                }
                break;
            case READING_FIELD_CDATA_START:
            	// Example: in '<![CDATA[' the 'C' is read with position tokenPos + 1, giving index
            	// 0; the sixth character '[' completes the match.
            	if (c != CA_CDATA_START[xml.position() - tokenPos - 1]) {
            		throwIDocParseException(null);
            	}
            	if (xml.position() - tokenPos == CA_CDATA_START.length) {
                	tokenPos = xml.position();
                	state = State.READING_FIELD_CDATA_VALUE;
            	}
            	break;
            case READING_FIELD_CDATA_VALUE:
                switch (c) {
                // Each ']' records the character before it, so on '>' the pair last/secondlast
                // reveals ']]'; brackets split by other characters, as in ']x]>', do not end the
                // section.
                case RSB:
                	secondlast = last;
                	break;
                case GT:
                	if (last == RSB && secondlast == RSB) {
                		// Only a non-empty section adds text. storeToken takes characters up to
                		// position - 1, so the position moves back by two to drop ']]>'. Example:
                		// with 'ab' at t and t+1, '>' is at t+4, position t+5 becomes t+3, and the
                		// token covers t and t+1.
                		if (tokenPos < xml.position() - 3) {
                			// 3 is -1 for the GT plus -2 for the RSBs... 
                			int currentPos = xml.position();
                			xml.position(currentPos - 2);
                			storeToken();
                            xml.position(currentPos);
                            if (fieldValue == null) {
                                fieldValue = token;
                            } else {
                                if (!(fieldValue instanceof StringBuilder)) {
                                    fieldValue = new StringBuilder(fieldValue);
                                }
                                ((StringBuilder) fieldValue).append(token, 0, token.length());
                            }
                		}
                		// After ']]>' plain text may continue, and the next '<' closes the field
                		// or opens another CDATA section.
                		tokenPos = xml.position();
                		state = State.READING_FIELD_VALUE;
                	}
                	secondlast = (char) 0;
                	break;
                default:
                	// no full check for performance reasons
                	if (!XMLChar.isValidIgnoreSurrogates(c)) {
                        throwIDocParseException(null);
                    }
                	break;
                }
                break;
            case READING_ENDTAG:
                // End tag name after '</'. For a field, with fieldName set, it must equal the
                // field name; otherwise it must equal the last openTags entry, which is removed,
                // and the build state moves up a level.
                switch (c) {
                case SPACE: case TAB: case CR: case LF:
                    // whitespace right after </ is not allowed
                    if (tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    state = State.EXPECTING_IMMEDIATE_TAG_END;
                    // the end tag name is complete: fall through
                case GT:
                    // Whitespace also arrives here, having set EXPECTING_IMMEDIATE_TAG_END, so a
                    // '>' is still required and nextState is applied there instead of below.
                    storeToken();
                    if (fieldName != null) {
                        // raise an exception for mismatching field end tags
                        if (!Utils.contentEquals(fieldName, token)) { 
                            throwIDocParseException(null);
                        }
                        fieldName = null;
                    } else {
                        // raise an exception for incorrect nesting of tags
                        if (!Utils.contentEquals(openTags.removeLast(), token)) {
                            throwIDocParseException(null);
                        }

                        // Only the root is left, so the closed tag was an IDOC: another IDOC or
                        // the root end tag may follow.
                        if (openTags.size() == 1) {
                            prevState = State.READING_ENDTAG;
                            nextState = State.READING_IDOC;
                        }
                        // If segment is set, the closed tag is that segment, and siblings are
                        // later added under the same parent. A segment closed before it was made
                        // has neither field values nor children, and is made now. Otherwise the
                        // level in parentSegment is the one closed, and the level moves up.
                        if (segment == null && segmentType != STR_EDI_DC40 && Utils.contentEquals(segmentType, token)) {
                            if (parentSegment == null) {
                                parentSegment = iDoc.getRootSegment();
                            }
                            parentSegment.addChild(segmentType);
                        } else if (segment != null) {
                            segment = null;
                        } else if (parentSegment != null) {        			
                            parentSegment = parentSegment.getParent();
                            // getParent yielding null means the root segment's level was left, as
                            // when the IDOC closes; iDoc is cleared so the next IDOC's first
                            // control field creates a new IDoc.
                            if (parentSegment == null) {
                                iDoc = null;
                            }
                        } else if (iDoc != null) { 
                            // An open IDoc without a parent level: it ends here unless the last
                            // segment type is the control record, whose end tag keeps it open for
                            // the segments that follow.
                            if (segmentType != STR_EDI_DC40) {
                                iDoc = null;
                            }      	
                        } else if (iDocList == null && controlRecord != null) { 
                            // end of the first control record: create the document list
                            String iDocType = controlRecord.getIDocType();
                            String cimType = controlRecord.getIDocTypeExtension();
                            // Same root name check as for a value in READING_FIELD_VALUE_TAG.
                            if ((cimType.length() > 0 && !cimType.equals(openTags.getFirst())) ||
                                    (cimType.length() == 0 && !iDocType.equals(openTags.getFirst()))) {
                                throwIDocParseException(null);
                            }
                            iDocList = iDocFactory.createIDocDocumentList(STR_EDI_DC40, repository, iDocType, cimType);
                            iDoc = iDocList.addNew();
                            if (iDoc instanceof AbstractRecord) {
                                ((AbstractRecord) iDoc).copyContent(controlRecord);
                            } else {
                                // must not happen - tail end coding for internal errors
                                throwIDocParseException(null);
                            }
                            controlRecord = null;
                            // Segments of the first IDoc are added under its root segment from now
                            // on.
                            parentSegment = iDoc.getRootSegment();
                        } else	if (openTags.size() == 0) {
                            // the root element is closed
                            nextState = State.READING_MISCELLANEOUS;
                        } else {
                            throwIDocParseException(null);
                        }
                    }
                    // After whitespace the state stays EXPECTING_IMMEDIATE_TAG_END, which applies
                    // nextState once the '>' arrives.
                    if (state != State.EXPECTING_IMMEDIATE_TAG_END) {
                        state = nextState;
                    }
                    break;
                case HYP:
                    if (tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    if (!escapedTag && 
                    		(format == IDocXMLFormat.SAP_RELEASE_610 && last == LL ||
                    				format == IDocXMLFormat.SAP_RELEASE_46 || format == null)) {
                		escapedTag = true;
                    }
                    break;
                case LL:
                	if (tokenPos == xml.position() - 1 
                             && format == IDocXMLFormat.SAP_RELEASE_46) {
                		escapedTag = true;
                	}
                	break;
                default:
                	if (tokenPos < xml.position() - 1) {
                		// check on first character or later?
                		if (!XMLChar.isNameChar(c)) {
                			throwIDocParseException(null);
                		}
                	}
                	else if (!XMLChar.isNameStartChar(c)) {
                		throwIDocParseException(null);
                	}
                	break;
                }
                break;
                case EXPECTING_TAG_END:
                    // After the last attribute value: at most one whitespace character, then '>'
                    // to continue in nextState, or '/>' for an empty element.
                    switch (c) {
                    case SPACE: case TAB: case CR: case LF:
                        if (parsedWS) {
                            throwIDocParseException(null);
                        } else {
                            parsedWS = true;
                        }
                        break;
                    case GT:
                        state = nextState;
                        break;
                        // empty element: continue with prevState after the >
                    case SL:
                        // An empty element resumes the state before its start tag: READING_IDOC
                        // for IDOC and the control record, READING_SEGMENT for segments.
                        nextState = prevState;
                        state = State.EXPECTING_IMMEDIATE_TAG_END;
                        // an empty segment is made under the open parent and closed here
                        if (prevState == State.READING_SEGMENT) {
                            openTags.removeLast();
                            parsedWS = false;	// "</" may follow
                            if (parentSegment == null) {
                                parentSegment = iDoc.getRootSegment();
                            }
                            parentSegment.addChild(segmentType);
                        }
                        break;
                    default:
                        throwIDocParseException(null);
                        break;
                    }
                    break;
                    case EXPECTING_IMMEDIATE_TAG_END:
                        // Only '>' may follow: after the root name and whitespace, after the '/'
                        // of an empty element, and after whitespace in an end tag.
                        switch (c) {
                        case GT:
                            state = nextState;
                            break;
                        default:
                            throwIDocParseException(null);
                            break;
                        }
                        break;
                        // default for unknown state: raise an exception
                        default:
                            throwIDocParseException(null);
                            break;
            }
            // for correct column and line counting the following increments are performed
            if (c < SPACE) {
                switch (c) {
                // Only control characters need counting: a tab adds 7 to the column already
                // advanced by one, CR starts a line, and LF starts one unless it follows CR, so
                // CRLF counts as one line.
                case TAB:
                    columnNumber += 7;
                    break;
                case LF:
                    if (last != CR) {
                        ++lineNumber;
                    }
                    columnNumber = 0;               
                    break;
                case CR:
                    ++lineNumber;
                    columnNumber = 0;               
                    break;
                }
            }                           
        }
        if (state != State.READING_MISCELLANEOUS && 
        		!xml.hasRemaining() && read() == 0) {
        	// premature end of document
        	throwIDocParseException(null);
        }
    }

    /**
     * XML processor prolog parsing including XML declaration and skipping
     * DTD if applicable
     */
    protected void parseProlog() throws IOException, IDocParseException {
        // One iterator for the whole XML declaration: it only moves forward, so version, encoding
        // and standalone must come in this order, each at most once.
        Iterator<String> xmlDeclAttribNamesIterator = xmlDeclAttribNames.iterator();
        // attribs is xmlDeclAttribs for declaration values and null for processing instruction
        // values, which are not kept.
        Properties attribs = null;
        // 	booleans for state control
        boolean parsedBOM = false;
        boolean parsedEQ = false;
        boolean parsedHYP = false;
        boolean parsedWS = false;
        char last, c = (char) 0;

        // read lightweight, character-based
        while (state != State.READING_IDOCTYPE  
                && (xml.hasRemaining() 
                        || read() > 0)) {
            last = c;
            c = xml.get();
            ++charPosition;
            ++columnNumber;
            // state machine
            stateMachine:
            switch (state) {
            case INITIAL:
            	// skip BOM and whitespace
                switch (c) {
                case TAB: case CR: case LF: case SPACE:
                    parsedWS = true;
                    break;
                case BOM:
                    if (parsedBOM || parsedWS) {
                    	throwIDocParseException(null);
                    }
                    parsedBOM = true;
                    break;
                case LT:
                    state = State.OPENED_FIRST_TAG;
                    break;
                default:
                    throwIDocParseException(null);
                    break;
                }
                break;
            case READING_PROLOG:
                switch (c) {
                case LT:
                    state = State.OPENED_PROLOG_TAG;
                    break;
                default:
                	if (!XMLChar.isWhiteSpace(c)) {
                    	throwIDocParseException(null);
                    }
                    break;
                }
                break;
            case OPENED_FIRST_TAG:
                // The first tag decides whether an XML declaration can come: with '<!', the root
                // element, or a processing instruction other than xml there is none, so the
                // detected encoding becomes final through createReader.
                switch (c) {
                case SL:
                    throwIDocParseException(null);
                    break;
                case EM:
                    tokenPos = xml.position();
                    parsedHYP = false;
                    if (stream != null) {
                        createReader(encoding);
                    }
                    state = State.READING_MARKUPDECLARATION;
                    break;
                case GT:
                    throwIDocParseException(null);
                    break;
                case QM:
                    tokenPos = xml.position();
                    state = State.READING_FIRST_TARGETNAME;
                    break;
                default:
                    if (XMLChar.isNameStartChar(c)) {
                        // the token starts with this character
                        tokenPos = xml.position() - 1;
                        if (stream != null) {
                            createReader(encoding);
                        }
                        // parseProlog ends here and parseElements reads the rest of the root name.
                        state = State.READING_IDOCTYPE;
                    } else {
                        throwIDocParseException(null);
                    }
                    break;
                }
                break;
            case OPENED_PROLOG_TAG:
                // Later prolog tags: comment or DOCTYPE, processing instruction, or the root
                // element; '</' and '>' fail as non-name characters.
                switch (c) {
                case EM:
                    tokenPos = xml.position();
                    parsedHYP = false;
                    state = State.READING_MARKUPDECLARATION;
                    break;
                case QM:
                    tokenPos = xml.position();
                    state = State.READING_PI_TARGETNAME;
                    break;
                default:
                    if (XMLChar.isNameStartChar(c)) {
                        // the token starts with this character
                        tokenPos = xml.position() - 1;
                        state = State.READING_IDOCTYPE;
                    } else {
                        throwIDocParseException(null);
                    }
                    break;
                }
                break;
            case READING_FIRST_TARGETNAME:
                // The target after the first '<?': 'xml' in any case starts the XML declaration,
                // any other target a processing instruction. The target must be followed by
                // whitespace, so '<?pi?>' fails on the '?'.
                switch (c) {
                case SPACE: case TAB: case CR: case LF:
                    if (tokenPos == xml.position() - 1) {
                        // exception if the target name is empty
                        throwIDocParseException(null);
                    }
                    parsedWS = true;
                    storeToken();
                    tokenPos = xml.position();
                    if (Utils.contentEqualsIgnoreCase(STR_XML, token)) {
                        state = State.READING_XMLDECLARATION;
                    } else {
                        if (stream != null) {
                            createReader(encoding);
                        }
                        state = State.READING_PROCESSINGINSTRUCTION;
                    }
                    break;
                default:
                	if (tokenPos < xml.position() - 1) {
                		// check on first character or later?
                		if (!XMLChar.isNameChar(c)) {
                			throwIDocParseException(null);
                		}
                	}
                	else if (!XMLChar.isNameStartChar(c)) {
                		throwIDocParseException(null);
                	}
                	break;
                }
                break;
            case READING_PI_TARGETNAME:
                switch (c) {
                case SPACE: case TAB: case CR: case LF:
                    if (tokenPos == xml.position() - 1) {
                        // exception if the target name is empty
                        throwIDocParseException(null);
                    }
                    parsedWS = true;
                    storeToken();
                    tokenPos = xml.position();
                    if (Utils.contentEqualsIgnoreCase(STR_XML, token)) {
                        throwIDocParseException(null);		// XML declaration only at the start
                    }
                    state = State.READING_PROCESSINGINSTRUCTION;
                    break;
                default:
                	if (tokenPos < xml.position() - 1) {
                		// check on first character or later?
                		if (!XMLChar.isNameChar(c)) {
                			throwIDocParseException(null);
                		}
                	}
                	else if (!XMLChar.isNameStartChar(c)) {
                		throwIDocParseException(null);
                	}
                	break;
                }
                break;
            case READING_XMLDECLARATION:
                // Declaration items are read like element attributes: whitespace or '=' ends a
                // name when parsedWS is set, otherwise starts one. On entry parsedWS is set with
                // tokenPos after the target's whitespace, so '<?xml  version' with two spaces
                // gives an empty name and fails.
                switch (c) {
                case SPACE: case TAB: case CR: case LF:     // the attribute name is to be finished by whitespace or =  
                	break;
                case EQ:                  
                    if (!parsedWS || tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }

                    parsedEQ = true;
                    break;
                case QM:
                    // '?' ends the declaration unless it interrupts a name: it is allowed right
                    // after a value or after the single whitespace that follows one.
                    if (parsedWS && tokenPos != xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    // A declaration without an encoding leaves the detected encoding in force.
                    if (stream != null) {
                        createReader(encoding);
                    }
                    state = State.EXPECTING_PROLOG_END;
                    break stateMachine;
                default:                    
                	if (parsedWS) {
                		if (tokenPos < xml.position() - 1) {
                			if (XMLChar.isNameChar(c)) {
                				break stateMachine;
                			}
                		}
                		else if (XMLChar.isNameStartChar(c)) {
                			break stateMachine;
                		}
                	}
                	throwIDocParseException(null);
                	break stateMachine;
                }
                if (!parsedWS) {
                    parsedWS = true;
                    tokenPos = xml.position(); 
                } else {    // parsedWS
                    parsedWS = false;
                    storeToken();
                    // The iterator skips optional names until one matches, so standalone right
                    // after version skips encoding. Reaching the standalone entry means no
                    // encoding was declared, so the detected one is settled first. A name matching
                    // none runs the iterator out and fails below; version must match the first
                    // entry.
                    while (xmlDeclAttribNamesIterator.hasNext()) {
                        attribName = xmlDeclAttribNamesIterator.next();
                        if (attribName == STR_STANDALONE && stream != null) {
                            createReader(encoding);
                        }
                        if (Utils.contentEquals(attribName, token)) {
                            attribs = xmlDeclAttribs;
                            state = State.READING_ATTRIBUTE_VALUE;
                            nextState = State.READING_XMLDECLARATION;
                            break;
                        }
                        if (attribName == STR_VERSION) {
                        	// version is mandatory as first attribute 
                        	throwIDocParseException(null);
                        }
                    }
                    if (state != State.READING_ATTRIBUTE_VALUE) {
                    	throwIDocParseException(null);
                    }
                    // The encoding value gets the stricter READING_ENCODING_VALUE rules and
                    // switches the reader when it closes.
                    if (attribName == STR_ENCODING) {
                    	state = State.READING_ENCODING_VALUE;
                    }
                }
                break;
            case READING_ATTRIBUTE_VALUE:	// a value of the XML declaration or of a processing instruction
            case READING_ENCODING_VALUE: 
                // Same outside-quote rules as in parseElements. Inside the quotes a plain value
                // accepts whitespace, '=' and the other quote as content, while an encoding value
                // accepts only encoding-name characters, the first one an encoding-name start
                // character.
                switch (c) {
                case SPACE: case TAB: case CR: case LF:
                    if (delimiter != (char) 0) {
                    	if (state == State.READING_ATTRIBUTE_VALUE) {
                    		break;
                    	}
                    	throwIDocParseException(null);
                    }
                	if (!parsedEQ || parsedWS) {
                        throwIDocParseException(null);
                    }

                    parsedWS = true;
                    break;
                case EQ:
                    if (delimiter != (char) 0) {
                    	if (state == State.READING_ATTRIBUTE_VALUE) {
                    		break;
                    	}
                    	throwIDocParseException(null);
                    }
                    if (!parsedEQ) {
                        parsedEQ = true;
                    } else {
                        throwIDocParseException(null);
                    }
                    break;
                case QUOT: case APOS:
                    if (delimiter == (char) 0) {
                        if (!parsedEQ) {	// to ensure that some EQ has preceded, or other trouble with leftover delimiters
                            throwIDocParseException(null);
                        }

                        delimiter = c;
                        tokenPos = xml.position();
                    } else {
                        if (c == delimiter) {
                            storeToken();
                            // The local variable holds any item value; only for
                            // READING_ENCODING_VALUE is it passed to createReader, which may
                            // rebuild the reader for it.
                            String encoding = token.toString();
                            if (attribs != null) {
                                attribs.put(attribName, encoding);
                            }
                            if (stream != null && state == State.READING_ENCODING_VALUE) {
                                createReader(encoding);
                            }
                            delimiter = (char) 0;
                            parsedEQ = false;
                            parsedWS = false;
                            state = nextState;
                        } else if (state == State.READING_ENCODING_VALUE) {
                            throwIDocParseException(null);
                        }
                    }
                    break;
                case LT:
                    throwIDocParseException(null);
                    break;
                case AMP:
                    if (state == State.READING_ENCODING_VALUE) {
                        throwIDocParseException(null);
                    }
                    escapedValue = true;
                    break;
                default:
                	// only encoding name characters inside the delimiters of an encoding value
                    if (delimiter == (char) 0 || state == State.READING_ENCODING_VALUE &&
                    		(tokenPos < xml.position() - 1 ? !XMLChar.isEncNameChar(c) : !XMLChar.isEncNameStartChar(c))) {
                        throwIDocParseException(null);
                    }
                    break;
                }
                break;
            case READING_PROCESSINGINSTRUCTION:
                // Processing instruction content is read as name="value" pairs with the
                // declaration's rules, but any names are accepted and the values are dropped; free
                // text fails when a second word meets READING_ATTRIBUTE_VALUE without '='.
                switch (c) {
                case SPACE: case TAB: case CR: case LF:     // the attribute name is to be finished by whitespace or =  
                	break;
                case EQ:                  
                    if (!parsedWS || tokenPos == xml.position() - 1) {
                        throwIDocParseException(null);
                    }

                    parsedEQ = true;
                    break;
                case QM:
                    if (parsedWS && tokenPos != xml.position() - 1) {
                        throwIDocParseException(null);
                    }
                    state = State.EXPECTING_PROLOG_END;
                    break stateMachine;
                default:                    
                	if (parsedWS) {
                		if (tokenPos < xml.position() - 1) {
                			if (XMLChar.isNameChar(c)) {
                				break stateMachine;
                			}
                		}
                		else if (XMLChar.isNameStartChar(c)) {
                			break stateMachine;
                		}
                	}
                	throwIDocParseException(null);
                	break stateMachine;
                }
                if (!parsedWS) {
                    parsedWS = true;
                    tokenPos = xml.position(); 
                } else {    // parsedWS
                    parsedWS = false;
                    storeToken();
                    attribs = null;		// no properties for Processing Instruction attribute values 
                    attribName = token.toString();
                    state = State.READING_ATTRIBUTE_VALUE;
                    nextState = State.READING_PROCESSINGINSTRUCTION;
                }
                break;
            case READING_MARKUPDECLARATION:
                // After '<!': '--' opens a comment and 'DOCTYPE' followed by whitespace a DTD,
                // which is skipped; any other declaration is rejected.
                switch (c) {
                case SPACE: case TAB: case CR: case LF:    
                    if (tokenPos == xml.position() - 1 || parsedHYP) {
                    	// no whitespace after EM, nor after a lone HYP
                        throwIDocParseException(null);
                    }
                    parsedWS = true;
                    storeToken();
                    tokenPos = xml.position();
                    // The whitespace that ends 'DOCTYPE' is counted here, because c is replaced by
                    // '>' below.
                    if (Utils.contentEquals(STR_DOCTYPE, token)) {
                    	// count this whitespace, then skip the DTD up to its closing >
                        switch (c) {
                        case TAB:
                            columnNumber += 7;
                            break;
                        case LF:
                            if (last != CR) {
                                ++lineNumber;
                            }
                            columnNumber = 0;               
                            break;
                        case CR:
                            ++lineNumber;
                            columnNumber = 0;               
                            break;
                        }
                        state = State.SKIPPING_DTD; 
                        parseDTD();
                        state = State.READING_PROLOG;
                        // With c set to '>' the counting at the end of the loop does not count the
                        // whitespace again.
                        c = GT;
                    } else {	// some markup declaration that is out of scope...
                        throwIDocParseException(null);
                    }
                    break;
                case HYP:
                    // A hyphen right after '!' is the first of '--'; the second must follow at
                    // once, otherwise the default branch rejects the character because parsedHYP
                    // is still set.
                    if (tokenPos == xml.position() - 1) {		// first HYP
                    	parsedHYP = true;
                    	break;
                    } else if (parsedHYP) { // second HYP
                    	// enter the comment state
                    	tokenPos = xml.position();
                    	parsedHYP = false;
                    	state = State.READING_COMMENT;
                        break;
                    }
                    // any other HYP falls through to the name check
                default:
                	if (parsedHYP || (tokenPos < xml.position() - 1 ? !XMLChar.isNameChar(c) : !XMLChar.isNameStartChar(c))) {
                		throwIDocParseException(null);
                	}
                	break;
                }
                break;
                case READING_COMMENT:
                    // Comment text is skipped; two hyphens in a row must be followed by '>', so
                    // '--' inside a comment fails in EXPECTING_PROLOG_END.
                    switch (c) {
                    case HYP:
                        // skipping any character until HYP HYP
                        if (tokenPos == xml.position() - 1) {
                            // no HYP directly after the comment start
                            throwIDocParseException(null);
                        }
                        if (!parsedHYP) {
                            parsedHYP = true;
                        } else {
                            // second trailing HYP was encountered
                            state = State.EXPECTING_PROLOG_END;
                        }
                        break;
                    default:
                    	parsedHYP = false;
                    	// no full check for performance reasons
                    	if (!XMLChar.isValidIgnoreSurrogates(c)) {
                    		throwIDocParseException(null);
                    	}
                    	break;
                    }
                    break;
                    case EXPECTING_PROLOG_END:
                        // Closes a comment, a processing instruction or the XML declaration.
                        switch (c) {
                        case GT:
                            state = State.READING_PROLOG;
                            break;
                        default:
                                throwIDocParseException(null);
                            break;
                        }
                        break;
                        // default for unknown state: raise an exception
                        default:
                            throwIDocParseException(null);
                        break;
            }
            // for correct column and line counting the following increments are performed
            if (c < SPACE) {
                switch (c) {
                case TAB:
                    columnNumber += 7;
                    break;
                case LF:
                    if (last != CR) {
                        ++lineNumber;
                    }
                    columnNumber = 0;               
                    break;
                case CR:
                    ++lineNumber;
                    columnNumber = 0;               
                    break;
                }
            }                           
        }
        // The root start tag was not reached. Running out of input in READING_PROLOG is reported
        // by parseElements, which then finds no characters. When the loop stopped at
        // READING_IDOCTYPE, this read() may already fetch the next characters, which parseElements
        // reads from the same position.
        if (!xml.hasRemaining() && read() == 0  
        		&& state != State.READING_PROLOG
        		) {
        	// premature end of document
        	throwIDocParseException(null);
        }
    }

    /**
     * Read from the data source into the internal XML buffer.
     * While the encoding is not yet settled, a single character is read.
     *  
     * @return <code>0</code> if nothing was read
     * @throws IOException
     */
    protected int read() throws IOException {
    	// While the encoding is unsettled, one character per call is put at the current position
    	// with the limit right behind it, so the next get returns it and every decoded character
    	// has been consumed; charPosition + 1 then counts them for createReader's skip.
    	if (stream != null) {
    		// Reader may still be null
    		if (reader == null) {
    			createReader(null);
    		}
    		int c = reader.read();
    		// End of input also ends stream mode; callers treat 0 as no more data.
    		if (c < 0) {
    			stream = null;
    			reader = null;
    			return 0;
    		} else {
    			int pos = xml.position();
    			xml.limit(pos + 1);
    			xml.put(pos, (char) c);
    			return 1;
    		}
    	}
    	int charsRead = 0;
    	// Bulk mode with the Reader. fieldName and fieldValue may be views of the buffer, as
    	// storeToken without escapes returns one, so they are copied before the characters move.
    	if (reader != null) {
    		if (fieldName != null) {
    			fieldName = fieldName.toString();
    		}
    		if (fieldValue != null) {
    			fieldValue = new StringBuilder(fieldValue);
    		}

    		if (tokenPos > 0) {
    			// keep the current token: move it to the start of the buffer
    			xml.position(tokenPos);
    			// compact moves the characters from tokenPos to the limit to index 0 and leaves
    			// the position behind them. Example: limit 8192 and tokenPos 8180 move 12
    			// characters to 0-11, the position becomes 12, and the token starts at 0.
    			xml.compact();
    			tokenPos = 0;
    		}

    		int pos = xml.position();
    		// The new characters land behind the current position in the backing array, up to its
    		// capacity; the position itself does not move, so get() continues with them.
    		xml.limit(xml.capacity());
    		charsRead = reader.read(xml.array(), xml.arrayOffset() + pos, xml.remaining());
    		// -1 from the Reader becomes 0 and drops the reader, so later calls return 0.
    		if (charsRead < 0) {
    			// the reader is exhausted
    			charsRead = 0;
    			reader = null;
    		}
    		// After a short read the limit is cut to the characters actually present; the reader
    		// is read again when they are used up.
    		if (pos + charsRead < xml.limit()) {
    			xml.limit(xml.position() + charsRead);
    		}
    	}
    	return charsRead;
    }

    /**
     * Transfers the char sequence since the last token position to the parse token.
     * If the tag has been escaped, the XML name is de-escaped via the 
     * same transferal to the parse token; escaped values are resolved likewise.
     */
    protected void storeToken() throws IDocParseException {
        // Escaped name: characters from tokenPos up to the terminating character are copied into
        // tokenBuffer, with the escapes of the current format mapped to '/' or to hex-coded
        // characters.
        if (escapedTag) {
            if (tokenBuffer == null) {
                tokenBuffer = new StringBuilder(1000);
            }
            tokenBuffer.setLength(0);
            char[] c = xml.array();
            int tokenStart = xml.arrayOffset() + tokenPos;
            // tokenEnd is exclusive: it indexes the character that ended the token.
            int tokenEnd = xml.arrayOffset() + xml.position() - 1;
            int cp = 0;
                for (int i = tokenStart; i < tokenEnd; ++i) {
                	// the name escaping depends on the SAP release format
                	if (format == IDocXMLFormat.SAP_RELEASE_610) {
                		// SAP_RELEASE_610 escapes: '_-' followed by anything but '-' stands for
                		// '/', and '_--' plus two hex digits for the character with that code; any
                		// other '_' is kept. Example: 'A_-B' gives 'A/B', and '_--41' gives 'A' as
                		// (4 << 4) + 1 = 65.
                		if (c[i] == '_') {
                			++i;
                			if (i == tokenEnd) {
                				tokenBuffer.append('_');
                				break;
                			}
                			if (c[i] == '-') {
                				++i;
                				if (i == tokenEnd || c[i] != '-') {
                					tokenBuffer.append('/');
                					--i;
                					continue;
                				}
                				++i;
                				if (i == tokenEnd || !XMLChar.isHexDigit(c[i])) {
                					// Errors move the position one past the faulty character, so
                					// throwIDocParseException, which uses position - 1, points at
                					// it.
                					xml.position(i - xml.arrayOffset() + 1);
                					throwIDocParseException(null);
                				}
                				if (XMLChar.isBasicLatinDigit(c[i])) {
                					cp = (c[i] - 0x30) << 4;
                				} else if (XMLChar.isBasicLatinCapitalLetter(c[i])) {
                					cp = ((10 + c[i] - 0x41) << 4);
                				} else {
                					cp = ((10 + c[i] - 0x61) << 4);
                				}
                				++i;
                				if (i == tokenEnd || !XMLChar.isHexDigit(c[i])) {
                					xml.position(i - xml.arrayOffset() + 1);
                					throwIDocParseException(null);
                				}
                				if (XMLChar.isBasicLatinDigit(c[i])) {
                					cp += c[i] - 0x30;
                				} else if (XMLChar.isBasicLatinCapitalLetter(c[i])) {
                					cp += 10 + c[i] - 0x41;
                				} else {
                					cp += 10 + c[i] - 0x61;
                				}
                				tokenBuffer.append((char) cp);
                				continue;
                			}
                			// a plain '_' stays
                			--i;
                		}
                	} else if (format != IDocXMLFormat.SAP_RELEASE_46) {
                		// format not yet determined
                		if (c[i] == '_') {
                			++i;
                			if (i == tokenEnd) {
                				tokenBuffer.append('_');
                				break;
                			}
                			if (c[i] == '-') {
                				// Seeing '_-' fixes the format to SAP_RELEASE_610 for the rest of
                				// the parse, which also changes how the state machines flag later
                				// hyphens.
                				format = IDocXMLFormat.SAP_RELEASE_610;
                				++i;
                				if (i == tokenEnd || c[i] != '-') {
                					tokenBuffer.append('/');
                					--i;
                					continue;
                				}
                				++i;
                				if (i == tokenEnd || !XMLChar.isHexDigit(c[i])) {
                					xml.position(i - xml.arrayOffset() + 1);
                					throwIDocParseException(null);
                				}
                				if (XMLChar.isBasicLatinDigit(c[i])) {
                					cp = (c[i] - 0x30) << 4;
                				} else if (XMLChar.isBasicLatinCapitalLetter(c[i])) {
                					cp = ((10 + c[i] - 0x41) << 4);
                				} else {
                					cp = ((10 + c[i] - 0x61) << 4);
                				}
                				++i;
                				if (i == tokenEnd || !XMLChar.isHexDigit(c[i])) {
                					xml.position(i - xml.arrayOffset() + 1);
                					throwIDocParseException(null);
                				}
                				if (XMLChar.isBasicLatinDigit(c[i])) {
                					cp += c[i] - 0x30;
                				} else if (XMLChar.isBasicLatinCapitalLetter(c[i])) {
                					cp += 10 + c[i] - 0x41;
                				} else {
                					cp += 10 + c[i] - 0x61;
                				}
                				tokenBuffer.append((char) cp);
                				continue;
                			} else if (--i == tokenStart) {
                				// a plain '_' stays; mark the initial character
                				cp = -1;
                			}
                		} else if (c[i] == '-') {
                			// A hyphen without '_' before it fixes the format to SAP_RELEASE_46:
                			// it becomes '/', and a leading '_' kept earlier, marked by cp == -1,
                			// turns into '/' too. Example: '_A-B' gives '/A/B'.
                			format = IDocXMLFormat.SAP_RELEASE_46;
                			if (cp == -1) {
                				tokenBuffer.setCharAt(0, '/');
                			}
                			tokenBuffer.append('/');
                			continue;
                		}
                	} else {
                		// SAP_RELEASE_46 escapes: each '-' and a leading '_' stand for '/'.
                		// Example: 'A-B-C' gives 'A/B/C'.
                		if (c[i] == '-' || i == tokenStart && c[i] == '_') {
                	        tokenBuffer.append('/');
                	        continue;
                		}
                	}
                	tokenBuffer.append(c[i]);
                }
                escapedTag = false;
                // The result lives in the shared tokenBuffer; callers that keep it copy it with
                // toString.
                token = tokenBuffer;
        } else if (escapedValue) {
            // Escaped value: '&#x' with hex digits, '&#' with decimal digits, or one of the five
            // entity names, each ended by ';', is replaced by its text; any other '&' sequence
            // fails, and only a lowercase 'x' introduces hex digits.
            if (tokenBuffer == null) {
                tokenBuffer = new StringBuilder(1000);
            }
            tokenBuffer.setLength(0);
            char[] c = xml.array();
            int tokenEnd = xml.arrayOffset() + xml.position() - 1;
            int cp = 0;
            int entityPos = 0;
            String entityValue = null;
                for (int i = xml.arrayOffset() + tokenPos; i < tokenEnd; ++i) {
                    if (c[i] == AMP) {
                        ++i;
                        if (i == tokenEnd) {
                            // incomplete reference
                            xml.position(i - xml.arrayOffset() + 1);
                            throwIDocParseException(null);
                        }
                        if (c[i] == NUM) {
                            ++i;
                            if (i == tokenEnd) {
                                // incomplete character reference
                                xml.position(i - xml.arrayOffset() + 1);
                                throwIDocParseException(null);
                            }
                            if (c[i] == 'x') {
                                cp = 0;
                                ++i;
                                // The loop may read c[tokenEnd]: that is the quote or '<' that
                                // ended the value, never ';', so a reference cut off by it fails
                                // the tokenEnd test inside.
                                while (c[i] != SEM) {
                                    if (i == tokenEnd || !XMLChar.isHexDigit(c[i])) {
                                        xml.position(i - xml.arrayOffset() + 1);
                                        throwIDocParseException(null);
                                    }
                                    if (XMLChar.isBasicLatinDigit(c[i])) {
                                        // Example: "&#x41;" accumulates 4, then (4 << 4) + 1 = 65.
                                        cp = (cp << 4) + (c[i] - 0x30); 
                                    } else if (XMLChar.isBasicLatinCapitalLetter(c[i])) {
                                        cp = (cp << 4) + 10 + (c[i] - 0x41);
                                    } else {
                                        cp = (cp << 4) + 10 + (c[i] - 0x61);
                                    }
                                    ++i;
                                }
                                // appendCodePoint also takes values above 0xFFFF and writes them
                                // as a surrogate pair.
                                tokenBuffer.appendCodePoint(cp);
                                continue;
                            } else if (XMLChar.isDecDigit(c[i])) {
                                cp = c[i] - 0x30; 
                                ++i;
                                while (c[i] != SEM) {
                                    if (i == tokenEnd || !XMLChar.isDecDigit(c[i])) {
                                        // there was some other character
                                        xml.position(i - xml.arrayOffset() + 1);
                                        throwIDocParseException(null);
                                    }
                                    // Example: "&#65;" gives 6 * 10 + 5 = 65.
                                    cp = cp * 10 + (c[i] - 0x30);
                                    ++i;
                                }
                                tokenBuffer.appendCodePoint(cp);
                                continue;
                            }
                            xml.position(i - xml.arrayOffset() + 1);
                            throwIDocParseException(null);
                        } else if (XMLChar.isNameStartChar(c[i])) {
                            // The name runs from entityPos up to the ';' at i.
                            entityPos = i++;	// entityPos is the first character of the name
                            while (c[i] != SEM) {
                                if (i == tokenEnd || !XMLChar.isNameChar(c[i])) {
                                    xml.position(i - xml.arrayOffset() + 1);
                                    throwIDocParseException(null);
                                }
                                ++i;
                            }
                            // The name is looked up without '&' and ';', so "&amp;" looks up
                            // "amp".
                            entityValue = defaultEntities.get(new String(c, entityPos, i - entityPos));
                            if (entityValue == null) {
                                xml.position(i - xml.arrayOffset() + 1);
                                // exception if not one of the basic 5
                                throwIDocParseException(null);
                            }
                            tokenBuffer.append(entityValue);
                            continue;
                        } 
                        xml.position(i - xml.arrayOffset() + 1);
                        throwIDocParseException(null);
                    } 
                    tokenBuffer.append(c[i]);
                }
                escapedValue = false;
                token = tokenBuffer;
        } else {
            // nothing to resolve: take a view of the buffer
            int currentPos = xml.position();
            xml.position(tokenPos);
            // A view of the buffer: subSequence counts from the position, set to tokenPos for this
            // call, and the length leaves out the terminating character. Example: tokenPos 5 and
            // position 10 after the terminator at 9 give the characters 5 to 8.
            token = ((CharSequence) xml).subSequence(0, currentPos - tokenPos - 1);
            xml.position(currentPos);		
        }
    }



    /**
     * Every state of the parser passes here on illegal characters not suggesting a state transition -- an IDocParseException will get thrown
     */
    protected void throwIDocParseException(Throwable cause) 
    throws IDocParseException {
        // the snippet starts up to 70 characters before the invalid character
        int invalidCharPos = xml.position() - 1;
        xml.position(Math.max(0, invalidCharPos - 70));
        // The snippet holds at most 100 characters, fewer near the end of the buffered data, and
        // the offset passed on is the faulty character's index in it. Example: a faulty character
        // at 200 gives a snippet from 130 and offset 70; one at 30 gives a snippet from 0 and
        // offset 30.
        String xmlSnippet = ((CharSequence)xml).subSequence(0, Math.min(100, xml.remaining())).toString();
        // Reports the state name with charPosition, line and column of the last consumed
        // character; the buffer position stays moved, as the exception ends the parse.
        throw new IDocParseException(
                "Invalid character encountered in XML input data source",
                state.name(), charPosition, lineNumber, columnNumber, xmlSnippet, 
                invalidCharPos - xml.position(),
                cause
        );
    }
}
