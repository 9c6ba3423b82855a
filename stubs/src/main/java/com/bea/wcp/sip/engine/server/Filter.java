/*
 * Stand-in for the host server's message filter.
 */
package com.bea.wcp.sip.engine.server;

import com.bea.wcp.sip.engine.Container;

import java.util.Properties;

public interface Filter {
	SipServletRequestImpl filter(SipServletRequestImpl req, FilterContext ctx)
			throws Exception;

	SipServletResponseImpl filter(SipServletResponseImpl res,
			FilterContext ctx) throws Exception;

	void init(Container container, Properties properties);
}
