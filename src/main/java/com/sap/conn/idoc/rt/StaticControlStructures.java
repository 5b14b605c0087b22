/*
 * Supplies record metadata for two fixed control-record layouts, built from tables with one row
 * per field. getControlStructureMetaData first checks the cache. On a miss it picks the table by
 * exact name and turns each row into field metadata. It then takes the record length from where
 * the last row ends, locks the result and caches it. The method is static and synchronized, so the
 * cache is filled once per name and every thread gets the same instance.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocMetaDataUnavailableException;

import java.util.HashMap;
import java.util.Map;

/**
 * The control record layouts EDI_DC40 (from release 4.0 on) and EDI_DC (release 3.x). Each field
 * is given as name, datatype (0 CHAR, 1 DATE, 3 TIME), length and offset in characters, in the
 * same char layout as the static connector repositories use for these structures.
 */
public final class StaticControlStructures
{
	/**
	 * Row columns are name, type index into DATATYPE_NAMES, length, offset and description. The
	 * fields are contiguous: each offset is the previous offset plus its length, e.g. TABNAM 0+10
	 * puts MANDT at 10. The last row, SERIAL at 504, ends at 524.
	 */
	private static final Object[][] EDI_DC40 = {
		{ "TABNAM", 0, 10, 0, "Name of Table Structure" },
		{ "MANDT", 0, 3, 10, "Client" },
		{ "DOCNUM", 0, 16, 13, "IDoc number" },
		{ "DOCREL", 0, 4, 29, "SAP Release for IDoc" },
		{ "STATUS", 0, 2, 33, "Status of IDoc" },
		{ "DIRECT", 0, 1, 35, "Direction" },
		{ "OUTMOD", 0, 1, 36, "Output mode" },
		{ "EXPRSS", 0, 1, 37, "Overriding in inbound processing" },
		{ "TEST", 0, 1, 38, "Test flag" },
		{ "IDOCTYP", 0, 30, 39, "Name of basic type" },
		{ "CIMTYP", 0, 30, 69, "Extension (defined by customer)" },
		{ "MESTYP", 0, 30, 99, "Message type" },
		{ "MESCOD", 0, 3, 129, "Message code" },
		{ "MESFCT", 0, 3, 132, "Message Function" },
		{ "STD", 0, 1, 135, "EDI standard, flag" },
		{ "STDVRS", 0, 6, 136, "EDI standard, version and release" },
		{ "STDMES", 0, 6, 142, "EDI message type" },
		{ "SNDPOR", 0, 10, 148, "Sender port (SAP System, external subsystem)" },
		{ "SNDPRT", 0, 2, 158, "Partner type of sender" },
		{ "SNDPFC", 0, 2, 160, "Partner Function of Sender" },
		{ "SNDPRN", 0, 10, 162, "Partner Number of Sender" },
		{ "SNDSAD", 0, 21, 172, "Sender address (SADR)" },
		{ "SNDLAD", 0, 70, 193, "Logical address of sender" },
		{ "RCVPOR", 0, 10, 263, "Receiver port" },
		{ "RCVPRT", 0, 2, 273, "Partner Type of Receiver" },
		{ "RCVPFC", 0, 2, 275, "Partner function of recipient" },
		{ "RCVPRN", 0, 10, 277, "Partner Number of Receiver" },
		{ "RCVSAD", 0, 21, 287, "Recipient address (SADR)" },
		{ "RCVLAD", 0, 70, 308, "Logical address of recipient" },
		{ "CREDAT", 1, 8, 378, "Created on" },
		{ "CRETIM", 3, 6, 386, "Created at" },
		{ "REFINT", 0, 14, 392, "Transmission file (EDI Interchange)" },
		{ "REFGRP", 0, 14, 406, "Message group (EDI Message Group)" },
		{ "REFMES", 0, 14, 420, "Message (EDI Message)" },
		{ "ARCKEY", 0, 70, 434, "Key for external message archive" },
		{ "SERIAL", 0, 20, 504, "Serialization" },
	};

	/**
	 * Holds many of the same field names in a different order and with shorter type and message
	 * fields (MESTYP 6, IDOCTYP 8). Its last row, EXPRSS at 463 with length 1, ends at 464.
	 */
	private static final Object[][] EDI_DC = {
		{ "TABNAM", 0, 10, 0, "Name of external structure" },
		{ "MANDT", 0, 3, 10, "Client" },
		{ "DOCNUM", 0, 16, 13, "IDoc number" },
		{ "DOCREL", 0, 4, 29, "SAP Release for IDoc" },
		{ "STATUS", 0, 2, 33, "Status of IDoc" },
		{ "DOCTYP", 0, 8, 35, "IDoc type" },
		{ "DIRECT", 0, 1, 43, "Direction for IDoc transmission" },
		{ "RCVPOR", 0, 10, 44, "Receiver port (SAP System, EDI subsystem)" },
		{ "RCVPRT", 0, 2, 54, "Partner Type of Receiver" },
		{ "RCVPRN", 0, 10, 56, "Partner Number of Receiver" },
		{ "RCVSAD", 0, 21, 66, "IDoc: SADR fields in total" },
		{ "RCVLAD", 0, 70, 87, "Logical address of recipient" },
		{ "STD", 0, 1, 157, "EDI Standard" },
		{ "STDVRS", 0, 6, 158, "Version of EDI standard" },
		{ "STDMES", 0, 6, 164, "EDI message type" },
		{ "MESCOD", 0, 3, 170, "Logical message code" },
		{ "MESFCT", 0, 3, 173, "Logical message function" },
		{ "OUTMOD", 0, 1, 176, "Output Mode" },
		{ "TEST", 0, 1, 177, "Test flag" },
		{ "SNDPOR", 0, 10, 178, "Sender port (SAP System, EDI subsystem)" },
		{ "SNDPRT", 0, 2, 188, "Partner type of sender" },
		{ "SNDPRN", 0, 10, 190, "Partner Number of Sender" },
		{ "SNDSAD", 0, 21, 200, "IDoc: SADR fields in total" },
		{ "SNDLAD", 0, 70, 221, "Logical address of sender" },
		{ "REFINT", 0, 14, 291, "Reference to interchange file" },
		{ "REFGRP", 0, 14, 305, "Reference to message group" },
		{ "REFMES", 0, 14, 319, "Reference to message" },
		{ "ARCKEY", 0, 70, 333, "EDI archive key" },
		{ "CREDAT", 1, 8, 403, "IDoc Created On" },
		{ "CRETIM", 3, 6, 411, "IDoc creation time" },
		{ "MESTYP", 0, 6, 417, "Logical message type" },
		{ "IDOCTYP", 0, 8, 423, "Name of basic type" },
		{ "CIMTYP", 0, 8, 431, "Extension" },
		{ "RCVPFC", 0, 2, 439, "Partner Function of Recipient" },
		{ "SNDPFC", 0, 2, 441, "Partner Function of Sender" },
		{ "SERIAL", 0, 20, 443, "EDI/ALE: Serialization field" },
		{ "EXPRSS", 0, 1, 463, "Overriding in inbound processing" },
	};

	/**
	 * Indexed by the type column: 0 gives CHAR, 1 DATS and 3 TIMS. Slot 2 is null, and no row in
	 * either table uses type 2.
	 */
	private static final String[] DATATYPE_NAMES = { "CHAR", "DATS", null, "TIMS" };

	/**
	 * A plain HashMap, guarded only because its sole user is the static synchronized method; any
	 * new access must hold the class lock too.
	 */
	private static final Map<String, DefaultIDocRecordMetaData> CACHE =
		new HashMap<String, DefaultIDocRecordMetaData>();

	private StaticControlStructures()
	{
	}

	/**
	 * @return the locked metadata of the control structure "EDI_DC40" or "EDI_DC", one instance
	 *         per name
	 * @throws IDocMetaDataUnavailableException for any other name
	 */
	public static synchronized DefaultIDocRecordMetaData getControlStructureMetaData(String name)
		throws IDocMetaDataUnavailableException
	{
		// A hit returns the instance built on the first call, already locked.
		DefaultIDocRecordMetaData metaData = CACHE.get(name);
		if (metaData != null)
			return metaData;

		// The match is exact and case-sensitive. A null name matches neither table, since
		// equals(null) is false, so null ends in the exception below.
		Object[][] fields = "EDI_DC40".equals(name) ? EDI_DC40 : "EDI_DC".equals(name) ? EDI_DC : null;
		if (fields == null)
			throw new IDocMetaDataUnavailableException("No control structure metadata for " + name);

		// Sized to the row count: 36 fields for EDI_DC40, 37 for EDI_DC.
		metaData = new DefaultIDocRecordMetaData(name, fields.length);
		int end = 0;
		for (Object[] field : fields)
		{
			String fieldName = (String) field[0];
			// The casts work because the table literals autobox their ints to Integer.
			int type = (Integer) field[1];
			int length = (Integer) field[2];
			int offset = (Integer) field[3];
			String description = (String) field[4];
			// Both length arguments get the same value because the layout counts characters.
			DefaultIDocFieldMetaData fieldMetaData = new DefaultIDocFieldMetaData(fieldName, length,
				length, DATATYPE_NAMES[type], null, null, description, null, false);
			// Each length/offset pair receives the same values, again because the one char layout
			// serves for both.
			metaData.add(fieldName, type, length, offset, length, offset, 0, description, null,
				fieldMetaData);
			// Overwritten on every row, so only the last row counts. This gives the record length
			// because both tables are in ascending offset order with the last field ending
			// furthest: 524 and 464.
			end = offset + length;
		}
		metaData.setRecordLength(end, end);
		// Locked before it goes into the cache, so the first caller and every later caller get the
		// same locked object.
		metaData.lock();
		CACHE.put(name, metaData);
		return metaData;
	}
}
