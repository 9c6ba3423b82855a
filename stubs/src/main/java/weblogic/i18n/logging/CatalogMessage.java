/*
 * Stand-in for the host server's catalog message: only what the filters call.
 */
package weblogic.i18n.logging;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A catalog message: its id and its text, taken from the localizer's resource
 * bundle and formatted with the arguments.
 */
public class CatalogMessage {
	private final String id;
	private final String text;

	public CatalogMessage(String id, Object[] args, String localizerClass,
			ClassLoader loader) {
		this.id = id;
		this.text = MessageFormat.format(ResourceBundle.getBundle(
				localizerClass, java.util.Locale.getDefault(), loader)
				.getString(id), args);
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
