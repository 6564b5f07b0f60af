/*
 * The message shows the expression's toString, such as paid(bob,10). The test expects assertFact
 * to throw this for an equal fact.
 */
package garvato.exception;

import garvato.core.logic.LogicalExpression;

/**
 * Thrown when an equal logical expression is already in the social state.
 */
public class LogicalExpressionAlreadyAddedException extends Exception {
	public LogicalExpressionAlreadyAddedException(final LogicalExpression e) {
		super("Logical expression already added: " + e);
	}
}
