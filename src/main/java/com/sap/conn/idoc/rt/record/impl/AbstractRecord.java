/*
 * Holds the field values of one record in fixed-width character slots whose positions come from
 * locked metadata offsets (boffset) and lengths (blength): a single char buffer for a plain
 * record, and one char array per row when the TABLE bit is set. Typed getters read the current
 * row's slot and parse it by field type, and setters encode into the slot with blank or zero
 * padding, then clear the field's UNINITIALIZED_PARAMETER bit and mark the record modified. The
 * constructor needs locked metadata and sizes the buffers through ensureBufferCapacity, which
 * fills new space through initializeRow. The row field selects the table row every accessor works
 * on, and the methods that walk rows (toString, copyFrom) save and restore it.
 */
package com.sap.conn.idoc.rt.record.impl;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRecord;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.record.MetaDataBase;
import com.sap.conn.idoc.rt.record.Record;
import com.sap.conn.idoc.rt.record.RecordConstants;
import com.sap.conn.idoc.rt.record.RecordMetaData;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.idoc.rt.util.Codecs;
import com.sap.conn.idoc.rt.util.FastStringBuffer;
import com.sap.conn.idoc.rt.util.SyncDateFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

/**
 * <code>AbstractRecord</code> is an abstract common super class for all Records
 * <code>Structure</code> and <code>Table</code>.
 * 
 */
public abstract class AbstractRecord implements Record, Serializable, Cloneable {
    /**
     * Fixed serial version, so serialized records keep matching this class.
     */
    static final long serialVersionUID = 1000L;
    /**
     * Single-bit kinds tested with & against recType. The TABLE bit decides whether chars come
     * from tableDataRows[row] or from data. toString tests TABLE, STRUCTURE, REQUEST, RESPONSE and
     * PARAMETER in that order, so the first set bit names the kind.
     */
    protected static final byte PARAMETER =  0x01;
    protected static final byte STRUCTURE =  0x02;
    protected static final byte TABLE =      0x04;
    protected static final byte SEGMENT =    0x08;
    protected static final byte REQUEST =    0x10;
    protected static final byte RESPONSE =   0x20;

    /**
     * The constructor overwrites this default with the low byte of its int argument.
     */
    protected byte recType = PARAMETER;
    /**
     * Bit kept in each flags byte: set means the field has not been given a value. Every
     * successful setter clears it, copyFrom mirrors the source's bit, and a flag byte newly grown
     * by ensureBufferCapacity starts at 0, which counts as initialized.
     */
    public static final int UNINITIALIZED_PARAMETER = 0x00000001;
    /** the corresponding meta data object */
    protected AbstractMetaData metaData = null;

    // Value storage buffers
    protected char[] data = RecordConstants.EMPTY_CHAR_ARRAY;
    /**
     * Row buffers used instead of data whenever the TABLE bit is set. This class never allocates
     * them; copyContent clones them and copyFrom snapshots and restores the outer array.
     */
    protected char[][] tableDataRows = null;
    /**
     * Object slots, metaData.numOdata per row. A field reaches its slot through metaData.oindex.
     * equals and hashCode walk numRows * numOdata entries, and copyContent deep-copies nested
     * records and byte arrays.
     */
    protected Object[] odata = RecordConstants.EMPTY_OBJ_ARRAY;
    /**
     * One byte per field, grown by ensureBufferCapacity to metaData.numFields; only the
     * UNINITIALIZED_PARAMETER bit is read or written in this class.
     */
    protected byte[] flags = RecordConstants.EMPTY_BYTE_ARRAY;
    /**
     * Cloned by copyContent and saved and restored by copyFrom; nothing else in this class reads
     * it.
     */
    protected byte[] opcode = RecordConstants.EMPTY_BYTE_ARRAY;
    /**
     * Only copyContent touches this array, cloning it when the source has one.
     */
    protected int[] delta = null;
    /**
     * Chars per row, equal to the end of the last field. Example: last field at offset 10 with
     * length 4 gives 14.
     */
    protected int rowLength = 0;

    /**
     * A new table starts with 0 rows and every other kind with 1. While a table has 0 rows,
     * checkRowCapacity makes the row accessors throw.
     */
    protected int numRows = 0;
    /**
     * Row index used by every encode and decode helper to choose tableDataRows[row]; plain records
     * ignore it.
     */
    protected int row = 0;
    /**
     * Set by setModified and copyFrom. checkIfInitialized reads a nested record's value of it.
     */
    protected boolean modified = false;

    /**
     * Shared static date formats. encodeDATE stores dates in the compact yyyyMMdd form after
     * trying the ISO form first. decodeDATE tries the compact form first and falls back to ISO.
     */
    protected static final SyncDateFormat daterfc = new SyncDateFormat("yyyyMMdd");
    protected static final SyncDateFormat dateiso = new SyncDateFormat("yyyy-MM-dd");
    /**
     * DateFormat for parsing <code>CHAR</code> and <code>TIME</code> fields.
     * <code>TIME</code> fields have the format HHMMSS .
     */
    protected static final SyncDateFormat timerfc = new SyncDateFormat("HHmmss");
    /**
     * ISO time form. encodeTIME tries it before HHmmss and always stores HHmmss; decodeTIME tries
     * it only after HHmmss fails.
     */
    protected static final SyncDateFormat timeiso = new SyncDateFormat("HH:mm:ss");

    private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /** Creates a new instance of AbstractRecord. */
    AbstractRecord(MetaDataBase metaData) {
        // Package-level shortcut that builds a PARAMETER record.
        this(PARAMETER, metaData);
    }

    /**
     * Validates and adopts the metadata, sets the kind and row count, then sizes the buffers. The
     * metadata must be stored first because ensureBufferCapacity reads the field layout from it.
     */
    protected AbstractRecord(int recType, MetaDataBase metaData) {
        if (metaData == null) {
            // A null metadata is rejected before any field is read from it.
            throw new IllegalArgumentException(new FastStringBuffer(150).append("The metaData equals null is passed into Record").toString());
        }
        // Unlocked metadata is refused, because the buffer sizes and slot positions are derived
        // from its layout right here.
        if (!metaData.isLocked()) {
            throw new IllegalArgumentException(new FastStringBuffer(150)
                .append("The metaData is not locked. Only locked instances are allowed. Use the JCoMetaData.lock() API.").toString());
        }
        // Metadata of this package's own class is used as is; any other RecordMetaData is wrapped
        // so that the arrays read below (type, boffset, blength, oindex) are available.
        if (metaData instanceof AbstractMetaData) {
            this.metaData = (AbstractMetaData)metaData;
        } else if (metaData instanceof RecordMetaData) {
            this.metaData = new DefaultRecordMetaData((RecordMetaData)metaData);
        } else {
            throw new IllegalArgumentException(new FastStringBuffer(150)
                .append("The metaData is neither instance of JCoRecordMetaData nor JCoListMetaData. ").append(metaData == null ? "null" : metaData.getClass().getName()).append(" is passed into Record").toString());
        }
        // Only the low 8 bits of recType are kept, which covers every kind constant above.
        this.recType = (byte)recType;
        // Example: a TABLE record starts with numRows 0, so ensureBufferCapacity returns right
        // after computing rowLength and leaves data, odata and flags at their empty defaults.
        numRows = ((this.recType & TABLE) != 0) ? 0 : 1;
        ensureBufferCapacity();
        // Tracing happens only at level INFO3 and prints the identity hash in hex.
        if (Trace.isOn(Trace.INFO3)) {
            Trace.fireTrace(Trace.INFO3, new FastStringBuffer(200).append("[JCoAPI] Record() >>> ").append(Integer.toHexString(getObjectId())).append("]").toString());
        }
    }

    /**
     * Builds fresh buffers from the source's metadata, then copyContent replaces them with copies
     * of the source's.
     */
    protected AbstractRecord(AbstractRecord value) {
        this(value.getBaseMetaData());
        copyContent(value);
        if (Trace.isOn(Trace.INFO3)) {
            Trace.fireTrace(Trace.INFO3, new FastStringBuffer(200).append("[JCoAPI] Record() >>> ").append(Integer.toHexString(getObjectId())).toString());
        }

    }

    /**
     * super.clone shares every array with this record. The clone gets its own flags here, and
     * copyContent gives it its own char buffers, delta, opcode and odata, with nested records
     * cloned as well.
     */
    public Object clone() {
        try {
            AbstractRecord obj = (AbstractRecord)super.clone();
            // copyContent never assigns flags, so without this line the clone and the original
            // would write into the same flag bytes.
            obj.flags = flags.clone();
            obj.copyContent(this);
            return obj;
        } catch (CloneNotSupportedException ex) {
            // Because the class implements Cloneable, Object.clone does not throw here.
            return null;
        }
    }

    /**
     * Two records are equal when metadata, row count, kind, object-slot count and both tabLength
     * entries match, every row's rowLength chars match, and all object slots match. Flags, the
     * modified state and the current row are not compared.
     */
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof AbstractRecord)) return false;
        AbstractRecord rec = (AbstractRecord)obj;

        if (!metaData.equals(rec.metaData)) return false;
        if (numRows != rec.numRows) return false;
        if (recType != rec.recType) return false;
        if (metaData.numOdata != rec.metaData.numOdata) return false;
        if (metaData.tabLength[1] != rec.metaData.tabLength[1]) return false;
        if (metaData.tabLength[0] != rec.metaData.tabLength[0]) return false;

        // With rowLength 0 there are no chars to compare and only the object slots decide.
        if (rowLength > 0) {
            for (int rowId = 0; rowId < numRows; rowId++) {
                char[] d1;
                char[] d2;

                // Tables compare row by row through tableDataRows, while any other kind compares
                // data once per counted row.
                if ((recType & TABLE) != 0) {
                    d1 = tableDataRows[rowId];
                    d2 = rec.tableDataRows[rowId];
                } else {
                    d1 = data;
                    d2 = rec.data;
                }
                for (int i = 0; i < rowLength; i++) {
                    if (d1[i] != d2[i]) return false;
                }
            }
        }
        {
            // Nested records and Strings are compared with equals and byte arrays by content. A
            // slot holding any other type is only traced as critical and does not make the records
            // unequal.
            int size = numRows * metaData.numOdata;
            for (int i = 0; i < size; i++) {
                if (odata[i] != null || rec.odata[i] != null) {
                    if (odata[i] == null && rec.odata[i] != null) return false;
                    if (odata[i] != null && rec.odata[i] == null) return false;
                    if (odata[i] instanceof AbstractRecord || odata[i] instanceof String) {
                        if (!odata[i].equals(rec.odata[i])) {
                            return false;
                        }
                    } else if (odata[i] instanceof byte[]) {
                        if (!Arrays.equals((byte[])odata[i], (byte[])rec.odata[i])) {
                            return false;
                        }
                    } else if (odata[i] != null) {
                        Trace.fireTraceCritical(new FastStringBuffer(120).append("[JCoAPI] AbstractRecord.equals() Unknown object type inside JCO.Record:").append(odata[i].getClass().getName()).toString());
                    }
                }
            }
        }
        return true;
    }

    public int hashCode() {
        // Folds the metadata hash, then every char of every row and every non-null object slot,
        // each with a factor of 31. Example: metadata hash h and a single char 'A' (65) give 31*h
        // + 65.
        int hashcode = getBaseMetaData().hashCode();

        if (rowLength > 0) {
            for (int rowId = 0; rowId < numRows; rowId++) {
                char[] data = ((recType & TABLE) != 0) ? tableDataRows[rowId] : this.data;
                for (int i = 0; i < rowLength; i++) {
                    hashcode = 31 * hashcode + data[i];
                }
            }
        }
        {
            int size = numRows * metaData.numOdata;
            for (int i = 0; i < size; i++) {
                if (odata[i] != null) {
                    // byte arrays by content, as equals compares them
                    hashcode = 31 * hashcode + ((odata[i] instanceof byte[]) ? Arrays.hashCode((byte[])odata[i]) : odata[i].hashCode());
                }
            }
        }
        return hashcode;
    }


    /**
     * Identity hash, used only to label trace lines.
     */
    protected int getObjectId() {
        return System.identityHashCode(this);
    }

    /**
     * Copies the state and the buffers of the given record into this record.
     */
    public void copyContent(AbstractRecord src) {
        recType = src.recType;
        numRows = src.numRows;
        row = src.row;
        modified = src.modified;

        if (rowLength > 0) {
            if (src.tableDataRows != null) {
                tableDataRows = new char[src.tableDataRows.length][];
                // Only the first numRows rows are cloned; any slots of the source row array beyond
                // them stay null in the copy.
                for (int i = 0; i < src.numRows; i++) {
                    tableDataRows[i] = src.tableDataRows[i].clone();
                }
            } else if (src.data != null) {
                data = src.data.clone();
            }
        }
        if (src.delta != null) {
            delta = src.delta.clone();
        }
        // An empty source opcode leaves this record's opcode unchanged.
        if (src.opcode != null && src.opcode.length > 0) {
            opcode = src.opcode.clone();
        }
        // Deep copy of the object slots: nested records are cloned recursively and byte arrays
        // duplicated, while Strings and other objects are shared.
        if (src.odata != null && src.odata.length > 0) {
            odata = new Object[src.odata.length];
            for (int i = 0; i < odata.length; i++) {
                Object o = src.odata[i];
                if (o != null) {
                    if (o instanceof AbstractRecord) {
                        o = ((AbstractRecord)o).clone();
                    } else if (o instanceof byte[]) {
                        o = ((byte[])o).clone();
                    }
                }
                odata[i] = o;
            }
        }
    }

    /**
     * Builds, but does not throw, an exception naming the field, its type and the requested target
     * type. The cast to IDocRecord means the concrete subclass must implement IDocRecord.
     */
    protected IDocConversionException createConversionException(int index, String to_type) {
        return new IDocConversionException(
            (IDocRecord)this,
            metaData.name[index],
            new StringBuilder(200).append("Cannot convert field ").append(metaData.name[index]).append(" of type ").append(AbstractMetaData.getJCOTypeString(metaData.type[index])).append(" to ").append(to_type).toString());
    }

    /**
     * Message for a failed write. The offending value is quoted when given; the numeric setters
     * pass null, so their message leaves it out.
     */
    protected IDocConversionException createConversionException(int index, String from_type, String value) {
        if (value != null) {
            return new IDocConversionException(
                (IDocRecord)this,
                metaData.name[index],
                new StringBuilder(200)
                    .append("Cannot convert a value of '")
                    .append(value)
                    .append("' from type ")
                    .append(from_type)
                    .append(" to ")
                    .append(AbstractMetaData.getJCOTypeString(metaData.type[index]))
                    .append(" at field ")
                    .append(metaData.name[index])
                    .toString());
        }
        return new IDocConversionException(
            (IDocRecord)this,
            metaData.name[index],
            new StringBuilder(200).append("Cannot convert a value from type ").append(from_type).append(" to ").append(AbstractMetaData.getJCOTypeString(metaData.type[index])).append(" at field ").append(
                metaData.name[index]).toString());
    }

    /**
     * Delegates to the metadata and, on failure, rethrows with the record's name in the message.
     */
    public int indexOf(String fieldName) throws IDocFieldNotFoundException {
        try {
            return metaData.indexOf(fieldName);
        } catch (IDocFieldNotFoundException exc) {
            throw new IDocFieldNotFoundException(
                (IDocRecord)this,
                fieldName,
                new StringBuilder(100)
                    .append("Field \"")
                    .append(fieldName)
                    .append("\" is not a member of IDocRecord \"")
                    .append(metaData.recName)
                    .append("\".").toString());
        }
    }


    /**
     * The row argument is ignored: a write to any row marks the whole record as modified.
     */
    protected void setModified(int row) {
        modified = true;
    }

    /**
     * The record counts as initialized in three cases: a nested record of a TYPE_STRUCTURE field
     * is initialized or modified, the record has a TYPE_TABLE field, or any field's
     * UNINITIALIZED_PARAMETER bit is clear. As a side effect, TYPE_STRUCTURE and TYPE_TABLE fields
     * get their bit cleared here.
     */
    protected final boolean checkIfInitialized() {
        boolean isInitialized = false;
        for (int i = 0; i < metaData.numFields; i++) {
            switch (metaData.type[i]) {
                case MetaDataBase.TYPE_STRUCTURE:
                    // The object slot of a TYPE_STRUCTURE field must hold an AbstractRecord, and the
                    // check recurses into it.
                    AbstractRecord rec = (AbstractRecord)(odata[metaData.oindex[i]]);
                    // A nested record counts when it has an initialized field or was modified;
                    // only then is this field's bit cleared.
                    if (rec.checkIfInitialized()  || rec.modified) {
                        flags[i] &= ~UNINITIALIZED_PARAMETER;
                        isInitialized = true;
                    }
                    break;
                case MetaDataBase.TYPE_TABLE:
                    flags[i] &= ~UNINITIALIZED_PARAMETER;
                    isInitialized = true;
                    break;
            }
        }
        // Second pass: stops at the first field whose bit is clear, and breaks at once if the
        // first pass already decided. Example: flags {1, 0, 1} with no structure or table field
        // gives true at the second field.
        for (int i = 0; i < metaData.numFields; i++) {
            if (!isInitialized)
                isInitialized = (flags[i] & UNINITIALIZED_PARAMETER) == 0;
            else
                break;
        }
        return isInitialized;
    }

    /**
     * Returns null here, so initializeRow only pads fields unless a subclass returns a default.
     */
    protected String getDefaultValue(int index) {
        return null;
    }

    /**
     * Fills one row with initial values, field by field. row is set to irow during the loop and
     * restored afterwards, so getDefaultValue runs with the row being filled as the current row.
     * Field types outside the two groups below keep whatever chars they had.
     */
    protected void initializeRow(int irow) {
        int row_save = row;
        row = irow;
        String defval = null;
        char[] data = null;

        if (rowLength > 0) {
            // With rowLength 0 no buffer is chosen, since there are no chars to fill.
            data = ((recType & TABLE) != 0) ? tableDataRows[irow] : this.data;
        }
        for (int ifield = 0; ifield < metaData.numFields; ifield++) {
            int itype = metaData.type[ifield];
            defval = getDefaultValue(ifield);
            // CHAR, STRUCTURE, TABLE, STRING and XSTRING fields are blank-filled. Only CHAR then
            // takes the default, truncated to the field length: default "AB" in a 4-char field
            // gives "AB  ".
            if (itype == MetaDataBase.TYPE_CHAR || itype == MetaDataBase.TYPE_STRUCTURE || itype == MetaDataBase.TYPE_TABLE || itype == MetaDataBase.TYPE_STRING || itype == MetaDataBase.TYPE_XSTRING) {
                int istart = metaData.boffset[ifield];
                int iend = istart + metaData.blength[ifield];
                for (int i = istart; i < iend; i++)
                    data[i] = ' ';
                if (itype == MetaDataBase.TYPE_CHAR && (defval != null)) {
                    int ioffset = metaData.boffset[ifield];
                    int ilength = Math.min(metaData.blength[ifield], defval.length());
                    defval.getChars(0, ilength, data, ioffset);
                }
            } else if (itype == MetaDataBase.TYPE_DATE || itype == MetaDataBase.TYPE_TIME || itype == MetaDataBase.TYPE_NUM) {
                // DATE, TIME and NUM are zero-filled, and a default is copied over the front
                // without right alignment. Example: default "12" in a 5-char NUM field gives
                // "12000".
                int istart = metaData.boffset[ifield];
                int iend = istart + metaData.blength[ifield];
                for (int i = istart; i < iend; i++) {
                    data[i] = '0';
                }
                if (defval != null) {
                    int ioffset = metaData.boffset[ifield];
                    int ilength = Math.min(metaData.blength[ifield], defval.length());
                    defval.getChars(0, ilength, data, ioffset);
                }
            }
        }
        row = row_save;
    }

    /**
     * Recomputes rowLength, then grows odata, data and flags to match the metadata. New buffers
     * are first filled by initializeRow(0), and the old contents are then copied back over their
     * start, so values already set survive and only the added tail keeps the initial fill.
     */
    protected void ensureBufferCapacity() {
        Object[] old_odata = null;
        char[] old_data = null;
        boolean should_init = false;

        if (metaData.numFields > 0) {
            // Taking the end of the last field as the row length relies on the fields being laid
            // out in ascending offset order.
            rowLength = metaData.boffset[metaData.numFields - 1] + metaData.blength[metaData.numFields - 1];
        }
        // An empty table gets nothing allocated here, not even flags, until rows exist.
        if (numRows == 0) {
            return;
        }
        if (odata == null || odata.length < metaData.numOdata) {
            if (odata != null && odata.length > 0) {
                old_odata = odata;
            }
            odata = new Object[metaData.numOdata];
            should_init = true;
        }
        if (data == null || data.length < rowLength) {
            if (data != null && data.length > 0) {
                old_data = data;
            }
            data = new char[rowLength];
            should_init = true;
        }
        if (should_init) {
            initializeRow(0);
            if (old_data != null && old_data.length > 0) {
                System.arraycopy(old_data, 0, data, 0, old_data.length);
            }
            if (old_odata != null && old_odata.length > 0) {
                System.arraycopy(old_odata, 0, odata, 0, old_odata.length);
            }
        }
        // Old flag bits are kept; the added bytes are 0, which reads as initialized.
        if (flags.length < metaData.numFields) {
            byte[] newFlags = new byte[metaData.numFields];
            if (flags.length > 0) {
                System.arraycopy(flags, 0, newFlags, 0, flags.length);
            }
            flags = newFlags;
        }
    }

    /**
     * Only a table can have no rows, because every other kind is created with numRows 1. Getters
     * and setters call this first, so an empty table fails with IllegalStateException rather than
     * an index error.
     */
    protected final void checkRowCapacity() {
        if ((recType & TABLE) != 0 && numRows == 0) {
            throw new IllegalStateException("Trying to access row values in a table which does not have any rows yet");
        }
    }

    /**
     * Returns the live data array itself, not a copy; table rows live in tableDataRows instead.
     */
    protected char[] getRawBuffer() {
        return data;
    }

    protected int getRawBufferLength() {
        // The row width computed by ensureBufferCapacity.
        return rowLength;
    }


    /**
     * Re-initializes row 0 only; flags, object slots and the modified state stay as they are.
     */
    public void clear() {
        initializeRow(0);
    }

    /**
     * Copies field values from another record and returns the number of fields copied. When both
     * layouts match exactly, the chars and the object slots of the source's current row are
     * block-copied. Otherwise the fields are matched by name and type and copied one by one over
     * every source row, with this record's buffers restored if anything fails.
     */
    public int copyFrom(Record sourceRecord) {
        AbstractRecord source = (AbstractRecord)sourceRecord;
        // A null source, a source with no fields or one with no rows copies nothing and returns 0.
        if (source == null || source.metaData.numFields == 0 || source.numRows == 0) return 0;

        // check if metaData is equal
        if (source.metaData.numFields == metaData.numFields) {
            boolean metadata_equals = true;
            for (int i = 0; i < source.metaData.numFields; i++) {
                // Names are compared with !=, so only the identical String instance counts here;
                // names that are equal but distinct instances fall through to the name-matching
                // path below, which uses equals.
                if (source.metaData.type[i] != metaData.type[i] || source.metaData.name[i] != metaData.name[i] || source.metaData.boffset[i] != metaData.boffset[i] || source.metaData.blength[i] != metaData.blength[i]) {
                    metadata_equals = false;
                    break;
                }
            }
            if (metadata_equals) {
                ensureBufferCapacity();
                if (rowLength > 0) {
                    // Copies source.rowLength chars starting at the first field's offset.
                    System.arraycopy(source.data, source.metaData.boffset[0], data, metaData.boffset[0], source.rowLength);
                }

                // copy object data
                int dst_idx = 0, src_idx = source.row * source.metaData.numOdata;
                for (int i = 0, count = metaData.numOdata; i < count; i++, dst_idx++, src_idx++) {
                    // A null source slot leaves the target slot as it was.
                    if (source.odata[src_idx] != null) {
                        if ((source.odata[src_idx] instanceof String)) {
                            odata[dst_idx] = source.odata[src_idx];
                        } else if (source.odata[src_idx] instanceof AbstractRecord) {
                            odata[dst_idx] = ((AbstractRecord)source.odata[src_idx]).clone();
                        } else if ((source.odata[src_idx] instanceof byte[])) {
                            odata[dst_idx] = ((byte[])source.odata[src_idx]).clone();
                        } else {
                            Trace.fireTraceCritical(new FastStringBuffer(120).append("[JCoAPI] JCO.Record.copyFrom() unknown type ").append(source.odata[src_idx].getClass().getName()).append(" in ").append(metaData.recName).toString());
                        }
                    }
                }
                // The result is a single-row record, whatever the row count was before.
                numRows = 1;
                for (int i = 0; i < metaData.numFields; i++) {
                    // Each field's initialized state is taken from the source, so fields that were
                    // unset in the source are unset here too.
                    if ((source.flags[i] & UNINITIALIZED_PARAMETER) != 0) {
                        flags[i] |= UNINITIALIZED_PARAMETER;
                    } else {
                        flags[i] &= ~UNINITIALIZED_PARAMETER;
                    }
                }
                modified = true;
                return metaData.numFields;
            }
        }

        // index[i] becomes the target field with the same type and an equal name as source field
        // i, or -1 when there is none; n counts the matches. Example: source fields A, B and
        // target fields B, C of the same types give index {-1, 0} and n = 1.
        int n = 0;
        int[] index = new int[source.metaData.numFields];
        int irow_save = source.row, jrow_save = row, jnum_rows_save = numRows;
        boolean modified_save = modified;

        char[] data_save = null, temp_src_data = null, temp_dst_data = null;
        char[][] table_data_rows_save = null;
        Object[] odata_save = null;
        byte[] opcode_save = null;
        byte[] flags_save = null;

        try {
            // check if the field names and types in both records are the same
            for (int i = 0; i < source.metaData.numFields; i++) {
                index[i] = -1;
                for (int j = 0; j < metaData.numFields; j++) {
                    if (source.metaData.type[i] == metaData.type[j]) {
                        if (source.metaData.name[i].equals(metaData.name[j])) {
                            index[i] = j;
                            n++;
                            break;
                        }
                    }
                }
            }
            // No common field: returns 0 before anything is saved or changed.
            if (n == 0) return n;

            // save record buffers to restore them on failure
            if (flags != null) {
                flags_save = new byte[flags.length];
                System.arraycopy(flags, 0, flags_save, 0, flags.length);
            }
            if (data != null) {
                data_save = new char[data.length];
                System.arraycopy(data, 0, data_save, 0, data.length);
            }
            if (tableDataRows != null) {
                table_data_rows_save = new char[tableDataRows.length][];
                System.arraycopy(tableDataRows, 0, table_data_rows_save, 0, tableDataRows.length);
            }
            if (odata != null) {
                odata_save = new Object[odata.length];
                System.arraycopy(odata, 0, odata_save, 0, odata.length);
            }
            if (opcode != null) {
                opcode_save = new byte[opcode.length];
                System.arraycopy(opcode, 0, opcode_save, 0, opcode.length);
            }

            ensureBufferCapacity();
            for (int i = 0, itype, ioffset, ilength, joffset, jlength, j, k; i < source.metaData.numFields; i++) {
                if ((j = index[i]) >= 0) {
                    // For a table, writing starts at the row index equal to the row count before
                    // the copy; any other kind always writes row 0.
                    row = ((recType & TABLE) != 0) ? jnum_rows_save : 0;
                    itype = source.metaData.type[i];
                    ioffset = source.metaData.boffset[i];
                    ilength = source.metaData.blength[i];
                    joffset = metaData.boffset[j];
                    jlength = metaData.blength[j];
                    // The shorter of the two lengths is copied. Example: a 10-char source into a
                    // 6-char target copies 6 chars, and a 4-char source into it copies 4 chars and
                    // pads the other 2.
                    ilength = Math.min(ilength, jlength);

                    if ((source.flags[i] & UNINITIALIZED_PARAMETER) != 0) {
                        flags[j] |= UNINITIALIZED_PARAMETER;
                    } else {
                        flags[j] &= ~UNINITIALIZED_PARAMETER;
                    }

                    // source.row is moved through every source row because the source getters used
                    // below read the current row; the finally block puts it back.
                    for (source.row = 0; source.row < source.numRows; source.row++) {

                        // The char rows are picked only when this record has char data; with
                        // rowLength 0 the raw-copy branches have nothing to work on.
                        if (rowLength > 0) {
                            temp_src_data = ((source.recType & TABLE) != 0) ? source.tableDataRows[source.row] : source.data;
                            temp_dst_data = ((recType & TABLE) != 0) ? tableDataRows[row] : data;
                        }
                        switch (itype) {
                            // Character fields are padded with blanks when the target is longer;
                            // TYPE_BYTE below is padded with '\0' instead.
                            case MetaDataBase.TYPE_CHAR:
                                System.arraycopy(temp_src_data, ioffset, temp_dst_data, joffset, ilength);
                                for (k = ilength; k < jlength; k++)
                                    temp_dst_data[joffset + k] = ' ';
                                break;
                            // BCD, NUM, STRING and XSTRING go through the source's getters and this
                            // record's setValue, so the target applies its own encoding and length
                            // checks.
                            case MetaDataBase.TYPE_BCD:
                                // source.getBigDecimal reads at source.row, while setValue writes
                                // at this record's current row.
                                setValue(j, source.getBigDecimal(i));
                                break;
                            case MetaDataBase.TYPE_BYTE:
                                System.arraycopy(temp_src_data, ioffset, temp_dst_data, joffset, ilength);
                                for (k = ilength; k < jlength; k++)
                                    temp_dst_data[joffset + k] = '\0';
                                break;
                            case MetaDataBase.TYPE_NUM:
                                setValue(j, source.decodeNUM(i));
                                break;
                            case MetaDataBase.TYPE_STRING:
                            case MetaDataBase.TYPE_XSTRING:
                                setValue(j, source.getValue(i));
                                break;
                            // Other types are copied raw without padding, so the rest of a longer
                            // target field keeps its old chars.
                            default:
                                System.arraycopy(temp_src_data, ioffset, temp_dst_data, joffset, ilength);
                        }
                        // The target row advances once per source row, in step with source.row.
                        row++;
                    }
                }
            }
            modified = true;

        } catch (Throwable t) {
            // restore saved buffers
            row = jrow_save;
            numRows = jnum_rows_save;
            data = data_save;
            tableDataRows = table_data_rows_save;
            odata = odata_save;
            opcode = opcode_save;
            flags = flags_save;

            modified = modified_save;
            source.row = irow_save;
            // nothing was copied: the caller gets the error
            throw new IDocRuntimeException(t);
        } finally {
            // Runs on success as well, so after copyFrom both records keep the current row they
            // had before the call.
            source.row = irow_save;
            row = jrow_save;
        }
        // Returns the number of matched fields, not the number of rows written.
        return n;
    }

    public int getFieldCount() {
        return metaData.numFields;
    }

    /**
     * Returns the stored metadata, which is the wrapping DefaultRecordMetaData when the
     * constructor had to wrap.
     */
    public MetaDataBase getBaseMetaData() {
        return metaData;
    }

    /**
     * Only CHAR, DATE, TIME and NUM yield an object: a String, a Date, a Date and a digit String. Any
     * other type throws the unchecked IDocRuntimeException.
     */
    public Object getValue(int index) throws IDocConversionException {
        // Checks that a table has rows before checking the index, which is the order every getter
        // here uses.
        checkRowCapacity();
        metaData.checkIndex(index);
        int itype = metaData.type[index];

        switch (itype) {
            case MetaDataBase.TYPE_CHAR:
                return decodeCHAR(index);
            case MetaDataBase.TYPE_DATE:
                return decodeDATE(index);
            case MetaDataBase.TYPE_TIME:
                return decodeTIME(index);
            case MetaDataBase.TYPE_NUM:
                return decodeNUM(index);
            default:
                // Unlike the other getters, failure here is the unchecked wrapper rather than the
                // declared IDocConversionException.
                throw new IDocRuntimeException(createConversionException(index, "object"));
        }
    }

    /**
     * DATE and TIME come back as their stored chars with trailing blanks removed, not parsed; NUM
     * is read the same way. Other types throw the unchecked wrapper.
     */
    public String getString(int index) {
        checkRowCapacity();
        metaData.checkIndex(index);
        int itype = metaData.type[index];

        switch (itype) {
            case MetaDataBase.TYPE_CHAR:
                return decodeCHAR(index);
            case MetaDataBase.TYPE_DATE:
                return decodeCHAR(index);
            case MetaDataBase.TYPE_TIME:
                return decodeCHAR(index);
            case MetaDataBase.TYPE_NUM:
                return decodeNUM(index);
            default:
                throw new IDocRuntimeException(createConversionException(index, "java.lang.String"));
        }
    }

    /**
     * Trailing blanks are dropped before the check, so "A   " gives 'A', a blank field gives ' ',
     * and two or more non-blank chars throw.
     */
    public char getChar(int index) throws IDocConversionException {
        checkRowCapacity();
        metaData.checkIndex(index);

        boolean conversion_error = false;
        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_CHAR) {
            String value = decodeCHAR(index);
            if (value == null || value.length() == 0) {
                return ' ';
            } else if (value.length() == 1) {
                return value.charAt(0);
            } else {
                conversion_error = true;
            }
        } else {
            conversion_error = true;
        }

        if (conversion_error) {
            throw createConversionException(index, "char");
        }
        return ' ';
    }

    /**
     * Only fields of length 0 or 1 are accepted. CHAR and STRING go through getChar and must fit a
     * signed byte: 'A' (65) casts back to 65 and is returned, while a char of value 233 casts to
     * -23 and throws. Other types go through getShort and must lie within -128 to 127.
     */
    public byte getByte(int index) throws IDocConversionException {
        metaData.checkIndex(index);

        if (metaData.blength[index] <= 1) {
            int itype = metaData.type[index];
            if (itype == MetaDataBase.TYPE_CHAR || itype == MetaDataBase.TYPE_STRING) {
                char c = getChar(index);
                byte b = (byte)c;
                if (b == c) {
                    return b;
                }
            } else {
                short value = getShort(index);
                byte casted_value = (byte)value;
                if (casted_value == value) {
                    return casted_value;
                }
            }
        }
        throw createConversionException(index, "byte");
    }

    public final byte getByte(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getByte(indexOf(fieldName));
    }

    /**
     * Narrows getDouble's result, so a magnitude beyond the float range turns into an infinity
     * instead of failing.
     */
    public float getFloat(int index) throws IDocConversionException {
        metaData.checkIndex(index);

        double value = getDouble(index);
        return (float)value;
    }

    public final float getFloat(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getFloat(indexOf(fieldName));
    }

    /**
     * Parses the stored digits of a NUM or CHAR field after removing trailing blanks: a stored
     * "00042" gives 42. A blank field (empty text), a leading blank, a value beyond the short
     * range or any other type all end in a conversion exception.
     */
    public short getShort(int index) throws IDocConversionException {
        checkRowCapacity();
        metaData.checkIndex(index);

        boolean conversion_error = false;
        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_NUM) {
            try {
                return Short.parseShort(decodeNUM(index));
            } catch (NumberFormatException ex) {
                conversion_error = true;
            }
        } else if (itype == MetaDataBase.TYPE_CHAR) {
            try {
                return Short.parseShort(decodeCHAR(index));
            } catch (NumberFormatException ex) {
                conversion_error = true;
            }
        } else {
            conversion_error = true;
        }

        if (conversion_error) {
            throw createConversionException(index, "short");
        }
        return 0;
    }

    /**
     * Same rules as getShort with the int range: "99999" passes here but fails in getShort.
     */
    public int getInt(int index) throws IDocConversionException {
        checkRowCapacity();
        metaData.checkIndex(index);

        boolean conversion_error = false;
        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_NUM) {
            try {
                return Integer.parseInt(decodeNUM(index));
            } catch (NumberFormatException ex) {
                conversion_error = true;
            }
        } else if (itype == MetaDataBase.TYPE_CHAR) {
            try {
                return Integer.parseInt(decodeCHAR(index));
            } catch (NumberFormatException ex) {
                conversion_error = true;
            }
        } else {
            conversion_error = true;
        }

        if (conversion_error) {
            throw createConversionException(index, "int");
        }
        return 0;
    }

    /**
     * Same rules as getShort with the long range.
     */
    public long getLong(int index) throws IDocConversionException {
        checkRowCapacity();
        metaData.checkIndex(index);

        boolean conversion_error = false;
        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_NUM) {
            try {
                return Long.parseLong(decodeNUM(index));
            } catch (NumberFormatException ex) {
                conversion_error = true;
            }
        } else if (itype == MetaDataBase.TYPE_CHAR) {
            try {
                return Long.parseLong(decodeCHAR(index));
            } catch (NumberFormatException ex) {
                conversion_error = true;
            }
        } else {
            conversion_error = true;
        }

        if (conversion_error) {
            throw createConversionException(index, "long");
        }
        return 0;
    }

    /**
     * Same parsing as getShort without a range limit; an empty or non-numeric text still fails.
     */
    public BigInteger getBigInteger(int index) throws IDocConversionException {
        checkRowCapacity();
        metaData.checkIndex(index);

        boolean conversion_error = false;
        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_NUM) {
            try {
                return new BigInteger(decodeNUM(index));
            } catch (NumberFormatException ex) {
                conversion_error = true;
            }
        } else if (itype == MetaDataBase.TYPE_CHAR) {
            try {
                return new BigInteger(decodeCHAR(index));
            } catch (NumberFormatException ex) {
                conversion_error = true;
            }
        } else {
            conversion_error = true;
        }
        if (conversion_error) {
            throw createConversionException(index, "java.math.BigInteger");
        }
        return null;
    }

    /**
     * Double.valueOf trims surrounding whitespace itself, so " 4.5" parses here although getInt
     * rejects a leading blank; an empty text still fails.
     */
    public double getDouble(int index) throws IDocConversionException {
        checkRowCapacity();
        metaData.checkIndex(index);

        boolean conversion_error = false;
        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_NUM) {
            try {
                return Double.valueOf(decodeNUM(index)).doubleValue();
            } catch (NumberFormatException ex) {
                conversion_error = true;
            }
        } else if (itype == MetaDataBase.TYPE_CHAR) {
            try {
                return Double.valueOf(decodeCHAR(index)).doubleValue();
            } catch (NumberFormatException ex) {
                conversion_error = true;
            }
        } else {
            conversion_error = true;
        }
        if (conversion_error) {
            throw createConversionException(index, "double");
        }

        return 0;
    }

    /**
     * Keeps the exact decimal text, so "1.50" keeps a scale of 2.
     */
    public BigDecimal getBigDecimal(int index) throws IDocConversionException {
        checkRowCapacity();
        metaData.checkIndex(index);

        boolean conversion_error = false;
        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_NUM) {
            try {
                return new BigDecimal(decodeNUM(index));
            } catch (NumberFormatException ex) {
                conversion_error = true;
            }
        } else if (itype == MetaDataBase.TYPE_CHAR) {
            try {
                return new BigDecimal(decodeCHAR(index));
            } catch (NumberFormatException ex) {
                conversion_error = true;
            }
        } else {
            conversion_error = true;
        }

        if (conversion_error) {
            throw createConversionException(index, "java.math.BigDecimal");
        }
        return null;
    }

    /**
     * CHAR, DATE and STRING are parsed as dates and TIME as a time. A blank or all-zero date yields
     * null.
     */
    public Date getDate(int index) throws IDocConversionException {
        checkRowCapacity();
        metaData.checkIndex(index);

        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_DATE || itype == MetaDataBase.TYPE_CHAR  || itype == MetaDataBase.TYPE_STRING) {
            // CHAR and STRING text goes through the same two date forms as DATE, compact first and
            // ISO second.
            return decodeDATE(index);
        } else if (itype == MetaDataBase.TYPE_TIME) {
            // A TIME field yields a Date that carries only the parsed time of day.
            return decodeTIME(index);
        } else {
            throw createConversionException(index, "java.util.Date");
        }
    }

    /**
     * Mirror of getDate: CHAR, TIME and STRING are read as a time, DATE as a date.
     */
    public Date getTime(int index) throws IDocConversionException {
        checkRowCapacity();
        metaData.checkIndex(index);

        int itype = metaData.type[index];
        // CHAR and STRING text goes through the same two time forms as TIME, HHmmss first and
        // HH:mm:ss second.
        if (itype == MetaDataBase.TYPE_TIME || itype == MetaDataBase.TYPE_CHAR  || itype == MetaDataBase.TYPE_STRING) {
            return decodeTIME(index);
        } else if (itype == MetaDataBase.TYPE_DATE) {
            return decodeDATE(index);
        } else {
            throw createConversionException(index, "java.util.Date");
        }
    }

    /**
     * Only CHAR is accepted; the text without trailing blanks is encoded with the platform default
     * charset.
     */
    public byte[] getByteArray(int index) throws IDocConversionException {
        checkRowCapacity();
        metaData.checkIndex(index);

        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_CHAR) {
            return decodeCHAR(index).getBytes();
        } else {
            throw createConversionException(index, "byte[]");
        }
    }

    /**
     * Unlike getString, this returns the full field width with its blanks: a 5-char field holding
     * "AB" returns 5 chars.
     */
    public char[] getCharArray(int index) throws IDocConversionException {
        checkRowCapacity();
        metaData.checkIndex(index);

        int itype = metaData.type[index];
        switch (itype) {
            case MetaDataBase.TYPE_CHAR:
            case MetaDataBase.TYPE_NUM:
                return decodeCHARARRAY(index);
            default:
                throw createConversionException(index, "char[]");
        }
    }

    /**
     * A byte stream over the same bytes getByteArray returns.
     */
    public InputStream getBinaryStream(int index) throws IDocConversionException {
        checkRowCapacity();
        metaData.checkIndex(index);

        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_CHAR) {
            return new ByteArrayInputStream(decodeCHAR(index).getBytes());
        } else {
            throw createConversionException(index, "java.io.InputStream");
        }
    }

    /**
     * A char stream over the text without trailing blanks.
     */
    public Reader getCharacterStream(int index) throws IDocConversionException {
        checkRowCapacity();
        metaData.checkIndex(index);

        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_CHAR) {
            return new StringReader(decodeCHAR(index));
        } else {
            throw createConversionException(index, "java.io.Reader");
        }
    }

    /**
     * A null or empty string resets the field through setDefault. CHAR text is truncated or
     * blank-padded to the field length; NUM must be plain digits that fit; DATE and TIME must
     * parse in one of their two forms. The flag is cleared and the record marked modified only
     * after a successful write.
     */
    public void setValue(int index, String value) throws IDocConversionException, IDocSyntaxException {
        checkRowCapacity();
        metaData.checkIndex(index);
        if (value == null || value.length() == 0) {
            setDefault(index);
            return;
        }

        boolean conversion_error = false;
        int itype = metaData.type[index];

        if (itype == MetaDataBase.TYPE_CHAR) {
            encodeCHAR(value, index);
        } else if (itype == MetaDataBase.TYPE_NUM) {
            try {
                // encodeNUM reports bad digits and too many digits with its own
                // IDocConversionException, which passes straight through this method.
                encodeNUM(value, index);
            } catch (NumberFormatException ex) {
                conversion_error = true;
            }
        } else if (itype == MetaDataBase.TYPE_DATE) {
            try {
                // Any exception while parsing a date, not only ParseException, becomes a
                // conversion exception that quotes the input.
                encodeDATE(value, index);
            } catch (Exception ex) {
                conversion_error = true;
            }
        } else if (itype == MetaDataBase.TYPE_TIME) {
            try {
                encodeTIME(value, index);
            } catch (Exception ex) {
                conversion_error = true;
            }
        } else {
            // Any field type other than CHAR, NUM, DATE and TIME rejects text.
            conversion_error = true;
        }
        if (conversion_error) {
            throw createConversionException(index, "java.lang.String", value);
        }
        flags[index] &= ~UNINITIALIZED_PARAMETER;
        setModified(row);
    }


    public final String getClassNameOfValue(String fieldName) throws IDocFieldNotFoundException {
        return metaData.getClassNameOfField(indexOf(fieldName));
    }

    public final Object getValue(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getValue(indexOf(fieldName));
    }

    public final String getString(String fieldName) throws IDocFieldNotFoundException {
        return getString(indexOf(fieldName));
    }

    public final char getChar(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getChar(indexOf(fieldName));
    }

    public final short getShort(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getShort(indexOf(fieldName));
    }

    public final int getInt(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getInt(indexOf(fieldName));
    }

    public final long getLong(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getLong(indexOf(fieldName));
    }

    public final BigInteger getBigInteger(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getBigInteger(indexOf(fieldName));
    }

    public final double getDouble(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getDouble(indexOf(fieldName));
    }

    public final BigDecimal getBigDecimal(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getBigDecimal(indexOf(fieldName));
    }

    public final Date getDate(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getDate(indexOf(fieldName));
    }

    public final Date getTime(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getTime(indexOf(fieldName));
    }

    public final byte[] getByteArray(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getByteArray(indexOf(fieldName));
    }

    public final char[] getCharArray(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getCharArray(indexOf(fieldName));
    }

    public final InputStream getBinaryStream(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getBinaryStream(indexOf(fieldName));
    }

    public final Reader getCharacterStream(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
        return getCharacterStream(indexOf(fieldName));
    }

    /**
     * CHAR, DATE, TIME and NUM get blanks, "00000000", "000000" or all zeros and are marked as set. Any
     * other type is left untouched, with its flag and the modified state unchanged.
     */
    protected void setDefault(int index) {
        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_CHAR) {
            encodeCHAR("", index);
        } else if (itype == MetaDataBase.TYPE_DATE) {
            // initial date value
            encodeCHAR("00000000", index);
        } else if (itype == MetaDataBase.TYPE_TIME) {
            // initial time value
            encodeCHAR("000000", index);
        } else if (itype == MetaDataBase.TYPE_NUM) {
            try {
                encodeNUM(0L, index);
            } catch (IDocConversionException exc) {
                // zero always fits, so this cannot happen
            }
        } else {
            return;
        }
        flags[index] &= ~UNINITIALIZED_PARAMETER;
        setModified(row);
    }


    public void setValue(int index, char value) throws IDocConversionException, IDocSyntaxException {
        // A single char goes through the array setter with length 1.
        setValue(index, new char[] {value}, 0, 1);
    }

    public void setValue(int index, char[] value) throws IDocConversionException, IDocSyntaxException {
        // Writes the whole array through the range setter.
        setValue(index, value, 0, value.length);
    }

    /**
     * Checks the index before the row count. A null array or a zero length resets the field; a
     * negative length or a range past the array end is rejected. Example: an array of 4 chars with
     * from 2 and length 3 needs 5 chars and throws. Only CHAR fields accept chars.
     */
    public void setValue(int index, char[] value, int from, int length) throws IDocConversionException, IDocSyntaxException {
        metaData.checkIndex(index);
        checkRowCapacity();

        if (value == null || length == 0) {
            setDefault(index);
            return;
        }
        if (length < 0) {
            throw new IllegalArgumentException(new FastStringBuffer().append("Illegal length [").append(length).append("] was passed. Current field ").append(metaData.name[index]).toString());
        }
        if (value.length < from + length) {
            throw new IllegalArgumentException(new FastStringBuffer().append("Array length [").append(value.length).append("] less than length was passed [").append(from + length).append("]. Current field ").append(
                metaData.name[index]).toString());
        }

        boolean conversion_error = false;
        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_CHAR) {
            encodeCHARS(value, from, length, index);
        } else {
            conversion_error = true;
        }
        if (conversion_error) {
            throw createConversionException(index, "char[]", new String(value, from, length));
        }
        flags[index] &= ~UNINITIALIZED_PARAMETER;
        setModified(row);
    }

    /**
     * NUM gets zero-padded digits and rejects negatives; CHAR gets the decimal text, so -5 is
     * stored as "-5" followed by blanks.
     */
    public void setValue(int index, short value) throws IDocConversionException, IDocSyntaxException {
        metaData.checkIndex(index);
        checkRowCapacity();

        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_NUM) {
            encodeNUM(value, index);
        } else if (itype == MetaDataBase.TYPE_CHAR) {
            encodeCHAR(Short.toString(value), index);
        } else {
            throw createConversionException(index, "short", null);
        }
        flags[index] &= ~UNINITIALIZED_PARAMETER;
        setModified(row);
    }

    public void setValue(int index, int value) throws IDocConversionException, IDocSyntaxException {
        metaData.checkIndex(index);
        checkRowCapacity();
        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_NUM) {
            try {
                // Any failure from encodeNUM is rethrown as a conversion exception carrying the
                // cause's message.
                encodeNUM(value, index);
            } catch (Exception ex) {
                throw new IDocConversionException((IDocRecord)this, metaData.name[index], ex.getMessage(), ex);
            }
        } else if (itype == MetaDataBase.TYPE_CHAR) {
            // Text longer than the field is cut: 123456 in a 4-char CHAR field is stored as
            // "1234".
            encodeCHAR(Integer.toString(value), index);
        } else {

            throw createConversionException(index, "int", null);
        }
        flags[index] &= ~UNINITIALIZED_PARAMETER;
        setModified(row);
    }

    /**
     * Same rules as the short setter with the long range.
     */
    public void setValue(int index, long value) throws IDocConversionException, IDocSyntaxException {
        metaData.checkIndex(index);
        checkRowCapacity();

        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_NUM) {
            encodeNUM(value, index);
        } else if (itype == MetaDataBase.TYPE_CHAR) {
            encodeCHAR(Long.toString(value), index);
        } else {

            throw createConversionException(index, "long", null);
        }
        flags[index] &= ~UNINITIALIZED_PARAMETER;
        setModified(row);
    }

    /**
     * Only CHAR accepts a double, stored in Double.toString form, for example "0.5" or "1.0E10",
     * and cut to the field length.
     */
    public void setValue(int index, double value) throws IDocConversionException, IDocSyntaxException {
        metaData.checkIndex(index);
        checkRowCapacity();
        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_CHAR) {
            encodeCHAR(Double.toString(value), index);
        } else {
            throw createConversionException(index, "double", null);
        }
        flags[index] &= ~UNINITIALIZED_PARAMETER;
        setModified(row);
    }

    /**
     * A null or empty array resets the field; otherwise only CHAR accepts it, storing the text
     * from Codecs.Hex.encode.
     */
    public void setValue(int index, byte[] value) throws IDocConversionException, IDocSyntaxException {
        metaData.checkIndex(index);
        checkRowCapacity();
        if (value == null || value.length == 0) {
            setDefault(index);
            return;
        }
        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_CHAR) {
            encodeCHAR(Codecs.Hex.encode(value), index);
        } else {
            throw createConversionException(index, "byte[]", null);
        }
        flags[index] &= ~UNINITIALIZED_PARAMETER;
        setModified(row);
    }

    /**
     * Dispatches on the value's runtime type first, so a String, char array or boxed number always
     * goes to its own setter whatever the field type. Short is widened to the int setter and Float
     * to the double setter. The remaining cases also require a matching field type.
     */
    public void setValue(int index, Object value) throws IDocConversionException, IDocSyntaxException {
        metaData.checkIndex(index);
        checkRowCapacity();
        if (value == null) {
            setDefault(index);
            return;
        }
        BigDecimal bd;
        int itype = metaData.type[index];
        if (value instanceof String) {
            setValue(index, (String)value);
        } else if (value instanceof char[]) {
            setValue(index, (char[])value);
        } else if (value instanceof Integer) {
            setValue(index, ((Integer)value).intValue());
        } else if (value instanceof Long) {
            setValue(index, ((Long)value).longValue());
        } else if (value instanceof Short) {
            setValue(index, ((Short)value).intValue());
        } else if (value instanceof Double) {
            setValue(index, ((Double)value).doubleValue());
        } else if (value instanceof Float) {
            setValue(index, ((Float)value).doubleValue());
        } else if (value instanceof BigInteger && itype == MetaDataBase.TYPE_NUM) {
            // BigInteger text goes straight into a NUM field, so a negative value fails the digit
            // check.
            encodeNUM(value.toString(), index);
        } else if (value instanceof BigDecimal && itype == MetaDataBase.TYPE_FLOAT) {
            bd = (BigDecimal)value;
            bd = bd.setScale(metaData.decimals[index], BigDecimal.ROUND_HALF_EVEN);
            setValue(index, bd.doubleValue());
        } else if (itype == MetaDataBase.TYPE_DATE && value instanceof Date) {
            // A Date is formatted in ISO form and parsed again by the String setter, which stores
            // it as yyyyMMdd.
            setValue(index, dateiso.format((Date)value));
        } else if (itype == MetaDataBase.TYPE_TIME && value instanceof Date) {
            // A Date is formatted as HH:mm:ss and stored by the String setter as HHmmss.
            setValue(index, timeiso.format((Date)value));
        } else if ((value instanceof byte[]) && itype == MetaDataBase.TYPE_BYTE) {
            setValue(index, (byte[])value);
        } else if ((value instanceof byte[]) && itype == MetaDataBase.TYPE_XSTRING) {
            setValue(index, (byte[])value);
        } else
            throw createConversionException(index, "java.lang.Object", null);
        flags[index] &= ~UNINITIALIZED_PARAMETER;
        setModified(row);
    }

    /**
     * The name-based setters below resolve the field with indexOf, which throws for an unknown
     * name, and then delegate to the index-based setter of the same value type.
     */
    public void setValue(String name, String value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
        setValue(indexOf(name), value);
    }

    public void setValue(String name, char[] value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
        setValue(indexOf(name), value, 0, value.length);
    }

    public void setValue(String name, char[] value, int from, int length) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
        setValue(indexOf(name), value, from, length);
    }

    public void setValue(String name, char value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
        setValue(indexOf(name), value);
    }

    public void setValue(String name, short value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
        setValue(indexOf(name), value);
    }

    public void setValue(String name, int value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
        setValue(indexOf(name), value);
    }

    public void setValue(String name, long value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
        setValue(indexOf(name), value);
    }

    public void setValue(String name, double value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
        setValue(indexOf(name), value);
    }

    /**
     * Widening to double keeps the float's binary error in the text: 0.1f is stored as
     * "0.10000000149011612".
     */
    public void setValue(int index, float value) throws IDocConversionException, IDocSyntaxException {
        setValue(index, (double)value);
    }

    public void setValue(String name, float value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
        setValue(indexOf(name), value);
    }

    /**
     * Only fields of length 0 or 1 accept a byte. CHAR stores (char)value, so -1 becomes the char
     * 0xFFFF. NUM rejects negatives, and with room for one digit accepts only 0 to 9, since 10 has
     * too many digits.
     */
    public void setValue(int index, byte value) throws IDocConversionException, IDocSyntaxException {
        metaData.checkIndex(index);
        checkRowCapacity();
        if (metaData.blength[index] > 1) {
            throw new IDocConversionException((IDocRecord)this, metaData.name[index], "This is not a proper method to set the field " + metaData.name[index] + ", since this field is longer then 1 byte. Use a different method.");
        }

        int itype = metaData.type[index];
        if (itype == MetaDataBase.TYPE_CHAR) {
            char c[] = {(char)value};
            encodeCHAR(new String(c), index);
        } else if (itype == MetaDataBase.TYPE_NUM) {
            encodeNUM(value, index);
        } else {
            throw createConversionException(index, "byte", null);
        }
        flags[index] &= ~UNINITIALIZED_PARAMETER;
        setModified(row);
    }

    public void setValue(String name, byte value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
        setValue(indexOf(name), value);
    }

    public void setValue(String name, byte[] value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
        setValue(indexOf(name), value);
    }

    public void setValue(String name, Object value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
        setValue(indexOf(name), value);
    }

    /**
     * True once the UNINITIALIZED_PARAMETER bit is clear, either from a setter or from being
     * copied or reset.
     */
    public boolean isInitialized(int index) {
        metaData.checkIndex(index);
        return ((flags[index] & UNINITIALIZED_PARAMETER) == 0);
    }

    public boolean isInitialized(String field_name) throws IDocFieldNotFoundException {
        // indexOf throws for an unknown name, so the array index is always a valid field.
        return ((flags[indexOf(field_name)] & UNINITIALIZED_PARAMETER) == 0);
    }

    // low level decoding/encoding methods 
    private final void encodeCHAR(String value, int index) {
        // A null value writes a blank field. At most the field length is copied, and the rest is
        // blank-padded: "ABCDEF" into 4 chars gives "ABCD", and "AB" gives "AB  ".
        if (value == null) {
            value = "";
        }
        char[] temp_data = ((recType & TABLE) != 0) ? tableDataRows[row] : data;
        int ioffset = metaData.boffset[index];
        int ilength = metaData.blength[index];
        int iend = ioffset + ilength;
        ilength = Math.min(value.length(), ilength);
        ensureBufferCapacity();
        value.getChars(0, ilength, temp_data, ioffset);
        ioffset += ilength;
        while (ioffset < iend) {
            temp_data[ioffset++] = ' ';
        }
    }

    /**
     * Same truncation and padding as encodeCHAR for the char range value[from, from + length).
     */
    private final void encodeCHARS(char[] value, int from, int length, int index) {
        char[] temp_data = ((recType & TABLE) != 0) ? tableDataRows[row] : data;
        int ioffset = metaData.boffset[index];
        int ilength = metaData.blength[index];
        int iend = ioffset + ilength;
        ilength = Math.min(length, ilength);
        ensureBufferCapacity();
        System.arraycopy(value, from, temp_data, ioffset, ilength);
        ioffset += ilength;
        while (ioffset < iend) {
            temp_data[ioffset++] = ' ';
        }
    }


    /**
     * Writes a non-negative long right-aligned with leading zeros. Zero has no counted digits, so
     * the field becomes all '0'.
     */
    private final void encodeNUM(long value, int index) throws IDocConversionException {
        char[] temp_data = ((recType & TABLE) != 0) ? tableDataRows[row] : data;
        int ioffset = metaData.boffset[index];
        int ilength = metaData.blength[index];
        int length = 0;
        ensureBufferCapacity();
        if (value < 0) {
            throw new IDocConversionException((IDocRecord)this, metaData.name[index], "Value '" + value + "' cannot be converted to " + AbstractMetaData.getJCOTypeString(metaData.type[index]) + " type at field " + metaData.name[index]);
        }
        // Counts decimal digits: 42 gives 2 and 0 gives 0.
        for (long tmp_value = value; tmp_value > 0; tmp_value /= 10) {
            length++;
        }
        // Example: 123456 does not fit a 5-char field and throws before any char is written.
        if (length > ilength) {
            throw new IDocConversionException((IDocRecord)this, metaData.name[index], "Integer '" + value + "' has to many digits at field " + metaData.name[index]);
        }
        for (int i = 0; i < ilength - length; i++)
            temp_data[ioffset++] = '0';
        // digits are written backwards from the end of the field
        ioffset += length;
        // Writes exactly length digits from right to left. Example: 42 in 5 chars writes "000",
        // moves to the end of the field and writes '2' then '4', giving "00042".
        for (int i = ilength - 1; i >= ilength - length; i--, value /= 10) {
            temp_data[--ioffset] = (char)('0' + (value % 10));
        }
    }


    /**
     * Copies a digit string right-aligned with leading zeros. Leading zeros are skipped and
     * counted in start, while zeros after the first other digit are kept. Example: "0042" in 3
     * chars gives start 2, length 2 and the result "042"; "000" gives an all-zero field.
     */
    private final void encodeNUM(String value, int index) throws IDocConversionException {
        char[] temp_data = ((recType & TABLE) != 0) ? tableDataRows[row] : data;
        int ioffset = metaData.boffset[index];
        int ilength = metaData.blength[index];
        int length = 0;
        int start = 0;
        ensureBufferCapacity();

        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (length == 0 && c == '0') {
                start++;
                continue;
            }
            // Signs, blanks, decimal points and any other non-digit are rejected.
            if (c < '0' || c > '9') {
                throw new IDocConversionException((IDocRecord)this, metaData.name[index], "Value '" + value + "' cannot be converted to " + AbstractMetaData.getJCOTypeString(metaData.type[index]) + " type at field " + metaData.name[index]);
            } else {
                length++;
            }
        }
        if (length > ilength) {
            throw new IDocConversionException((IDocRecord)this, metaData.name[index], "Integer '" + value + "' has to many digits at field " + metaData.name[index]);
        }
        for (int i = 0; i < ilength - length; i++)
            temp_data[ioffset++] = '0';
        for (int i = 0; i < length; i++) {
            temp_data[ioffset++] = value.charAt(start + i);
        }
    }

    /**
     * End of day in either form, and the blank ISO pattern, is stored as "240000". Anything else
     * is tried as HH:mm:ss and then as HHmmss, and a ParseException from the second try reaches
     * setValue, which turns it into a conversion exception.
     */
    private final void encodeTIME(String value, int index) throws ParseException {
        String time = value;
        if (value.equals("240000") || value.equals("24:00:00") || value.equals("  :  :  ")) {
            time = "240000";
        } else {
            try {
                time = timerfc.format(timeiso.parse(value));
            } catch (ParseException ex) {
                // try other format
                time = timerfc.format(timerfc.parse(value));
            }
        }
        encodeCHAR(time, index);
    }

    /**
     * Zero and blank dates are stored as "00000000" and all-nines dates as "99999999". Anything
     * else is tried as yyyy-MM-dd and then as yyyyMMdd, and the result is always stored in the
     * compact form.
     */
    private final void encodeDATE(String value, int index) throws ParseException {
        String date = value;
        if (value.length() == 0 || value.equals("0000-00-00") || value.equals("00000000") || value.equals("    -  -  ")) {
            // initial value
            date = "00000000";
        } else if (value.equals("9999-99-99") || value.equals("99999999")) {
            date = "99999999";
        } else {
            try {
                date = daterfc.format(dateiso.parse(value));
            } catch (ParseException ex) {
                // try other format
                date = daterfc.format(daterfc.parse(value));
            }
        }
        encodeCHAR(date, index);
    }

    /**
     * Removes trailing blanks only, so "AB  " gives "AB", " AB" keeps its leading blank, and an
     * all-blank field gives the empty string.
     */
    private final String decodeCHAR(int index) {
        int ioffset = metaData.boffset[index];
        int ilength = metaData.blength[index];
        char[] temp_data = ((recType & TABLE) != 0) ? tableDataRows[row] : data;
        while (ilength > 0) {
            if (temp_data[ioffset + ilength - 1] == ' ') {
                ilength--;
            } else {
                break;
            }
        }
        return new String(temp_data, ioffset, ilength);
    }

    /**
     * Copies the field chars of the current row exactly, blanks included.
     */
    private final char[] decodeCHARARRAY(int index) {
        int ioffset = metaData.boffset[index];
        int ilength = metaData.blength[index];
        char[] temp_data = ((recType & TABLE) != 0) ? tableDataRows[row] : data;
        char[] result = new char[ilength];
        System.arraycopy(temp_data, ioffset, result, 0, ilength);
        return result;
    }

    /**
     * A blank or zero date gives null, and all nines is read as "99991231". The compact form is
     * tried first and then ISO, and only the second failure is reported, wrapped with the record
     * and field names.
     */
    private final Date decodeDATE(int index) throws IDocConversionException {
        String str = decodeCHAR(index);
        if (str.length() == 0 || str.equals("00000000") || str.equals("0000-00-00")) {
            return null;
        } else if (str.equals("99999999") || str.equals("9999-99-99")) {
            str = "99991231";
        }
        try {
            return (daterfc.parse(str));
        } catch (Exception ex) {
            try {
                return (dateiso.parse(str));
            } catch (Exception ex1) {
                throw new IDocConversionException((IDocRecord)this, metaData.name[index], ex1.getMessage() + " in record " + metaData.recName + " at field " + metaData.name[index], ex1);
            }
        }
    }

    /**
     * A blank time gives null, while "000000" parses to midnight. End of day in either form is
     * read as midnight "000000" as well.
     */
    private final Date decodeTIME(int index) throws IDocConversionException {
        String str = decodeCHAR(index);
        if (str.length() == 0) {
            return null;
        }
        if (str.equals("240000") || str.equals("24:00:00")) {
            str = "000000";
        }
        try {
            return (timerfc.parse(str));
        } catch (Exception ex) {
            try {
                return (timeiso.parse(str));
            } catch (Exception ex1) {
                throw new IDocConversionException((IDocRecord)this, metaData.name[index], ex1.getMessage() + " in record " + metaData.recName + " at field " + metaData.name[index], ex1);
            }
        }
    }

    private final String decodeNUM(int index) {
        // NUM values are stored as plain digit chars, so they read back exactly like CHAR text.
        return decodeCHAR(index);
    }

    private String dtoa(double d, int decimals) {
        StringBuffer buf = new StringBuffer();
        boolean sign = false;
        if (d < 0) {
            sign = true;
            d = d * -1;
        }
        for (int i = 0; i < decimals; i++)
            d = d * 10;
        d += 0.5;
        long digits = (long)d;
        if (digits == 0) {
            return "0";
        }
        buf.append(String.valueOf(digits));
        int i = buf.length();
        if (i <= decimals) {
            buf.insert(0, "0.");
            i = decimals - i;
            while (--i >= 0) {
                buf.insert(2, '0');
            }
        } else {
            buf.insert(buf.length() - decimals, '.');
        }
        for (i = buf.length(); --i >= 0;) {
            if (buf.charAt(i) != '0')
                break;
        }
        if (buf.charAt(i) != '.') {
            i++;
        }
        buf.delete(i, buf.length());
        if (sign) {
            buf.insert(0, '-');
        }
        return buf.toString();
    }


    public String toString() {
        // Renders a text table: a ruler, the record kind and name, the field names, each char's
        // offset modulo 10, then one line per row. BCD, BYTE, FLOAT, INT, INT2 and INT1 get four
        // columns per char, STRUCTURE, STRING, XSTRING and TABLE as many columns as their name has
        // chars, and all others one column per char.
        FastStringBuffer buf = new FastStringBuffer(200);
        int ilength = 0;
        // The row loop below moves row, so it is saved here and restored just before returning.
        int row_save = row;
        buf.append('|');
        for (int index = 0; index < metaData.numFields; index++) {
            switch (metaData.type[index]) {
                case MetaDataBase.TYPE_BCD:
                case MetaDataBase.TYPE_BYTE:
                case MetaDataBase.TYPE_FLOAT:
                case MetaDataBase.TYPE_INT:
                case MetaDataBase.TYPE_INT2:
                case MetaDataBase.TYPE_INT1:
                    for (int i = 0; i < metaData.blength[index]; i++)
                        buf.append("----");
                    break;
                case MetaDataBase.TYPE_STRUCTURE:
                case MetaDataBase.TYPE_STRING:
                case MetaDataBase.TYPE_XSTRING:
                case MetaDataBase.TYPE_TABLE:
                {
                    int length = metaData.name[index].length();
                    for (int i = 0; i < length; i++)
                        buf.append('-');
                    break;
                }
                default:
                    for (int i = 0; i < metaData.blength[index]; i++)
                        buf.append('-');
                    break;
            }
            buf.append('|');
        }
        // The ruler is captured before the line break so it can be reused as the separator between
        // each section.
        String lineString = buf.toString();
        buf.append(RecordConstants.CRLF);

        // Only the first matching kind bit is printed; a record with both TABLE and PARAMETER set
        // is shown as TABLE.
        if ((recType & TABLE) != 0)
            buf.append("| TABLE");
        else if ((recType & STRUCTURE) != 0) {
            buf.append("| STRUCTURE");
        } else if ((recType & REQUEST) != 0) {
            buf.append("| REQUEST");
        } else if ((recType & RESPONSE) != 0) {
            buf.append("| RESPONSE");
        } else if ((recType & PARAMETER) != 0) {
            buf.append("| PARAMETERS");
        }
        buf.append(" '");
        buf.append(metaData.recName);
        buf.append("'");

        buf.append(RecordConstants.CRLF);
        buf.append(lineString);
        buf.append(RecordConstants.CRLF);

        for (int index = 0; index < metaData.numFields; index++) {
            String iname = metaData.name[index];
            switch (metaData.type[index]) {
                case MetaDataBase.TYPE_BCD:
                case MetaDataBase.TYPE_BYTE:
                case MetaDataBase.TYPE_FLOAT:
                case MetaDataBase.TYPE_INT:
                case MetaDataBase.TYPE_INT2:
                case MetaDataBase.TYPE_INT1:
                    // Example: a BYTE field of length 2 gets 8 columns, matching the four columns
                    // per char of its ruler.
                    ilength = metaData.blength[index] * 4;
                    break;
                case MetaDataBase.TYPE_STRUCTURE:
                case MetaDataBase.TYPE_STRING:
                case MetaDataBase.TYPE_XSTRING:
                case MetaDataBase.TYPE_TABLE:
                    ilength = iname.length();
                    break;
                default:
                    ilength = metaData.blength[index];
                    break;
            }
            // A name longer than its column is cut: "MATNR" over a 3-char CHAR field shows as
            // "MAT".
            if (iname.length() > ilength) {
                iname = iname.substring(0, ilength);
            }
            buf.append("|");
            buf.append(iname);
            int i = iname.length(), length = ilength;
            for (; i < length; i++)
                buf.append(' ');
        }
        buf.append("|" + RecordConstants.CRLF);
        buf.append(lineString);
        buf.append(RecordConstants.CRLF);


        buf.append('|');
        for (int index = 0; index < metaData.numFields; index++) {
            switch (metaData.type[index]) {
                case MetaDataBase.TYPE_BCD:
                case MetaDataBase.TYPE_BYTE:
                case MetaDataBase.TYPE_FLOAT:
                case MetaDataBase.TYPE_INT:
                case MetaDataBase.TYPE_INT2:
                case MetaDataBase.TYPE_INT1:
                {
                    // Three blanks and the last digit of the char offset, so each char takes four
                    // columns.
                    for (int i = metaData.boffset[index], length = metaData.boffset[index] + metaData.blength[index]; i < length; i++) {
                        buf.append("   ");
                        buf.append(i % 10);
                    }
                    break;
                }
                case MetaDataBase.TYPE_STRUCTURE:
                case MetaDataBase.TYPE_STRING:
                case MetaDataBase.TYPE_XSTRING:
                case MetaDataBase.TYPE_TABLE:
                {
                    int length = metaData.name[index].length();
                    for (int i = 0; i < length; i++)
                        buf.append(' ');
                    break;
                }
                default:
                    for (int i = metaData.boffset[index], length = metaData.boffset[index] + metaData.blength[index]; i < length; i++) {
                        buf.append(i % 10);
                    }
                    break;
            }

            buf.append('|');
        }
        buf.append(RecordConstants.CRLF);
        buf.append(lineString);
        buf.append(RecordConstants.CRLF);

        // A table without rows prints only the header and the closing ruler.
        if (numRows > 0) {
            char[] data = null;
            // row is moved so that getString reads each row in turn.
            for (row = 0; row < numRows; row++) {
                data = ((recType & TABLE) != 0) ? tableDataRows[row] : this.data;
                buf.append('|');
                for (int index = 0; index < metaData.numFields; index++) {
                    switch (metaData.type[index]) {
                        case MetaDataBase.TYPE_STRUCTURE:
                        case MetaDataBase.TYPE_TABLE:
                            buf.append(metaData.name[index]);
                            break;
                        case MetaDataBase.TYPE_STRING:
                        case MetaDataBase.TYPE_XSTRING:
                            String temp = getString(index);
                            // The value is cut or blank-padded to the width of the field name,
                            // matching the header column.
                            ilength = metaData.name[index].length();
                            if (temp == null)
                                temp = "null";
                            if (temp.length() > ilength)
                                temp = temp.substring(0, ilength);
                            buf.append(temp);
                            for (int i = temp.length(); i < ilength; i++) {
                                buf.append(' ');
                            }
                            break;
                        default:
                            // The raw chars of the field are printed unconverted, one column each,
                            // which matches the width given to these types above.
                            buf.append(data, metaData.boffset[index], metaData.blength[index]);
                    }
                    buf.append('|');
                }
                if (row < numRows - 1)
                    buf.append(RecordConstants.CRLF);
            }
        }
        buf.append(RecordConstants.CRLF);
        buf.append(lineString);
        buf.append(RecordConstants.CRLF);
        // Puts back the current row the caller had before toString.
        row = row_save;
        return buf.toString();
    }

}
