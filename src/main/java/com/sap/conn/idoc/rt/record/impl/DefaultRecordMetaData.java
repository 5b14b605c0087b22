/*
 * Keeps per-field byte offsets for a record's two layouts, non-unicode in offset[0] and unicode in
 * offset[1]. The superclass holds the lengths, types and nested metadata for each field. Fields
 * are appended with add, which derives a missing offset from the previous field. ensureCapacity
 * grows the offset rows in step with the inherited arrays so they stay as long as name. For
 * records that report a nested type 1 structure, the inner Type1MetaData builds a flat table of
 * all leaf fields, adding nested offsets together and joining names with '-'. Copying and toString
 * both recurse through nested record metadata.
 */
package com.sap.conn.idoc.rt.record.impl;

import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.rt.record.ExtendedFieldMetaData;
import com.sap.conn.idoc.rt.record.RecordConstants;
import com.sap.conn.idoc.rt.record.RecordMetaData;
import com.sap.conn.idoc.rt.util.FastStringBuffer;

import java.io.Serializable;

/*
 * Record metadata that additionally keeps the byte offsets of the fields,
 * both for the non-unicode and the unicode representation.
 */
public class DefaultRecordMetaData extends AbstractMetaData implements RecordMetaData
{
	private static final long serialVersionUID = 1000;
	
	/*
	 * used by nested type 1 structures only, for all other structures, that member
	 * will be null
	 */
	protected class Type1MetaData implements Cloneable, Serializable {
		static final long serialVersionUID = 1000;

	    /**
	     * Parallel arrays indexed by flat field position; ensureCapacity keeps all of them the
	     * same length as name, and only the first numFields slots are in use.
	     */
	    protected String name[];
	    /**
	     * Row 0 is the non-unicode layout and row 1 the unicode layout, for both offset and
	     * length; a leaf inside a structure stores its offset from the start of the outer record.
	     */
	    protected int offset[][];
	    protected int length[][];
	    /**
	     * boffset is not taken from the nested records but recomputed as a running sum of blength,
	     * so it describes the fields packed back to back from 0.
	     */
	    protected int boffset[];
	    protected int blength[];
	    protected byte type[];
	    protected byte decimals[];
	    protected byte flags[];
	    protected int numFields;

	    /**
	     * Starts with the RecordConstants empty arrays and numFields 0, so real storage is
	     * allocated by the first ensureCapacity call that asks for more room.
	     */
	    public Type1MetaData()
	    {
	        name = RecordConstants.EMPTY_STR_ARRAY;
	        offset = new int[][] {
	            RecordConstants.EMPTY_INT_ARRAY, RecordConstants.EMPTY_INT_ARRAY
	        };
	        length = new int[][] {
	            RecordConstants.EMPTY_INT_ARRAY, RecordConstants.EMPTY_INT_ARRAY
	        };
	        boffset = RecordConstants.EMPTY_INT_ARRAY;
	        blength = RecordConstants.EMPTY_INT_ARRAY;
	        type = RecordConstants.EMPTY_BYTE_ARRAY;
	        decimals = RecordConstants.EMPTY_BYTE_ARRAY;
	        flags = RecordConstants.EMPTY_BYTE_ARRAY;
	        numFields = 0;
	    }

	    @Override
	    public Object clone()
	    {
	        try
	        {
	        	// Begins with Object.clone's field-by-field copy and then runs copy with the
	        	// original as source; the CloneNotSupportedException branch cannot be reached
	        	// because the class implements Cloneable.
	        	Type1MetaData obj = (Type1MetaData)super.clone();
	            obj.copy(this);
	            return obj;
	        }
	        catch(CloneNotSupportedException ex)
	        {
	            return null;
	        }
	    }

	    protected void copy(Type1MetaData type1MetaData)
	    {
	        // A null source leaves this object unchanged; otherwise the arrays are grown to the
	        // source's numFields and exactly that many entries of each array are copied, leaving
	        // any slots past them as they were.
	        if(type1MetaData == null)
	            return;

	        ensureCapacity(type1MetaData.numFields);
	        numFields = type1MetaData.numFields;
	        System.arraycopy(type1MetaData.name, 0, name, 0, numFields);
	        System.arraycopy(type1MetaData.offset[0], 0, offset[0], 0, numFields);
	        System.arraycopy(type1MetaData.offset[1], 0, offset[1], 0, numFields);
	        System.arraycopy(type1MetaData.boffset, 0, boffset, 0, numFields);
	        System.arraycopy(type1MetaData.length[0], 0, length[0], 0, numFields);
	        System.arraycopy(type1MetaData.length[1], 0, length[1], 0, numFields);
	        System.arraycopy(type1MetaData.blength, 0, blength, 0, numFields);
	        System.arraycopy(type1MetaData.type, 0, type, 0, numFields);
	        System.arraycopy(type1MetaData.decimals, 0, decimals, 0, numFields);
	        System.arraycopy(type1MetaData.flags, 0, flags, 0, numFields);
	    }

	    private void ensureCapacity(int capacity) {
	        // Reallocates every array to exactly capacity only when name is shorter than that, so
	        // it never shrinks; each old array is copied in full, which requires all of them to be
	        // no longer than capacity.
	        if(name.length < capacity)
	        {
	        	String old_name[] = name;
	            name = new String[capacity];
	            System.arraycopy(old_name, 0, name, 0, old_name.length);
	            
	            int old_offset[][] = offset;
	            offset = new int[2][capacity];
	            System.arraycopy(old_offset[0], 0, offset[0], 0, old_offset[0].length);
	            System.arraycopy(old_offset[1], 0, offset[1], 0, old_offset[1].length);
	            
	            int old_boffset[] = boffset;
	            boffset = new int[capacity];
	            System.arraycopy(old_boffset, 0, boffset, 0, old_boffset.length);
	            
	            int old_length[][] = length;
	            length = new int[2][capacity];
	            System.arraycopy(old_length[0], 0, length[0], 0, old_length[0].length);
	            System.arraycopy(old_length[1], 0, length[1], 0, old_length[1].length);
	            
	            int old_blength[] = blength;
	            blength = new int[capacity];
	            System.arraycopy(old_blength, 0, blength, 0, old_blength.length);
	            
	            byte old_type[] = type;
	            type = new byte[capacity];
	            System.arraycopy(old_type, 0, type, 0, old_type.length);
	            
	            byte old_decimals[] = decimals;
	            decimals = new byte[capacity];
	            System.arraycopy(old_decimals, 0, decimals, 0, old_decimals.length);
	            
	            byte old_flags[] = flags;
	            flags = new byte[capacity];
	            System.arraycopy(old_flags, 0, flags, 0, old_flags.length);
	        }
	    }

	    // counts the leaf fields, descending into nested structures (TYPE_STRUCTURE)
	    private int countNumFields(DefaultRecordMetaData metaData, int fieldCount) {
	        // fieldCount carries the running total through the recursion. Example: fields A, S and
	        // D, where S holds B and C, give 1 + 2 + 1 = 4. A structure field's metadata must be a
	        // DefaultRecordMetaData or the cast fails.
	        int len = metaData.getFieldCount();
	        for(int i = 0; i < len; i++) {
	            if(metaData.getType(i) == TYPE_STRUCTURE)
	            {
	                fieldCount = countNumFields((DefaultRecordMetaData)metaData.getMetaData(i), fieldCount);
	            }
	            else
	            {
	                fieldCount++;
	            }
	        }
	        return fieldCount;
	    }

	    protected void constructMetaData() {
	        // Counting comes first so the arrays can be sized before the recursive fill, which
	        // starts at slot 0 with no name prefix and zero offsets; boffset can only be derived
	        // after blength is filled.
	        numFields = countNumFields(DefaultRecordMetaData.this, 0);
	        ensureCapacity(numFields);
	        constructMetaData(DefaultRecordMetaData.this, 0, "", 0, 0);
	        boffset[0] = 0;
	        // Example: blength values 3, 5 and 2 give boffset 0, 3 and 8.
	        for(int i = 0; i < numFields - 1; i++) {
	            boffset[i + 1] = boffset[i] + blength[i];
	        }
	    }

	    // flattens nested structures, prefixing field names with "<structure>-"
	    private final int constructMetaData(DefaultRecordMetaData metaData, int pos, String prefix, int structOffset, int structUnicodeOffset)
	    {
	        // pos is the next free flat slot, and the return value is the slot after the last one
	        // written, so the caller resumes where the nested call stopped. Example: structure S
	        // at offset 10 (unicode 20) holding F at offset 4 (unicode 8) gives name S-F, offset
	        // 14 and unicode offset 28.
	        for(int i = 0; i < metaData.getFieldCount(); i++) {
	            if(metaData.getType(i) == TYPE_STRUCTURE) {
	                // The nested record's arrays are read directly; the grown prefix and summed
	                // offsets are passed down, so deeper levels produce names like A-B-C.
	                pos = constructMetaData((DefaultRecordMetaData)metaData.getMetaData(i), pos, prefix + metaData.name[i] + '-', structOffset + metaData.offset[0][i], structUnicodeOffset + metaData.offset[1][i]);
	            } else {
	                name[pos] = prefix + metaData.name[i];
	                offset[0][pos] = structOffset + metaData.offset[0][i];
	                offset[1][pos] = structUnicodeOffset + metaData.offset[1][i];
	                length[0][pos] = metaData.length[0][i];
	                length[1][pos] = metaData.length[1][i];
	                blength[pos] = metaData.blength[i];
	                type[pos] = metaData.type[i];
	                decimals[pos] = metaData.decimals[i];
	                pos++;
	            }
	        }

	        return pos;
	    }

	}
	/*
	 * the field offset arrays, in byte and unicode
	 */
	protected int[][] offset = { RecordConstants.EMPTY_INT_ARRAY, RecordConstants.EMPTY_INT_ARRAY };	
	
	/**
	 * Set in this class only by copy; isNestedType1Structure reports whether it is non-null.
	 */
	protected Type1MetaData type1MetaData = null;
	
	// ***** constructors ********************************************************
    protected DefaultRecordMetaData(String name)
    {
        super(name);
    }

    protected DefaultRecordMetaData(String name, int capacity)
    {
        super(name);
        // Preallocates room for capacity fields in both the inherited arrays and the offset rows.
        ensureCapacity(capacity);
    }

    DefaultRecordMetaData(final RecordMetaData obj)
    {
        super(obj.getName());
        if(obj != null)
        {
            // Capacity is ensured before copy so the offset rows can hold all of the source's
            // fields.
            ensureCapacity(obj.getFieldCount());
            copy(obj);
            // Nested record metadata is replaced by a fresh DefaultRecordMetaData, which recurses
            // through this constructor; String entries are kept and any other kind of entry is set
            // to null.
            for(int i = 0; i < numFields; i++)
                if(tabMeta[i] != null && !(tabMeta[i] instanceof String))
                    if(tabMeta[i] instanceof RecordMetaData)
                        tabMeta[i] = new DefaultRecordMetaData((RecordMetaData)tabMeta[i]);
                    else
                        tabMeta[i] = null;
        }
    }
    
    /**
     * Ensures that the capacity for the fields in this <code>DefaultRecordMetaData</code> object
     * is at least equal to capacity. 
     * 
     * @param capacity the minimum capacity wanted 
     */
    @Override
    public void ensureCapacity(int capacity) {
    	// Returns early when name is already large enough, so offset is only reallocated together
    	// with the inherited arrays and keeps their length.
    	if (name.length >= capacity)
    		return;
    	super.ensureCapacity(capacity);
    	int old_offset[][] = offset;
	    offset = new int[2][capacity];                  
	    // Only the first numFields entries are carried over; the slots after them start at 0.
	    System.arraycopy(old_offset[0], 0, offset[0], 0, numFields);
	    System.arraycopy(old_offset[1], 0, offset[1], 0, numFields);
    }

    protected void copy(final RecordMetaData obj)
    {
    	if(obj == null)
    		return;
    	// super.copy handles the inherited per-field data; the offsets, record lengths and
    	// flattened table are handled here.
    	super.copy(obj);
    	setRecordLength(obj.getRecordLength(), obj.getUnicodeRecordLength());
    	if (obj instanceof DefaultRecordMetaData)
    	{
    		// A DefaultRecordMetaData source hands over its offset rows directly, and its
    		// flattened table is copied into a new Type1MetaData with its own arrays rather than
    		// shared.
    		DefaultRecordMetaData meta = (DefaultRecordMetaData)obj;
    		System.arraycopy(meta.offset[0], 0, offset[0], 0, numFields);
    		System.arraycopy(meta.offset[1], 0, offset[1], 0, numFields);
    		if (meta.type1MetaData != null) {
    			type1MetaData = new Type1MetaData();
    			type1MetaData.copy(meta.type1MetaData);
    		}
    	} else
    	{
    		// Any other RecordMetaData is rebuilt field by field through add, using the offsets it
    		// reports through the interface.
    		int n = obj.getFieldCount();
    	    for(int i = 0; i < n; i++)
    	      add(obj.getName(i), obj.getType(i), obj.getByteLength(i), obj.getByteOffset(i), obj.getUnicodeByteLength(i), obj.getUnicodeByteOffset(i), obj.getDecimals(i), obj.getDescription(i), obj.getRecordTypeName(i), obj.getExtendedFieldMetaData(i));
    	    if (obj.isNestedType1Structure())
    	    {
    	    	// The flat table is built after the adds because constructMetaData walks this
    	    	// record's own fields.
    	    	type1MetaData = new Type1MetaData();
    	    	type1MetaData.constructMetaData();
    	    }
    	}
    }
    

    // *********************************************************

    /**
     * Adds a field metadata description to this object.
     * 
     * @param name Name of the field
     * @param type Type of the field
     * @param byteLength Length of the field in bytes, as stored in a byte array.
     * @param byteOffset Offset within the byte array.
     * @param unicodeByteLength Length in bytes of the unicode representation.
     * @param unicodeOffset Offset within a unicode byte array.
     */
    public void add(
            final String name
            , final int type
            , final int byteLength
            , final int byteOffset
            , final int unicodeByteLength
            , final int unicodeOffset)
    {
        // Defaults to no decimals, description, nested metadata or extended data; negative offsets
        // are resolved by the full add.
        add(name, type, byteLength, byteOffset, unicodeByteLength, unicodeOffset, 0, null, null, null);
    }
    
    public void add(
    			String name
    			, int type
                , int nucByteLength
                , int nucByteOffset
                , int ucByteLength
                , int ucByteOffset
                , int decimals
                , String description
                , final Object recordMetaData
                , final ExtendedFieldMetaData extended)
    {
        // super.add appends the field, so afterwards the new field is at numFields-1 and its
        // predecessor at numFields-2.
        super.add(name, type, nucByteLength, ucByteLength, decimals, description, recordMetaData, extended);
        // A negative offset means no offset was given: the field follows the one before it.
        if (nucByteOffset < 0)
        	nucByteOffset = (numFields>1) ? (offset[0][numFields-2] + length[0][numFields-2]) : 0;
        // Example for the unicode row: a previous unicode offset of 20 and unicode length of 8
        // give 28; with no earlier field the offset is 0.
        if (ucByteOffset < 0)
        	ucByteOffset = (numFields>1) ? (offset[1][numFields-2] + length[1][numFields-2]) : 0;
        offset[0][numFields-1] = nucByteOffset;
        offset[1][numFields-1] = ucByteOffset;
    }

    
    /**
     * tabLength[1] holds the unicode record length and tabLength[0] the non-unicode one, in the
     * order setRecordLength stores them.
     */
    public int getUnicodeRecordLength()
    {
        return tabLength[1];
    }

    public int getRecordLength()
    {
        return tabLength[0];
    }

    public void setRecordLength(final int tabNUCLength, final int tabUCLength)
    {
        // Once the object is locked the lengths cannot change, and the call fails with
        // UnsupportedOperationException.
        if(isLocked())
            throw new UnsupportedOperationException("The JCoMetaData object " + recName + " is already locked. Changing it is no longer possible");
        tabLength[0] = tabNUCLength;
        tabLength[1] = tabUCLength;
    }
    
    public int getUnicodeByteOffset(final int index)
    {
        checkIndex(index);
        return offset[1][index];
    }
    
    public int getUnicodeByteOffset(final String fieldName) throws IDocFieldNotFoundException
    {
        // The name is resolved through indexOf, which the throws clause ties to
        // IDocFieldNotFoundException for an unknown name.
        return offset[1][indexOf(fieldName)];
    }
    
    public int getByteOffset(final int index)
    {
        super.checkIndex(index);
        return offset[0][index];
    }

    /**
     * Returns the byte offset of specified field
     * for byte array representation.
     * 
     * @param fieldName name of the field
     * @return offset of the field
     * @throws IDocFieldNotFoundException If the field could not be found
     */
    public int getByteOffset(final String fieldName) throws IDocFieldNotFoundException
    {
        return offset[0][indexOf(fieldName)];
    }

    /** 
     * Returns the byte offset of specified field
     * for byte array representation.
     * <p><u>Attention:</u> Do not use this method but use {@link #getByteOffset(int)} or {@link #getUnicodeByteOffset(int)}.</p>
     * @param index index of the field
     * @return offset of the field
     */
    public int getOffset(final int index)
    {
    	// Always returns the non-unicode offset; code that needs the unicode layout must call
    	// getUnicodeByteOffset.
    	return getByteOffset(index);
    }

    /** 
     * Returns the byte offset of specified field
     * for byte array representation.
     * <p><u>Attention:</u> Do not use this method but use {@link #getByteOffset(int)} or {@link #getUnicodeByteOffset(int)}.</p>
     * @param fieldName name of the field
     * @return offset of the field
     * @throws IDocFieldNotFoundException If the field could not be found
     */
    public int getOffset(final String fieldName) throws IDocFieldNotFoundException
    {
    	return getByteOffset(fieldName);
    }

    
    
    public boolean isNestedType1Structure() {
    	return type1MetaData != null;
    }


    @Override
    protected String toString(int level)
    {
    	// Prints one line per field, indented 10 spaces per level (level 2 gives 20). The name and
    	// the nested-metadata column are padded to 32 characters, but longer values are not cut,
    	// so the columns can shift.
    	int n = getFieldCount();
        FastStringBuffer s = new FastStringBuffer();
        for (int i = 0; i < n; i++) {
            int k;
            for(k = 0; k < level * 10; k++)
                s.append(' ');

            s.append(this.name[i]);
            int l = this.name[i].length();
            for(k = l; k < 32; k++)
                s.append(' ');

            s.append(',');
            // The second column shows a String entry as is, the name of nested
            // DefaultRecordMetaData, or blanks for anything else.
            if(tabMeta[i] != null) {
                if(tabMeta[i] instanceof String) {
                    s.append((String)tabMeta[i]);
                    l = ((String)tabMeta[i]).length();
                    for(k = l; k < 32; k++)
                        s.append(' ');
                } else{
                if(tabMeta[i] instanceof DefaultRecordMetaData) {
                    String name = ((DefaultRecordMetaData)tabMeta[i]).getName();
                    s.append(name);
                    l = name.length();
                    for(k = l; k < 32; k++)
                        s.append(' ');
                } else{
                    for(k = 0; k < 32; k++)
                        s.append(' ');

                }
                }
            } else{
                for(k = 0; k < 32; k++)
                    s.append(' ');

            }
            s.append(',');
            // The remaining columns are the type char, flat byte length and offset, non-unicode
            // length and offset, unicode length and offset, and decimals.
            s.append(getJCOTypeChar(type[i]));
            s.append(',');
            s.append(blength[i]);
            s.append(',');
            s.append(boffset[i]);
            s.append(',');
            s.append(length[0][i]);
            s.append(',');
            s.append(offset[0][i]);
            s.append(',');
            s.append(length[1][i]);
            s.append(',');
            s.append(offset[1][i]);
            s.append(',');
            s.append(decimals[i]);
            // The description column appears only when the description array exists, with a blank
            // for a missing entry.
            if (description != null)
            {
	            s.append(',');
	            s.append(getDescription(i) != null ? getDescription(i) : " ");
            }
            // Nested record metadata is printed in full on the following lines one level deeper; a
            // String entry is repeated at the end of the line.
            if(tabMeta[i] != null && (tabMeta[i] instanceof DefaultRecordMetaData)) {
                s.append(RecordConstants.CRLF);
                s.append(((DefaultRecordMetaData)tabMeta[i]).toString(level + 1));
            }else
            if(tabMeta[i] != null && (tabMeta[i] instanceof String)) {
                s.append(',');
                s.append((String)tabMeta[i]);
                s.append(RecordConstants.CRLF);
            } else{
                s.append(RecordConstants.CRLF);
            }
        }

        for(int k = 0; k < level * 10; k++)
            s.append(' ');

        // Closes with the record lengths, non-unicode first, indented at the caller's level.
        s.append("Record length: ").append(tabLength[0]).append(',').append(tabLength[1]).append(RecordConstants.CRLF);
        return s.toString();
    }
}
