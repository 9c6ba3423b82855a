/*
 * Decodes a Base64 X.509 certificate carried in a configurable header on inbound requests and
 * responses. When the sender's address and port match the trusted-hosts table built in init, it
 * attaches the certificate as a message attribute and marks the message secure. An untrusted
 * request other than ACK is answered with 403 and goes no further; untrusted ACKs and responses
 * are logged and passed on. Whenever a certificate is decoded and the message continues, the
 * header is removed before the next filter runs.
 */
package weblogic.sip.loadbalancer;

import com.bea.wcp.sip.engine.Container;
import com.bea.wcp.sip.engine.server.FilterContext;
import com.bea.wcp.sip.engine.server.SipServletMessageImpl;
import com.bea.wcp.sip.engine.server.SipServletRequestImpl;
import com.bea.wcp.sip.engine.server.SipServletResponseImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.sip.SipServletMessage;
import javax.servlet.sip.SipServletResponse;

import weblogic.utils.encoders.BASE64Decoder;

/**
 * Filter that looks for the Proxy-Auth-Cert header on each message, removes
 * that header and embeds the certificate in the message when it comes from a
 * trusted host.
 */
public class ProxyAuthCertificateFilter extends AbstractFilter {
	private static final String TRUSTED_HOSTS_PROPERTY = "trusted-hosts";

	private static final String PROXY_CERT_HEADER_PROPERTY = "proxy-cert-header";

	private String proxyCertHeader = "Proxy-Auth-Cert";
	private final BASE64Decoder decoder = new BASE64Decoder();

	private final CertificateFactory certFactory;

	/**
	 * Maps each host to its allowed port, with -1 meaning any port; stays null when trusted-hosts
	 * is missing or blank, so isAllowed then rejects every sender.
	 */
	private Map<String, Integer> trustedHosts;

	public ProxyAuthCertificateFilter() throws CertificateException {
		certFactory = CertificateFactory.getInstance("X.509");
	}

	@Override
	public SipServletRequestImpl filterInboundRequest(
			SipServletRequestImpl req, FilterContext context) throws Exception {
		Certificate cert = decodeCertificate(req);
		if (cert != null) {
			if (isAllowed(req)) {
				req.setAttribute("javax.servlet.request.X509Certificate", cert);
				req.setSecure(true);
			} else if (!"ACK".equals(req.getMethod())) {
				// untrusted non-ACK requests are rejected
				context.sendResponse(req.createResponse(SipServletResponse.SC_FORBIDDEN));
				// Returning null after sending the 403 stops the chain, so later filters never see
				// this request and its certificate header is left in place.
				return null;
			} else {
				LoadbalancerLogger.logAckFromUntrustedHost(proxyCertHeader);
			}

			req.removeHeader(proxyCertHeader);
		}

		return context.filterNext(req);
	}

	@Override
	public SipServletResponseImpl filterInboundResponse(
			SipServletResponseImpl res, FilterContext context) throws Exception {
		Certificate cert = decodeCertificate(res);
		if (cert != null) {
			if (isAllowed(res)) {
				res.setAttribute("javax.servlet.response.X509Certificate", cert);
				res.setSecure(true);
			} else {
				LoadbalancerLogger.logResponseFromUntrustedHost(proxyCertHeader);
			}

			res.removeHeader(proxyCertHeader);
		}
		return context.filterNext(res);
	}

	@Override
	public void init(Container container, Properties properties) {
		super.init(container, properties);

		if (properties != null) {
			String header = properties.getProperty(PROXY_CERT_HEADER_PROPERTY);
			if (header != null) {
				this.proxyCertHeader = header;
			}

			String trustedHosts = properties.getProperty(TRUSTED_HOSTS_PROPERTY);
			if (trustedHosts != null && !trustedHosts.trim().isEmpty()) {
				String[] hostArray = trustedHosts.split("[,;]");
				this.trustedHosts = new HashMap<String, Integer>();
				for (int i = 0; i < hostArray.length; i++) {
					// entries are "host" or "host:port"; -1 allows any port
					String[] hostPort = hostArray[i].split(":");
					if (hostPort.length > 1) {
						this.trustedHosts.put(hostPort[0], Integer
								.parseInt(hostPort[1]));
					} else {
						this.trustedHosts.put(hostPort[0], -1);
					}
				}
			}

		}
	}

	protected Map<String, Integer> getTrustedHosts() {
		return trustedHosts;
	}

	private Certificate decodeCertificate(SipServletMessage message)
			throws IOException, CertificateException {
		String headerValue = message.getHeader(proxyCertHeader);
		if (headerValue != null) {
			// Header data that does not parse as a certificate makes generateCertificate throw,
			// and that exception propagates out of the filter method.
			byte[] certBytes = decoder.decodeBuffer(headerValue);
			return certFactory.generateCertificate(new ByteArrayInputStream(
					certBytes));
		}

		return null;
	}

	private boolean isAllowed(SipServletMessageImpl message) {
		if (trustedHosts == null) {
			// no trusted hosts configured: no host is trusted
			return false;
		}
		// if trustedHosts configured, check if the message comes from a
		// trusted host
		Integer allowedPort = trustedHosts.get(message.getRemoteAddr());
		return allowedPort != null && (allowedPort == -1 || allowedPort == message.getRemotePort());
	}

}
