package weblogic.sip.loadbalancer;

import javax.servlet.sip.SipServletMessage;

/**
 * Generates the affinity key from the hash code of the message's Call-ID, in
 * hex, so that all messages of a call get the same key.
 */
public class CallIdAffinityKeyGenerator implements AffinityKeyGenerator {
	@Override
	public String generateAffinityKey(SipServletMessage message) {
		return Integer.toHexString(message.getCallId().hashCode());
	}
}
