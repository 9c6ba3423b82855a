/*
 * Stand-in for the host server's call state: the attributes of one call.
 */
package com.bea.wcp.sip.engine.server;

import java.util.HashMap;
import java.util.Map;

public class CallState {
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
