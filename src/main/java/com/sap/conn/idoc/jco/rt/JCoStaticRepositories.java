/*
 * Picks a static function repository from the partner release, and tells whether a partner
 * codepage is Unicode. Null attributes give the newer repository and a non-Unicode answer.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.JCoAttributes;

class JCoStaticRepositories {
	
	private static JCoStaticRepository310 m_JCoStaticRepository310 = null;
	private static JCoStaticRepository610 m_JCoStaticRepository610 = new JCoStaticRepository610();
	
	static JCoStaticRepository getJCoStaticRepository(JCoAttributes systemAttributes) {
		return getJCoStaticRepository(systemAttributes!=null ? systemAttributes.getPartnerRelease() : null);
	}
	
	static JCoStaticRepository getJCoStaticRepository(String systemRelease) {
		// Releases are compared as strings, so "31H" gets the older repository and "46C" or "700"
		// the newer one. An empty or missing release also gets the newer one.
		if (systemRelease==null || systemRelease.length()==0 || systemRelease.compareTo("4") >= 0) {
			return m_JCoStaticRepository610;
		} else {
			// created lazily for releases below 4
			if (m_JCoStaticRepository310 == null)
				m_JCoStaticRepository310 = new JCoStaticRepository310();
			return m_JCoStaticRepository310;
		}
	}
	
	static boolean isPartnerSystemUnicode(JCoAttributes systemAttributes) {
		if (systemAttributes==null)
			return false;
		String codepage = systemAttributes.getPartnerCodepage();
		return isPartnerSystemUnicode(codepage);
	}
	
	static boolean isPartnerSystemUnicode(String codepage) {
		if (codepage!=null && codepage.length()>0 && codepage.charAt(0)=='4') // Unicode codepages start with '4'
			return true;
		else
			return false;
	}

}
