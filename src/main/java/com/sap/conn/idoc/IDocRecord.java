package com.sap.conn.idoc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * A record exposes each field both by zero-based position and by name. Only the name-based
 * overloads declare IDocFieldNotFoundException, so an index passed to the positional overloads
 * must already lie between 0 and getNumFields() - 1.
 */
public abstract interface IDocRecord extends Serializable {
	public abstract Object getValue(int paramInt) throws IDocConversionException;

	public abstract Object getValue(String paramString) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract byte[] getByteArray(int paramInt) throws IDocConversionException;

	public abstract byte[] getByteArray(String paramString) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract int getInt(int paramInt) throws IDocConversionException;

	public abstract int getInt(String paramString) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract long getLong(int paramInt) throws IDocConversionException;

	public abstract long getLong(String paramString) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract short getShort(int paramInt) throws IDocConversionException;

	public abstract short getShort(String paramString) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract char getChar(int paramInt) throws IDocConversionException;

	public abstract char getChar(String paramString) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract double getDouble(int paramInt) throws IDocConversionException;

	public abstract double getDouble(String paramString) throws IDocFieldNotFoundException, IDocConversionException;

	/**
	 * getString declares no IDocConversionException, unlike every other typed getter, so reading a
	 * field as text needs no conversion handling.
	 */
	public abstract String getString(int paramInt);

	public abstract String getString(String paramString) throws IDocFieldNotFoundException;

	public abstract Date getDate(int paramInt) throws IDocConversionException;

	public abstract Date getDate(String paramString) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract Date getTime(int paramInt) throws IDocConversionException;

	public abstract Date getTime(String paramString) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract BigDecimal getBigDecimal(int paramInt) throws IDocConversionException;

	public abstract BigDecimal getBigDecimal(String paramString) throws IDocFieldNotFoundException, IDocConversionException;

	public abstract BigInteger getBigInteger(int paramInt) throws IDocConversionException;

	public abstract BigInteger getBigInteger(String paramString) throws IDocFieldNotFoundException, IDocConversionException;

	/**
	 * Every setter declares IDocSyntaxException besides IDocConversionException, so writing a
	 * value can fail on a syntax check as well as on type conversion.
	 */
	public abstract void setValue(int paramInt, Object paramObject) throws IDocConversionException, IDocSyntaxException;

	public abstract void setValue(String paramString, Object paramObject) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	public abstract void setValue(int paramInt, byte[] paramArrayOfByte) throws IDocConversionException,
			IDocSyntaxException;

	public abstract void setValue(String paramString, byte[] paramArrayOfByte) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	public abstract void setValue(int paramInt1, int paramInt2) throws IDocConversionException, IDocSyntaxException;

	public abstract void setValue(String paramString, int paramInt) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	public abstract void setValue(int paramInt, long paramLong) throws IDocConversionException, IDocSyntaxException;

	public abstract void setValue(String paramString, long paramLong) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	public abstract void setValue(int paramInt, short paramShort) throws IDocConversionException, IDocSyntaxException;

	public abstract void setValue(String paramString, short paramShort) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	public abstract void setValue(int paramInt, char paramChar) throws IDocConversionException, IDocSyntaxException;

	public abstract void setValue(String paramString, char paramChar) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	public abstract void setValue(int paramInt, double paramDouble) throws IDocConversionException, IDocSyntaxException;

	public abstract void setValue(String paramString, double paramDouble) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	public abstract void setValue(int paramInt, String paramString) throws IDocConversionException, IDocSyntaxException;

	public abstract void setValue(String paramString1, String paramString2) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException;

	public abstract int getNumFields();

	public abstract String getName(int paramInt);

	/**
	 * checkFieldValues covers all fields and checkFieldValue a single field by position; both
	 * report a failure as IDocSyntaxException.
	 */
	public abstract void checkFieldValues() throws IDocSyntaxException;

	public abstract void checkFieldValue(int paramInt) throws IDocSyntaxException;

	/**
	 * Field value checking is switched per record; isFieldValueCheckingEnabled reports the state
	 * these two calls leave behind.
	 */
	public abstract void disableFieldValueChecking();

	public abstract void enableFieldValueChecking();

	public abstract boolean isFieldValueCheckingEnabled();

	public abstract IDocRecordMetaData getRecordMetaData();
}
