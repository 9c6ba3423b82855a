package weblogic.sip.loadbalancer;

import com.bea.wcp.sip.engine.Container;

import java.util.Properties;

/**
 * Base class for filters that use affinity. Provides common methods and
 * constants.
 */
public abstract class AbstractAffinityFilter extends AbstractFilter {
	/**
	 * Name of attribute in the call state that holds the current affinity key.
	 */
	protected static final String KEY_ATTRIBUTE_NAME = "weblogic.sip.loadbalancer.affinity.key";

	private String keyParameterName = "bekey";

	/**
	 * Returns the name of the URI parameter used to transport the affinity
	 * key. Default is "bekey".
	 * <p>
	 * This can be changed using the "affinity-parameter" init parameter.
	 * 
	 * @return the name of the affinity key parameter
	 */
	protected String getKeyParameterName() {
		return keyParameterName;
	}

	@Override
	public void init(Container container, Properties properties) {
		super.init(container, properties);

		if (properties != null) {
			String parameter = properties
					.getProperty("affinity-parameter");
			if (parameter != null) {
				keyParameterName = parameter;
			}
		}
	}
}
