/*
 * Outcome of a life cycle operation: either success or failure.
 */
package garvato.core;

public enum LifeCycleOperationResultType {
	SUCCESS, FAILURE
}
