/*
 * Chooses the static function repository for a partner release and decides from a code page
 * whether the partner is Unicode.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.jco.JCoAttributes;

/**
 * 
 * Implementation specific class
 * 
 */
class JCoStaticRepositories
{
	/**
	 * The 310 repository is built only on first request; the 610 one exists from class load.
	 */
	private static JCoStaticRepository310 m_JCoStaticRepository310 = null;
	private static JCoStaticRepository610 m_JCoStaticRepository610 = new JCoStaticRepository610();
	
	static JCoStaticRepository getJCoStaticRepository(JCoAttributes attributes)
	{
		return getJCoStaticRepository((attributes != null) ? attributes.getPartnerRelease() : null);
	}

	static JCoStaticRepository getJCoStaticRepository(String systemRelease)
	{
		// Releases compare as strings, so "46C" picks 610 and "31I" picks 310; a missing release
		// also picks 610.
		if ((systemRelease == null) 
				|| (systemRelease.length() == 0)
				|| (systemRelease.compareTo("4") >= 0))
		{
			return m_JCoStaticRepository610;
		}
		else
		{
			if (m_JCoStaticRepository310 == null)
			{
				m_JCoStaticRepository310 = new JCoStaticRepository310();
			}
			
			return m_JCoStaticRepository310;
		}
	}
	
	static boolean isPartnerSystemUnicode(JCoAttributes attributes)
	{
		if (attributes == null)
		{
			return false;
		}
		
		String partnerCodePage = attributes.getPartnerCodepage();

		return isPartnerSystemUnicode(partnerCodePage);
	}
	
	static boolean isPartnerSystemUnicode(String partnerCodePage)
	{
		// Only a code page starting with '4' counts as Unicode: "4103" gives true, "1100" false.
		if ((partnerCodePage == null) 
				|| (partnerCodePage.length() <= 0)
				|| (partnerCodePage.charAt(0) != '4'))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
}
