/*
 * Stand-in for a partner application server, in process. It is started from one plain data file
 * that defines its release, code page, client and the IDoc types it knows, and is reached through
 * destinations whose jco.client.ashost and jco.client.sysnr name it. It answers the function
 * modules that read IDoc type metadata from those definitions, and it takes inbound IDocs
 * (IDOC_INBOUND_ASYNCHRONOUS, INBOUND_IDOC_PROCESS), running each TID once and keeping what it
 * received.
 *
 * Definition file, one entry a line, '#' starts a comment:
 *   release 740 | codepage 4103 | client 800
 *   idoctype NAME DESCRIPTION...
 *   extension NAME BASICTYPE DESCRIPTION...
 *   segment TYPE PARENT|- LEVEL M|O MIN MAX DESCRIPTION...   (belongs to the type above it)
 *   field NAME DATATYPE LENGTH DESCRIPTION...                (belongs to the segment above it)
 *   value LOW HIGH|- DESCRIPTION...                          (belongs to the field above it)
 */
package partner;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.rt.ConnectionAttributes;
import com.sap.conn.jco.rt.DefaultRecordMetaData;
import com.sap.conn.jco.rt.DefaultServer;
import com.sap.conn.jco.rt.DefaultTable;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simulates, in process, a partner application server reached over JCo. start reads a line-based
 * definition of release, code page, client and IDoc types into nested IDocType, Segment and Field
 * objects, then registers the partner under host/sysnr in a shared static map, where get finds it
 * and stop removes it. execute dispatches on the function module name: metadata calls are answered
 * from those definitions, and inbound IDoc calls are recorded as Inbound entries in received,
 * skipping a non-null TID already seen. send goes the other way, building the inbound function for
 * the partner's release, filling control rows and fixed-width SDATA from each IDoc's field values,
 * and dispatching it to the server registered under a program ID. segmentField reads one field
 * back out of a received data row by summing the field lengths before it.
 */
public final class PartnerSystem
{
	public static final int JCO_ERROR_COMMUNICATION = 102;
	public static final int JCO_ERROR_SYSTEM_FAILURE = 104;

	/** a field of a segment, with its value ranges: low, high (or null), description */
	static final class Field
	{
		String name, datatype, description;
		int length;
		final List<String[]> values = new ArrayList<String[]>();
	}

	static final class Segment
	{
		String type, parent, description;
		int level;
		boolean mandatory;
		long min, max;
		final List<Field> fields = new ArrayList<Field>();

		int length()
		{
			int length = 0;
			for (Field field : fields)
				length += field.length;
			return length;
		}
	}

	/** a basic type (basicType null) or an extension of one */
	static final class IDocType
	{
		String name, basicType, description;
		final List<Segment> segments = new ArrayList<Segment>();
	}

	/**
	 * what one inbound call brought: its TID, queue, function, the record of its data rows and the
	 * rows, field name to value
	 */
	public static final class Inbound
	{
		public final String tid, queue, function, dataRecord;
		public final List<Map<String, String>> control, data;

		Inbound(String tid, String queue, String function, String dataRecord,
				List<Map<String, String>> control, List<Map<String, String>> data)
		{
			this.tid = tid;
			this.queue = queue;
			this.function = function;
			this.dataRecord = dataRecord;
			this.control = control;
			this.data = data;
		}
	}

	private static final Map<String, PartnerSystem> running = new LinkedHashMap<String, PartnerSystem>();

	private final String address;
	private String release = "", codepage = "1100", client = "000";
	private final Map<String, IDocType> types = new LinkedHashMap<String, IDocType>();
	private final Set<String> tids = new HashSet<String>();
	private final List<Inbound> received = Collections.synchronizedList(new ArrayList<Inbound>());

	private PartnerSystem(String address)
	{
		this.address = address;
	}

	/** starts a partner at host and system number from its definition file */
	public static synchronized PartnerSystem start(String host, String sysnr, Path definition)
			throws IOException
	{
		PartnerSystem partner = new PartnerSystem(host + "/" + sysnr);
		partner.read(Files.readAllLines(definition, StandardCharsets.UTF_8));
		running.put(partner.address, partner);
		return partner;
	}

	public synchronized void stop()
	{
		synchronized (PartnerSystem.class)
		{
			running.remove(address);
		}
	}

	/** the partner running at host and system number */
	public static synchronized PartnerSystem get(String host, String sysnr) throws JCoException
	{
		PartnerSystem partner = running.get(host + "/" + sysnr);
		if (partner == null)
			throw new JCoException(JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION",
					"Connect to partner " + host + "/" + sysnr + " failed: no partner system is running there");
		return partner;
	}

	private void read(List<String> lines)
	{
		IDocType type = null;
		Segment segment = null;
		Field field = null;
		for (String line : lines)
		{
			String[] word = line.replaceFirst("#.*", "").trim().split("\\s+", 8);
			switch (word[0])
			{
				case "": break;
				case "release": release = word[1]; break;
				case "codepage": codepage = word[1]; break;
				case "client": client = word[1]; break;
				case "idoctype":
				case "extension":
					type = new IDocType();
					type.name = word[1];
					type.basicType = word[0].equals("extension") ? word[2] : null;
					type.description = rest(line, word[0].equals("extension") ? 3 : 2);
					types.put(type.name, type);
					break;
				case "segment":
					segment = new Segment();
					segment.type = word[1];
					segment.parent = word[2].equals("-") ? null : word[2];
					segment.level = Integer.parseInt(word[3]);
					segment.mandatory = word[4].equals("M");
					segment.min = Long.parseLong(word[5]);
					segment.max = Long.parseLong(word[6]);
					segment.description = rest(line, 7);
					type.segments.add(segment);
					break;
				case "field":
					field = new Field();
					field.name = word[1];
					field.datatype = word[2];
					field.length = Integer.parseInt(word[3]);
					field.description = rest(line, 4);
					segment.fields.add(field);
					break;
				case "value":
					field.values.add(new String[] { word[1], word[2].equals("-") ? null : word[2], rest(line, 3) });
					break;
				default: throw new IllegalArgumentException("unknown definition line: " + line);
			}
		}
	}

	/** the line from its n-th word on */
	private static String rest(String line, int n)
	{
		String[] word = line.trim().split("\\s+", n + 1);
		return (word.length > n) ? word[n] : "";
	}

	public ConnectionAttributes getAttributes()
	{
		return new ConnectionAttributes(release, codepage);
	}

	public String getClient()
	{
		return client;
	}

	/** what the partner received, oldest first */
	public List<Inbound> getReceived()
	{
		return received;
	}

	/** runs a call; a TID that was run before is not run again */
	public void execute(JCoFunction function, String tid, String queue) throws JCoException
	{
		synchronized (tids)
		{
			if (tid != null && !tids.add(tid))
				return;
		}
		JCoParameterList in = function.getImportParameterList();
		switch (function.getName())
		{
			case "IDOCTYPE_READ_COMPLETE":
				readComplete(function, segments(in.getString("PI_IDOCTYP"), in.getString("PI_CIMTYP")));
				break;
			case "EDI_IDOC_SYNTAX_GET":
				syntax(function.getTableParameterList().getTable("SYNTAX_TABLE"), in.getString("DOCTYP"), "");
				break;
			case "EDI_IDOC_MERGE_WITH_EXTENSION":
				syntax(function.getTableParameterList().getTable("INT_EDISYN"), in.getString("IDOCTYP"),
						in.getString("CIMTYP"));
				break;
			case "EDI_SEGTYP_GET":
				Segment segment = segment(in.getString("SEGTYP"), "SEGTYP_NOT_FOUND");
				function.getExportParameterList().setValue("SEGLEN", Integer.toString(segment.length()));
				function.getExportParameterList().setValue("SEGNAM", segment.type);
				break;
			case "EDI_SEGMENT_DESCRIPTION_GET":
				function.getExportParameterList().setValue("DESCRP",
						segment(in.getString("SEGTYP"), "SEGMENT_UNKNOWN").description);
				break;
			case "DDIF_FIELDINFO_GET":
				// Only segment types from the definition file are found here, taken from whichever
				// type declares them first, whereas the real DDIF_FIELDINFO_GET describes any
				// dictionary table or structure.
				fieldInfo(function.getTableParameterList().getTable("DFIES_TAB"),
						segment(in.getString("TABNAME"), "NOT_FOUND"));
				break;
			case "RFC_READ_TABLE":
				readTable(function, in.getString("QUERY_TABLE"));
				break;
			case "IDOC_INBOUND_ASYNCHRONOUS":
				inbound(function, tid, queue, "IDOC_CONTROL_REC_40", "IDOC_DATA_REC_40");
				break;
			case "INBOUND_IDOC_PROCESS":
				inbound(function, tid, queue, "IDOC_CONTROL", "IDOC_DATA");
				break;
			default:
				throw new JCoException(JCO_ERROR_SYSTEM_FAILURE, "FU_NOT_FOUND",
						"Function module \"" + function.getName() + "\" not found");
		}
	}

	/** the segments of a basic type, with those of an extension of it after them */
	private List<Segment> segments(String typeName, String extensionName) throws AbapException
	{
		IDocType type = types.get(typeName);
		IDocType extension = extensionName.length() == 0 ? null : types.get(extensionName);
		if (type == null || type.basicType != null
				|| (extensionName.length() > 0 && (extension == null || !typeName.equals(extension.basicType))))
			throw new AbapException("OBJECT_UNKNOWN", "IDoc type " + typeName
					+ (extensionName.length() > 0 ? " with extension " + extensionName : "") + " is unknown");
		List<Segment> segments = new ArrayList<Segment>(type.segments);
		if (extension != null)
			segments.addAll(extension.segments);
		return segments;
	}

	private Segment segment(String segmentType, String abapException) throws AbapException
	{
		for (IDocType type : types.values())
			for (Segment segment : type.segments)
				if (segment.type.equals(segmentType))
					return segment;
		throw new AbapException(abapException, "Segment type " + segmentType + " is unknown");
	}

	/** the number of a segment in the list, from 1; 0 for none */
	private static int number(List<Segment> segments, String segmentType)
	{
		for (int i = 0; i < segments.size(); i++)
			if (segments.get(i).type.equals(segmentType))
				return i + 1;
		return 0;
	}

	private static boolean isParent(List<Segment> segments, Segment segment)
	{
		for (Segment other : segments)
			if (segment.type.equals(other.parent))
				return true;
		return false;
	}

	private static String flag(boolean on)
	{
		return on ? "X" : "";
	}

	private void readComplete(JCoFunction function, List<Segment> segments)
	{
		JCoParameterList tables = function.getTableParameterList();
		JCoTable rows = tables.getTable("PT_SEGMENTS");
		JCoTable fields = tables.getTable("PT_FIELDS");
		JCoTable values = tables.getTable("PT_FVALUES");
		for (Segment segment : segments)
		{
			boolean parent = isParent(segments, segment);
			rows.appendRow();
			rows.setValue("NR", Integer.toString(number(segments, segment.type)));
			rows.setValue("SEGMENTTYP", segment.type);
			rows.setValue("SEGMENTDEF", segment.type);
			rows.setValue("SEGLEN", Integer.toString(segment.length()));
			rows.setValue("PARSEG", segment.parent);
			rows.setValue("PARPNO", Integer.toString(number(segments, segment.parent)));
			rows.setValue("PARFLG", flag(parent));
			String prefix = parent ? "GRP_" : "";
			rows.setValue(prefix + "MUSTFL", flag(segment.mandatory));
			rows.setValue(prefix + "OCCMIN", Long.toString(segment.min));
			rows.setValue(prefix + "OCCMAX", Long.toString(segment.max));
			rows.setValue("HLEVEL", Integer.toString(segment.level));
			rows.setValue("DESCRP", segment.description);
			int offset = 0;
			for (Field field : segment.fields)
			{
				fields.appendRow();
				fields.setValue("SEGMENTTYP", segment.type);
				fields.setValue("FIELDNAME", field.name);
				fields.setValue("INTLEN", Integer.toString(field.length));
				fields.setValue("EXTLEN", Integer.toString(field.length));
				fields.setValue("FIELD_POS", Integer.toString(segment.fields.indexOf(field) + 1));
				// SDATA starts after the 63 chars of the data record's own fields
				fields.setValue("BYTE_FIRST", Integer.toString(64 + offset));
				fields.setValue("BYTE_LAST", Integer.toString(63 + offset + field.length));
				fields.setValue("DATATYPE", field.datatype);
				fields.setValue("DESCRP", field.description);
				offset += field.length;
				for (String[] value : field.values)
				{
					values.appendRow();
					values.setValue("STRNAME", segment.type);
					values.setValue("FIELDNAME", field.name);
					values.setValue("FLDVALUE_L", value[0]);
					values.setValue("FLDVALUE_H", value[1]);
					values.setValue("DESCRP", value[2]);
				}
			}
		}
	}

	private void syntax(JCoTable rows, String typeName, String extensionName) throws AbapException
	{
		List<Segment> segments = segments(typeName, extensionName);
		for (Segment segment : segments)
		{
			rows.appendRow();
			rows.setValue("IDOCTYP", typeName);
			rows.setValue("CIMTYP", extensionName);
			rows.setValue("POSNO", Integer.toString(number(segments, segment.type)));
			rows.setValue("SEGTYP", segment.type);
			rows.setValue("PARSEG", segment.parent);
			rows.setValue("PARPNO", Integer.toString(number(segments, segment.parent)));
			rows.setValue("PARFLG", flag(isParent(segments, segment)));
			rows.setValue("MUSTFL", flag(segment.mandatory));
			rows.setValue("OCCMIN", Long.toString(segment.min));
			rows.setValue("OCCMAX", Long.toString(segment.max));
			rows.setValue("HLEVEL", Integer.toString(segment.level));
			rows.setValue("DOCTYP", extensionName.length() > 0 ? extensionName : typeName);
		}
	}

	private void fieldInfo(JCoTable rows, Segment segment)
	{
		int offset = 0;
		for (Field field : segment.fields)
		{
			rows.appendRow();
			rows.setValue("TABNAME", segment.type);
			rows.setValue("FIELDNAME", field.name);
			rows.setValue("POSITION", Integer.toString(segment.fields.indexOf(field) + 1));
			rows.setValue("OFFSET", Integer.toString(offset));
			rows.setValue("LENG", Integer.toString(field.length));
			rows.setValue("INTLEN", Integer.toString(field.length));
			rows.setValue("OUTPUTLEN", Integer.toString(field.length));
			rows.setValue("DATATYPE", field.datatype);
			rows.setValue("FIELDTEXT", field.description);
			offset += field.length;
		}
	}

	/** table EDIDO: DOCTYP, IDOCTYP, CIMTYP and DESCRP of each known type */
	private void readTable(JCoFunction function, String table) throws AbapException
	{
		// Only EDIDO is served, and the call's FIELDS and OPTIONS inputs are ignored, so every
		// known type comes back with all four columns; the real RFC_READ_TABLE selects columns and
		// rows from those inputs.
		if (!table.equals("EDIDO"))
			throw new AbapException("TABLE_NOT_AVAILABLE", "Table " + table + " is not available");
		JCoTable fields = function.getTableParameterList().getTable("FIELDS");
		JCoTable data = function.getTableParameterList().getTable("DATA");
		String[] names = { "DOCTYP", "IDOCTYP", "CIMTYP", "DESCRP" };
		int[] lengths = { 30, 30, 30, 60 };
		for (int i = 0, offset = 0; i < names.length; offset += lengths[i++])
		{
			fields.appendRow();
			fields.setValue("FIELDNAME", names[i]);
			fields.setValue("OFFSET", Integer.toString(offset));
			fields.setValue("LENGTH", Integer.toString(lengths[i]));
			fields.setValue("TYPE", "C");
		}
		for (IDocType type : types.values())
		{
			String basic = (type.basicType != null) ? type.basicType : type.name;
			String extension = (type.basicType != null) ? type.name : "";
			data.appendRow();
			data.setValue("WA", String.format("%-30s%-30s%-30s%s", type.name, basic, extension, type.description));
		}
	}

	private void inbound(JCoFunction function, String tid, String queue, String control, String data)
	{
		JCoParameterList tables = function.getTableParameterList();
		received.add(new Inbound(tid, queue, function.getName(), tables.getTable(data).getMetaData().getName(),
				rows(tables.getTable(control)), rows(tables.getTable(data))));
	}

	/** each row as field name to value; BYTE fields decoded from the partner's code page */
	private List<Map<String, String>> rows(JCoTable table)
	{
		Charset charset = getAttributes().getPartnerCharset();
		DefaultRecordMetaData metaData = ((DefaultTable) table).getMetaData();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int row = 0; row < table.getNumRows(); row++)
		{
			table.setRow(row);
			Map<String, String> values = new LinkedHashMap<String, String>();
			for (int i = 0; i < metaData.getFieldCount(); i++)
				values.put(metaData.getName(i), metaData.getType(i) == DefaultRecordMetaData.TYPE_BYTE
						? new String(table.getByteArray(i), charset).replaceFirst("[ \0]+$", "")
						: table.getString(i));
			rows.add(values);
		}
		return rows;
	}

	/** the control and data records of the IDoc inbound function modules: NAME:LENGTH[N|D|T] */
	private static final String EDI_DC40 = "TABNAM:10 MANDT:3 DOCNUM:16 DOCREL:4 STATUS:2 DIRECT:1 OUTMOD:1 EXPRSS:1 TEST:1"
			+ " IDOCTYP:30 CIMTYP:30 MESTYP:30 MESCOD:3 MESFCT:3 STD:1 STDVRS:6 STDMES:6 SNDPOR:10 SNDPRT:2 SNDPFC:2"
			+ " SNDPRN:10 SNDSAD:21 SNDLAD:70 RCVPOR:10 RCVPRT:2 RCVPFC:2 RCVPRN:10 RCVSAD:21 RCVLAD:70 CREDAT:8D"
			+ " CRETIM:6T REFINT:14 REFGRP:14 REFMES:14 ARCKEY:70 SERIAL:20";
	private static final String EDI_DD40 = "SEGNAM:30 MANDT:3 DOCNUM:16 SEGNUM:6 PSGNUM:6N HLEVEL:2 SDATA:1000";
	private static final String EDI_DC = "TABNAM:10 MANDT:3 DOCNUM:16 DOCREL:4 STATUS:2 DOCTYP:8 DIRECT:1 RCVPOR:10"
			+ " RCVPRT:2 RCVPRN:10 RCVSAD:21 RCVLAD:70 STD:1 STDVRS:6 STDMES:6 MESCOD:3 MESFCT:3 OUTMOD:1 TEST:1"
			+ " SNDPOR:10 SNDPRT:2 SNDPRN:10 SNDSAD:21 SNDLAD:70 REFINT:14 REFGRP:14 REFMES:14 ARCKEY:70 CREDAT:8D"
			+ " CRETIM:6T MESTYP:6 IDOCTYP:8 CIMTYP:8 RCVPFC:2 SNDPFC:2 SERIAL:20 EXPRSS:1";
	private static final String EDI_DD = "TABNAM:10 MANDT:3 DOCNUM:16 SEGNUM:6 SEGNAM:10 PSGNUM:6 HLEVEL:2 DTINT2:2 SDATA:1000";

	private static JCoRecordMetaData record(String name, String fields)
	{
		JCoRecordMetaData record = JCo.createRecordMetaData(name);
		for (String field : fields.split(" "))
		{
			String[] part = field.split(":");
			char type = part[1].charAt(part[1].length() - 1);
			int length = Integer.parseInt(part[1].replaceAll("[NDT]", ""));
			record.add(part[0], type == 'N' ? 6 : type == 'D' ? 1 : type == 'T' ? 3 : 0, length, 0, 2 * length, 0, 0, null, null, null);
		}
		record.lock();
		return record;
	}

	/** the interface of an IDoc inbound function module */
	public JCoFunctionTemplate getFunctionTemplate(String functionName) throws JCoException
	{
		JCoListMetaData tables = JCo.createListMetaData("TABLES");
		if (functionName.equals("IDOC_INBOUND_ASYNCHRONOUS"))
		{
			tables.add("IDOC_CONTROL_REC_40", 99, record("EDI_DC40", EDI_DC40), 0);
			tables.add("IDOC_DATA_REC_40", 99, record("EDI_DD40", EDI_DD40), 0);
		}
		else if (functionName.equals("INBOUND_IDOC_PROCESS"))
		{
			tables.add("IDOC_CONTROL", 99, record("EDI_DC", EDI_DC), 0);
			tables.add("IDOC_DATA", 99, record("EDI_DD", EDI_DD), 0);
		}
		else
			throw new JCoException(JCO_ERROR_SYSTEM_FAILURE, "FU_NOT_FOUND", "Function module \"" + functionName + "\" not found");
		tables.lock();
		return JCo.createFunctionTemplate(functionName, null, null, null, tables, null);
	}

	/** an IDoc the partner sends: its segments, each with its parent's number (0 for the root) */
	public static final class IDoc
	{
		final String type, extension, messageType, number;
		final List<String> segmentTypes = new ArrayList<String>();
		final List<Integer> parents = new ArrayList<Integer>();
		final List<Map<String, String>> values = new ArrayList<Map<String, String>>();

		public IDoc(String type, String extension, String messageType, String number)
		{
			this.type = type;
			this.extension = extension;
			this.messageType = messageType;
			this.number = number;
		}

		/** adds a segment with field name and value pairs; returns its number */
		public int add(int parent, String segmentType, String... fieldsAndValues)
		{
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (int i = 0; i < fieldsAndValues.length; i += 2)
				fields.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
			segmentTypes.add(segmentType);
			parents.add(parent);
			values.add(fields);
			return segmentTypes.size();
		}
	}

	/**
	 * Sends IDocs to the server registered under a program ID, as IDOC_INBOUND_ASYNCHRONOUS, or
	 * INBOUND_IDOC_PROCESS at a release below 4. The server's error comes back as a JCoException.
	 */
	public void send(String programId, IDoc... idocs) throws JCoException
	{
		boolean release4 = release.compareTo("4") >= 0;
		JCoFunction function = getFunctionTemplate(release4 ? "IDOC_INBOUND_ASYNCHRONOUS" : "INBOUND_IDOC_PROCESS").getFunction();
		JCoTable control = function.getTableParameterList().getTable(release4 ? "IDOC_CONTROL_REC_40" : "IDOC_CONTROL");
		JCoTable data = function.getTableParameterList().getTable(release4 ? "IDOC_DATA_REC_40" : "IDOC_DATA");
		for (IDoc idoc : idocs)
		{
			control.appendRow();
			control.setValue("TABNAM", release4 ? "EDI_DC40" : "EDI_DC");
			control.setValue("MANDT", client);
			control.setValue("DOCNUM", String.format("%016d", Long.parseLong(idoc.number)));
			control.setValue("DOCREL", release);
			control.setValue("DIRECT", "1");
			control.setValue("IDOCTYP", idoc.type);
			control.setValue("CIMTYP", idoc.extension);
			control.setValue("MESTYP", idoc.messageType);
			if (!release4)
				control.setValue("DOCTYP", idoc.extension.length() > 0 ? idoc.extension : idoc.type);
			List<Segment> segments = segments(idoc.type, idoc.extension);
			for (int i = 0; i < idoc.segmentTypes.size(); i++)
			{
				Segment segment = segments.get(number(segments, idoc.segmentTypes.get(i)) - 1);
				StringBuilder sdata = new StringBuilder();
				for (Field field : segment.fields)
				{
					String value = idoc.values.get(i).getOrDefault(field.name, "");
					sdata.append(String.format("%-" + field.length + "." + field.length + "s", value));
				}
				data.appendRow();
				if (!release4)
					data.setValue("TABNAM", "EDI_DD");
				data.setValue("SEGNAM", segment.type);
				data.setValue("MANDT", client);
				data.setValue("DOCNUM", String.format("%016d", Long.parseLong(idoc.number)));
				data.setValue("SEGNUM", String.format("%06d", i + 1));
				data.setValue("PSGNUM", String.format("%06d", idoc.parents.get(i)));
				data.setValue("HLEVEL", String.format("%02d", segment.level));
				data.setValue("SDATA", sdata.toString());
			}
		}
		final ConnectionAttributes attributes = getAttributes();
		DefaultServer.getRegistered(programId).dispatch(() -> attributes, function);
	}

	/** the value of a segment field within a received data row's SDATA */
	public String segmentField(Map<String, String> dataRow, String fieldName) throws AbapException
	{
		Segment segment = segment(dataRow.get("SEGNAM"), "SEGMENT_UNKNOWN");
		String sdata = dataRow.get("SDATA");
		int offset = 0;
		for (Field field : segment.fields)
		{
			if (field.name.equals(fieldName))
				return sdata.substring(Math.min(offset, sdata.length()),
						Math.min(offset + field.length, sdata.length())).trim();
			offset += field.length;
		}
		throw new IllegalArgumentException("segment " + segment.type + " has no field " + fieldName);
	}
}
