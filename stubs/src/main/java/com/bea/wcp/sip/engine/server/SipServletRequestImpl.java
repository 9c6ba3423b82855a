/*
 * Stand-in for the host server's request: wraps a request parsed by JAIN SIP.
 */
package com.bea.wcp.sip.engine.server;

import com.bea.wcp.sip.engine.server.header.HeaderVia;

import java.text.ParseException;
import java.util.Arrays;

import javax.servlet.sip.Proxy;
import javax.servlet.sip.TooManyHopsException;
import javax.servlet.sip.URI;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Request;

public class SipServletRequestImpl extends SipServletMessageImpl {
	/** The proxy that the runner gave a proxied request, else null. */
	Proxy proxy;

	public SipServletRequestImpl(Request request) {
		super(request);
	}

	public boolean isOptions() {
		return Request.OPTIONS.equals(getMethod());
	}

	/**
	 * An initial request has a To header without tag.
	 */
	public boolean isInitial() {
		return ((ToHeader) message.getHeader(ToHeader.NAME)).getTag() == null;
	}

	public boolean isDialogCreating() {
		return isInitial()
				&& Arrays.asList(Request.INVITE, Request.SUBSCRIBE,
						Request.REFER).contains(getMethod());
	}

	public URI getTargetAddress() {
		return new URIImpl(((Request) message).getRequestURI());
	}

	public HeaderVia peekVia() {
		return new HeaderVia((ViaHeader) message.getHeader(ViaHeader.NAME));
	}

	public Proxy getProxy(boolean create) throws TooManyHopsException {
		return proxy;
	}

	public SipServletResponseImpl createResponse(int status)
			throws ParseException {
		return new SipServletResponseImpl(MESSAGE_FACTORY.createResponse(
				status, (Request) message), this);
	}
}
