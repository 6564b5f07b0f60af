/*
 * Holds one commitment: four fixed parts saying who owes what to whom under which condition, plus
 * a lifecycle status, the only mutable field. Identity comes from the four parts alone. A status
 * change therefore never alters equals or hashCode, and a stored commitment stays findable as it
 * moves through its lifecycle.
 */
package garvato.core;

import java.util.Objects;

import garvato.core.logic.LogicalExpression;

/**
 * A commitment of a debtor to a creditor: when the antecedent holds, the consequent is due. New
 * commitments are CONDITIONAL; equality leaves the status out.
 */
public class Commitment {
	private final RoleId debtor;
	private final RoleId creditor;
	private final LogicalExpression antecedent;
	private final LogicalExpression consequent;
	private LifeCycleState lifeCycleStatus = LifeCycleState.CONDITIONAL;

	public Commitment(final RoleId debtor, final RoleId creditor, final LogicalExpression antecedent,
			final LogicalExpression consequent) {
		this.debtor = debtor;
		this.creditor = creditor;
		this.antecedent = antecedent;
		this.consequent = consequent;
	}

	public RoleId getDebtor() {
		return this.debtor;
	}

	public RoleId getCreditor() {
		return this.creditor;
	}

	public LogicalExpression getAntecedent() {
		return this.antecedent;
	}

	public LogicalExpression getConsequent() {
		return this.consequent;
	}

	public LifeCycleState getLifeCycleStatus() {
		return this.lifeCycleStatus;
	}

	/**
	 * Only sets the field. A cc property already shown for this commitment keeps its old status
	 * until the artifact is updated as well.
	 */
	public void setStatus(final LifeCycleState status) {
		this.lifeCycleStatus = status;
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof Commitment)) {
			return false;
		}
		final Commitment c = (Commitment) o;
		// Roles are compared through RoleId.equals, so a commitment to the GENERIC role buyer
		// equals the same commitment to bob:buyer.
		return this.debtor.equals(c.debtor) && this.creditor.equals(c.creditor)
				&& this.antecedent.equals(c.antecedent) && this.consequent.equals(c.consequent);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.debtor, this.creditor, this.antecedent, this.consequent);
	}

	@Override
	public String toString() {
		// Prints, for example, cc(alice:seller,bob:buyer,paid(bob,10),delivered(bob),CONDITIONAL).
		// Unlike equals, this includes the status.
		return "cc(" + this.debtor + "," + this.creditor + "," + this.antecedent + "," + this.consequent + ","
				+ this.lifeCycleStatus + ")";
	}
}
