/*
 * Runs one seller-buyer scenario against a JoSQLSocialState built on a ProtocolArtifact. The roles
 * are enacted first. Commitments are then made, moved through their lifecycle and queried, and at
 * the end one is removed.
 */
package garvato.example;

import garvato.core.Commitment;
import garvato.core.JoSQLSocialState;
import garvato.core.LifeCycleState;
import garvato.core.ProtocolArtifact;
import garvato.core.RoleId;
import garvato.core.logic.Fact;

/**
 * A seller commits to the buyers of an interaction and the social state follows the commitments'
 * lifecycle; each call's result is printed.
 */
public class SocialStateExample {
	public static void main(final String[] args) throws Exception {
		final ProtocolArtifact art = new ProtocolArtifact();
		final RoleId seller = new RoleId("seller", "alice");
		final RoleId bob = new RoleId("buyer", "bob");
		// Roles must be enacted before createAllCommitments runs, because it draws the creditors
		// of a GENERIC commitment from this list.
		art.getEnactedRolesIds().add(seller);
		art.getEnactedRolesIds().add(bob);
		art.getEnactedRolesIds().add(new RoleId("buyer", "carol"));
		final JoSQLSocialState state = new JoSQLSocialState(art);

		final Fact paid = new Fact("paid", "bob", 10);
		final Fact delivered = new Fact("delivered", "bob");
		System.out.println("assertFact: " + state.assertFact(paid));
		System.out.println("existsFact: " + state.existsFact(paid));

		final Commitment c = new Commitment(seller, bob, paid, delivered);
		System.out.println("createCommitment: " + state.createCommitment(c));
		final Fact order = new Fact("order", "book");
		final Fact ship = new Fact("ship", "book");
		// The GENERIC buyer expands to the enacted buyers bob and carol. The seller role does not
		// match, so two order(book) commitments are made.
		System.out.println("createAllCommitments: "
				+ state.createAllCommitments(new Commitment(seller, new RoleId("buyer"), order, ship)));
		System.out.println("hasCommitment: " + state.hasCommitment(c));

		state.changeCommitmentStatus(c, LifeCycleState.DETACHED);
		System.out.println("changeCommitmentStatus: " + c);
		// The cancel runs before c is printed, so the printed c already shows its new status. The
		// test shows a DETACHED commitment cancels to VIOLATED.
		System.out.println("cancelCommitment: " + state.cancelCommitment(c) + ", " + c);

		System.out.println("retrieveAllCommitments: " + state.retrieveAllCommitments());
		// c is no longer CONDITIONAL here, so only the two order(book) commitments should be
		// listed.
		System.out.println("byLifecycleStatus(CONDITIONAL): "
				+ state.retrieveCommitmentsByLifecycleStatus(LifeCycleState.CONDITIONAL));
		System.out.println("byCreditorRoleId(bob): " + state.retrieveCommitmentsByCreditorRoleId(bob));
		System.out.println("byDebtorRoleId(alice): " + state.retrieveCommitmentsByDebtorRoleId(seller));
		System.out.println("byAntecedent(order): " + state.retrieveCommitmentsByAntecedent(order));
		System.out.println("byConsequent(delivered): " + state.retrieveCommitmentsByConsequent(delivered));
		System.out.println("containingFact(ship): " + state.retrieveCommitmentsContainingFact(ship));

		System.out.println("removeCommitment: " + state.removeCommitment(c));
		System.out.println(state);
		// Bob's order(book) commitment is still CONDITIONAL, so this template matches its
		// property.
		System.out.println("artifact: " + art.getObsPropertyByTemplate("cc", seller, bob, order, ship,
				LifeCycleState.CONDITIONAL));
	}
}
