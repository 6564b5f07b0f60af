/*
 * The message names the refused commitment in its cc(...) form, status included.
 */
package garvato.exception;

import garvato.core.Commitment;

/**
 * Thrown when an equal commitment is already in the social state.
 */
public class CommitmentAlreadyAddedException extends Exception {
	public CommitmentAlreadyAddedException(final Commitment c) {
		super("Commitment already added: " + c);
	}
}
