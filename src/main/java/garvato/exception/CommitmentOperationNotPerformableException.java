/*
 * The message joins the operation's name and the commitment. The test expects this when a VIOLATED
 * commitment is cancelled again.
 */
package garvato.exception;

import garvato.core.Commitment;

/**
 * Thrown when an operation cannot be performed on a commitment.
 */
public class CommitmentOperationNotPerformableException extends Exception {
	public CommitmentOperationNotPerformableException(final Commitment c, final String operation) {
		super("Operation " + operation + " not performable on commitment " + c);
	}
}
