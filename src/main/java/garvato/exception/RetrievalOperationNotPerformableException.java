/*
 * Keeps the failed query's exception as the cause and repeats its message after the prefix. A null
 * message prints as null.
 */
package garvato.exception;

/**
 * Thrown when a query on the social state cannot be parsed or executed.
 */
public class RetrievalOperationNotPerformableException extends Exception {
	public RetrievalOperationNotPerformableException(final Exception cause) {
		super("Retrieval operation not performable: " + cause.getMessage(), cause);
	}
}
