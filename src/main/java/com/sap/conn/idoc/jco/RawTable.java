/*
 * A table whose rows are read and written as raw char buffers.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.jco.rt.DefaultRecordMetaData;
import com.sap.conn.jco.rt.DefaultStructure;
import com.sap.conn.jco.rt.DefaultTable;

public final class RawTable extends DefaultTable 
{
	static final long serialVersionUID = 1000L;

	RawTable(DefaultRecordMetaData recordMetaData)
	{
		super (recordMetaData);
	}

	RawTable(DefaultStructure defaultStructure)
	{
		super (defaultStructure);
	}
	
	protected final void appendRawRow(char[] rowData)
	{
		appendRow();
		
		// Longer input is cut at the row length; shorter input leaves the remaining chars as
		// appendRow set them.
		System.arraycopy(rowData, 0, tableDataRows[row], 0, Math.min(rowData.length, rowLength));
	}
	
	protected final char[] getRowBuffer()
	{
		// Returns the live row array, so writes change the table.
		return tableDataRows[row];
	}

	protected final char[] getRowBuffer(int row)
	{
		return tableDataRows[row];
	}
	
	/**
	 * Both lengths and offsets count chars in the row buffer.
	 */
	protected final int getJavaBufferLength(int index)
	{
		return getMetaData().getJavaBufferLength(index);
	}
	
	protected final int getJavaBufferOffset(int index)
	{
		return getMetaData().getJavaBufferOffset(index);
	}
	
}
