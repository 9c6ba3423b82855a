package weblogic.sip.loadbalancer;

import com.bea.wcp.sip.engine.Container;
import com.bea.wcp.sip.engine.server.FilterContext;
import com.bea.wcp.sip.engine.server.SipServletMessageImpl;
import com.bea.wcp.sip.engine.server.SipServletRequestImpl;
import com.bea.wcp.sip.engine.server.SipServletResponseImpl;
import com.bea.wcp.sip.engine.server.header.HeaderField;

import java.util.Properties;

import javax.servlet.sip.Address;
import javax.servlet.sip.Proxy;
import javax.servlet.sip.SipServletMessage;
import javax.servlet.sip.TooManyHopsException;

import weblogic.diagnostics.debug.DebugLogger;

/**
 * Provides support for adding and persisting outgoing affinity keys. Set the
 * outgoing key for requests and responses using the Via header, additionally
 * use the Contact header to store the keys for sub-sequential requests.
 */
public class AffinityOutboundFilter extends AbstractAffinityFilter {
	/**
	 * Set this to the name of the class that implements
	 * {@linkplain AffinityKeyGenerator}. The class will be instantiated and set
	 * for the {@link #setKeyGenerator(AffinityKeyGenerator)} property.
	 */
	public static final String AFFINITY_KEY_GENERATOR_CLASS = "affinity.key.generator.class";

	private static final DebugLogger debugLogger = DebugLogger
			.getDebugLogger("DebugLoadBalancer");

	private AffinityKeyGenerator keyGenerator;

	/**
	 * Sets the generator used for creating new keys.
	 * 
	 * @param keyGenerator
	 *            the key generator
	 */
	public void setKeyGenerator(AffinityKeyGenerator keyGenerator) {
		this.keyGenerator = keyGenerator;
	}

	/**
	 * @return the keyGenerator
	 */
	public AffinityKeyGenerator getKeyGenerator() {
		return keyGenerator;
	}

	@Override
	public void init(Container container, Properties properties) {
		super.init(container, properties);

		// try to load the class set in the AFFINITY_KEY_GENERATOR_CLASS property
		// if properties is not null
		String affinityKeyGeneratorClass;
		if ((properties != null)
				&& ((affinityKeyGeneratorClass = properties
						.getProperty(AFFINITY_KEY_GENERATOR_CLASS)) != null)) {
			try {
				setKeyGenerator((AffinityKeyGenerator) Class.forName(
						affinityKeyGeneratorClass).newInstance());
				return;
			} catch (Exception e) {
				throw new IllegalArgumentException(
						"Failed to create affinity key generator from class "
								+ affinityKeyGeneratorClass + ".", e);
			}
		}

		throw new IllegalArgumentException(
				"No affinity key generator configured. Add the class name of the "
						+ AffinityKeyGenerator.class.getName() + 
						" implementation in a " + AFFINITY_KEY_GENERATOR_CLASS
						+ " parameter to the "
						+ AffinityOutboundFilter.class.getName()
						+ " filter declaration in the sipserver.xml.");
	}

	@Override
	protected SipServletResponseImpl filterOutboundResponse(
			SipServletResponseImpl res, FilterContext context) throws Exception {
		if (isInitial(res) && isUas(res) && res.isDialogCreating()) {
			String key = (String) context.getCallState().getAttribute(
					KEY_ATTRIBUTE_NAME);
			if (key == null) {
				LoadbalancerLogger.logNoKeyInCallState();

				key = generateKey(res);

				context.getCallState().setAttribute(KEY_ATTRIBUTE_NAME, key);
			}
			addKeyToTopAddressHeader(res, "contact", key);
		}

		return context.filterNext(res);
	}

	@Override
	protected SipServletRequestImpl filterOutboundRequest(
			SipServletRequestImpl req, FilterContext context) throws Exception {
		String key = (String) context.getCallState().getAttribute(
				KEY_ATTRIBUTE_NAME);
		if (key == null) {
			key = generateKey(req);

			context.getCallState().setAttribute(KEY_ATTRIBUTE_NAME, key);
		}
		req.peekVia().setParameter(getKeyParameterName(), key);

		if (req.isDialogCreating()) {
			// set the key in the Contact or Record-Route header depending on if
			// we act as an UAC or a proxy
			if (isUac(req)) {
				addKeyToTopAddressHeader(req, "contact", key);
			} else if (isRecordRouteing(req)) {
				addKeyToTopAddressHeader(req, "record-route", key);
			}
		}

		return context.filterNext(req);
	}

	/**
	 * Adds the specified key to the top header value of the header named with
	 * the <code>headerName</code> by interpreting that top value as an
	 * Address.
	 * <p>
	 * Any existing key will be overwritten. If no value exists for the header
	 * nothing will be added.
	 * 
	 * @param message
	 *            the message to modify
	 * @param headerName
	 *            the name of the address header
	 * @param key
	 *            the affinity key
	 */
	private void addKeyToTopAddressHeader(SipServletMessageImpl message,
			String headerName, String key) {
		HeaderField headerField = message.getHeaderFieldLN(headerName);
		if (headerField != null) {
			Address address = (Address) headerField.getValue(0);
			address.getURI().setParameter(getKeyParameterName(), key);
		} else {
			debugLogger.debug("The " + headerName + " header "
					+ "wasn't found in the "
					+ "messaget. Could not add affinity key.");
		}
	}

	/**
	 * Generates a new key.
	 * 
	 * @param msg
	 *            the message to generate the key from
	 * @return the generated key
	 */
	private String generateKey(SipServletMessage msg) {
		return this.keyGenerator.generateAffinityKey(msg);
	}

	private boolean isInitial(SipServletResponseImpl res) {
		return res.getRequest().isInitial();
	}

	private boolean isUac(SipServletRequestImpl req) {
		try {
			return req.getProxy(false) == null;
		} catch (TooManyHopsException e) {
			// wont happen
			debugLogger
					.debug("Got exception when trying to get proxy from request. This should not occur with the current implementation of SipServletRequestImpl.",
							e);
			return false;
		}
	}

	private boolean isUas(SipServletResponseImpl res) {
		return res.getProxy() == null;
	}

	private boolean isRecordRouteing(SipServletRequestImpl req) {
		try {
			Proxy proxy = req.getProxy(false);
			return proxy != null && proxy.getRecordRoute();
		} catch (TooManyHopsException e) {
			// wont happen
			debugLogger
					.debug("Got exception when trying to get proxy from request. This should not occur with the current implementation of SipServletRequestImpl.",
							e);
			return false;
		}
	}
}
