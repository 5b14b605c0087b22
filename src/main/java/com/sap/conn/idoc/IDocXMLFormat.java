package com.sap.conn.idoc;

/**
 * Output format for rendering of IDoc XML and parsing IDoc XML.<br>
 * Note that this format currently allows to only specify the IDoc XML 
 * basis release of the IDoc XML produced/consumed:<br>
 * <br>
 * Format/IDoc XML basis release meaning:<br>
 * <code>SAP_RELEASE_46 =&gt; IDoc XML 4.6<br>
 * SAP_RELEASE_610 =&gt; IDoc XML 6.10<br></code>
 *
 */
public enum IDocXMLFormat {
	/**
	 * IDoc XML for R/3 4.6.
	 */
	SAP_RELEASE_46,
	
	/**
	 * IDoc XML for R/3 6.10.
	 */
	SAP_RELEASE_610
}
