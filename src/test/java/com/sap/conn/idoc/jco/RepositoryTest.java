/*
 * Checks the version strings and About output, then the segment metadata a destination's IDoc
 * repository serves. It covers the ZORDERS1 tree with and without the ZORDEXT1 extension at a 4.x
 * and a 3.1 partner, field layout and value ranges, and fieldless segments. It also checks the
 * metadata cache, document creation, and the failures for unknown types, a missing destination
 * file and a partner that is not running.
 */
package com.sap.conn.idoc.jco;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class RepositoryTest
{
	@Test
	void versions()
	{
		assertEquals("3.0.0 (2008-04-16)", JCoIDoc.getVersion());
		assertEquals(JCoIDoc.getVersion(), JCoIDoc.getIDocFactory().getVersion());
	}

	@Test
	void aboutProgramsShowTheVersions()
	{
		// With java.awt.headless set, AWT throws HeadlessException instead of needing a display.
		System.setProperty("java.awt.headless", "true");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures everything the About programs print; the finally restores the real System.out
		// even if one of them throws.
		System.setOut(new PrintStream(printed, true));
		try
		{
			com.sap.conn.idoc.rt.About.main(new String[0]);
			com.sap.conn.idoc.jco.rt.About.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text.contains("IDoc API: 3.0.0 (2008-04-16)"), text);
		assertTrue(text.contains("JCo API: " + com.sap.conn.jco.JCo.getVersion()), text);
		assertFalse(text.contains("Initialization"), text);
	}

	/** the 4.x path (IDOCTYPE_READ_COMPLETE) at P740, the 3.1 path at P31 */
	@ParameterizedTest
	@ValueSource(strings = { "P740", "P31" })
	void servesThreeLevelsOfSegmentsWithAndWithoutExtension(String destination) throws Exception
	{
		// Reading P740 starts all partner systems through Partners' class initialization before
		// the lookups.
		Partners.P740.getClient();
		IDocRepository repository = Partners.repository(destination);
		IDocSegmentMetaData root = repository.getRootSegmentMetaData("ZORDERS1", "", null, null);
		assertTrue(root.isRoot());
		assertEquals(1, root.getNumChildren());

		IDocSegmentMetaData head = root.getChild(0);
		assertEquals("E1HEAD", head.getType());
		assertEquals("Order header", head.getDescription());
		assertEquals(1, head.getHierarchyLevel());
		assertTrue(head.isMandatory());
		assertEquals(1, head.getMinOccurrence());
		assertEquals(1, head.getMaxOccurrence());

		IDocRecordMetaData fields = head.getRecordMetaData();
		// Offsets are cumulative: DATUM at 10 means field 0 is 10 characters long, and 10 + 8 puts
		// field 2 at 18.
		assertEquals(3, fields.getNumFields());
		assertEquals("DATUM", fields.getName(1));
		assertEquals(8, fields.getLength(1));
		assertEquals(10, fields.getOffset(1));
		assertEquals(18, fields.getOffset(2));
		assertEquals("DATS", fields.getDataTypeName(1));
		assertEquals(IDocDatatype.DATE, fields.getDatatype(1));
		assertEquals("Document date", fields.getDescription(1));

		IDocSegmentMetaData item = head.getChild(0);
		assertEquals("E1ITEM", item.getType());
		assertFalse(item.isMandatory());
		assertEquals(99, item.getMaxOccurrence());
		IDocSegmentMetaData schedule = item.getChild(0);
		assertEquals("E1SCHED", schedule.getType());
		// Levels count from the root: E1HEAD 1, E1ITEM 2, E1SCHED 3.
		assertEquals(3, schedule.getHierarchyLevel());
		assertEquals(0, schedule.getMinOccurrence());
		assertEquals(9, schedule.getMaxOccurrence());
		assertEquals(1, item.getNumChildren());
		// A lookup by segment type must return the very object reached through the tree, so both
		// paths share one cached tree.
		assertSame(schedule, repository.getSegmentMetaData("ZORDERS1", "", null, null, "E1SCHED"));

		IDocSegmentMetaData extended = repository.getRootSegmentMetaData("ZORDERS1", "ZORDEXT1", null, null);
		// Root, E1HEAD, E1ITEM, then child 1: the extension adds Z1NOTE after E1SCHED under
		// E1ITEM.
		IDocSegmentMetaData note = extended.getChild(0).getChild(0).getChild(1);
		assertEquals("Z1NOTE", note.getType());
		assertEquals("TEXT", note.getRecordMetaData().getName(0));
		assertEquals(40, note.getRecordMetaData().getLength(0));
	}

	@Test
	void valueRangesComeWithTheFields() throws Exception
	{
		IDocRecordMetaData head = Partners.repository("P740")
				.getRootSegmentMetaData("ZORDERS1", "", null, null).getChild(0).getRecordMetaData();
		// The third header field carries fixed values, each with its own description.
		assertArrayEquals(new String[] { "EUR", "USD" }, head.getValues(2));
		assertEquals("US dollar", head.getValueDescription(2, "USD"));
	}

	@Test
	void aSegmentWithoutFieldsHasNoRecordMetaData() throws Exception
	{
		IDocSegmentMetaData delivery = Partners.repository("P740").getRootSegmentMetaData("ZDELVRY1", "", null, null);
		IDocSegmentMetaData mark = delivery.getChild(0).getChild(0);
		assertEquals("E1MARK", mark.getType());
		// A segment without fields gives null, not an empty record.
		assertNull(mark.getRecordMetaData());
	}

	@Test
	void cacheListsRemovesAndClears() throws Exception
	{
		Partners.P740.getClient();
		IDocRepository repository = Partners.repository("P740");
		// The repository is shared with the other tests, so the cache is emptied first to make the
		// counts below exact.
		repository.clear();
		assertEquals(0, repository.getCachedIDocTypes().length);
		IDocSegmentMetaData root = repository.getRootSegmentMetaData("ZDELVRY1", "", null, null);
		repository.getRootSegmentMetaData("ZORDERS1", "ZORDEXT1", null, null);
		assertEquals(2, repository.getCachedIDocTypes().length);
		assertEquals("ZORDEXT1", repository.getIDocCompoundType("ZORDEXT1", null));

		// Removal returns the cached root, and the lookup after it builds a new object, as
		// assertNotSame shows.
		assertSame(root, repository.removeRootSegmentMetaDataFromCache("ZDELVRY1", "", null, null));
		// Each cached entry is a row of type and extension.
		String[][] cached = repository.getCachedIDocTypes();
		assertEquals(1, cached.length);
		assertEquals("ZORDERS1", cached[0][0]);
		assertEquals("ZORDEXT1", cached[0][1]);
		assertNotSame(root, repository.getRootSegmentMetaData("ZDELVRY1", "", null, null));

		repository.clear();
		assertEquals(0, repository.getCachedIDocTypes().length);
	}

	@Test
	void createsADocumentOfAServedType() throws Exception
	{
		IDocDocument document = JCoIDoc.getIDocFactory().createIDocDocument(Partners.repository("P740"), "ZORDERS1");
		assertEquals("ZORDERS1", document.getIDocType());
		assertEquals("E1HEAD", document.getRootSegment().getSegmentMetaData().getChild(0).getType());
		assertEquals("EDI_DC40", document.getTableStructureName());
	}

	@Test
	void anUnknownTypeHasNoMetadata() throws Exception
	{
		IDocRepository repository = Partners.repository("P740");
		// The repository answers null for an unknown type or extension, while the factory turns
		// the same lookup into IDocMetaDataUnavailableException.
		assertNull(repository.getRootSegmentMetaData("ZNOTHERE", "", null, null));
		assertNull(repository.getRootSegmentMetaData("ZORDERS1", "ZNOTHERE", null, null));
		assertThrows(IDocMetaDataUnavailableException.class,
				() -> JCoIDoc.getIDocFactory().createIDocDocument(repository, "ZNOTHERE"));
		// The message is built as (group) key: message, and a null message prints as null.
		assertEquals("(3) IDOC_ERROR_METADATA_UNAVAILABLE: null",
				new IDocMetaDataUnavailableException(null, new NullPointerException()).getMessage());
	}

	@Test
	void aMissingDestinationFileOrPartnerFails()
	{
		JCoException missing = assertThrows(JCoException.class, () -> JCoDestinationManager.getDestination("NOFILE"));
		assertTrue(missing.getMessage().contains("NOFILE.jcoDestination"));
		// DOWN is the destination SendTest uses for a partner that is not started, and the
		// repository lookup must fail for it too.
		assertThrows(JCoException.class, () -> Partners.repository("DOWN"));
	}
}
