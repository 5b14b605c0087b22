/*
 * Declares the field access contract of a serializable record, which IDocSegment extends. Each
 * field is reached either by position or by name, and every typed getter and setter comes in both
 * forms. Only the name forms declare IDocFieldNotFoundException for an unknown name. getNumFields
 * and getName(int) let a caller walk the fields by position, and getRecordMetaData exposes the
 * IDocRecordMetaData that describes each field's type, length and offset.
 */
package com.sap.conn.idoc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * Because IDocSegment extends this interface, every segment offers these field accessors alongside
 * its tree navigation.
 */
public abstract interface IDocRecord extends Serializable {
	/**
	 * Untyped read; the typed getters below add IDocConversionException where a field value must
	 * be converted to the requested Java type.
	 */
	public abstract Object getValue(int index) throws IDocConversionException;

	public abstract Object getValue(String name) throws IDocFieldNotFoundException, IDocConversionException;

	/**
	 * Raw bytes of a field; like the other converting getters, the index form declares only
	 * IDocConversionException.
	 */
	public abstract byte[] getByteArray(int index) throws IDocConversionException;

	public abstract byte[] getByteArray(String name) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract int getInt(int index) throws IDocConversionException;

	public abstract int getInt(String name) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract long getLong(int index) throws IDocConversionException;

	public abstract long getLong(String name) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract short getShort(int index) throws IDocConversionException;

	public abstract short getShort(String name) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract char getChar(int index) throws IDocConversionException;

	public abstract char getChar(String name) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract double getDouble(int index) throws IDocConversionException;

	public abstract double getDouble(String name) throws IDocFieldNotFoundException, IDocConversionException;

	/**
	 * getString declares no IDocConversionException in either form, unlike the other getters, so
	 * reading any field as text needs only name-lookup handling.
	 */
	public abstract String getString(int index);

	public abstract String getString(String name) throws IDocFieldNotFoundException;

	public abstract Date getDate(int index) throws IDocConversionException;

	public abstract Date getDate(String name) throws IDocFieldNotFoundException, IDocConversionException;

	/**
	 * getTime returns java.util.Date, the same type as getDate, so a caller tells the two apart
	 * only by which method it calls.
	 */
	public abstract Date getTime(int index) throws IDocConversionException;

	public abstract Date getTime(String name) throws IDocFieldNotFoundException, IDocConversionException;

	/**
	 * BigDecimal and BigInteger getters give arbitrary-precision results, unlike getDouble and
	 * getLong.
	 */
	public abstract BigDecimal getBigDecimal(int index) throws IDocConversionException;

	public abstract BigDecimal getBigDecimal(String name) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract BigInteger getBigInteger(int index) throws IDocConversionException;

	public abstract BigInteger getBigInteger(String name) throws IDocFieldNotFoundException, IDocConversionException;

	/**
	 * Every setValue overload declares IDocSyntaxException besides IDocConversionException, which
	 * is the same exception checkFieldValue declares; the name forms also declare
	 * IDocFieldNotFoundException.
	 */
	public abstract void setValue(int index, Object value) throws IDocConversionException, IDocSyntaxException;

	public abstract void setValue(String name, Object value) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	/**
	 * The byte[] setter sits beside the primitive and String setters, so each getter type except
	 * Date, BigDecimal and BigInteger has a matching typed setter; those go through
	 * setValue(Object).
	 */
	public abstract void setValue(int index, byte[] data) throws IDocConversionException,
			IDocSyntaxException;

	public abstract void setValue(String name, byte[] data) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	public abstract void setValue(int index, int value) throws IDocConversionException, IDocSyntaxException;

	public abstract void setValue(String name, int value) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	public abstract void setValue(int index, long value) throws IDocConversionException, IDocSyntaxException;

	public abstract void setValue(String name, long value) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	public abstract void setValue(int index, short value) throws IDocConversionException, IDocSyntaxException;

	public abstract void setValue(String name, short value) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	public abstract void setValue(int index, char value) throws IDocConversionException, IDocSyntaxException;

	public abstract void setValue(String name, char value) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	public abstract void setValue(int index, double value) throws IDocConversionException, IDocSyntaxException;

	public abstract void setValue(String name, double value) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	public abstract void setValue(int index, String value) throws IDocConversionException, IDocSyntaxException;

	public abstract void setValue(String name, String value) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	/**
	 * getNumFields bounds the positions accepted by the index overloads, and getName(int) maps a
	 * position back to the name the String overloads accept.
	 */
	public abstract int getNumFields();

	public abstract String getName(int index);

	/**
	 * checkFieldValues covers the whole record, while checkFieldValue checks a single position;
	 * both report a bad value as IDocSyntaxException.
	 */
	public abstract void checkFieldValues() throws IDocSyntaxException;

	public abstract void checkFieldValue(int index) throws IDocSyntaxException;

	/**
	 * IDocSegment adds boolean overloads of these switches and describes them as turning automatic
	 * field value checking during segment modification off or on.
	 */
	public abstract void disableFieldValueChecking();

	public abstract void enableFieldValueChecking();

	public abstract boolean isFieldValueCheckingEnabled();

	/**
	 * The returned meta data answers the same getNumFields and getName(int) questions, plus
	 * per-field type, length, offset and allowed values.
	 */
	public abstract IDocRecordMetaData getRecordMetaData();
}
