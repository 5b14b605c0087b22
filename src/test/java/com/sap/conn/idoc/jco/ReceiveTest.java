/*
 * Starts IDoc servers whose handler adds each delivered IDoc list to the shared static list
 * received, has a partner system send orders to them, and checks the documents the handler got or
 * the error the sender got. Tests that count deliveries clear received after starting their server
 * and before sending. They then assert right after send returns, so they rely on delivery having
 * finished by then.
 */
package com.sap.conn.idoc.jco;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.jco.rt.DefaultIDocHandlerFactory;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import partner.PartnerSystem;

class ReceiveTest
{
	/** the IDoc lists the handlers got */
	static final List<IDocDocumentList> received = new ArrayList<IDocDocumentList>();

	/**
	 * Installs a factory whose handlers ignore both contexts and only add the list to received;
	 * the started server is returned, but no test stops it.
	 */
	static JCoIDocServer start(String name) throws Exception
	{
		JCoIDocServer server = JCoIDoc.getServer(name);
		server.setIDocHandlerFactory(context -> (serverContext, list) -> received.add(list));
		server.start();
		return server;
	}

	/**
	 * Builds a partner-side ZORDERS1 IDoc: add returns the new segment's index, which later calls
	 * pass as parent, and parent 0 puts E1HEAD at the top.
	 */
	static PartnerSystem.IDoc order(String number, String material)
	{
		PartnerSystem.IDoc idoc = new PartnerSystem.IDoc("ZORDERS1", "", "ZORD", number);
		int head = idoc.add(0, "E1HEAD", "BELNR", "B" + number, "WAERS", "EUR");
		int item = idoc.add(head, "E1ITEM", "POSNR", "10", "MATNR", material);
		idoc.add(item, "E1SCHED", "MENGE", "3");
		idoc.add(head, "E1ITEM", "POSNR", "20");
		return idoc;
	}

	@ParameterizedTest
	@CsvSource({ "SRV740, IDOC740, 00", "SRV1100, IDOC1100, 02", "SRV31, IDOC31, 01" })
	void handlerGetsTheIDocsThePartnerSends(String server, String programId, String sysnr) throws Exception
	{
		// Reading P740 initializes Partners, which starts all three partner systems; the client
		// returned is not used.
		Partners.P740.getClient();
		start(server);
		received.clear();
		// Both orders go in one call, so the handler must get them as one list of two documents.
		PartnerSystem.get("localhost", sysnr).send(programId, order("1", "Stück"), order("2", "M2"));

		assertEquals(1, received.size());
		IDocDocumentList list = received.get(0);
		assertEquals(2, list.size());
		IDocDocument second = list.get(1);
		assertEquals("ZORDERS1", second.getIDocType());
		assertEquals("0000000000000002", second.getIDocNumber());
		assertEquals("ZORD", second.getMessageType());
		IDocSegment head = second.getRootSegment().getChild(0);
		assertEquals("B2", head.getString("BELNR"));
		assertEquals(2, head.getNumChildren("E1ITEM"));
		assertEquals("M2", head.getChild(0).getString("MATNR"));
		assertEquals("3", head.getChild(0).getChild(0).getString("MENGE"));
		assertEquals("20", head.getChild(1).getString("POSNR"));
		// Five segments: the root, E1HEAD, two E1ITEM and one E1SCHED.
		assertEquals(5, second.getNumSegments());
		// The non-ASCII material of the first order must arrive intact from each of the three
		// partners.
		assertEquals("Stück", list.get(0).getRootSegment().getChild(0).getChild(0).getString("MATNR"));
	}

	@Test
	void aCallWithTwoTypesTakesEachTypeFromItsOwnControlRowAndFails() throws Exception
	{
		Partners.P740.getClient();
		start("SRV740");
		received.clear();
		PartnerSystem.IDoc delivery = new PartnerSystem.IDoc("ZDELVRY1", "", "ZDLV", "9");
		delivery.add(0, "E1DLV", "VBELN", "D9");
		// An order and a delivery go in one call, and the error must name the delivery's type.
		JCoException error = assertThrows(JCoException.class, () -> Partners.P740.send("IDOC740", order("8", "M8"), delivery));
		assertTrue(error.getMessage().contains("IDOC_ERROR_ILLEGAL_TYPE"), error.getMessage());
		assertTrue(error.getMessage().contains("DOCUMENT: type=ZDELVRY1"), error.getMessage());
		assertTrue(received.isEmpty());
	}

	@Test
	void startNeedsAnIDocHandlerFactoryAndARepository() throws Exception
	{
		assertThrows(IDocRuntimeException.class, () -> JCoIDoc.getServer("NOFACTORY").start());
		JCoIDocServer noRepository = JCoIDoc.getServer("NOREPO");
		noRepository.setIDocHandlerFactory(new DefaultIDocHandlerFactory());
		assertThrows(IDocRuntimeException.class, noRepository::start);
	}

	@Test
	void withoutAnIDocHandlerTheCallGoesToTheCallHandlerFactory() throws Exception
	{
		Partners.P740.getClient();
		JCoIDocServer fallback = JCoIDoc.getServer("FALLBACK");
		fallback.setIDocHandlerFactory(new DefaultIDocHandlerFactory());
		fallback.start();
		// The default IDoc handler factory gives this call no handler, and with no call handler
		// factory the sender gets the error key checked next.
		JCoException notSupported = assertThrows(JCoException.class, () -> Partners.P740.send("FALLBACK", order("3", "M3")));
		assertEquals("JCO_ERROR_NOT_SUPPORTED", notSupported.getKey());

		List<JCoFunction> calls = new ArrayList<JCoFunction>();
		JCoIDocServer server = JCoIDoc.getServer("CALL");
		server.setIDocHandlerFactory(new DefaultIDocHandlerFactory());
		// The call handler gets the raw function, so the test reads the IDoc control table
		// directly instead of a document list.
		server.setCallHandlerFactory((context, name) -> (serverContext, function) -> calls.add(function));
		server.start();
		Partners.P740.send("CALL", order("4", "M4"));
		assertEquals(1, calls.size());
		assertEquals("IDOC_INBOUND_ASYNCHRONOUS", calls.get(0).getName());
		assertEquals("0000000000000004", calls.get(0).getTableParameterList().getTable("IDOC_CONTROL_REC_40").getString("DOCNUM"));
		// The send fails when no started server registered this program ID.
		assertThrows(JCoException.class, () -> Partners.P740.send("NOTREGISTERED", order("5", "M5")));
	}
}
