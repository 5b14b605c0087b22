/*
 * Builds ZORDERS1 documents through the IDoc factory against a destination's repository and sends
 * them with JCoIDoc.send as IDoc version 2 or 3, with or without a queue. It then checks what the
 * partner system recorded for the call: TID, queue, function, record structure, control rows, and
 * the segment rows with their numbering. The partner keeps every call it received, so the checks
 * read the last one.
 */
package com.sap.conn.idoc.jco;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.jco.JCoException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import partner.PartnerSystem;

class SendTest
{
	/**
	 * Counter for unique TIDs; the partner records a TID only once, as sendsAListOnce shows, so a
	 * repeated TID would leave nothing new to check.
	 */
	static int tid = 0;

	static IDocDocument order(String destination, String number, String material) throws Exception
	{
		IDocDocument document = JCoIDoc.getIDocFactory().createIDocDocument(Partners.repository(destination), "ZORDERS1");
		document.setIDocNumber(number);
		document.setMessageType("ZORD");
		document.setClient("800");
		var head = document.getRootSegment().addChild("E1HEAD");
		head.setValue("BELNR", "B" + number);
		head.setValue("WAERS", "EUR");
		var item = head.addChild("E1ITEM");
		item.setValue("POSNR", "10");
		item.setValue("MATNR", material);
		item.addChild("E1SCHED").setValue("MENGE", "3");
		head.addChild("E1ITEM").setValue("POSNR", "20");
		return document;
	}

	/**
	 * The most recent call the partner recorded; this throws IndexOutOfBoundsException if there is
	 * none.
	 */
	static PartnerSystem.Inbound last(PartnerSystem partner)
	{
		List<PartnerSystem.Inbound> received = partner.getReceived();
		return received.get(received.size() - 1);
	}

	static String segments(PartnerSystem.Inbound inbound)
	{
		List<String> rows = new ArrayList<String>();
		for (Map<String, String> row : inbound.data)
			rows.add(row.get("SEGNAM") + ":" + row.get("SEGNUM") + "/" + row.get("PSGNUM") + "/" + row.get("HLEVEL"));
		return String.join(" ", rows);
	}

	/**
	 * An empty queue column reaches the method as null, which selects the call without a queue;
	 * version is the character 2 or 3.
	 */
	@ParameterizedTest
	@CsvSource({ "P740, 3, , IDOC_INBOUND_ASYNCHRONOUS, EDI_DD40", "P740, 2, Q1, INBOUND_IDOC_PROCESS, EDI_DD",
			"P31, 3, , INBOUND_IDOC_PROCESS, EDI_DD_WITH_BINARY_DATA", "P1100, 3, Q2, IDOC_INBOUND_ASYNCHRONOUS, EDI_DD40_WITH_BINARY_DATA",
			"P1100, 2, , INBOUND_IDOC_PROCESS, EDI_DD_WITH_BINARY_DATA" })
	void sendsADocument(String destination, char version, String queue, String function, String record) throws Exception
	{
		Partners.P740.getClient();
		// Maps the destination to the system number Partners started it under: P740 00, P31 01,
		// P1100 02.
		PartnerSystem partner = PartnerSystem.get("localhost", destination.equals("P740") ? "00" : destination.equals("P31") ? "01" : "02");
		String id = "TID" + (++tid);
		IDocDocument document = order(destination, "42", "Stück-1");
		if (queue == null)
			JCoIDoc.send(document, version, Partners.destination(destination), id);
		else
			JCoIDoc.send(document, version, Partners.destination(destination), id, queue);

		PartnerSystem.Inbound inbound = last(partner);
		assertEquals(id, inbound.tid);
		assertEquals(queue, inbound.queue);
		assertEquals(function, inbound.function);
		assertEquals(1, inbound.control.size());
		assertEquals("0000000000000042", inbound.control.get(0).get("DOCNUM"));
		assertEquals("ZORDERS1", inbound.control.get(0).get("IDOCTYP"));
		assertEquals("ZORD", inbound.control.get(0).get("MESTYP"));
		assertEquals(record, inbound.dataRecord);
		// SEGNUM numbers the segments 1 to 4 in document order, PSGNUM is the parent's SEGNUM (0
		// under the root), and HLEVEL is the depth, so the second E1ITEM is 000004 with parent
		// 000001.
		assertEquals("E1HEAD:000001/000000/01 E1ITEM:000002/000001/02 E1SCHED:000003/000002/03 E1ITEM:000004/000001/02",
				segments(inbound));
		assertEquals("B42", partner.segmentField(inbound.data.get(0), "BELNR"));
		assertEquals("EUR", partner.segmentField(inbound.data.get(0), "WAERS"));
		assertEquals("Stück-1", partner.segmentField(inbound.data.get(1), "MATNR"));
		assertEquals("3", partner.segmentField(inbound.data.get(2), "MENGE"));
	}

	@Test
	void sendsAListOnce() throws Exception
	{
		IDocDocumentList list = JCoIDoc.getIDocFactory().createIDocDocumentList(Partners.repository("P740"), "ZORDERS1");
		list.add(order("P740", "1", "M1"));
		list.add(order("P740", "2", "M2"));
		int before = Partners.P740.getReceived().size();
		JCoIDoc.send(list, IDocFactory.IDOC_VERSION_3, Partners.destination("P740"), "LISTTID", "Q3");
		// The second send reuses the TID LISTTID, so the partner must count only one call.
		JCoIDoc.send(list, IDocFactory.IDOC_VERSION_3, Partners.destination("P740"), "LISTTID", "Q3");
		assertEquals(before + 1, Partners.P740.getReceived().size());
		PartnerSystem.Inbound inbound = last(Partners.P740);
		assertEquals(2, inbound.control.size());
		// Eight data rows: two documents of four segments each, so row 4 is the second document's
		// E1HEAD and row 5 its first E1ITEM.
		assertEquals(8, inbound.data.size());
		assertEquals("0000000000000002", inbound.data.get(4).get("DOCNUM"));
		assertEquals("M2", Partners.P740.segmentField(inbound.data.get(5), "MATNR"));
	}

	@Test
	void aPartnerThatIsNotStartedFails() throws Exception
	{
		IDocDocument document = order("P740", "7", "M7");
		assertThrows(JCoException.class, () -> JCoIDoc.send(document, IDocFactory.IDOC_VERSION_3, Partners.destination("DOWN"), "DOWNTID"));
	}
}
