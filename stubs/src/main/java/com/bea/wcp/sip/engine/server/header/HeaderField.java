/*
 * Stand-in for the host server's header field: the values of one header of a
 * message, as HeaderVia or Address views where the header has that form.
 */
package com.bea.wcp.sip.engine.server.header;

import java.util.List;

public class HeaderField {
	private final List<Object> values;

	public HeaderField(List<Object> values) {
		this.values = values;
	}

	public Object getValue(int index) {
		return values.get(index);
	}
}
