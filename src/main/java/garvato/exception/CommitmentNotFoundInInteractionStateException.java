/*
 * The message names the commitment in its cc(...) form. The test expects this exception when
 * cancelling a commitment that was never created.
 */
package garvato.exception;

import garvato.core.Commitment;

/**
 * Thrown when a commitment is not in the social state.
 */
public class CommitmentNotFoundInInteractionStateException extends Exception {
	public CommitmentNotFoundInInteractionStateException(final Commitment c) {
		super("Commitment not found in the interaction state: " + c);
	}
}
