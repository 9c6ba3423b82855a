/*
 * Stand-in for the host server's URI: a view that changes the wrapped JAIN SIP
 * URI (sip:, sips: or tel:, all of which take parameters).
 */
package com.bea.wcp.sip.engine.server;

import java.text.ParseException;
import java.util.Iterator;

import javax.servlet.sip.URI;
import javax.sip.header.Parameters;

public class URIImpl implements URI {
	private final Parameters uri;

	public URIImpl(javax.sip.address.URI uri) {
		this.uri = (Parameters) uri;
	}

	@Override
	public String getParameter(String name) {
		return uri.getParameter(name);
	}

	@Override
	public void setParameter(String name, String value) {
		try {
			uri.setParameter(name, value);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void removeParameter(String name) {
		uri.removeParameter(name);
	}

	@Override
	public String toString() {
		return uri.toString();
	}

	@Override public URI clone() { throw new UnsupportedOperationException(); }
	@Override public Iterator<String> getParameterNames() { throw new UnsupportedOperationException(); }
	@Override public String getScheme() { throw new UnsupportedOperationException(); }
	@Override public boolean isSipURI() { throw new UnsupportedOperationException(); }
}
