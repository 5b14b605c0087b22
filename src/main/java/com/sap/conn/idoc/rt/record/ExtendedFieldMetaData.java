package com.sap.conn.idoc.rt.record;

/**
 * Marker Interface for user defined, extended metadata settings, associated with
 * fields of {@link RecordMetaData} type entities.
 */
public interface ExtendedFieldMetaData{
}
