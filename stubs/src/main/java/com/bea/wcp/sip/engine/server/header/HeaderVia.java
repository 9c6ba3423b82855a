/*
 * Stand-in for the host server's Via header: a view that changes the wrapped
 * JAIN SIP Via header.
 */
package com.bea.wcp.sip.engine.server.header;

import java.text.ParseException;

import javax.sip.header.ViaHeader;

public class HeaderVia {
	private final ViaHeader via;

	public HeaderVia(ViaHeader via) {
		this.via = via;
	}

	public String getParameter(String name) {
		return via.getParameter(name);
	}

	public void setParameter(String name, String value) {
		try {
			via.setParameter(name, value);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void removeParameter(String name) {
		via.removeParameter(name);
	}
}
