/*
 * Exercises IDoc documents against the P740 repository: creating documents and lists, walking and
 * editing the segment tree, cloning, and typed field access with its conversion errors. It also
 * covers syntax checks and XML round trips in every IDocXMLFormat. order() builds the fixed
 * ZORDERS1 tree most tests start from. assertSameDocument compares two documents by walking their
 * descendants in step.
 */
package com.sap.conn.idoc.jco;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocParseException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentIterator;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.IDocXMLFormat;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.rt.DefaultIDocSegment;
import com.sap.conn.idoc.rt.SegmentIterator;

import java.io.ByteArrayInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class DocumentTest
{
	static final IDocFactory FACTORY = JCoIDoc.getIDocFactory();
	static final IDocXMLProcessor XML = FACTORY.getIDocXMLProcessor();

	/**
	 * getClient() runs before the repository is fetched; its return value is discarded.
	 */
	static IDocRepository repository() throws Exception
	{
		Partners.P740.getClient();
		return Partners.repository("P740");
	}

	/** ZORDERS1: a header with two items, the first with a schedule line, and a namespace segment */
	static IDocDocument order(String number) throws Exception
	{
		// The tree built below is root, E1HEAD, then E1ITEM (with E1SCHED), a second E1ITEM and
		// /ABC/E1NS. That is 6 segments counting the root and 4 descendants under E1HEAD, the
		// numbers later tests assert.
		IDocDocument document = FACTORY.createIDocDocument(repository(), "ZORDERS1");
		document.setIDocNumber(number);
		document.setMessageType("ZORDERS");
		document.setClient("800");
		document.setRecipientPartnerType("LS");
		document.setRecipientPartnerNumber("PARTNER");
		document.setSenderPort("SAPJAVA");
		document.setSenderPartnerType("LS");
		document.setSenderPartnerNumber("JAVA");
		IDocSegment head = document.getRootSegment().addChild("E1HEAD");
		head.setValue("BELNR", "4711");
		head.setValue("WAERS", "EUR");
		IDocSegment item = head.addChild("E1ITEM");
		item.setValue("POSNR", 10);
		// The material holds XML special characters, so every render/parse round trip also
		// exercises escaping.
		item.setValue("MATNR", "M-01 <&>");
		// Read back in setsAndReadsTypedFields as lower-case hex: 0, 18, 0xab, 1 give "00", "12",
		// "ab", "01".
		item.setValue("CHKSUM", new byte[] { 0, 18, (byte) 0xab, 1 });
		IDocSegment schedule = item.addChild("E1SCHED");
		schedule.setValue("EDATU", "20261224");
		schedule.setValue("EZEIT", "235900");
		schedule.setValue("MENGE", "12.5");
		// addSibling inserts a second E1ITEM right after the first, so head's children become
		// item, item, and later /ABC/E1NS.
		item.addSibling().setValue("POSNR", "20");
		head.addChild("/ABC/E1NS").setValue("NSTXT", "namespace");
		return document;
	}

	@Test
	void createsDocumentsAndLists() throws Exception
	{
		IDocDocumentList list = FACTORY.createIDocDocumentList(repository(), "ZORDERS1");
		IDocDocument added = list.addNew();
		assertEquals("ZORDERS1", added.getIDocType());
		assertTrue(list.add(order("2")));
		assertEquals(2, list.size());
		// The number "2" comes back zero-padded to 16 characters.
		assertEquals("0000000000000002", list.get(1).getIDocNumber());
		// 6 counts the root segment as well as the five built under it.
		assertEquals(6, list.get(1).getNumSegments());

		// A release written with a dot is accepted for both a list and a document.
		IDocDocumentList dotted = FACTORY.createIDocDocumentList(repository(), "ZORDERS1", "", "7.40", "");
		assertTrue(dotted.toString().contains("contains 0 document(s)"));
		assertTrue(dotted.add(FACTORY.createIDocDocument(repository(), "ZORDERS1", "", "7.40", "")));
	}

	@Test
	void buildsAndWalksTheSegmentTree() throws Exception
	{
		IDocDocument document = order("1");
		IDocSegment head = document.getRootSegment().getChild(0);
		IDocSegment first = head.getFirstChild("E1ITEM");
		IDocSegment second = first.getNextSibling();
		// POSNR comes back with leading zeros, so they are stripped before comparing.
		assertEquals("20", second.getString("POSNR").replaceFirst("^0+", ""));
		assertSame(first, second.getPreviousSibling());
		assertEquals(2, head.getNumChildren("E1ITEM"));
		assertEquals(4, head.getNumDescendants());
		assertEquals("E1SCHED", head.getFirstDescendant("E1SCHED").getType());

		List<String> order = new ArrayList<String>();
		for (IDocSegmentIterator it = document.getRootSegment().getDescendantsIterator(); it.hasNext();)
			order.add(it.next().getType());
		// The descendants iterator is depth-first pre-order: the first item's E1SCHED comes before
		// the second E1ITEM.
		assertEquals(List.of("E1HEAD", "E1ITEM", "E1SCHED", "E1ITEM", "/ABC/E1NS"), order);
		int children = 0;
		for (IDocSegmentIterator it = head.getChildrenIterator("E1ITEM"); it.hasNext(); it.next())
			children++;
		assertEquals(2, children);

		// Removing the first item takes its E1SCHED with it: descendants go from 4 to 2, and
		// document segments from 6 to 4.
		assertTrue(first.remove());
		assertSame(second, head.getFirstChild("E1ITEM"));
		assertEquals(2, head.getNumDescendants());
		assertEquals(4, document.getNumSegments());

		IDocSegmentIterator all = document.getRootSegment().getDescendantsIterator();
		assertSame(head, all.next());
		// Removing E1HEAD through the iterator drops its whole subtree, leaving only the root (1
		// segment) and nothing more to iterate.
		all.remove();
		assertFalse(all.hasNext());
		assertEquals(1, document.getNumSegments());
		// The SegmentIterator constructor rejects 7 as its first argument.
		assertThrows(IllegalArgumentException.class, () -> new SegmentIterator(7, head));
	}

	@Test
	void aClonedSegmentHasItsOwnChildren() throws Exception
	{
		DefaultIDocSegment head = (DefaultIDocSegment) order("1").getRootSegment().getChild(0);
		// The clone copies the subtree. Adding an item to the copy leaves head at 2 items against
		// 3, a change to head's schedule does not reach the copy's 12.5, and the copy's children
		// point back to the copy.
		IDocSegment copy = (IDocSegment) head.clone();
		copy.addChild("E1ITEM");
		assertEquals(2, head.getNumChildren("E1ITEM"));
		assertEquals(3, copy.getNumChildren("E1ITEM"));
		head.getFirstChild("E1ITEM").getChild(0).setValue("MENGE", "7");
		assertEquals("12.5", copy.getFirstChild("E1ITEM").getChild(0).getString("MENGE"));
		assertSame(copy, copy.getChild(0).getParent());
	}

	@Test
	void setsAndReadsTypedFields() throws Exception
	{
		IDocDocument document = order("1");
		IDocSegment item = document.getRootSegment().getChild(0).getChild(0);
		// POSNR was set as the int 10 and reads back as 10.
		assertEquals(10, item.getInt("POSNR"));
		assertEquals("0012ab01", item.getString("CHKSUM"));
		assertArrayEquals("0012ab01".getBytes(), item.getByteArray("CHKSUM"));
		IDocSegment schedule = item.getChild(0);
		assertEquals("20261224", schedule.getString("EDATU"));
		assertEquals(new BigDecimal("12.5"), schedule.getBigDecimal("MENGE"));
		// EZEIT, set as "235900", is read as a Date and formatted back to the same digits.
		assertEquals("235900", new java.text.SimpleDateFormat("HHmmss").format(schedule.getTime("EZEIT")));
		document.setCreationDate("20261217");
		assertEquals("20261217", document.getCreationDateAsString());

		// Conversion is checked when setValue runs: month 13 and a letter in a numeric field both
		// throw at once.
		assertThrows(IDocConversionException.class, () -> schedule.setValue("EDATU", "20261332"));
		assertThrows(IDocConversionException.class, () -> item.setValue("POSNR", "12A"));

		IDocSegment head = document.getRootSegment().getChild(0);
		// With value checking on, setValue itself rejects GBP for WAERS and accepts USD.
		head.enableFieldValueChecking();
		assertThrows(IDocSyntaxException.class, () -> head.setValue("WAERS", "GBP"));
		head.setValue("WAERS", "USD");
		assertEquals("USD", head.getString("WAERS"));
	}

	@Test
	void checksADocument() throws Exception
	{
		IDocDocument document = order("1");
		document.checkSyntax();

		IDocDocument noHeader = FACTORY.createIDocDocument(repository(), "ZORDERS1");
		// A document with no segments under the root fails both the whole-document check and the
		// root's mandatory-children check.
		assertThrows(IDocSyntaxException.class, noHeader::checkSyntax);
		assertThrows(IDocSyntaxException.class, () -> noHeader.getRootSegment().checkMandatoryChildSegments());

		IDocSegment head = document.getRootSegment().getChild(0);
		// A second /ABC/E1NS under E1HEAD breaks its occurrence limit, which both the segment
		// check and the document check report.
		head.addChild("/ABC/E1NS");
		assertThrows(IDocSyntaxException.class, head::checkChildSegmentsOccurrenceLimits);
		assertThrows(IDocSyntaxException.class, document::checkSyntax);

		IDocDocument badValue = order("2");
		IDocSegment badHead = badValue.getRootSegment().getChild(0);
		// Without enableFieldValueChecking this setValue succeeds; only checkFieldValues reports
		// the value.
		badHead.setValue("WAERS", "GBP");
		assertThrows(IDocSyntaxException.class, badHead::checkFieldValues);
	}

	@ParameterizedTest
	@EnumSource(IDocXMLFormat.class)
	void rendersAndParsesBack(IDocXMLFormat format) throws Exception
	{
		IDocDocument document = order("1");
		IDocSegment head = document.getRootSegment().getChild(0);
		// Blank header fields and an empty E1SCHED under the second item (getChild(1)) make the
		// round trips carry empty values and empty segments too.
		head.setValue("BELNR", "");
		head.setValue("WAERS", "");
		head.getChild(1).addChild("E1SCHED");
		String xml = XML.render(document, format);
		assertTrue(xml.startsWith("<?xml version=\"1.0\""), xml);

		assertSameDocument(document, XML.parse(repository(), xml, format).get(0));
		StringWriter writer = new StringWriter();
		XML.render(document, writer, format, IDocXMLProcessor.RENDER_WITH_TABS_AND_CRLF);
		assertTrue(writer.toString().contains("\r\n\t"), writer.toString());
		assertSameDocument(document, XML.parse(repository(), new StringReader(writer.toString()), format).get(0));
		// The wrapper hands the parser at most 5 chars per read, so names and values arrive split
		// across reads.
		Reader trickle = new FilterReader(new StringReader(xml))
		{
			@Override
			public int read(char[] buffer, int offset, int length) throws IOException
			{
				return super.read(buffer, offset, Math.min(length, 5));
			}
		};
		assertSameDocument(document, XML.parse(repository(), trickle, format).get(0));
		// Rendered with a declared ISO-8859-1 encoding and parsed from bytes in that charset, so
		// the parser must follow the declaration.
		String latin = XML.render(document, format, "ISO-8859-1", IDocXMLProcessor.RENDER_WITH_LF);
		assertTrue(latin.contains("encoding=\"ISO-8859-1\""), latin);
		assertSameDocument(document, XML.parse(repository(),
				new ByteArrayInputStream(latin.getBytes(StandardCharsets.ISO_8859_1)), format).get(0));
		// Without the XML declaration the text starts straight at the root element, and it still
		// parses.
		String bare = XML.render(document, format, IDocXMLProcessor.RENDER_OMIT_XMLDECLARATION);
		assertTrue(bare.startsWith("<ZORDERS1>"), bare);
		assertSameDocument(document, XML.parse(repository(), bare, format).get(0));
	}

	@Test
	void rendersAndParsesEscapedNames() throws Exception
	{
		IDocDocument document = order("1");
		document.getRootSegment().getChild(0).getFirstChild("/ABC/E1NS").setValue("/ABC/NS-KEY", "K&1");
		String xml = XML.render(document);
		// In element names '/' is written as "_-" and '-' as "_--2D"; in text, '&' is written as
		// the character reference "&#38;".
		assertTrue(xml.contains("<_-ABC_-NS_--2DKEY>K&#38;1</_-ABC_-NS_--2DKEY>"), xml);
		assertSameDocument(document, XML.parse(repository(), xml).get(0));

		IDocDocumentList list = FACTORY.createIDocDocumentList(repository(), "ZORDERS1");
		list.add(document);
		// The SAP_RELEASE_46 format refuses this document, both on its own and inside a list.
		assertThrows(IDocRuntimeException.class, () -> XML.render(document, IDocXMLFormat.SAP_RELEASE_46));
		assertThrows(IDocRuntimeException.class, () -> XML.render(list, IDocXMLFormat.SAP_RELEASE_46));
	}

	@Test
	void rendersAndParsesAList() throws Exception
	{
		IDocDocumentList list = FACTORY.createIDocDocumentList(repository(), "ZORDERS1");
		list.add(order("1"));
		list.add(order("2"));
		StringWriter writer = new StringWriter();
		XML.render(list, writer);
		IDocDocumentList parsed = XML.parse(repository(), writer.toString());
		assertEquals(2, parsed.size());
		assertSameDocument(list.get(1), parsed.get(1));
		// Rendering a list to a writer and to a String produces identical text.
		assertEquals(writer.toString(), XML.render(list));
	}

	@Test
	void parsesAnEmptyElementSegment() throws Exception
	{
		// Covers both empty-element spellings, with and without a space before "/>".
		for (String emptyElement : new String[] { "<E1SCHED SEGMENT=\"1\"/>", "<E1SCHED SEGMENT=\"1\" />" })
		{
			IDocDocumentList parsed = XML.parse(repository(), "<?xml version=\"1.0\"?>\n<ZORDERS1><IDOC BEGIN=\"1\">"
					+ "<EDI_DC40 SEGMENT=\"1\"><TABNAM>EDI_DC40</TABNAM><IDOCTYP>ZORDERS1</IDOCTYP></EDI_DC40>\n"
					+ "<E1HEAD SEGMENT=\"1\"><BELNR>1</BELNR><E1ITEM SEGMENT=\"1\"><MATNR>M</MATNR>" + emptyElement
					+ "</E1ITEM></E1HEAD></IDOC></ZORDERS1>");
			assertEquals(1, parsed.size());
			IDocSegment item = parsed.get(0).getRootSegment().getChild(0).getChild(0);
			assertEquals(1, item.getNumChildren());
			IDocSegment schedule = item.getChild(0);
			assertEquals("E1SCHED", schedule.getType());
			// Every field of a segment parsed from an empty element reads as blank once trimmed.
			for (int i = 0; i < schedule.getNumFields(); i++)
				assertEquals("", schedule.getString(i).trim());
		}
	}

	@Test
	void malformedXmlNamesItsLineAndColumn() throws Exception
	{
		IDocParseException error = assertThrows(IDocParseException.class,
				() -> XML.parse(repository(), "<?xml version=\"1.0\"?>\n<ZORDERS1>\n<IDOC BEGIN=\"1\">\n<E1HEAD SEGMENT=\"1\"><BELNR>1</E1HEAD>"));
		assertEquals(4, error.getLineNumber());
		assertTrue(error.getColumnNumber() > 0);
	}

	static void assertSameDocument(IDocDocument expected, IDocDocument actual)
	{
		// Checks the number, message type and segment count first; the equal counts let got.next()
		// below step in lockstep with want.
		assertEquals(expected.getIDocNumber(), actual.getIDocNumber());
		assertEquals(expected.getMessageType(), actual.getMessageType());
		assertEquals(expected.getNumSegments(), actual.getNumSegments());
		IDocSegmentIterator want = expected.getRootSegment().getDescendantsIterator();
		IDocSegmentIterator got = actual.getRootSegment().getDescendantsIterator();
		while (want.hasNext())
		{
			IDocSegment w = want.next(), g = got.next();
			assertEquals(w.getType(), g.getType());
			assertEquals(w.getParent().getType(), g.getParent().getType());
			// Compares fields by index as strings; the message names the segment type and field so
			// a failure shows which value differs.
			for (int i = 0; i < w.getNumFields(); i++)
				assertEquals(w.getString(i), g.getString(i), w.getType() + "-" + w.getName(i));
		}
	}
}
