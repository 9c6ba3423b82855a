/*
 * Stand-in for the host server's loggable: a catalog message that its caller
 * logs later.
 */
package weblogic.logging;

import weblogic.i18n.logging.CatalogMessage;
import weblogic.i18n.logging.MessageLogger;

public class Loggable {
	private final CatalogMessage message;
	private final MessageLogger logger;

	public Loggable(String id, Object[] args, String localizerClass,
			MessageLogger logger, ClassLoader loader) {
		this.message = new CatalogMessage(id, args, localizerClass, loader);
		this.logger = logger;
	}

	public void log() {
		logger.log(message);
	}
}
