/*
 * The host's part, in place of the host server: creates the filters of a chain
 * from a properties file and passes SIP messages, read from files, through
 * them.
 */
package com.bea.wcp.sip.engine.server;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Usage: {@code FilterRunner CHAIN.properties DIRECTION:FILE[@HOST:PORT]...}
 * where DIRECTION is {@code in} (received from HOST:PORT), {@code out} (sent
 * by the application) or {@code proxy} (a request that the application
 * proxies). The key {@code filters} of the chain file names the filter classes
 * in chain order; every other key is an init parameter of each filter.
 */
public class FilterRunner {
	private final List<Filter> chain = new ArrayList<Filter>();
	private final Map<String, CallState> callStates = new HashMap<String, CallState>();
	/** The last request of each Call-ID and CSeq. */
	private final Map<String, SipServletRequestImpl> requests = new HashMap<String, SipServletRequestImpl>();
	private final List<SipServletResponseImpl> sentResponses = new ArrayList<SipServletResponseImpl>();

	public FilterRunner(Properties chainProperties)
			throws ReflectiveOperationException {
		Properties params = new Properties();
		params.putAll(chainProperties);
		params.remove("filters");
		for (String name : chainProperties.getProperty("filters").split(",")) {
			Filter filter = (Filter) Class.forName(name.trim())
					.getDeclaredConstructor().newInstance();
			filter.init(null, params);
			chain.add(filter);
		}
	}

	/**
	 * Parses a message. A proxied request gets a proxy, record-routing when it
	 * carries a Record-Route header; a response answers the last request with
	 * its Call-ID and CSeq.
	 */
	public SipServletMessageImpl read(String direction, String text,
			String remoteAddr, int remotePort) throws Exception {
		String sip = text.replaceAll("\r?\n", "\r\n");
		if (!sip.contains("\r\n\r\n")) {
			sip = sip.stripTrailing() + "\r\n\r\n";
		}
		SipServletMessageImpl msg;
		if (sip.startsWith("SIP/")) {
			Response response = SipServletMessageImpl.MESSAGE_FACTORY
					.createResponse(sip);
			msg = new SipServletResponseImpl(response, requests.get(key(response)));
		} else {
			Request request = SipServletMessageImpl.MESSAGE_FACTORY
					.createRequest(sip);
			SipServletRequestImpl req = new SipServletRequestImpl(request);
			if ("proxy".equals(direction)) {
				req.proxy = ProxyImpl.create(req.getHeader("Record-Route") != null);
			}
			requests.put(key(request), req);
			msg = req;
		}
		msg.remoteAddr = remoteAddr;
		msg.remotePort = remotePort;
		return msg;
	}

	/**
	 * Passes a message through the chain, received when the direction is
	 * {@code in}, else sent.
	 * 
	 * @return the message as it leaves the chain, or null when it was dropped
	 */
	public SipServletMessageImpl pass(String direction,
			SipServletMessageImpl msg) throws Exception {
		FilterContext context = new FilterContext(chain, 0,
				"in".equals(direction), getCallState(msg.getCallId()),
				sentResponses);
		return msg instanceof SipServletRequestImpl ? context
				.filterNext((SipServletRequestImpl) msg) : context
				.filterNext((SipServletResponseImpl) msg);
	}

	public CallState getCallState(String callId) {
		return callStates.computeIfAbsent(callId, id -> new CallState());
	}

	/**
	 * @return the responses that the chain sent, oldest first
	 */
	public List<SipServletResponseImpl> getSentResponses() {
		return sentResponses;
	}

	private static String key(Message message) {
		return message.getHeader(CallIdHeader.NAME) + " "
				+ message.getHeader(CSeqHeader.NAME);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("Usage: FilterRunner CHAIN.properties DIRECTION:FILE[@HOST:PORT]...");
			System.exit(2);
		}
		Properties properties = new Properties();
		try (Reader reader = new FileReader(args[0])) {
			properties.load(reader);
		}
		FilterRunner runner = new FilterRunner(properties);
		for (int i = 1; i < args.length; i++) {
			String direction = args[i].substring(0, args[i].indexOf(':'));
			String file = args[i].substring(direction.length() + 1);
			String host = null;
			int port = -1;
			int at = file.lastIndexOf('@');
			if (at >= 0) {
				String hostPort = file.substring(at + 1);
				file = file.substring(0, at);
				host = hostPort.substring(0, hostPort.lastIndexOf(':'));
				port = Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1));
			}
			if (!Arrays.asList("in", "out", "proxy").contains(direction)) {
				throw new IllegalArgumentException("Unknown direction " + direction);
			}
			SipServletMessageImpl msg = runner.read(direction,
					Files.readString(Paths.get(file)), host, port);
			SipServletMessageImpl out = runner.pass(direction, msg);
			System.out.println("=== " + args[i]);
			System.out.print(out != null ? out : "dropped\r\n");
			for (SipServletResponseImpl res : runner.getSentResponses()) {
				System.out.print("--- sent by the chain:\r\n" + res);
			}
			runner.getSentResponses().clear();
			System.out.println("secure: " + msg.isSecure() + ", attributes: "
					+ Collections.list(msg.getAttributeNames()));
			System.out.println("affinity key: "
					+ runner.getCallState(msg.getCallId()).getAttribute(
							"weblogic.sip.loadbalancer.affinity.key"));
		}
	}
}
