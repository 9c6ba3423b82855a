/*
 * Stand-in for the host server's response: wraps a response parsed by JAIN
 * SIP, with the request that it answers.
 */
package com.bea.wcp.sip.engine.server;

import javax.servlet.sip.Proxy;
import javax.sip.message.Response;

public class SipServletResponseImpl extends SipServletMessageImpl {
	private final SipServletRequestImpl request;

	public SipServletResponseImpl(Response response,
			SipServletRequestImpl request) {
		super(response);
		this.request = request;
	}

	public SipServletRequestImpl getRequest() {
		return request;
	}

	/**
	 * @return the proxy of the request that this response answers
	 */
	public Proxy getProxy() {
		return request.proxy;
	}

	/**
	 * A 101-299 response to a dialog-creating request creates a dialog.
	 */
	public boolean isDialogCreating() {
		int status = ((Response) message).getStatusCode();
		return status > 100 && status < 300 && request.isDialogCreating();
	}
}
