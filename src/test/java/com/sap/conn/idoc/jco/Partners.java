package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;

import java.nio.file.Path;

import partner.PartnerSystem;

/**
 * The partners the tests talk to: destination P740 (release 740, code page 4103), P31 (31I,
 * 1100) and P1100 (740, 1100), started once from the definitions in the test resources.
 */
final class Partners
{
	static final PartnerSystem P740 = start("00", "partner740.def");
	static final PartnerSystem P31 = start("01", "partner31.def");
	static final PartnerSystem P1100 = start("02", "partner1100.def");

	private static PartnerSystem start(String sysnr, String definition)
	{
		try
		{
			return PartnerSystem.start("localhost", sysnr, Path.of(definition));
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	static JCoDestination destination(String name) throws Exception
	{
		return JCoDestinationManager.getDestination(name);
	}

	static IDocRepository repository(String destination) throws Exception
	{
		return JCoIDoc.getIDocRepository(destination(destination));
	}
}
