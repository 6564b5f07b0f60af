package cartago;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for CArtAgO's Artifact, which no registry here serves: only the observable properties
 * that garvato defines and reads, kept in the order defined.
 */
public abstract class Artifact {
	private final List<ObsProperty> obsProperties = new ArrayList<ObsProperty>();

	/**
	 * Only stores the property. CArtAgO also makes it perceivable to focusing agents.
	 */
	public ObsProperty defineObsProperty(final String name, final Object... values) {
		final ObsProperty p = new ObsProperty(name, values);
		this.obsProperties.add(p);
		return p;
	}

	/**
	 * Returns the first property with this name and equal values, or null.
	 */
	public ObsProperty getObsPropertyByTemplate(final String name, final Object... values) {
		for (final ObsProperty p : this.obsProperties) {
			if (p.getName().equals(name) && Arrays.equals(p.getValues(), values)) {
				return p;
			}
		}
		return null;
	}
}
