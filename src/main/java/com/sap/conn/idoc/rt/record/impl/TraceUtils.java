/*
 * Renders record metadata as a plain-text table for tracing, walking nested structures and tables
 * breadth first. The entry overloads seed a work queue with one metadata or record object,
 * together with a list of metadata already printed. The worker prints each queued metadata as a
 * header followed by one padded line per field. It queues nested metadata that is not yet in that
 * list. Anything thrown during the walk is turned into a bracketed message in the output.
 */
package com.sap.conn.idoc.rt.record.impl;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.rt.record.MetaDataBase;
import com.sap.conn.idoc.rt.record.Record;
import com.sap.conn.idoc.rt.record.RecordMetaData;
import com.sap.conn.idoc.rt.util.FastStringBuffer;

import java.util.ArrayList;
import java.util.List;

public class TraceUtils {
	
	/**
	 * Platform line separator, used to end every output line.
	 */
	protected static final String CRLF = System.getProperty("line.separator");
	
	private static FastStringBuffer dumpMetadata(List mdsToDump, List dumpedMds)
	{
		FastStringBuffer buf = new FastStringBuffer();
		int itype = 0;
		// mdsToDump acts as a FIFO queue: items leave from the front and nested metadata is
		// appended at the back, so children are printed after their parent.
		while(!mdsToDump.isEmpty())
		{
		    Object o = mdsToDump.remove(0);
		    AbstractRecord r;
		    AbstractMetaData md;
		    
		    // A record is printed through its metadata; any other object produces a warning line
		    // and is skipped.
		    if(o instanceof AbstractMetaData) {
			    r = null;
		    	md = (AbstractMetaData)o;
		    } else
		    if(o instanceof AbstractRecord) {
		    	r = (AbstractRecord)o;
		    	md = r.metaData;
		    } else {
		    	buf.append("warning unexpected class ").append(o.getClass().getName()).append(CRLF);
		    	continue;
		    }
		    // Marked as printed before its fields are listed; entries already in a caller-supplied
		    // list also keep their nested metadata from being queued.
		    dumpedMds.add(md);
		    buf.append(md.getName()).append(CRLF);
		    // Columns are the name and record type name padded to 32, the type to 10 and numbers
		    // to 8; the byte and unicode offset columns appear only for RecordMetaData.
		    for(int index = 0; index < md.getFieldCount(); index++) {
		        buf.append("   ");
		        String str;
		        buf.append(str = md.name[index]);
		        for(int c = str.length(); c < 32; c++)
		            buf.append(' ');

		        str = "-";
		        // o is reused to hold the record type name, and "-" is printed when there is none.
		        if((o = md.getRecordTypeName(index)) != null)
		        	str = (String)o;
		        buf.append(str);
		        for(int c = str.length(); c < 32; c++)
		            buf.append(' ');

		        buf.append(str = md.getTypeAsString(index));
		        for(int c = str.length(); c < 10; c++)
		            buf.append(' ');

		        buf.append(str = String.valueOf(md.boffset[index]));
		        for(int c = str.length(); c < 8; c++)
		            buf.append(' ');

		        buf.append(str = String.valueOf(md.blength[index]));
		        for(int c = str.length(); c < 8; c++)
		            buf.append(' ');
		        
		        if (md instanceof RecordMetaData)
		        {
			        buf.append(str = String.valueOf(((RecordMetaData) md).getByteOffset(index)));
			        for(int c = str.length(); c < 8; c++)
			            buf.append(' ');
		        }
		        
		        buf.append(str = String.valueOf(md.getByteLength(index)));
		        for(int c = str.length(); c < 8; c++)
		            buf.append(' ');

		        if (md instanceof RecordMetaData)
		        {
			        buf.append(str = String.valueOf(((RecordMetaData) md).getUnicodeByteOffset(index)));
			        for(int c = str.length(); c < 8; c++)
			            buf.append(' ');
		        }
		        
		        buf.append(str = String.valueOf(md.getUnicodeByteLength(index)));
		        for(int c = str.length(); c < 8; c++)
		            buf.append(' ');

		        buf.append(CRLF);
                itype = md.type[index];
                // nested structures and tables are queued for dumping as well
                if(itype == MetaDataBase.TYPE_STRUCTURE || itype == MetaDataBase.TYPE_TABLE)
                {
                    // An IDocConversionException while reading the record's value is swallowed,
                    // and that nested metadata is simply not printed.
                    if(md.getMetaData(index) != null)
                    {
                    	if(!dumpedMds.contains(md.getMetaData(index)))
                    		mdsToDump.add(md.getMetaData(index));
                    } else if (r != null)
                    try
                    {
                    	// When the field has no metadata of its own, the record's current value is
                    	// asked for its base metadata instead; metadata alone has no value to ask.
                    	if(r.getValue(index) != null)
                    	{
                    		Record rec = (Record)r.getValue(index);
                    		if(rec.getBaseMetaData() != null && !dumpedMds.contains(rec.getBaseMetaData()))
                    			mdsToDump.add(rec.getBaseMetaData());
                    	}
                    }
                    catch(IDocConversionException exc) { }
                }
		    }
		}
		return buf;
	}
    
    protected static FastStringBuffer dumpMetadata(Object obj, List dumpedMds)
    {
    	// A null argument gives an empty buffer rather than an error.
    	if (obj == null)
    		return new FastStringBuffer();
    	
    	// Any Throwable is caught and reported inside the output as "[message within the trace]",
    	// so tracing does not propagate failures to the caller.
    	try
        {
            ArrayList mdsToDump = new ArrayList();
            if(dumpedMds == null) {
            	dumpedMds = new ArrayList();
            }
            mdsToDump.add(obj);
            return dumpMetadata(mdsToDump, dumpedMds);
        }
        catch(Throwable t)
        {
            FastStringBuffer buf = new FastStringBuffer();
            buf.append("[").append(t.toString()).append(" within the trace]");
            return buf; 
        }
    }
    
    /**
     * Starts with an empty list of printed metadata, so everything reachable from obj is printed.
     */
    protected static String dumpMetadata(Object obj) {
    	return dumpMetadata(obj, null).toString(); 
    }

}
