package com.sap.conn.idoc;

/**
 * This exception is thrown when an IDoc cannot be parsed or is not correctly defined.
 */
public class IDocParseException extends IDocException
{

  private static final long serialVersionUID = 1000L;

  /**
   * Upper-case digits used by getMessage() to print the offending code point in hex.
   */
  private static final char[] hex = { '0','1','2','3',
                                      '4','5','6','7',
                                      '8','9','A','B',
                                      'C','D','E','F' };

// PUBLIC operations

  /** Creates an XML parse exception.
   *  @param message error message
   *  @param state current scanner state
   *  @param characterPos offset in the character stream
   *  @param lineNumber line number in the source document
   *  @param columnNumber column number in the source document
   *  @param sourceSnippet optional section of source document
   *  @param characterPosInSourceSnippet offset in <em>sourceSnippet</em>
   */
  public IDocParseException(String message,
                            String state,
                            int    characterPos,
                            int    lineNumber,
                            int    columnNumber,
                            String sourceSnippet,
                            int    characterPosInSourceSnippet)
  {
    // Group IDOC_ERROR_PARSE_FAILURE, so getMessage() starts with "(7) IDOC_ERROR_PARSE_FAILURE:
    // ".
    super(IDOC_ERROR_PARSE_FAILURE, message);
    this.state                  = state;
    this.charPosition           = characterPos;
    this.lineNumber             = lineNumber;
    this.columnNumber           = columnNumber;
    this.sourceSnippet          = sourceSnippet;
    this.sourceSnippetPosition  = characterPosInSourceSnippet;
  }


  /** Creates an XML parse exception with a root cause.
   *  @param message error message
   *  @param state current scanner state
   *  @param characterPos offset in the character stream
   *  @param lineNumber line number in the source document
   *  @param columnNumber column number in the source document
   *  @param sourceSnippet optional section of source document
   *  @param characterPosInSourceSnippet offset in <em>sourceSnippet</em>
   *  @param cause cause for this exception
   */
  public IDocParseException(String message,
                            String state,
                            int    characterPos,
                            int    lineNumber,
                            int    columnNumber,
                            String sourceSnippet,
                            int    characterPosInSourceSnippet,
                            Throwable cause)
  {
    super(IDocException.IDOC_ERROR_PARSE_FAILURE, message, cause);
    this.state                  = state;
    this.charPosition           = characterPos;
    this.lineNumber             = lineNumber;
    this.columnNumber           = columnNumber;
    this.sourceSnippet          = sourceSnippet;
    this.sourceSnippetPosition  = characterPosInSourceSnippet;
  }


  /** Creates an XML parse exception from a meta data exception.
   *  @param state current scanner state
   *  @param exc the <code>IDocMetaDataUnavailableException</code> that caused this exception
   */
  public IDocParseException(String state, IDocMetaDataUnavailableException exc)
  {
    // strips the "(group) KEY: " prefix of the cause's message
    super(IDOC_ERROR_METADATA_UNAVAILABLE,
          exc.getMessage().substring(6+exc.getKey().length()),
          exc);
    // The stripped prefix is 6 + key length, e.g. "(3) " plus 31 key chars plus ": " is 37.
    // Positions stay 0 and the snippet null, so getMessage() prints no snippet.
    this.state = state;
  }


  /** Gets the character position index where in the character
   *  stream the parse error has occurred.
   * @return the offset position in the character stream
   */
  public int getCharPosition() { return charPosition; }


  /** Returns the character position of the invalid character
   *  or character sequence within the source snippet.
   * @return position in the source snippet.
   */
  public int getCharPositionInSourceSnippet() { return sourceSnippetPosition; }


  /** Returns the column number of the character where the
   *  XML parser failed.
   * @return the column of the parse failure.
   */
  public int getColumnNumber() { return columnNumber; }


  /** Returns the character at the position of the offending XML character
   *  in a segment of the source document indicated by sourceSnippet
   *  and sourceSnippetPosition.
   *  This method throws an exception if either the source
   *  snippet is <b>null</b>, or the source snippet position is not legal.
   * @return the character at position sourceSnippetPosition in sourceSnippet.
   */
  public char getInvalidChar()
    throws IndexOutOfBoundsException
  {
    // A position outside the snippet makes charAt throw StringIndexOutOfBoundsException, a
    // subclass of the declared type.
    if ( this.sourceSnippet == null )
      throw new IndexOutOfBoundsException();
    return this.sourceSnippet.charAt(sourceSnippetPosition);
  }


  /** Returns the Unicode code point at the position of the offending XML character
   *  in a segment of the source document indicated by sourceSnippet
   *  and sourceSnippetPosition.
   *  This method throws an exception if either the source
   *  snippet is <b>null</b>, or the source snippet position is not legal.
   * @return the code point at position sourceSnippetPosition in sourceSnippet.
   */
  public int getInvalidCodepoint()
    throws IndexOutOfBoundsException
  {
    if ( this.sourceSnippet == null )
      throw new IndexOutOfBoundsException();
    // When a high surrogate at the position is followed by a low surrogate, the full supplementary
    // code point is returned.
    return this.sourceSnippet.codePointAt(sourceSnippetPosition);
  }


  /** Returns the line number in the XML data where the
   *  XML parser failed.
   * @return the line number of the XML read failure.
   */
  public int getLineNumber() { return lineNumber; }


  /** Creates a contextual message for this exception.
   *  See {@link Exception#getMessage()}.
   *  @return a message for this exception.
   */
  @Override
  public String getMessage()
  {
    // super.getMessage() already carries the group prefix; the scanner position fields follow it.
    StringBuilder msg = new StringBuilder(super.getMessage());
    msg.append(":\nstate=")            .append(state);
    msg.append(", charPosition=")       .append(charPosition);
    msg.append(", lineNumber=")         .append(lineNumber);
    msg.append(", columnNumber=")       .append(columnNumber);

    int msglen = (sourceSnippet != null)? sourceSnippet.length(): 0;
    // A null or empty snippet skips both the invalid character and the caret line.
    if ( msglen > 0 )
    {
      msg.append(", invalidChar=");
      // An out-of-range position prints "<unknown>", but the snippet and a caret are still
      // printed.
      if ( 0 <= sourceSnippetPosition
                && sourceSnippetPosition <= msglen-1 )
      {
        char c;
        msg.append("U+");
        int cp = sourceSnippet.codePointAt(sourceSnippetPosition);
        // skip leading zero digits, but print at least four hex digits
        int k = 28;
        // k starts at the top nibble of the 32-bit value and stops at 12, so at least four digits
        // print: 0x41 gives "0041", 0x1F600 gives "1F600".
        while ( k > 12 && (cp>>>k) == 0 )
          k -= 4;
        while ( k >= 0 )
        {
          c = hex[(cp>>>k) & 0xF];
          msg.append(c);
          k -= 4;
        }
      }
      else
        msg.append("<unknown>");

      msg.append(",\nsourceSnippet=...");
      char c = (char)0;
      char lastChar;
      int  i= 0;
      // 17 is the length of "sourceSnippet=..." after the newline, so the caret line's padding
      // lines up with snippet index 0.
      int  invalidMarkerPos = sourceSnippetPosition+17;
      while ( i < msglen )
      {
        lastChar=c;
        c=sourceSnippet.charAt(i);
        switch ( c )
        {
          // Each character prints as exactly one column so the caret stays aligned: tab as '~', CR
          // as '^', BOM as '@'.
          case 0x0009: msg.append('~');                                     break;
          // In a CR LF pair only the CR prints a '^'; if the dropped LF lies at or before the
          // position, the marker moves back one column.
          case 0x000A: if ( lastChar != 0x000D ) msg.append('^');
                       else if ( i <= sourceSnippetPosition )
                         invalidMarkerPos--;                                break;
          case 0x000D: msg.append('^');                                     break;
          case 0xFEFF: msg.append('@');                                     break;
          // Other C0 and C1 control characters print as '#'.
          default:     if ( c < 0x0020
                               || (0x007F <= c && c <= 0x009F) )
                           msg.append('#');
                       else
                       {
                         // a surrogate pair prints as one column
                         if ( i <= sourceSnippetPosition
                               && 0xDC00 <= c && c <= 0xDFFF
                               && 0xD800 <= lastChar && lastChar <= 0xDBFF )
                           invalidMarkerPos--;
                         msg.append(c);
                       }                                                    break;
        }
        i++;
      }
      msg.append("...\n");
      // Pads to the offending character's column; position 0 gives 17 spaces and puts the caret
      // under the first snippet character.
      for ( i = 0; i < invalidMarkerPos; i++ )
        msg.append(' ');
      msg.append('^');
    }
    return msg.toString();
  }


  /** Gets the section of the parsed character stream.
   *  @return a segment of the parsed string.
   */
  public String getSourceSnippet() { return sourceSnippet; }


  /** Gets the current parser state for this exception.
   * @return the parser state
   */
  public String getState()      { return state; }


// GROUP ELEMENTS


  // group field - state
  /** A Unicode representation of the scanner state */

  private String   state               = null;


  // group field - characterPos
  /** Denotes the character position in the source
  *  document stream.
  */

  private int      charPosition        = 0;


  // group field - lineNumber
  /** Denotes the line number in the source document. */

  private int      lineNumber          = 0;


  // group field - columnNumber
  /** Denotes the column number in the source document. */

  private int      columnNumber        = 0;


  // group field - sourceSnippet
  /** The section of the source document currently processed */

  private String   sourceSnippet       = null;


  // group field - characterPositionInSourceSnippet
  /** Denotes the character position within the source snippet. */

  private int      sourceSnippetPosition   = 0;


}

// end of source file
