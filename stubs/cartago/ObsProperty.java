package cartago;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Stand-in for CArtAgO's ObsProperty, which no registry here serves: a name and its values.
 */
public class ObsProperty {
	private final String name;
	private final Object[] values;

	ObsProperty(final String name, final Object... values) {
		this.name = name;
		this.values = values.clone();
	}

	public String getName() {
		return this.name;
	}

	public Object[] getValues() {
		return this.values;
	}

	/**
	 * Tells no observer, unlike CArtAgO, where focusing agents perceive the update.
	 */
	public void updateValue(final int index, final Object value) {
		this.values[index] = value;
	}

	@Override
	public String toString() {
		return this.name
				+ Arrays.stream(this.values).map(String::valueOf).collect(Collectors.joining(",", "(", ")"));
	}
}
