package weblogic.sip.loadbalancer;

import com.bea.wcp.sip.engine.Container;
import com.bea.wcp.sip.engine.server.FilterContext;
import com.bea.wcp.sip.engine.server.SipServletRequestImpl;
import com.bea.wcp.sip.engine.server.SipServletResponseImpl;
import com.bea.wcp.sip.engine.server.header.HeaderField;
import com.bea.wcp.sip.engine.server.header.HeaderVia;

import java.util.Properties;

import javax.servlet.sip.URI;

/**
 * Provides support for handling and persisting incoming affinity keys. On
 * incoming requests, the affinity key is extracted from the target URI or the
 * affinity header and persisted in the call state. On incoming responses, the
 * affinity key is extracted from the top Via header and persisted in the call
 * state. A key that doesn't match the stored key is logged.
 */
public class AffinityInboundFilter extends AbstractAffinityFilter {
	private static final String AFFINITY_HEADER_PROPERTY = "affinity-header";
	private String affinityHeader = "Proxy-Bekey";

	@Override
	protected SipServletRequestImpl filterInboundRequest(
			SipServletRequestImpl req, FilterContext context) throws Exception {
		// check if we must remove key and do so
		String key = removeAffinityKey(req);

		// check if we now have a key
		if (key == null && !req.isOptions()) {
			LoadbalancerLogger.logNoKeyInMessage();
		} else if (key != null) {
			String storedKey = (String) context.getCallState().getAttribute(
					KEY_ATTRIBUTE_NAME);

			// update the call state with the key
			if (storedKey == null) {
				context.getCallState().setAttribute(KEY_ATTRIBUTE_NAME, key);
			} else if (!storedKey.equals(key)) {
				LoadbalancerLogger.keyDoesntMatchExistingKey();
			}
		}

		return context.filterNext(req);
	}

	@Override
	protected SipServletResponseImpl filterInboundResponse(
			SipServletResponseImpl res, FilterContext context) throws Exception {
		HeaderField viaField = res.getHeaderFieldLN("via");

		HeaderVia via = (HeaderVia) viaField.getValue(0);
		String key = via.getParameter(getKeyParameterName());

		if (key != null) {
			// remove key parameter from top via header
			via.removeParameter(getKeyParameterName());

			// update the call state with the key
			context.getCallState().setAttribute(KEY_ATTRIBUTE_NAME, key);
		}
		return context.filterNext(res);
	}

	private String removeAffinityKey(SipServletRequestImpl req) {
		String keyHeader = req.getHeader(affinityHeader);
		if (keyHeader != null) {
			req.removeHeader(affinityHeader);
		}

		URI targetUri = req.getTargetAddress();
		String keyParam = targetUri.getParameter(getKeyParameterName());
		if (keyParam != null) {
			targetUri.removeParameter(getKeyParameterName());
		}

		return keyParam != null ? keyParam : keyHeader;
	}

	@Override
	public void init(Container container, Properties properties) {
		super.init(container, properties);

		if (properties != null) {
			String header = getParams().getProperty(AFFINITY_HEADER_PROPERTY);
			if (header != null) {
				affinityHeader = header;
			}
		}
	}

}
