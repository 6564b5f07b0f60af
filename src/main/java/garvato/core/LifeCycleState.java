/*
 * Life cycle states a stored commitment is queried by and moved between.
 */
package garvato.core;

public enum LifeCycleState {
	DETACHED, CONDITIONAL, EXPIRED, PENDING, TERMINATED, VIOLATED, SATISFIED
}
