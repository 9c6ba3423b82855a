/*
 * Stand-in for the host server's filter context: the place of a message in
 * the filter chain, its direction and its call state.
 */
package com.bea.wcp.sip.engine.server;

import java.util.List;

public class FilterContext {
	private final List<Filter> chain;
	private final int position;
	private final boolean incoming;
	private final CallState callState;
	private final List<SipServletResponseImpl> sentResponses;

	/**
	 * @param position
	 *            the index of the filter that {@code filterNext} calls
	 * @param sentResponses
	 *            where {@link #sendResponse} hands responses
	 */
	public FilterContext(List<Filter> chain, int position, boolean incoming,
			CallState callState, List<SipServletResponseImpl> sentResponses) {
		this.chain = chain;
		this.position = position;
		this.incoming = incoming;
		this.callState = callState;
		this.sentResponses = sentResponses;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public CallState getCallState() {
		return callState;
	}

	/**
	 * @return the request as it leaves the rest of the chain, or null when a
	 *         filter dropped it
	 */
	public SipServletRequestImpl filterNext(SipServletRequestImpl req)
			throws Exception {
		return position < chain.size() ? chain.get(position).filter(req,
				next()) : req;
	}

	public SipServletResponseImpl filterNext(SipServletResponseImpl res)
			throws Exception {
		return position < chain.size() ? chain.get(position).filter(res,
				next()) : res;
	}

	public void sendResponse(SipServletResponseImpl res) {
		sentResponses.add(res);
	}

	private FilterContext next() {
		return new FilterContext(chain, position + 1, incoming, callState,
				sentResponses);
	}
}
