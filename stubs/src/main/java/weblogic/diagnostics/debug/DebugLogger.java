/*
 * Stand-in for the host server's debug logger: logs to java.util.logging at
 * FINE.
 */
package weblogic.diagnostics.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugLogger {
	private final Logger logger;

	private DebugLogger(String name) {
		this.logger = Logger.getLogger(name);
	}

	public static DebugLogger getDebugLogger(String name) {
		return new DebugLogger(name);
	}

	public void debug(String message) {
		logger.fine(message);
	}

	public void debug(String message, Throwable t) {
		logger.log(Level.FINE, message, t);
	}
}
