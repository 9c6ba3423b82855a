/*
 * Tests the three load-balancer filters chained as ProxyAuthCertificateFilter,
 * AffinityInboundFilter and then AffinityOutboundFilter, with each test checking the printed
 * message, the key stored in the call state, the responses the chain sent and the catalog log
 * lines. Each test builds SIP text with the request and response helpers, reads and passes it
 * through a FilterRunner made by chain, and compares the result. Call state lives in the runner,
 * so a test that needs a call without a key assigns a fresh runner from chain() before passing
 * more messages.
 */
package weblogic.sip.loadbalancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.wcp.sip.engine.server.FilterRunner;
import com.bea.wcp.sip.engine.server.SipServletMessageImpl;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The three filters in one chain, created by the runner from properties, with
 * messages made from SIP text.
 */
public class LoadbalancerFiltersTest {
	/**
	 * A complete Proxy-Auth-Cert header line holding a Base64 certificate, used as given; the
	 * tests check only whether it becomes an X509Certificate attribute and whether the header is
	 * gone afterwards.
	 */
	private static final String CERT = "Proxy-Auth-Cert: MIIBcTCCARegAwIBAgIUfYe9hzrQM5O6saK4jMBWByhFrqwwCgYIKoZIzj0EAwIwDTELMAkGA1UEAwwCbGIwIBcNMjYxMjE3MTQwMjMzWhgPMjEyNjExMjMxNDAyMzNaMA0xCzAJBgNVBAMMAmxiMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEkhb1vhafQWMnvM1oEmCNYK7jVwZ/+Cj0ZAHX1wvMKNMvuJFtqE1uUtL2MwrDMbXFz2Um5t0AZw1IhQvXeJieIaNTMFEwHQYDVR0OBBYEFNch9wJnnQCK3V+OgguPrhAMLZchMB8GA1UdIwQYMBaAFNch9wJnnQCK3V+OgguPrhAMLZchMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIgV9OoF/yrNitAiqm7XlFBuOCl/LnQLaenlEhb/LvN8G4CIQD40lUGaF6Eh6KpDn6svRbdlFmTFSowNrVApIoNYRrIFA==\n";
	/**
	 * The remote address of every passed message, and the trusted host in the tests that trust the
	 * sender.
	 */
	private static final String LB = "127.0.0.1";
	private static final String KEY = AbstractAffinityFilter.KEY_ATTRIBUTE_NAME;

	/**
	 * Logger.getLogger returns one shared logger per name, so the handler is added in setUp and
	 * removed in tearDown; otherwise handlers from earlier test instances would keep collecting
	 * records.
	 */
	private final Logger logger = Logger.getLogger(LoadbalancerLogger.class.getName());
	/**
	 * Messages in logging order; the tests match the catalog id prefix, such as "<123001> ".
	 */
	private final List<String> logs = new ArrayList<String>();
	private final Handler handler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			logs.add(record.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	/**
	 * Reassigned inside some tests, because a new runner also starts with empty call states and no
	 * remembered requests.
	 */
	private FilterRunner runner;

	@Before
	public void setUp() throws Exception {
		logger.addHandler(handler);
		runner = chain();
	}

	@After
	public void tearDown() {
		logger.removeHandler(handler);
	}

	/** The three filters; a null value removes a parameter. */
	private static FilterRunner chain(String... parameters) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("filters", ProxyAuthCertificateFilter.class.getName() + ","
				+ AffinityInboundFilter.class.getName() + "," + AffinityOutboundFilter.class.getName());
		// Every chain gets the Call-ID generator unless a pair removes it, which is how the init
		// failure for a missing generator is tested.
		properties.setProperty(AffinityOutboundFilter.AFFINITY_KEY_GENERATOR_CLASS,
				CallIdAffinityKeyGenerator.class.getName());
		// The arguments are name and value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException on the missing value.
		for (int i = 0; i < parameters.length; i += 2) {
			if (parameters[i + 1] == null) {
				properties.remove(parameters[i]);
			} else {
				properties.setProperty(parameters[i], parameters[i + 1]);
			}
		}
		// The runner drops the filters key and hands all remaining properties to each filter's
		// init, so every filter sees every parameter.
		return new FilterRunner(properties);
	}

	/**
	 * Each request has Call-ID call-1 and CSeq 1. Passing ";tag=t" as the to argument gives "To:
	 * <sip:b@x>;tag=t", which makes the request in-dialog. Each line in headers must end with a
	 * newline, and the runner turns newlines into CRLF.
	 */
	private static String request(String method, String uri, String to, String headers) {
		return method + " " + uri + " SIP/2.0\nVia: SIP/2.0/UDP 127.0.0.1;branch=z9hG4bK1\n"
				+ "From: <sip:a@x>;tag=f\nTo: <sip:b@x>" + to + "\nCall-ID: call-1\nCSeq: 1 " + method
				+ "\nMax-Forwards: 70\nContact: <sip:a@127.0.0.2>\n" + headers + "\n";
	}

	private static String invite(String headers) {
		return request("INVITE", "sip:b@127.0.0.3", "", headers);
	}

	/**
	 * The response has the same Call-ID and CSeq number, so the runner pairs response(200,
	 * "INVITE", "") with the last INVITE read on call-1.
	 */
	private static String response(int status, String method, String headers) {
		return "SIP/2.0 " + status + " Reason\nVia: SIP/2.0/UDP 127.0.0.1;branch=z9hG4bK1\n"
				+ "From: <sip:a@x>;tag=f\nTo: <sip:b@x>;tag=t\nCall-ID: call-1\nCSeq: 1 " + method
				+ "\nContact: <sip:b@127.0.0.3>\n" + headers + "\n";
	}

	/**
	 * Uses the current runner, with 5060 as the remote port.
	 */
	private SipServletMessageImpl pass(String direction, String text) throws Exception {
		return pass(runner, direction, text, 5060);
	}

	private static SipServletMessageImpl pass(FilterRunner runner, String direction, String text,
			int port) throws Exception {
		// The remote address is always LB. Reading a request also records it, so a later response
		// can answer it.
		return runner.pass(direction, runner.read(direction, text, LB, port));
	}

	/**
	 * getCallState creates an empty state for an unknown call, so this returns null rather than
	 * throwing.
	 */
	private Object storedKey() {
		return runner.getCallState("call-1").getAttribute(KEY);
	}

	// job 1: inbound request affinity

	@Test
	public void inboundRequestKeyIsTakenFromTargetUriOrHeader() throws Exception {
		// The key parameter is expected to be stripped from the request URI.
		String out = pass("in", request("INVITE", "sip:b@127.0.0.3;bekey=k1", "", "")).toString();
		assertTrue(out.startsWith("INVITE sip:b@127.0.0.3 SIP/2.0"));
		assertEquals("k1", storedKey());
		assertTrue(logs.isEmpty());

		// A fresh runner, so the key k1 stored above does not remain on call-1.
		runner = chain();
		out = pass("in", invite("Proxy-Bekey: k2\n")).toString();
		assertFalse(out.contains("Proxy-Bekey"));
		assertEquals("k2", storedKey());
	}

	@Test
	public void inboundRequestKeyRules() throws Exception {
		// the URI parameter wins over the header; both are removed
		String out = pass("in", request("INVITE", "sip:b@127.0.0.3;bekey=u", "", "Proxy-Bekey: h\n")).toString();
		assertFalse(out.contains("bekey") || out.contains("Proxy-Bekey"));
		assertEquals("u", storedKey());

		// a different key leaves the stored one and is logged
		pass("in", request("BYE", "sip:b@127.0.0.3;bekey=other", ";tag=t", ""));
		// The first stored key stays in place, and the mismatch is logged once with id 123001.
		assertEquals("u", storedKey());
		assertEquals(1, logs.size());
		assertTrue(logs.get(0).startsWith("<123001> "));

		// an OPTIONS request without key on a call without key logs nothing
		logs.clear();
		// A fresh call, so neither the OPTIONS request nor the INVITE that follows finds a stored
		// key.
		runner = chain();
		pass("in", request("OPTIONS", "sip:b@127.0.0.3", "", ""));
		assertTrue(logs.isEmpty());

		// any other request without key is logged
		pass("in", invite(""));
		// The keyless INVITE on the same call is logged with id 123000, unlike the OPTIONS request
		// before it.
		assertEquals("<123000> A message has been sent to the loadbalancer without an affinity key.", logs.get(0));
	}

	@Test
	public void inboundParameterAndHeaderAreRenamedByInitParameters() throws Exception {
		// The init parameters affinity-parameter and affinity-header replace the names bekey and
		// Proxy-Bekey.
		runner = chain("affinity-parameter", "lbkey", "affinity-header", "X-Key");
		String out = pass("in", request("INVITE", "sip:b@127.0.0.3;lbkey=u", "", "X-Key: h\n")).toString();
		assertFalse(out.contains("lbkey") || out.contains("X-Key"));
		assertEquals("u", storedKey());
	}

	// job 2: inbound response affinity

	@Test
	public void inboundResponseKeyIsTakenFromTopVia() throws Exception {
		// Puts the key on the top Via, after the branch parameter.
		String text = response(200, "INVITE", "").replace("z9hG4bK1", "z9hG4bK1;bekey=v1");
		assertFalse(pass("in", text).toString().contains("bekey"));
		assertEquals("v1", storedKey());
	}

	// job 3: outbound filter set-up

	@Test
	public void outboundFilterInitNeedsAKeyGenerator() throws Exception {
		try {
			// A null value removes the generator property, so init is expected to throw
			// IllegalArgumentException.
			chain(AffinityOutboundFilter.AFFINITY_KEY_GENERATOR_CLASS, null);
			throw new AssertionError("no generator accepted");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("No affinity key generator configured."));
		}
		try {
			chain(AffinityOutboundFilter.AFFINITY_KEY_GENERATOR_CLASS, "no.such.Generator");
			throw new AssertionError("missing generator class accepted");
		} catch (IllegalArgumentException e) {
			assertEquals("Failed to create affinity key generator from class no.such.Generator.",
					e.getMessage());
		}
	}

	// job 4: outbound request affinity

	@Test
	public void outboundRequestAsUacGetsKeyOnViaAndContact() throws Exception {
		// An outbound INVITE with no key on the call gets a generated key. The key is expected at
		// the end of the Via line, just before CRLF, and on the Contact URI.
		String out = pass("out", invite("")).toString();
		String key = (String) storedKey();
		assertTrue(out.contains("branch=z9hG4bK1;bekey=" + key + "\r\n"));
		assertTrue(out.contains("Contact: <sip:a@127.0.0.2;bekey=" + key + ">"));

		// the stored key is used; a request that creates no dialog keeps its Contact
		out = pass("out", request("BYE", "sip:b@127.0.0.3", ";tag=t", "")).toString();
		assertTrue(out.contains("bekey=" + key + "\r\n"));
		assertTrue(out.contains("Contact: <sip:a@127.0.0.2>"));
	}

	@Test
	public void proxiedRequestGetsKeyOnRecordRouteOnlyWhenRecordRouting() throws Exception {
		// A Record-Route header makes the runner give the request a record-routing proxy, and the
		// key is expected on that header rather than on the Contact.
		String out = pass("proxy", invite("Record-Route: <sip:127.0.0.4;lr>\n")).toString();
		assertTrue(out.contains("Record-Route: <sip:127.0.0.4;lr;bekey=" + storedKey() + ">"));
		assertTrue(out.contains("Contact: <sip:a@127.0.0.2>"));

		runner = chain();
		// With no Record-Route, the proxy does not record-route. The Contact stays unchanged, but
		// the key still appears elsewhere in the message.
		out = pass("proxy", invite("")).toString();
		assertTrue(out.contains("Contact: <sip:a@127.0.0.2>"));
		assertTrue(out.contains(";bekey="));
	}

	// job 5: outbound response affinity

	@Test
	public void uasResponseGetsKeyOnContact() throws Exception {
		pass("in", invite(""));
		// Drops the 123000 line from the keyless inbound INVITE, so only the response's log line
		// is counted.
		logs.clear();
		String out = pass("out", response(200, "INVITE", "")).toString();
		assertTrue(out.contains("Contact: <sip:b@127.0.0.3;bekey=" + storedKey() + ">"));
		assertEquals(1, logs.size());
		assertTrue(logs.get(0).startsWith("<123002> "));
	}

	@Test
	public void otherResponsesGetNoKeyOnContact() throws Exception {
		// The three cases are an OPTIONS request, an in-dialog INVITE (it carries a To tag) and a
		// proxied INVITE. In each case the 200 response must leave the Contact unchanged.
		String[][] cases = { { "in", request("OPTIONS", "sip:b@127.0.0.3", "", "") },
				{ "in", request("INVITE", "sip:b@127.0.0.3", ";tag=t", "") }, { "proxy", invite("") } };
		for (String[] exchange : cases) {
			// A fresh runner per case, so the response pairs with that case's request only.
			runner = chain();
			// Takes the first word of the request text, for example "OPTIONS".
			String method = exchange[1].substring(0, exchange[1].indexOf(' '));
			pass(exchange[0], exchange[1]);
			assertTrue(pass("out", response(200, method, "")).toString()
					.contains("Contact: <sip:b@127.0.0.3>"));
		}
	}

	// job 6: certificate on inbound requests

	@Test
	public void trustedRequestGetsCertificate() throws Exception {
		runner = chain("trusted-hosts", LB);
		SipServletMessageImpl out = pass("in", invite(CERT));
		assertTrue(out.isSecure());
		assertTrue(out.getAttribute("javax.servlet.request.X509Certificate") instanceof X509Certificate);
		assertNull(out.getHeader("Proxy-Auth-Cert"));
	}

	@Test
	public void untrustedRequestIsRejectedButAckPasses() throws Exception {
		runner = chain("trusted-hosts", "127.0.0.9");
		// An INVITE from an untrusted host is dropped, so pass returns null, and the chain sends
		// one 403 response.
		assertNull(pass("in", invite(CERT)));
		assertEquals(1, runner.getSentResponses().size());
		assertTrue(runner.getSentResponses().get(0).toString().startsWith("SIP/2.0 403 "));

		// An ACK gets no response, so it is expected to pass without the certificate: the message
		// is not secure, has no attributes, and the header is removed.
		SipServletMessageImpl ack = pass("in", request("ACK", "sip:b@127.0.0.3", ";tag=t", CERT));
		assertFalse(ack.isSecure());
		assertFalse(ack.getAttributeNames().hasMoreElements());
		assertNull(ack.getHeader("Proxy-Auth-Cert"));
		assertTrue(logs.contains("<123003> An ACK carrying a certificate in the Proxy-Auth-Cert header has "
				+ "been received from an untrusted host. The message is accepted without the certificate."));
	}

	@Test
	public void trustedHostsMatchHostAndPort() throws Exception {
		// A host with no port matches any port, for example 7000. A host with a port matches only
		// that port, so 5060 against 5061 fails. Both commas and semicolons separate entries. A
		// null list removes trusted-hosts, so nothing is trusted.
		assertTrue(trusted(LB, 7000));
		assertFalse(trusted(LB + ":5060", 5061));
		assertTrue(trusted("127.0.0.8,127.0.0.9:1;" + LB + ":5060", 5060));
		assertFalse(trusted(null, 7000));
	}

	private static boolean trusted(String hosts, int port) throws Exception {
		// The header is renamed through proxy-cert-header, and the certificate text is renamed to
		// match.
		SipServletMessageImpl out = pass(chain("trusted-hosts", hosts, "proxy-cert-header", "X-Cert"),
				"in", invite(CERT.replace("Proxy-Auth-Cert", "X-Cert")), port);
		// A dropped INVITE gives null, which counts as untrusted.
		return out != null && out.isSecure();
	}

	// job 7: certificate on inbound responses

	@Test
	public void responseCertificateIsTakenOnlyFromTrustedHost() throws Exception {
		runner = chain("trusted-hosts", LB);
		SipServletMessageImpl out = pass("in", response(200, "INVITE", CERT));
		assertTrue(out.isSecure());
		assertTrue(out.getAttribute("javax.servlet.response.X509Certificate") instanceof X509Certificate);

		// From an untrusted host, the response still passes, but without the certificate, and id
		// 123004 is logged.
		runner = chain("trusted-hosts", "127.0.0.9");
		out = pass("in", response(200, "INVITE", CERT));
		assertFalse(out.isSecure());
		assertNull(out.getHeader("Proxy-Auth-Cert"));
		assertTrue(logs.get(0).startsWith("<123004> A response carrying a certificate in the Proxy-Auth-Cert"));
	}

	// job 8: pass-through

	@Test
	public void messagesNoFilterHandlesPassUnchanged() throws Exception {
		pass("in", invite(""));
		String ringing = response(100, "INVITE", "");
		// A second read of the same text gives the unfiltered reference. Reading a response
		// records nothing, so the 100 response can be read twice and compared as printed text.
		assertEquals(runner.read("out", ringing, null, -1).toString(), pass("out", ringing).toString());
	}

	// job 9: catalog log messages

	@Test
	public void loggableLogsTheTextOfItsId() {
		// The id-returning method also logs, which is why the Loggable's log() brings the count to
		// two identical lines.
		assertEquals("123004", LoadbalancerLogger.logResponseFromUntrustedHost("H"));
		LoadbalancerLogger.logResponseFromUntrustedHostLoggable("H").log();
		assertEquals(2, logs.size());
		assertEquals(logs.get(0), logs.get(1));
	}

	// job 10: the key generator

	@Test
	public void generatedKeyDependsOnCallId() throws Exception {
		pass("out", invite(""));
		// The second INVITE is on call-2, so it gets its own key from its own Call-ID.
		pass("out", invite("").replace("call-1", "call-2"));
		String key = (String) storedKey();
		assertTrue(key.matches("[0-9a-f]+"));
		assertNotEquals(key, runner.getCallState("call-2").getAttribute(KEY));
	}
}
