package weblogic.sip.loadbalancer;

import weblogic.i18n.logging.CatalogMessage;
import weblogic.i18n.logging.MessageLogger;
import weblogic.i18n.logging.MessageLoggerRegistry;
import weblogic.i18n.logging.MessageLoggerRegistryListener;
import weblogic.logging.Loggable;

/**
 * Localized loggers.
 */
public class LoadbalancerLogger {

	private static MessageLogger findMessageLogger() {
		return MessageLoggerRegistry.findMessageLogger(LoadbalancerLogger.class
				.getName());
	}

	/**
	 * Holds the message logger and refreshes it whenever the registry is
	 * updated.
	 */
	private static final class MessageLoggerInitializer implements
			MessageLoggerRegistryListener {
		private static final MessageLoggerInitializer INSTANCE = new MessageLoggerInitializer();

		private MessageLogger messageLogger;

		private MessageLoggerInitializer() {
			this.messageLogger = findMessageLogger();
			MessageLoggerRegistry.addMessageLoggerRegistryListener(this);
		}

		@Override
		public void messageLoggerRegistryUpdated() {
			this.messageLogger = findMessageLogger();
		}
	}

	private static final String LOCALIZER_CLASS = "weblogic.sip.loadbalancer.LoadbalancerLogLocalizer";

	/**
	 * <p>
	 * NO KEY IN MESSAGE
	 * </p>
	 * <p>
	 * A message has been sent to the loadbalancer without an affinity key.
	 * </p>
	 * 
	 * @return The message id
	 */
	public static String logNoKeyInMessage() {
		Object[] args = new Object[0];
		MessageLoggerInitializer.INSTANCE.messageLogger.log(new CatalogMessage(
				"123000", args, LOCALIZER_CLASS, LoadbalancerLogger.class
						.getClassLoader()));
		return "123000";
	}

	/**
	 * <p>
	 * NO KEY IN MESSAGE
	 * </p>
	 * <p>
	 * A message has been sent to the loadbalancer without an affinity key.
	 * </p>
	 * 
	 * @return The loggable instance
	 */
	public static Loggable logNoKeyInMessageLoggable() {
		Object[] args = new Object[0];
		return new Loggable("123000", args, LOCALIZER_CLASS,
				MessageLoggerInitializer.INSTANCE.messageLogger,
				LoadbalancerLogger.class.getClassLoader());
	}

	/**
	 * <p>
	 * KEY DOESNT MATCH EXISTING KEY
	 * </p>
	 * <p>
	 * The key in the message doesn't match the key stored in the call state.
	 * </p>
	 * 
	 * @return The message id
	 */
	public static String keyDoesntMatchExistingKey() {
		Object[] args = new Object[0];
		MessageLoggerInitializer.INSTANCE.messageLogger.log(new CatalogMessage(
				"123001", args, LOCALIZER_CLASS, LoadbalancerLogger.class
						.getClassLoader()));
		return "123001";
	}

	/**
	 * <p>
	 * KEY DOESNT MATCH EXISTING KEY
	 * </p>
	 * <p>
	 * The key in the message doesn't match the key stored in the call state.
	 * </p>
	 * 
	 * @return The loggable instance
	 */
	public static Loggable keyDoesntMatchExistingKeyLoggable() {
		Object[] args = new Object[0];
		return new Loggable("123001", args, LOCALIZER_CLASS,
				MessageLoggerInitializer.INSTANCE.messageLogger,
				LoadbalancerLogger.class.getClassLoader());
	}

	/**
	 * <p>
	 * NO KEY IN CALL STATE
	 * </p>
	 * <p>
	 * No affinity key in the call state, an affinity key for the current call
	 * instance will be generated from the current message.
	 * </p>
	 * 
	 * @return The message id
	 */
	public static String logNoKeyInCallState() {
		Object[] args = new Object[0];
		MessageLoggerInitializer.INSTANCE.messageLogger.log(new CatalogMessage(
				"123002", args, LOCALIZER_CLASS, LoadbalancerLogger.class
						.getClassLoader()));
		return "123002";
	}

	/**
	 * <p>
	 * NO KEY IN CALL STATE
	 * </p>
	 * <p>
	 * No affinity key in the call state, an affinity key for the current call
	 * instance will be generated from the current message.
	 * </p>
	 * 
	 * @return The loggable instance
	 */
	public static Loggable logNoKeyInCallStateLoggable() {
		Object[] args = new Object[0];
		return new Loggable("123002", args, LOCALIZER_CLASS,
				MessageLoggerInitializer.INSTANCE.messageLogger,
				LoadbalancerLogger.class.getClassLoader());
	}

	/**
	 * <p>
	 * ACK FROM UNTRUSTED HOST
	 * </p>
	 * <p>
	 * An ACK carrying a certificate has been received from an untrusted host.
	 * The message is accepted without the certificate.
	 * </p>
	 * 
	 * @param header
	 *            the name of the certificate header
	 * @return The message id
	 */
	public static String logAckFromUntrustedHost(String header) {
		Object[] args = new Object[] { header };
		MessageLoggerInitializer.INSTANCE.messageLogger.log(new CatalogMessage(
				"123003", args, LOCALIZER_CLASS, LoadbalancerLogger.class
						.getClassLoader()));
		return "123003";
	}

	/**
	 * <p>
	 * ACK FROM UNTRUSTED HOST
	 * </p>
	 * <p>
	 * An ACK carrying a certificate has been received from an untrusted host.
	 * The message is accepted without the certificate.
	 * </p>
	 * 
	 * @param header
	 *            the name of the certificate header
	 * @return The loggable instance
	 */
	public static Loggable logAckFromUntrustedHostLoggable(
			String header) {
		Object[] args = new Object[] { header };
		return new Loggable("123003", args, LOCALIZER_CLASS,
				MessageLoggerInitializer.INSTANCE.messageLogger,
				LoadbalancerLogger.class.getClassLoader());
	}

	/**
	 * <p>
	 * RESPONSE FROM UNTRUSTED HOST
	 * </p>
	 * <p>
	 * A response carrying a certificate has been received from an untrusted
	 * host.
	 * </p>
	 * 
	 * @param header
	 *            the name of the certificate header
	 * @return The message id
	 */
	public static String logResponseFromUntrustedHost(String header) {
		Object[] args = new Object[] { header };
		MessageLoggerInitializer.INSTANCE.messageLogger.log(new CatalogMessage(
				"123004", args, LOCALIZER_CLASS, LoadbalancerLogger.class
						.getClassLoader()));
		return "123004";
	}

	/**
	 * <p>
	 * RESPONSE FROM UNTRUSTED HOST
	 * </p>
	 * <p>
	 * A response carrying a certificate has been received from an untrusted
	 * host.
	 * </p>
	 * 
	 * @param header
	 *            the name of the certificate header
	 * @return The loggable instance
	 */
	public static Loggable logResponseFromUntrustedHostLoggable(
			String header) {
		Object[] args = new Object[] { header };
		return new Loggable("123004", args, LOCALIZER_CLASS,
				MessageLoggerInitializer.INSTANCE.messageLogger,
				LoadbalancerLogger.class.getClassLoader());
	}

}
