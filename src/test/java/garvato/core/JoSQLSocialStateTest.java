/*
 * Each test builds a fresh artifact enacting alice:seller, bob:buyer and carol:buyer and wraps it
 * in a JoSQLSocialState. It then checks both the stored social state and the fact or cc properties
 * the artifact shows. Expected lists are compared by equality and order, so freshly built
 * commitments stand for the stored ones, and results come in creation order. Tests without a
 * throws clause show that createCommitment, createAllCommitments and changeCommitmentStatus throw
 * no checked exception.
 */
package garvato.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import garvato.core.logic.Fact;
import garvato.exception.CommitmentNotFoundInInteractionStateException;
import garvato.exception.CommitmentOperationNotPerformableException;
import garvato.exception.LogicalExpressionAlreadyAddedException;

/**
 * The jobs of JoSQLSocialState, through a ProtocolArtifact as a caller joins them, then their rules.
 */
public class JoSQLSocialStateTest {
	private final RoleId seller = new RoleId("seller", "alice");
	private final RoleId bob = new RoleId("buyer", "bob");
	private final RoleId carol = new RoleId("buyer", "carol");
	private final Fact paid = new Fact("paid", "bob", 10);
	private final Fact delivered = new Fact("delivered", "bob");
	private ProtocolArtifact art;
	private JoSQLSocialState state;

	@Before
	public void setUp() {
		// A new artifact per test keeps properties and enacted roles from leaking between tests.
		this.art = new ProtocolArtifact();
		this.art.getEnactedRolesIds().add(this.seller);
		this.art.getEnactedRolesIds().add(this.bob);
		this.art.getEnactedRolesIds().add(this.carol);
		this.state = new JoSQLSocialState(this.art);
	}

	/**
	 * Every commitment here has alice:seller as debtor, paid as antecedent and delivered as
	 * consequent. Two built for the same creditor are therefore equal.
	 */
	private Commitment commitment(final RoleId creditor) {
		return new Commitment(this.seller, creditor, this.paid, this.delivered);
	}

	/**
	 * True only if a cc property shows c with exactly this status. This is how the tests read the
	 * status the artifact exposes.
	 */
	private boolean shown(final Commitment c, final LifeCycleState status) {
		return this.art.getObsPropertyByTemplate("cc", c.getDebtor(), c.getCreditor(), c.getAntecedent(),
				c.getConsequent(), status) != null;
	}

	@Test
	public void assertFactStoresAndShowsTheFact() throws Exception {
		assertTrue(this.state.assertFact(this.paid));
		// A newly built but equal fact is found, so existsFact matches by value.
		assertTrue(this.state.existsFact(new Fact("paid", "bob", 10)));
		assertFalse(this.state.existsFact(this.delivered));
		assertNotNull(this.art.getObsPropertyByTemplate("paid", "bob", 10));
	}

	@Test
	public void createCommitmentStoresAndShowsAConcreteCommitment() {
		final Commitment c = this.commitment(this.bob);
		assertEquals(List.of(c), this.state.createCommitment(c));
		assertEquals(List.of(c), this.state.retrieveAllCommitments());
		assertTrue(this.shown(c, LifeCycleState.CONDITIONAL));
	}

	@Test
	public void createAllCommitmentsMakesOneForEachMatchingRoleButTheDebtor() {
		final RoleId alice = new RoleId("buyer", "alice");
		// alice also enacts buyer and dave enacts an unrelated role, so the test can show that
		// both are skipped.
		this.art.getEnactedRolesIds().add(alice);
		this.art.getEnactedRolesIds().add(new RoleId("courier", "dave"));
		final List<Commitment> added = this.state
				.createAllCommitments(new Commitment(alice, new RoleId("buyer"), this.paid, this.delivered));
		// The enacted buyers are bob, carol and alice. alice is left out because she is the
		// debtor, and dave's courier role never matches. The result keeps the order of the enacted
		// list.
		assertEquals(List.of(new Commitment(alice, this.bob, this.paid, this.delivered),
				new Commitment(alice, this.carol, this.paid, this.delivered)), added);
		assertEquals(added, this.state.retrieveAllCommitments());
	}

	@Test
	public void hasCommitmentFindsOnlyStoredCommitments() throws Exception {
		this.state.createCommitment(this.commitment(this.bob));
		assertTrue(this.state.hasCommitment(this.commitment(this.bob)));
		assertFalse(this.state.hasCommitment(this.commitment(this.carol)));
	}

	@Test
	public void cancelCommitmentTerminatesAConditionalOne() throws Exception {
		final Commitment c = this.commitment(this.bob);
		this.state.createCommitment(c);
		assertTrue(this.state.cancelCommitment(c));
		// A CONDITIONAL commitment cancels to TERMINATED, and the change shows on c itself.
		assertEquals(LifeCycleState.TERMINATED, c.getLifeCycleStatus());
	}

	@Test
	public void removeCommitmentDropsIt() throws Exception {
		final Commitment c = this.commitment(this.bob);
		this.state.createCommitment(c);
		this.state.createCommitment(this.commitment(this.carol));
		assertTrue(this.state.removeCommitment(c));
		// Removal is by equality. The remaining commitment is compared with a freshly built equal
		// one.
		assertEquals(List.of(this.commitment(this.carol)), this.state.retrieveAllCommitments());
	}

	@Test
	public void queriesReturnJustTheMatchingCommitments() throws Exception {
		final Fact shipped = new Fact("shipped", "bob");
		final Commitment toBob = this.commitment(this.bob);
		final Commitment toCarol = this.commitment(this.carol);
		final Commitment bobShips = new Commitment(this.bob, this.seller, this.delivered, shipped);
		this.state.createCommitment(toBob);
		this.state.createCommitment(toCarol);
		this.state.createCommitment(bobShips);
		// Only toCarol is moved, so it alone is DETACHED and the other two stay CONDITIONAL.
		this.state.changeCommitmentStatus(toCarol, LifeCycleState.DETACHED);
		assertEquals(List.of(toCarol), this.state.retrieveCommitmentsByLifecycleStatus(LifeCycleState.DETACHED));
		// bobShips has bob as debtor, not creditor. toCarol's creditor carol:buyer differs from
		// bob:buyer. So only toBob matches.
		assertEquals(List.of(toBob), this.state.retrieveCommitmentsByCreditorRoleId(this.bob));
		assertEquals(List.of(bobShips), this.state.retrieveCommitmentsByDebtorRoleId(this.bob));
		assertEquals(List.of(bobShips), this.state.retrieveCommitmentsByAntecedent(this.delivered));
		assertEquals(List.of(toBob, toCarol), this.state.retrieveCommitmentsByConsequent(this.delivered));
		// A commitment contains a fact through either part. shipped is only bobShips's consequent.
		// delivered is the consequent of toBob and toCarol and the antecedent of bobShips.
		assertEquals(List.of(bobShips), this.state.retrieveCommitmentsContainingFact(shipped));
		assertEquals(List.of(toBob, toCarol, bobShips), this.state.retrieveCommitmentsContainingFact(this.delivered));
	}

	@Test
	public void changeCommitmentStatusMovesTheCommitmentAndItsProperty() {
		final Commitment c = this.commitment(this.bob);
		this.state.createCommitment(c);
		this.state.changeCommitmentStatus(c, LifeCycleState.DETACHED);
		assertEquals(LifeCycleState.DETACHED, c.getLifeCycleStatus());
		assertTrue(this.shown(c, LifeCycleState.DETACHED));
		// The old CONDITIONAL property is rewritten rather than a new one being added beside it.
		assertFalse(this.shown(c, LifeCycleState.CONDITIONAL));
	}

	@Test
	public void toStringListsFactsAndCommitments() throws Exception {
		this.state.assertFact(this.paid);
		this.state.createCommitment(this.commitment(this.bob));
		final String s = this.state.toString();
		// Each fact and commitment is expected on its own line: a dash, a space, its toString,
		// then a newline.
		assertTrue(s.contains("- " + this.paid + "\n"));
		assertTrue(s.contains("- " + this.commitment(this.bob) + "\n"));
	}

	@Test(expected = LogicalExpressionAlreadyAddedException.class)
	public void assertFactRefusesAnEqualFact() throws Exception {
		this.state.assertFact(this.paid);
		this.state.assertFact(new Fact("paid", "bob", 10));
	}

	@Test
	public void createCommitmentRefusesDuplicatesButAnEndedGroupCommitment() throws Exception {
		final Commitment c = this.commitment(this.bob);
		this.state.createCommitment(c);
		// A duplicate is refused by returning an empty list, not by an exception, and nothing new
		// is stored.
		assertEquals(List.of(), this.state.createCommitment(this.commitment(this.bob)));
		assertEquals(1, this.state.retrieveAllCommitments().size());

		// The clear must reach the stored list. The group commitment to buyer equals c, because
		// buyer matches bob:buyer, so it would otherwise be refused as a duplicate.
		this.state.retrieveAllCommitments().clear();
		final Commitment group = this.commitment(new RoleId("buyer"));
		assertEquals(List.of(group), this.state.createCommitment(group));
		assertEquals(List.of(), this.state.createCommitment(this.commitment(new RoleId("buyer"))));
		// Cancelling the CONDITIONAL group commitment ends it as TERMINATED, after which an equal
		// one may be created again.
		this.state.cancelCommitment(group);
		final Commitment again = this.commitment(new RoleId("buyer"));
		assertEquals(List.of(again), this.state.createCommitment(again));
	}

	@Test
	public void createAllCommitmentsNeedsAGenericCreditorAndShowsEachOnce() {
		// A concrete creditor gives nothing to expand, so no commitment is made.
		assertEquals(List.of(), this.state.createAllCommitments(this.commitment(this.bob)));
		final List<Commitment> added = this.state.createAllCommitments(this.commitment(new RoleId("buyer")));
		assertEquals(2, added.size());
		for (final Commitment c : added) {
			// Each update rewrites only the one property it finds. A second CONDITIONAL cc for the
			// same commitment would therefore still be found below.
			this.state.changeCommitmentStatus(c, LifeCycleState.DETACHED);
			assertFalse(this.shown(c, LifeCycleState.CONDITIONAL));
		}
	}

	@Test
	public void cancelCommitmentViolatesADetachedOneAndRefusesTheRest() throws Exception {
		final Commitment c = this.commitment(this.bob);
		this.state.createCommitment(c);
		this.state.changeCommitmentStatus(c, LifeCycleState.DETACHED);
		// A DETACHED commitment cancels to VIOLATED instead of TERMINATED.
		this.state.cancelCommitment(c);
		assertEquals(LifeCycleState.VIOLATED, c.getLifeCycleStatus());
		try {
			this.state.cancelCommitment(c);
			throw new AssertionError("a VIOLATED commitment was cancelled");
		} catch (final CommitmentOperationNotPerformableException e) {
			// The refused cancel leaves the status as it was.
			assertEquals(LifeCycleState.VIOLATED, c.getLifeCycleStatus());
		}
		try {
			this.state.cancelCommitment(this.commitment(this.carol));
			throw new AssertionError("a missing commitment was cancelled");
		} catch (final CommitmentNotFoundInInteractionStateException e) {
			// expected
		}
	}

	@Test
	public void changeCommitmentStatusLeavesAnEndedCommitment() throws Exception {
		final Commitment c = this.commitment(this.bob);
		this.state.createCommitment(c);
		this.state.cancelCommitment(c);
		// Changing the status of an ended commitment neither throws nor alters its TERMINATED
		// status.
		this.state.changeCommitmentStatus(c, LifeCycleState.DETACHED);
		assertEquals(LifeCycleState.TERMINATED, c.getLifeCycleStatus());
	}
}
