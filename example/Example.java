/*
 * Builds one order IDoc, checks it, and round-trips it through XML. It then sends the order to a
 * partner system and reads back what the partner recorded. Last, it starts an IDoc server and has
 * the partner send an IDoc to it. The repository and factory from the start are used by every
 * later step. The destination "EXAMPLE" serves both the repository lookup and the send, and the
 * handler must be set before server.start().
 */
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.idoc.jco.JCoIDocServer;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;

import java.nio.file.Path;
import java.util.Map;

import partner.PartnerSystem;

/**
 * Uses the library with the stand-ins: run it in this folder, beside partner.def,
 * EXAMPLE.jcoDestination and EXAMPLE.jcoServer.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		// the host's part: start the partner system
		PartnerSystem partner = PartnerSystem.start("localhost", "00", Path.of("partner.def"));

		// a repository from a destination
		JCoDestination destination = JCoDestinationManager.getDestination("EXAMPLE");
		// The repository supplies the segment and field definitions that createIDocDocument and
		// xml.parse need; the factory creates documents and the XML processor.
		IDocRepository repository = JCoIDoc.getIDocRepository(destination);
		IDocFactory factory = JCoIDoc.getIDocFactory();

		// an IDoc created and filled
		IDocDocument order = factory.createIDocDocument(repository, "ZORDERS1");
		order.setMessageType("ZORD");
		order.setRecipientPartnerType("LS");
		order.setRecipientPartnerNumber("PARTNER");
		order.setSenderPort("EXAMPLE");
		order.setSenderPartnerType("LS");
		order.setSenderPartnerNumber("JAVA");
		// The segments form a single chain: root, E1HEAD, E1ITEM, E1SCHED. The parse-back output
		// below reaches MATNR by getChild(0).getChild(0), which works only because of this shape.
		IDocSegment head = order.getRootSegment().addChild("E1HEAD");
		head.setValue("BELNR", "4711");
		head.setValue("WAERS", "EUR");
		IDocSegment item = head.addChild("E1ITEM");
		item.setValue("POSNR", "10");
		item.setValue("MATNR", "WIDGET-1");
		IDocSegment schedule = item.addChild("E1SCHED");
		schedule.setValue("EDATU", "20261224");
		schedule.setValue("MENGE", "12");
		// Checked before rendering and sending, so a document that breaks its type's rules fails
		// here with an exception rather than later.
		order.checkSyntax();

		// rendered to XML and parsed back
		IDocXMLProcessor xml = factory.getIDocXMLProcessor();
		String text = xml.render(order, IDocXMLProcessor.RENDER_WITH_TABS_AND_LF);
		System.out.println("Rendered:\n" + text);
		IDocDocumentList parsed = xml.parse(repository, text);
		// getChild(0) on the root gives E1HEAD, and its getChild(0) gives E1ITEM, where MATNR was
		// set.
		System.out.println("Parsed back: " + parsed.size() + " IDoc of type " + parsed.get(0).getIDocType()
				+ " with " + parsed.get(0).getNumSegments() + " segments, material "
				+ parsed.get(0).getRootSegment().getChild(0).getChild(0).getString("MATNR"));

		// sent to the partner
		JCoIDoc.send(order, IDocFactory.IDOC_VERSION_3, destination, "EXAMPLETID0001");
		// get(0) assumes the send just above is the first call the partner recorded.
		PartnerSystem.Inbound inbound = partner.getReceived().get(0);
		System.out.println("\nThe partner received " + inbound.function + " with TID " + inbound.tid + ":");
		// Each row is one segment record, printed by its SEGNAM, SEGNUM, PSGNUM and SDATA entries.
		for (Map<String, String> row : inbound.data)
			System.out.println("  " + row.get("SEGNAM") + " " + row.get("SEGNUM") + "/" + row.get("PSGNUM") + ": "
					+ row.get("SDATA"));

		// an IDoc server whose handler prints what the partner sends it
		JCoIDocServer server = JCoIDoc.getServer("EXAMPLE");
		// The factory lambda returns a handler. For each IDoc in the list, the handler prints the
		// first segment under the root; field 0 is labelled BELNR, so this depends on BELNR being
		// the first field of E1HEAD.
		server.setIDocHandlerFactory(context -> (serverContext, list) -> {
			System.out.println("\nThe server received " + list.size() + " IDoc(s):");
			for (int i = 0; i < list.size(); i++)
			{
				IDocSegment first = list.get(i).getRootSegment().getChild(0);
				System.out.println("  IDoc " + list.get(i).getIDocNumber() + " of type " + list.get(i).getIDocType()
						+ ", " + first.getType() + " BELNR=" + first.getString(0) + ", "
						+ list.get(i).getNumSegments() + " segments");
			}
		});
		// Started only after the handler factory is set, so IDocs arriving from the partner have a
		// handler.
		server.start();
		PartnerSystem.IDoc idoc = new PartnerSystem.IDoc("ZORDERS1", "", "ZORD", "815");
		// Each add returns an int that the next call passes as its first argument. The first call
		// passes 0, and the nesting on the next line chains E1HEAD, E1ITEM and E1SCHED.
		int header = idoc.add(0, "E1HEAD", "BELNR", "0815", "WAERS", "EUR");
		idoc.add(idoc.add(header, "E1ITEM", "POSNR", "000010", "MATNR", "GADGET-2"), "E1SCHED", "MENGE", "5");
		partner.send("IDOC_EXAMPLE", idoc);
	}
}
