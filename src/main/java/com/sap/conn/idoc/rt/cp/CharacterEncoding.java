/*
 * Translates Java charset names into two other naming schemes: a four-character code for the SAP
 * RFC side and a charset name for XML use. Both lookups lowercase the input with Locale.ENGLISH
 * and read from a table that is built on first use under the class lock. mapJavaToSAPEncoding also
 * accepts names that are already codes, optionally prefixed with "sap". For UTF-16 names that
 * carry no byte order, it picks a code from the host byte order. A name that matches nothing gives
 * null.
 */
package com.sap.conn.idoc.rt.cp;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Holds only static tables and static methods; the protected constructor allows subclassing
 * without callers needing an instance.
 */
public class CharacterEncoding {

  /**
   * Both tables are built on the first lookup, under the class lock, and then kept for the life
   * of the class.
   */
  protected static Hashtable m_JavaToSAPEncoding = null;

  /**
   * Keys are lowercase because mapJavaToXMLEncoding lowercases its argument before the lookup.
   */
  protected static Hashtable m_JavaToXMLEncoding = null;

  protected CharacterEncoding() {
  }

  /**
   *  initialize the hashtable for Java to R/3 encoding mapping
   */
  protected static void initJavaToSAPEncoding() {
    // There are 16 entries, all lowercase keys. A capacity of 23 with the default load factor of
    // 0.75 gives a threshold of 17, so the table never rehashes.
    m_JavaToSAPEncoding = new Hashtable(23);

    // For ASCII
    m_JavaToSAPEncoding.put("ascii", "1100" );

    // For EBCDIC
    m_JavaToSAPEncoding.put("ebcdic", "0120" );

    // For UTF-8
    m_JavaToSAPEncoding.put("utf-8",  "4110" );
    // Spellings that differ only by a hyphen, a space or an alias map to the same code, so each
    // accepted spelling needs its own key.
    m_JavaToSAPEncoding.put("utf8",  "4110" );
    
    // For UTF-16 BigEndian
    m_JavaToSAPEncoding.put("utf16-be", "4102");
    // Plain "utf-16" and "utf16" are deliberately absent; mapJavaToSAPEncoding resolves them from
    // the host byte order instead.
    m_JavaToSAPEncoding.put("utf-16be", "4102");
    m_JavaToSAPEncoding.put("utf16be", "4102");
    m_JavaToSAPEncoding.put("utf16 bigendian", "4102");
    m_JavaToSAPEncoding.put("unicodebig", "4102");
    m_JavaToSAPEncoding.put("unicodebigunmarked", "4102");

    // For UTF-16 LittleEndian
    m_JavaToSAPEncoding.put("utf16-le", "4103");
    // Mirrors the big-endian group above, one key per accepted spelling.
    m_JavaToSAPEncoding.put("utf-16le", "4103");
    m_JavaToSAPEncoding.put("utf16le", "4103");
    m_JavaToSAPEncoding.put("utf16 littleendian", "4103");
    m_JavaToSAPEncoding.put("unicodelittle", "4103");
    m_JavaToSAPEncoding.put("unicodelittleunmarked", "4103");
  }

  /**
   *  initialize the hashtable for Java to XML encoding mapping
   */
  protected static void initJavaToXMLEncoding() {
    // There are 138 entries; a capacity of 201 gives a threshold of 150, so the table never
    // rehashes.
    m_JavaToXMLEncoding = new Hashtable(201);
    m_JavaToXMLEncoding.put("ascii", "US-ASCII" );
    m_JavaToXMLEncoding.put("utf-16", "UTF-16" );
    m_JavaToXMLEncoding.put("utf-8", "UTF-8" );
    m_JavaToXMLEncoding.put("utf16", "UTF-16" );
    m_JavaToXMLEncoding.put("utf8", "UTF-8" );
    // Names that leave the byte order open map to plain UTF-16, while the "unmarked" variants map
    // to names with an explicit byte order.
    m_JavaToXMLEncoding.put("unicode", "UTF-16");
    m_JavaToXMLEncoding.put("unicodebig", "UTF-16");
    m_JavaToXMLEncoding.put("unicodebigunmarked", "UTF-16BE");
    m_JavaToXMLEncoding.put("unicodelittle", "UTF-16");
    m_JavaToXMLEncoding.put("unicodelittleunmarked", "UTF-16LE");
    m_JavaToXMLEncoding.put("unicodeunknown", "UTF-16");
    m_JavaToXMLEncoding.put("iso8859_1", "ISO-8859-1");
    m_JavaToXMLEncoding.put("iso8859_2", "ISO-8859-2");
    m_JavaToXMLEncoding.put("iso8859_3", "ISO-8859-3");
    m_JavaToXMLEncoding.put("iso8859_4", "ISO-8859-4");
    m_JavaToXMLEncoding.put("iso8859_5", "ISO-8859-5");
    m_JavaToXMLEncoding.put("iso8859_6", "ISO-8859-6");
    m_JavaToXMLEncoding.put("iso8859_7", "ISO-8859-7");
    m_JavaToXMLEncoding.put("iso8859_8", "ISO-8859-8");
    m_JavaToXMLEncoding.put("iso8859_9", "ISO-8859-9");
    m_JavaToXMLEncoding.put("iso8859_10", "ISO-8859-10");
    m_JavaToXMLEncoding.put("iso8859_13", "ISO-8859-13");
    m_JavaToXMLEncoding.put("iso8859_14", "ISO-8859-14");
    m_JavaToXMLEncoding.put("iso8859_15", "ISO-8859-15");
    // Several Java names can share one XML name, as with the two ISO-8859-15 keys here or johab
    // and ms1361 below.
    m_JavaToXMLEncoding.put("iso8859_15_fdis", "ISO-8859-15");
    m_JavaToXMLEncoding.put("iso8859_16", "ISO-8859-16");
    m_JavaToXMLEncoding.put("big5", "Big5");
    m_JavaToXMLEncoding.put("big5_hkscs", "Big5-HKSCS");
    m_JavaToXMLEncoding.put("big5_solaris", "Big5");
    m_JavaToXMLEncoding.put("euc_cn", "GB2312");
    m_JavaToXMLEncoding.put("euc_jp", "EUC-JP");
    m_JavaToXMLEncoding.put("euc_jp_solaris", "EUC-JP");
    m_JavaToXMLEncoding.put("euc_jp_linux", "EUC-JP");
    m_JavaToXMLEncoding.put("euc_kr", "EUC-KR");
    m_JavaToXMLEncoding.put("gb18030", "GB18030");
    m_JavaToXMLEncoding.put("gbk", "GBK");
    m_JavaToXMLEncoding.put("iso2022cn", "ISO-2022-CN");
    m_JavaToXMLEncoding.put("iso2022jp", "ISO-2022-JP");
    m_JavaToXMLEncoding.put("iso2022kr", "ISO-2022-KR");
    m_JavaToXMLEncoding.put("jis0201", "JIS_X020");
    m_JavaToXMLEncoding.put("koi8_r", "KOI8-R");
    m_JavaToXMLEncoding.put("ms932", "Shift_JIS");
    m_JavaToXMLEncoding.put("pck", "Shift_JIS");
    m_JavaToXMLEncoding.put("sjis", "Shift_JIS");
    m_JavaToXMLEncoding.put("tis620", "TIS-620");
    m_JavaToXMLEncoding.put("cp1250", "windows-1250");
    m_JavaToXMLEncoding.put("cp1251", "windows-1251");
    m_JavaToXMLEncoding.put("cp1252", "windows-1252");
    m_JavaToXMLEncoding.put("cp1253", "windows-1253");
    m_JavaToXMLEncoding.put("cp1254", "windows-1254");
    m_JavaToXMLEncoding.put("cp1255", "windows-1255");
    m_JavaToXMLEncoding.put("cp1256", "windows-1256");
    m_JavaToXMLEncoding.put("cp1257", "windows-1257");
    m_JavaToXMLEncoding.put("cp1258", "windows-1258");
    m_JavaToXMLEncoding.put("cp037", "IBM037");
    m_JavaToXMLEncoding.put("cp038", "IBM038");
    m_JavaToXMLEncoding.put("cp273", "IBM273");
    m_JavaToXMLEncoding.put("cp274", "IBM274");
    m_JavaToXMLEncoding.put("cp275", "IBM275");
    m_JavaToXMLEncoding.put("cp277", "IBM277");
    m_JavaToXMLEncoding.put("cp278", "IBM278");
    m_JavaToXMLEncoding.put("cp280", "IBM280");
    m_JavaToXMLEncoding.put("cp281", "IBM281");
    m_JavaToXMLEncoding.put("cp284", "IBM284");
    m_JavaToXMLEncoding.put("cp285", "IBM285");
    m_JavaToXMLEncoding.put("cp290", "IBM290");
    m_JavaToXMLEncoding.put("cp297", "IBM297");
    m_JavaToXMLEncoding.put("cp420", "IBM420");
    m_JavaToXMLEncoding.put("cp423", "IBM423");
    m_JavaToXMLEncoding.put("cp424", "IBM424");
    m_JavaToXMLEncoding.put("cp437", "IBM437");
    m_JavaToXMLEncoding.put("cp500", "IBM500");
    m_JavaToXMLEncoding.put("cp775", "IBM775");
    m_JavaToXMLEncoding.put("cp850", "IBM850");
    m_JavaToXMLEncoding.put("cp851", "IBM851");
    m_JavaToXMLEncoding.put("cp852", "IBM852");
    m_JavaToXMLEncoding.put("cp855", "IBM855");
    m_JavaToXMLEncoding.put("cp857", "IBM857");
    m_JavaToXMLEncoding.put("cp860", "IBM860");
    m_JavaToXMLEncoding.put("cp861", "IBM861");
    m_JavaToXMLEncoding.put("cp862", "IBM862");
    m_JavaToXMLEncoding.put("cp863", "IBM863");
    m_JavaToXMLEncoding.put("cp864", "IBM864");
    m_JavaToXMLEncoding.put("cp865", "IBM865");
    m_JavaToXMLEncoding.put("cp866", "IBM866");
    m_JavaToXMLEncoding.put("cp868", "IBM868");
    m_JavaToXMLEncoding.put("cp869", "IBM869");
    m_JavaToXMLEncoding.put("cp870", "IBM870");
    m_JavaToXMLEncoding.put("cp871", "IBM871");
    m_JavaToXMLEncoding.put("cp880", "IBM880");
    m_JavaToXMLEncoding.put("cp891", "IBM891");
    m_JavaToXMLEncoding.put("cp903", "IBM903");
    m_JavaToXMLEncoding.put("cp904", "IBM904");
    m_JavaToXMLEncoding.put("cp905", "IBM905");
    m_JavaToXMLEncoding.put("cp918", "IBM918");
    m_JavaToXMLEncoding.put("cp1026", "IBM1026");
    // Values from here on are returned exactly as written, "x-" prefix and case included.
    m_JavaToXMLEncoding.put("cp737", "x-IBM737");
    m_JavaToXMLEncoding.put("cp838", "x-IBM838");
    m_JavaToXMLEncoding.put("cp856", "x-IBM856");
    m_JavaToXMLEncoding.put("cp874", "x-IBM874");
    m_JavaToXMLEncoding.put("cp875", "x-IBM875");
    m_JavaToXMLEncoding.put("cp921", "x-IBM921");
    m_JavaToXMLEncoding.put("cp922", "x-IBM922");
    m_JavaToXMLEncoding.put("cp930", "x-IBM930");
    m_JavaToXMLEncoding.put("cp933", "x-IBM933");
    m_JavaToXMLEncoding.put("cp935", "x-IBM935");
    m_JavaToXMLEncoding.put("cp937", "x-IBM937");
    m_JavaToXMLEncoding.put("cp939", "x-IBM939");
    m_JavaToXMLEncoding.put("cp942", "x-IBM942");
    m_JavaToXMLEncoding.put("cp942c", "x-IBM942C");
    m_JavaToXMLEncoding.put("cp943", "x-IBM943");
    m_JavaToXMLEncoding.put("cp943c", "x-IBM943C");
    m_JavaToXMLEncoding.put("cp948", "x-IBM948");
    m_JavaToXMLEncoding.put("cp949", "x-IBM949");
    m_JavaToXMLEncoding.put("cp949c", "x-IBM949C");
    m_JavaToXMLEncoding.put("cp950", "x-IBM950");
    m_JavaToXMLEncoding.put("cp964", "x-IBM964");
    m_JavaToXMLEncoding.put("cp970", "x-IBM970");
    m_JavaToXMLEncoding.put("cp1006", "x-IBM1006");
    m_JavaToXMLEncoding.put("cp1025", "x-IBM1025");
    m_JavaToXMLEncoding.put("cp1097", "x-IBM1097");
    m_JavaToXMLEncoding.put("cp1098", "x-IBM1098");
    m_JavaToXMLEncoding.put("cp1112", "x-IBM1112");
    m_JavaToXMLEncoding.put("cp1122", "x-IBM1122");
    m_JavaToXMLEncoding.put("cp1123", "x-IBM1123");
    m_JavaToXMLEncoding.put("cp1124", "x-IBM1124");
    m_JavaToXMLEncoding.put("cp1381", "x-IBM1381");
    m_JavaToXMLEncoding.put("cp1383", "x-IBM1383");
    m_JavaToXMLEncoding.put("cp33722", "x-IBM33722");
    m_JavaToXMLEncoding.put("euc_tw", "x-EUC-TW");
    m_JavaToXMLEncoding.put("iscii91", "x-ISCII91");
    m_JavaToXMLEncoding.put("iso8859_11", "x-ISO-8859-11");
    m_JavaToXMLEncoding.put("iso8859_12", "x-ISO-8859-12");
    m_JavaToXMLEncoding.put("johab", "x-Johab");
    m_JavaToXMLEncoding.put("ms1361", "x-Johab");
    m_JavaToXMLEncoding.put("ms950", "x-windows-950");
    m_JavaToXMLEncoding.put("ms874", "x-windows-874");
    m_JavaToXMLEncoding.put("ms949", "x-windows-949");
  }

  /**
   * Maps a Java encoding name to an SAP RFC based encoding.
   * @return The SAP RFC based encoding.
   */
  public static String mapJavaToSAPEncoding(String javaEncoding) {
    // Returns null before any table is built.
    if (javaEncoding == null)
      return null;

    // Using Locale.ENGLISH keeps the lowercasing independent of the default locale. Any leading
    // "sap" is then dropped, numeric or not, so "SAP1234" becomes "1234".
    javaEncoding = javaEncoding.toLowerCase(Locale.ENGLISH);
    if (javaEncoding.startsWith("sap"))
      javaEncoding = javaEncoding.substring(3);

    // A four-character name that parses as a non-negative integer is returned as it stands, for
    // example "1234". "-123" parses negative and "12ab" throws, so both fall through to the table
    // lookup.
    if (javaEncoding.length() == 4) {
      try {
        if (Integer.parseInt(javaEncoding) >= 0)
          return javaEncoding;
      } catch (NumberFormatException ex) {
        // nothing to do
      }
    }

    // The class lock ensures only one thread fills the table.
    synchronized (CharacterEncoding.class) {
      if (m_JavaToSAPEncoding == null) {
          initJavaToSAPEncoding();
      }
    }

    // The lookup uses the lowercased name with any "sap" prefix already removed.
    String sapEncoding = (String)m_JavaToSAPEncoding.get(javaEncoding);

    // Only the four names below, none of which has a key in the SAP table, reach the byte-order
    // fallback.
    if (sapEncoding == null &&
        //       utf-16         utf16               unicode     unicodeunknown
        (javaEncoding.equals("utf-16") || javaEncoding.equals("utf16")
          || javaEncoding.equals("unicode")
          || javaEncoding.equals("unicodeunknown"))
        && javaEncoding.startsWith("u")) {
      // try to handle unknown java unicode formats by the system endianness
      String endian = (String) AccessController.doPrivileged(new PrivilegedAction() {
        // Runs as a privileged action so the property reads still work when a security manager
        // restricts the caller.
        public Object run() {
          // Tries sun.cpu.endian first, then sun.io.unicode.encoding, and finally the literal
          // "null", which contains no "little".
          String prop = System.getProperty("sun.cpu.endian");
          if (prop == null)
            prop = System.getProperty("sun.io.unicode.encoding", "null");
          return prop;
        }
      });

      endian = endian.toLowerCase();
      // Any value containing "little", such as "little" or "UnicodeLittle" after lowercasing,
      // selects the little-endian group's code. Anything else, including the "null" default,
      // selects the big-endian group's code.
      if (endian.indexOf("little") >= 0)
        sapEncoding = "4103";
      else
        sapEncoding = "4102";
    }

    // Null when neither a code, a table entry nor the fallback applied.
    return sapEncoding;
  }

  /**
   * Maps a Java encoding name for XML usage.
   * @return The XML based encoding.
   */
  public static String mapJavaToXMLEncoding(String javaEncoding) {
    if (javaEncoding == null)
      return null;
    synchronized (CharacterEncoding.class) {
      if (m_JavaToXMLEncoding == null) {
         initJavaToXMLEncoding();
      }
    }
    // No prefix stripping or numeric pass-through here: "UTF8" gives "UTF-8", "Cp1252" gives
    // "windows-1252", and an unknown name gives null.
    return (String)m_JavaToXMLEncoding.get(javaEncoding.toLowerCase(Locale.ENGLISH));
  }

}
