/*
 * Stand-in for the host server's registry listener.
 */
package weblogic.i18n.logging;

public interface MessageLoggerRegistryListener {
	void messageLoggerRegistryUpdated();
}
