package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.rt.DefaultRecordMetaData;
import com.sap.conn.jco.rt.DefaultStructure;
import com.sap.conn.jco.rt.DefaultTable;

/**
 * Class extending the {@link com.sap.conn.jco.rt.DefaultTable DefaultTable} class by methods
 * allowing the addition of raw table rows.
 */
public final class RawTable extends DefaultTable {
	/**
	 * Serialization version constant.
	 */
	static final long serialVersionUID = 1000L;
	
	/**
	 * Creates a new instance according to the passed meta data.
	 * 
	 * @param recordMetaData The metadata describing this table
	 */
	RawTable(DefaultRecordMetaData recordMetaData) {
		super(recordMetaData);
	}
	
	/**
	 * Creates a new instance from the passed structure.
	 * 
	 * @param structure The structure describing this table
	 */
	RawTable(DefaultStructure structure) {
		super(structure);
	}
	
	/**
	 * Appends a row and copies the raw data into it, truncated to the row length.
	 * 
	 * @param rowData The character array of data for this new row.
	 */
	protected final void appendRawRow(char[] rowData) {
		// appendRow makes the new row current, so the copy goes into that row.
		appendRow();
		// Longer input is truncated to rowLength. Shorter input leaves the rest of the row as
		// appendRow left it.
		System.arraycopy(rowData, 0, tableDataRows[row], 0, Math.min(rowData.length, rowLength));
	}
	
	/**
	 * Returns the current character array data buffer.
	 * 
	 * @return The current character array data buffer.
	 */
	protected final char[] getRowBuffer() {
		// Returns the row array itself, so writes through it change the table's current row.
		return tableDataRows[row];
	}
	
	/**
	 * Returns the character array data buffer of the given row.
	 * 
	 * @param row The row whose buffer is to be returned.
	 * @return The character array data buffer of the row.
	 */
	protected final char[] getRowBuffer(int row) {
		// No range check here. An invalid row index fails on the array access.
		return tableDataRows[row];
	}

	/**
	 * @param index The index of the field whose buffer length is needed.
	 * @return The length of the field's buffer.
	 */	
	protected final int getJavaBufferLength(int index) {
		return getMetaData().getJavaBufferLength(index);
	}
	
	/**
	 * @param index The index of the field whose buffer offset is needed.
	 * @return The offset of the field's buffer.
	 */	
	protected final int getJavaBufferOffset(int index) {
		return getMetaData().getJavaBufferOffset(index);
	}
}
