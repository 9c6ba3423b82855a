/*
 * Stand-in for the host server's message logger registry: finds a
 * java.util.logging based logger for each name.
 */
package weblogic.i18n.logging;

public final class MessageLoggerRegistry {
	private MessageLoggerRegistry() {
	}

	public static MessageLogger findMessageLogger(String name) {
		return new MessageLogger(name);
	}

	/**
	 * The stand-in registry is never updated, so no listener is called.
	 */
	public static void addMessageLoggerRegistryListener(
			MessageLoggerRegistryListener listener) {
	}
}
