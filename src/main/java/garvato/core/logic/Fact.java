/*
 * Represents a predicate with its arguments. Equality, hashing and printing all walk the argument
 * array element by element.
 */
package garvato.core.logic;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A predicate and its arguments, such as paid(bob,10). Its string form is what the JoSQL queries
 * of the social state compare and LIKE-match on.
 */
public class Fact implements LogicalExpression {
	private final String predicate;
	private final Object[] arguments;

	public Fact(final String predicate, final Object... arguments) {
		this.predicate = predicate;
		// The varargs array is kept as given; it is not copied.
		this.arguments = arguments;
	}

	public String getPredicate() {
		return this.predicate;
	}

	public Object[] getArguments() {
		return this.arguments;
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof Fact)) {
			return false;
		}
		final Fact f = (Fact) o;
		// Arguments are compared with their own equals, so a fact built with Integer 10 differs
		// from one built with 10L.
		return this.predicate.equals(f.predicate) && Arrays.equals(this.arguments, f.arguments);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.predicate, Arrays.hashCode(this.arguments));
	}

	@Override
	public String toString() {
		// A fact with no arguments prints with empty parentheses, as done() for new Fact("done").
		return this.predicate
				+ Arrays.stream(this.arguments).map(String::valueOf).collect(Collectors.joining(",", "(", ")"));
	}
}
