/*
 * Mirrors the social state into a CArtAgO artifact. Each fact and each commitment becomes an
 * observable property. A status change rewrites the last value of the matching cc property in
 * place.
 */
package garvato.core;

import java.util.ArrayList;
import java.util.List;

import cartago.Artifact;
import cartago.ObsProperty;
import garvato.core.logic.Fact;

/**
 * The CArtAgO artifact of an interaction: it holds the enacted roles and exposes the facts and
 * commitments of the social state as observable properties, a commitment as
 * cc(debtor, creditor, antecedent, consequent, status).
 */
public class ProtocolArtifact extends Artifact {
	private final List<RoleId> enactedRolesIds = new ArrayList<RoleId>();

	/**
	 * Returns the live list: a role is enacted by adding its id.
	 */
	public List<RoleId> getEnactedRolesIds() {
		return this.enactedRolesIds;
	}

	public void defineObsPropertyFromFact(final Fact f) {
		// The property takes the predicate as its name and the arguments as its values, so
		// paid(bob,10) shows as paid with values bob and 10.
		this.defineObsProperty(f.getPredicate(), f.getArguments());
	}

	public void defineObsPropertyFromCommitment(final Commitment c) {
		this.defineObsProperty("cc", c.getDebtor(), c.getCreditor(), c.getAntecedent(), c.getConsequent(),
				c.getLifeCycleStatus());
	}

	public void updateCommitmentObsPropertyByStatus(final Commitment c, final LifeCycleState oldState,
			final LifeCycleState newState) {
		// The template must carry the status the property shows now. With any other oldState no
		// property matches, and nothing changes.
		final ObsProperty p = this.getObsPropertyByTemplate("cc", c.getDebtor(), c.getCreditor(),
				c.getAntecedent(), c.getConsequent(), oldState);
		if (p != null) {
			// Index 4 is the fifth value, the status, in the order defineObsPropertyFromCommitment
			// writes them.
			p.updateValue(4, newState);
		}
	}
}
