package weblogic.sip.loadbalancer;

import javax.servlet.sip.SipServletMessage;

/**
 * Creates the affinity key of a call that has none. The
 * {@link AffinityOutboundFilter} creates its generator from the class named
 * in its {@value AffinityOutboundFilter#AFFINITY_KEY_GENERATOR_CLASS} init
 * parameter, so an implementation needs a public no-argument constructor.
 */
public interface AffinityKeyGenerator {
	/**
	 * Generates a new affinity key.
	 * 
	 * @param message
	 *            the message to generate the key from
	 * @return the key, a valid URI parameter value
	 */
	String generateAffinityKey(SipServletMessage message);
}
