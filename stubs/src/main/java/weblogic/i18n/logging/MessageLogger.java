/*
 * Stand-in for the host server's message logger: logs catalog messages to
 * java.util.logging.
 */
package weblogic.i18n.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageLogger {
	private final Logger logger;

	public MessageLogger(String name) {
		this.logger = Logger.getLogger(name);
	}

	public void log(CatalogMessage message) {
		logger.log(Level.INFO, "<" + message.getId() + "> " + message.getText());
	}
}
