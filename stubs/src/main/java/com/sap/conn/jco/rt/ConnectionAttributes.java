/*
 * Stand-in for the connector library's connection attributes: only the members this project calls.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoAttributes;

import java.nio.charset.Charset;

public class ConnectionAttributes implements JCoAttributes
{
	private final String partnerRelease;
	private final String partnerCodepage;

	public ConnectionAttributes(String partnerRelease, String partnerCodepage)
	{
		this.partnerRelease = partnerRelease;
		this.partnerCodepage = partnerCodepage;
	}

	public String getPartnerRelease()
	{
		return partnerRelease;
	}

	public String getPartnerCodepage()
	{
		return partnerCodepage;
	}

	/** Java chars take two bytes */
	public int getOwnBytesPerChar()
	{
		return 2;
	}

	/** the Java charset of the partner's code page: 1100, 4102, 4103 or 4110 */
	public Charset getPartnerCharset()
	{
		switch (partnerCodepage)
		{
			case "1100": return Charset.forName("ISO-8859-1");
			case "4102": return Charset.forName("UTF-16BE");
			case "4103": return Charset.forName("UTF-16LE");
			case "4110": return Charset.forName("UTF-8");
			default: throw new IllegalArgumentException("unknown code page " + partnerCodepage);
		}
	}
}
