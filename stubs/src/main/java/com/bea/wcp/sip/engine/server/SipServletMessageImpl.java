/*
 * Stand-in for the host server's message: wraps a message parsed by JAIN SIP,
 * so that what the filters change shows when the message is printed.
 */
package com.bea.wcp.sip.engine.server;

import com.bea.wcp.sip.engine.server.header.HeaderField;
import com.bea.wcp.sip.engine.server.header.HeaderVia;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.sip.Address;
import javax.servlet.sip.Parameterable;
import javax.servlet.sip.SipApplicationSession;
import javax.servlet.sip.SipServletMessage;
import javax.servlet.sip.SipSession;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderAddress;
import javax.sip.header.ViaHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;

import gov.nist.javax.sip.message.MessageFactoryImpl;

public abstract class SipServletMessageImpl implements SipServletMessage {
	/** Parses SIP text and creates responses. */
	protected static final MessageFactory MESSAGE_FACTORY = new MessageFactoryImpl();

	protected final Message message;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private boolean secure;
	String remoteAddr;
	int remotePort = -1;

	protected SipServletMessageImpl(Message message) {
		this.message = message;
	}

	/**
	 * @param name
	 *            the header's name in lower case
	 * @return the header's values, or null when the message has no such header
	 */
	public HeaderField getHeaderFieldLN(String name) {
		List<Object> values = new ArrayList<Object>();
		for (Iterator<?> headers = message.getHeaders(name); headers.hasNext();) {
			Object header = headers.next();
			if (header instanceof ViaHeader) {
				values.add(new HeaderVia((ViaHeader) header));
			} else if (header instanceof HeaderAddress) {
				values.add(new AddressImpl(((HeaderAddress) header).getAddress()));
			} else {
				values.add(header);
			}
		}
		return values.isEmpty() ? null : new HeaderField(values);
	}

	@Override
	public String getHeader(String name) {
		Header header = message.getHeader(name);
		if (header == null) {
			return null;
		}
		String text = header.toString();
		return text.substring(text.indexOf(':') + 1).trim();
	}

	@Override
	public void removeHeader(String name) {
		message.removeHeader(name);
	}

	@Override
	public String getCallId() {
		return ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
	}

	@Override
	public String getMethod() {
		return ((CSeqHeader) message.getHeader(CSeqHeader.NAME)).getMethod();
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}

	@Override
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/**
	 * In this stub the flag only reflects setSecure and starts false, whereas in the SIP servlet
	 * API isSecure tells whether the message came over a secure channel such as TLS.
	 */
	@Override
	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	@Override
	public String getRemoteAddr() {
		return remoteAddr;
	}

	@Override
	public int getRemotePort() {
		return remotePort;
	}

	@Override
	public String toString() {
		return message.toString();
	}

	/**
	 * Each member from here on throws UnsupportedOperationException in this stub, whereas the SIP
	 * servlet API provides them on every message, for example addHeader, getFrom, getTo,
	 * getContent, removeAttribute and send.
	 */
	@Override public void addAcceptLanguage(Locale locale) { throw new UnsupportedOperationException(); }
	@Override public void addAddressHeader(String name, Address addr, boolean first) { throw new UnsupportedOperationException(); }
	@Override public void addHeader(String name, String value) { throw new UnsupportedOperationException(); }
	@Override public void addParameterableHeader(String name, Parameterable param, boolean first) { throw new UnsupportedOperationException(); }
	@Override public Locale getAcceptLanguage() { throw new UnsupportedOperationException(); }
	@Override public Iterator<Locale> getAcceptLanguages() { throw new UnsupportedOperationException(); }
	@Override public Address getAddressHeader(String name) { throw new UnsupportedOperationException(); }
	@Override public ListIterator<Address> getAddressHeaders(String name) { throw new UnsupportedOperationException(); }
	@Override public SipApplicationSession getApplicationSession() { throw new UnsupportedOperationException(); }
	@Override public SipApplicationSession getApplicationSession(boolean create) { throw new UnsupportedOperationException(); }
	@Override public String getCharacterEncoding() { throw new UnsupportedOperationException(); }
	@Override public Object getContent() { throw new UnsupportedOperationException(); }
	@Override public Locale getContentLanguage() { throw new UnsupportedOperationException(); }
	@Override public int getContentLength() { throw new UnsupportedOperationException(); }
	@Override public String getContentType() { throw new UnsupportedOperationException(); }
	@Override public int getExpires() { throw new UnsupportedOperationException(); }
	@Override public Address getFrom() { throw new UnsupportedOperationException(); }
	@Override public HeaderForm getHeaderForm() { throw new UnsupportedOperationException(); }
	@Override public Iterator<String> getHeaderNames() { throw new UnsupportedOperationException(); }
	@Override public ListIterator<String> getHeaders(String name) { throw new UnsupportedOperationException(); }
	@Override public String getInitialRemoteAddr() { throw new UnsupportedOperationException(); }
	@Override public int getInitialRemotePort() { throw new UnsupportedOperationException(); }
	@Override public String getInitialTransport() { throw new UnsupportedOperationException(); }
	@Override public String getLocalAddr() { throw new UnsupportedOperationException(); }
	@Override public int getLocalPort() { throw new UnsupportedOperationException(); }
	@Override public Parameterable getParameterableHeader(String name) { throw new UnsupportedOperationException(); }
	@Override public ListIterator<? extends Parameterable> getParameterableHeaders(String name) { throw new UnsupportedOperationException(); }
	@Override public String getProtocol() { throw new UnsupportedOperationException(); }
	@Override public byte[] getRawContent() { throw new UnsupportedOperationException(); }
	@Override public String getRemoteUser() { throw new UnsupportedOperationException(); }
	@Override public SipSession getSession() { throw new UnsupportedOperationException(); }
	@Override public SipSession getSession(boolean create) { throw new UnsupportedOperationException(); }
	@Override public Address getTo() { throw new UnsupportedOperationException(); }
	@Override public String getTransport() { throw new UnsupportedOperationException(); }
	@Override public Principal getUserPrincipal() { throw new UnsupportedOperationException(); }
	@Override public boolean isCommitted() { throw new UnsupportedOperationException(); }
	@Override public boolean isUserInRole(String role) { throw new UnsupportedOperationException(); }
	@Override public void removeAttribute(String name) { throw new UnsupportedOperationException(); }
	@Override public void send() { throw new UnsupportedOperationException(); }
	@Override public void setAcceptLanguage(Locale locale) { throw new UnsupportedOperationException(); }
	@Override public void setAddressHeader(String name, Address addr) { throw new UnsupportedOperationException(); }
	@Override public void setCharacterEncoding(String enc) { throw new UnsupportedOperationException(); }
	@Override public void setContent(Object content, String contentType) { throw new UnsupportedOperationException(); }
	@Override public void setContentLanguage(Locale locale) { throw new UnsupportedOperationException(); }
	@Override public void setContentLength(int len) { throw new UnsupportedOperationException(); }
	@Override public void setContentType(String type) { throw new UnsupportedOperationException(); }
	@Override public void setExpires(int seconds) { throw new UnsupportedOperationException(); }
	@Override public void setHeader(String name, String value) { throw new UnsupportedOperationException(); }
	@Override public void setHeaderForm(HeaderForm form) { throw new UnsupportedOperationException(); }
	@Override public void setParameterableHeader(String name, Parameterable param) { throw new UnsupportedOperationException(); }
}
