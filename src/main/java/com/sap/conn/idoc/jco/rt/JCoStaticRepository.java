/*
 * Serves function templates and functions from a custom repository keyed by a release cookie. Any
 * name carrying the _WITH_BINARY_DATA suffix is presented under the part before that suffix.
 * getFunction returns null on any lookup failure, while getFunctionTemplate lets a JCoException
 * propagate.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoCustomRepository;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.rt.CustomRepository;

public class JCoStaticRepository extends CustomRepository implements JCoCustomRepository {

	protected JCoStaticRepository(String releaseCookie) {
		super(releaseCookie);
	}
	
	public JCoFunction getFunction(String functionName) {
		JCoFunctionTemplate ft = null;
		try {
			// Uses the inherited lookup, so the template keeps the suffixed name and only the
			// created function is renamed, e.g. "X_WITH_BINARY_DATA" becomes "X".
			ft = super.getFunctionTemplate(functionName);
		} catch (Exception e) {
			return null;
		}
		// handle IDocs with binary data: strip "_WITH_BINARY_DATA" off!
		int idx = functionName.indexOf("_WITH_BINARY_DATA");
		JCoFunction f = JCoIDocFunction.createFunction(idx>-1 ? functionName.substring(0, idx) : functionName, ft);
		return f;
	}
	
	
	// implementation of JCoCustomRepository
	@Override
	public JCoFunctionTemplate getFunctionTemplate(String functionName) throws JCoException {
		JCoFunctionTemplate ft = super.getFunctionTemplate(functionName);
		// handle IDocs with binary data: strip "_WITH_BINARY_DATA" off!
		int idx = functionName.indexOf("_WITH_BINARY_DATA");
		if (idx>-1) {
			ft = JCo.createFunctionTemplate(functionName.substring(0, idx), ft.getImportParameterList(),
				ft.getExportParameterList(),
				ft.getChangingParameterList(),
				ft.getTableParameterList(),
				null);
		}
		return ft;		
	}	
}
