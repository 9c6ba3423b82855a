/*
 * Stand-in for the host server's Address: a view of the address of a wrapped
 * JAIN SIP header (Contact, Record-Route).
 */
package com.bea.wcp.sip.engine.server;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.sip.Address;
import javax.servlet.sip.URI;

public class AddressImpl implements Address {
	private final javax.sip.address.Address address;

	public AddressImpl(javax.sip.address.Address address) {
		this.address = address;
	}

	@Override
	public URI getURI() {
		return new URIImpl(address.getURI());
	}

	@Override
	public String toString() {
		return address.toString();
	}

	/**
	 * From here on every member throws UnsupportedOperationException in this stub, whereas a
	 * servlet container's Address supports display name, expires, q, URI, parameters and value.
	 */
	@Override public Object clone() { throw new UnsupportedOperationException(); }
	@Override public String getDisplayName() { throw new UnsupportedOperationException(); }
	@Override public int getExpires() { throw new UnsupportedOperationException(); }
	@Override public float getQ() { throw new UnsupportedOperationException(); }
	@Override public boolean isWildcard() { throw new UnsupportedOperationException(); }
	@Override public void setDisplayName(String name) { throw new UnsupportedOperationException(); }
	@Override public void setExpires(int seconds) { throw new UnsupportedOperationException(); }
	@Override public void setQ(float q) { throw new UnsupportedOperationException(); }
	@Override public void setURI(URI uri) { throw new UnsupportedOperationException(); }
	@Override public String getParameter(String name) { throw new UnsupportedOperationException(); }
	@Override public Iterator<String> getParameterNames() { throw new UnsupportedOperationException(); }
	@Override public Set<Map.Entry<String, String>> getParameters() { throw new UnsupportedOperationException(); }
	@Override public String getValue() { throw new UnsupportedOperationException(); }
	@Override public void removeParameter(String name) { throw new UnsupportedOperationException(); }
	@Override public void setParameter(String name, String value) { throw new UnsupportedOperationException(); }
	@Override public void setValue(String value) { throw new UnsupportedOperationException(); }
}
