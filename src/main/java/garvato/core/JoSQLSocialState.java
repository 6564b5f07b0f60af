/*
 * Holds an interaction's social state as two in-memory lists, facts and commitments, and mirrors
 * each newly stored entry into the ProtocolArtifact as an observable property. Adds first scan the
 * list for an equal entry under that list's own lock, then append. Only after that is the artifact
 * updated. Lookups build JoSQL SELECT strings over Commitment fields and run them against the
 * commitment list, so fields are matched by their string form inside quotes. Cancel and status
 * changes mutate the stored Commitment objects in place, while removal takes the object out of the
 * list.
 */
package garvato.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.josql.Query;
import org.josql.QueryExecutionException;
import org.josql.QueryParseException;

import garvato.core.logic.Fact;
import garvato.core.logic.LogicalExpression;
import garvato.exception.CommitmentAlreadyAddedException;
import garvato.exception.CommitmentNotFoundInInteractionStateException;
import garvato.exception.CommitmentOperationNotPerformableException;
import garvato.exception.LogicalExpressionAlreadyAddedException;
import garvato.exception.RetrievalOperationNotPerformableException;

public class JoSQLSocialState extends Observable {
	private static Logger logger = LogManager.getLogger(JoSQLSocialState.class);
	/* utility attributes */
	private ProtocolArtifact art;

	/*
	 * Attributes containing the logic expressions handled are both lists
	 * queried through JoSQL
	 */
	private List<Commitment> allCommitments;
	/**
	 * Kept free of equal duplicates by assertFact, which is the only method shown that adds to it.
	 */
	private List<Fact> facts;

	public JoSQLSocialState(final ProtocolArtifact art) {
		this.allCommitments = new ArrayList<Commitment>();
		this.facts = new ArrayList<Fact>();
		this.art = art;

	}

	/**
	 * Returns true or throws, never false. A duplicate is detected by equals against every stored
	 * fact.
	 */
	public boolean assertFact(final Fact f) throws LogicalExpressionAlreadyAddedException {
		boolean toAdd = true;
		Fact el;
		// The duplicate scan and the add run under the same lock.
		synchronized (this.facts) {
			for (final Iterator iterator = this.facts.iterator(); iterator.hasNext();) {
				el = (Fact) iterator.next();
				if (el.equals(f)) {
					toAdd = false;
				}
			}
			if (toAdd) {
				this.facts.add(f);
			}
		}
		// The artifact is told only about a fact that was actually added, and this runs after the
		// facts lock is released.
		if (toAdd) {
			this.art.defineObsPropertyFromFact(f);
			JoSQLSocialState.logger.debug("Check finished, actual status: " + this);
		} else {
			throw new LogicalExpressionAlreadyAddedException(f);
		}
		return true;
	}

	/**
	 * Reads the list without taking the facts lock, unlike assertFact and toString.
	 */
	public boolean existsFact(final Fact f) {
		Fact f1;
		for (final Iterator iterator = this.facts.iterator(); iterator.hasNext();) {
			f1 = (Fact) iterator.next();
			if (f1.equals(f)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method check the presence of a commitment with same debtor, creditor,
	 * antecedent and consequent.
	 */
	public boolean hasCommitment(final Commitment c) throws RetrievalOperationNotPerformableException {
		// Stays empty if the query throws, but that path rethrows, so the loop below always sees
		// the query result.
		List<Commitment> res = new ArrayList<Commitment>();
		Commitment c1;
		try {
			final Query q = new Query();
			// Each part is inserted through its toString between single quotes; a parse or
			// execution failure is rethrown wrapped in RetrievalOperationNotPerformableException.
			q.parse("SELECT * FROM garvato.core.Commitment " + "WHERE debtor = '" + c.getDebtor()
					+ "' AND creditor = '" + c.getCreditor() + "' AND antecedent = '" + c.getAntecedent()
					+ "' AND consequent = '" + c.getConsequent() + "'");
			res = q.execute(this.allCommitments).getResults();
		} catch (final QueryParseException | QueryExecutionException e) {
			throw new RetrievalOperationNotPerformableException(e);
		}
		// The string query only narrows the candidates; equals on each stored commitment makes the
		// final decision, so a string match that is not equal still yields false.
		for (final Iterator iterator = res.iterator(); iterator.hasNext();) {
			c1 = (Commitment) iterator.next();
			if (c1.equals(c)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The method takes in input a commitment, that must have GENERIC as a
	 * creditor(type) and returns the list of the concrete commitments created from
	 * it, one for each enacted role matching the creditor that is not the debtor.
	 */
	public List<Commitment> createAllCommitments(final Commitment c) {
		final List<Commitment> concreteCommitmentsAdded = new ArrayList<Commitment>();
		// Only a GENERIC creditor is expanded; any other creditor yields an empty list.
		if (c.getCreditor().getType() == RoleId.GENERIC_ROLE) {
			// Retrieve how many enacted roles are present
			final int numberOfCreditor = this.art.getEnactedRolesIds().size();
			int exceptionCount = 0;

			// Add concretized obligations for each enacted role of the considered agent
			for (final RoleId r : this.art.getEnactedRolesIds()) {
				// A role is used only when it equals the generic creditor and is not the debtor,
				// so a debtor never becomes its own creditor.
				if (r.equals(c.getCreditor()) && !r.equals(c.getDebtor())) {
					try {
						System.out.println("dentro, " + r.toString() + " " + c.getCreditor().toString());
						// Copies debtor, antecedent and consequent, replacing only the creditor
						// with the concrete role r.
						final Commitment comm = new Commitment(c.getDebtor(), r, c.getAntecedent(), c.getConsequent());
						// A duplicate throws here, before the add and the artifact update, so the
						// returned list holds only newly stored commitments.
						this.createConcreteCommitmentInternal(comm);
						concreteCommitmentsAdded.add(comm); // an add is performed for each cycle
						// update the Cartago environment with the commitment just added
						this.art.defineObsPropertyFromCommitment(comm);
						JoSQLSocialState.logger.debug(
								"Commitment to reify added, " + c + ", reified: " + concreteCommitmentsAdded.size());
					} catch (final CommitmentAlreadyAddedException e) {
						exceptionCount++;
					}
				}
			}
			if (exceptionCount == numberOfCreditor) {
				JoSQLSocialState.logger.debug("The commitment " + c + " is not reyfable.");
			}
		} else {
			// No exception is raised for a non-generic creditor; the caller just gets an empty
			// list.
			System.out.println("The commitment " + c
					+ " must be a GENERIC commitment, with a RoleId GENERIC as creditor.");
		}
		return concreteCommitmentsAdded;
	}

	/**
	 * A GENERIC creditor is stored as a group commitment; any other creditor is stored as it is. A
	 * duplicate is logged, not thrown, and then the returned list is empty.
	 */
	public List<Commitment> createCommitment(final Commitment c) {
		// Holds at most one element: c itself if it was stored, otherwise nothing.
		final ArrayList<Commitment> concreteCommitmentsAdded = new ArrayList<Commitment>();
		if (c.getCreditor().getType() == RoleId.GENERIC_ROLE) {
			try {
				this.createGroupCommitmentInternal(c);
				concreteCommitmentsAdded.add(c);
			} catch (final CommitmentAlreadyAddedException e) {
				e.printStackTrace();
				JoSQLSocialState.logger.debug("Error in adding group commitment " + c);
			}
		} else {
			try {
				this.createConcreteCommitmentInternal(c);
				concreteCommitmentsAdded.add(c);
			} catch (final CommitmentAlreadyAddedException e) {
				e.printStackTrace();
				JoSQLSocialState.logger.debug("The commitment " + c + " is not reyfable.");
			}
		}
		// when all obligations are added, update the Cartago environment
		for (final Commitment com : concreteCommitmentsAdded) {
			this.art.defineObsPropertyFromCommitment(com);
		}
		JoSQLSocialState.logger.debug("Aggiunta del commitment completata, " + c);
		return concreteCommitmentsAdded;
	}

	/**
	 * An equal stored commitment with the same creditor type blocks the add only while it is
	 * neither VIOLATED nor TERMINATED. This lets a group commitment be stored again once its
	 * earlier copy was cancelled.
	 */
	private void createGroupCommitmentInternal(final Commitment c) throws CommitmentAlreadyAddedException {
		Commitment actualC;
		synchronized (this.allCommitments) {
			for (final Iterator iterator = this.allCommitments.iterator(); iterator.hasNext();) {
				actualC = (Commitment) iterator.next();
				if (actualC.equals(c) && actualC.getCreditor().getType() == c.getCreditor().getType()) {
					if (actualC.getLifeCycleStatus() != LifeCycleState.VIOLATED
							&& actualC.getLifeCycleStatus() != LifeCycleState.TERMINATED) {
						throw new CommitmentAlreadyAddedException(c);
					}
				}
			}
			this.allCommitments.add(c);
		}
	}

	/**
	 * Unlike the group variant, any equal stored commitment blocks the add whatever its life cycle
	 * status.
	 */
	private void createConcreteCommitmentInternal(final Commitment c) throws CommitmentAlreadyAddedException {
		Commitment actualC;
		synchronized (this.allCommitments) {
			for (final Iterator iterator = this.allCommitments.iterator(); iterator.hasNext();) {
				actualC = (Commitment) iterator.next();
				if (actualC.equals(c)) {
					throw new CommitmentAlreadyAddedException(c);
				}
			}
			this.allCommitments.add(c);
		}
		// Logging this calls toString, which takes each list's lock in turn; it runs after the
		// commitments lock is released.
		JoSQLSocialState.logger.debug("Check finished, actual status: " + this);
		return;
	}

	/**
	 * The lookup also matches c's lifeCycleStatus, so c must carry the status the stored
	 * commitment currently has. The whole lookup and status change happen under the commitments
	 * lock.
	 */
	public boolean cancelCommitment(final Commitment c)
			throws CommitmentNotFoundInInteractionStateException, CommitmentOperationNotPerformableException {
		synchronized (this.allCommitments) {
			JoSQLSocialState.logger.debug("Canceling commitment " + c);
			Commitment cToCancel = null;
			final Query q = new Query();
			List<Commitment> res = new ArrayList<Commitment>();
			try {
				q.parse("SELECT * FROM garvato.core.Commitment " + "WHERE debtor = '" + c.getDebtor()
						+ "' AND creditor = '" + c.getCreditor() + "' AND antecedent = '" + c.getAntecedent()
						+ "' AND consequent = '" + c.getConsequent() + "' "
						+ "AND lifeCycleStatus = '" + c.getLifeCycleStatus() + "'");
				res = q.execute(this.allCommitments).getResults();
			} catch (QueryParseException | QueryExecutionException e) {
				throw new CommitmentOperationNotPerformableException(c, "cancelCommitment");
			}
			if (res.isEmpty()) {
				throw new CommitmentNotFoundInInteractionStateException(c);
			}
			// Only the first match is cancelled; the commitment stays in the list with its new
			// status.
			cToCancel = res.get(0);
			JoSQLSocialState.logger.trace("Commitment to cancel found");
			// The query filtered on this status, so it equals the found one's: DETACHED becomes
			// VIOLATED, CONDITIONAL becomes TERMINATED. Any other status throws, and nothing has
			// been changed at that point.
			switch (c.getLifeCycleStatus()) {
			case DETACHED:
				cToCancel.setStatus(LifeCycleState.VIOLATED);
				break;
			case CONDITIONAL:
				cToCancel.setStatus(LifeCycleState.TERMINATED);
				break;
			default:
				throw new CommitmentOperationNotPerformableException(c, "cancelCommitment");
			}
			JoSQLSocialState.logger.debug("Cancel operation finished, actual status: " + this);
		}
		return true;
	}

	/**
	 * Uses the same status-aware lookup as cancelCommitment but takes the first match out of the
	 * list instead of changing its status. The artifact is not updated here.
	 */
	public boolean removeCommitment(final Commitment c)
			throws CommitmentNotFoundInInteractionStateException, CommitmentOperationNotPerformableException {
		synchronized (this.allCommitments) {
			JoSQLSocialState.logger.debug("Canceling commitment " + c);
			Commitment cToRemove = null;
			final Query q = new Query();
			List<Commitment> res = new ArrayList<Commitment>();
			try {
				q.parse("SELECT * FROM garvato.core.Commitment " + "WHERE debtor = '" + c.getDebtor()
						+ "' AND creditor = '" + c.getCreditor() + "' AND antecedent = '" + c.getAntecedent()
						+ "' AND consequent = '" + c.getConsequent() + "' "
						+ "AND lifeCycleStatus = '" + c.getLifeCycleStatus() + "'");
				res = q.execute(this.allCommitments).getResults();
			} catch (QueryParseException | QueryExecutionException e) {
				throw new CommitmentOperationNotPerformableException(c, "cancelCommitment");
			}
			if (res.isEmpty()) {
				throw new CommitmentNotFoundInInteractionStateException(c);
			}
			cToRemove = res.get(0);
			JoSQLSocialState.logger.trace("Commitment to cancel found");
			// List.remove(Object) drops the first element equal to cToRemove, which may be an
			// earlier equal entry rather than the exact object the query returned.
			this.allCommitments.remove(cToRemove);
		}
		return true;
	}

	/**
	 * Locks each list while it is read, one at a time.
	 */
	@Override
	public String toString() {
		String st = "";
		st += "\nFACTS:\n------------------\n";
		synchronized (this.facts) {
			for (final LogicalExpression f : this.facts) {
				st += "- " + f + "\n";
			}
		}
		st += "\nCOMMITMENTS:\n------------------\n";
		synchronized (this.allCommitments) {
			for (final Commitment c : this.allCommitments) {
				st += "- " + c + "\n";
			}
		}
		st += "\n";
		return st;
	}

	public List<Commitment> retrieveAllCommitments() {
		// Returns the list field itself, not a copy, so a caller iterating it does so outside the
		// commitments lock.
		return this.allCommitments;
	}

	// Query methods
	public List<Commitment> retrieveCommitmentsByLifecycleStatus(final LifeCycleState status)
			throws RetrievalOperationNotPerformableException {
		// Runs without taking the commitments lock, as do the other query methods below.
		List<Commitment> res = null;
		try {
			final Query q = new Query();
			q.parse("SELECT * FROM garvato.core.Commitment " + "WHERE lifeCycleStatus = '" + status + "'");
			res = q.execute(this.allCommitments).getResults();
		} catch (final QueryParseException | QueryExecutionException e) {
			throw new RetrievalOperationNotPerformableException(e);
		}
		return res;
	}

	// Query methods
	public List<Commitment> retrieveCommitmentsByCreditorRoleId(final RoleId id)
			throws RetrievalOperationNotPerformableException {
		List<Commitment> res = null;
		try {
			final Query q = new Query();
			q.parse("SELECT * FROM garvato.core.Commitment " + "WHERE creditor = '" + id + "'");
			res = q.execute(this.allCommitments).getResults();
		} catch (final QueryParseException | QueryExecutionException e) {
			throw new RetrievalOperationNotPerformableException(e);
		}
		return res;
	}

	public List<Commitment> retrieveCommitmentsByDebtorRoleId(final RoleId id)
			throws RetrievalOperationNotPerformableException {
		List<Commitment> res = null;
		try {
			final Query q = new Query();
			q.parse("SELECT * FROM garvato.core.Commitment " + "WHERE debtor = '" + id + "'");
			res = q.execute(this.allCommitments).getResults();
		} catch (final QueryParseException | QueryExecutionException e) {
			throw new RetrievalOperationNotPerformableException(e);
		}
		return res;
	}

	public List<Commitment> retrieveCommitmentsByAntecedent(final Fact f)
			throws RetrievalOperationNotPerformableException {
		List<Commitment> res = null;
		try {
			final Query q = new Query();
			q.parse("SELECT * FROM garvato.core.Commitment " + "WHERE antecedent = '" + f + "'");
			res = q.execute(this.allCommitments).getResults();
		} catch (final QueryParseException | QueryExecutionException e) {
			throw new RetrievalOperationNotPerformableException(e);
		}
		return res;
	}

	public List<Commitment> retrieveCommitmentsByConsequent(final Fact f)
			throws RetrievalOperationNotPerformableException {
		List<Commitment> res = null;
		try {
			final Query q = new Query();
			q.parse("SELECT * FROM garvato.core.Commitment " + "WHERE consequent = '" + f + "'");
			res = q.execute(this.allCommitments).getResults();
		} catch (final QueryParseException | QueryExecutionException e) {
			throw new RetrievalOperationNotPerformableException(e);
		}
		return res;
	}

	public List<Commitment> retrieveCommitmentsContainingFact(final Fact f)
			throws RetrievalOperationNotPerformableException {
		List<Commitment> res = null;

		try {
			final Query q = new Query();
			// LIKE with surrounding % matches on substring: a fact whose string is p matches any
			// commitment whose antecedent or consequent string contains p anywhere, including
			// inside a longer fact name.
			q.parse("SELECT * FROM garvato.core.Commitment " + "WHERE antecedent LIKE '%" + f + "%'"
					+ " OR consequent LIKE '%" + f + "%'");
			res = q.execute(this.allCommitments).getResults();
		} catch (final QueryParseException | QueryExecutionException e) {
			throw new RetrievalOperationNotPerformableException(e);
		}
		return res;
	}

	/**
	 * Numbers elements from 0: a list of x and y gives "0: x", then "1: y", each on its own line.
	 */
	private String printHashSet(final ArrayList hs) {
		String st = "";
		int i = 0;
		for (final Iterator iterator = hs.iterator(); iterator.hasNext();) {
			st += i++ + ": " + iterator.next() + "\n";
		}
		return st;
	}

	/**
	 * Changes a status only from CONDITIONAL or DETACHED to a different state. Any other current
	 * state, or an unchanged target, leaves both c and the artifact untouched, though both debug
	 * lines are still logged.
	 */
	public void changeCommitmentStatus(final Commitment c, final LifeCycleState newState) {
		JoSQLSocialState.logger.debug("Changing status of commitment: " + c);
		if (c.getLifeCycleStatus() == LifeCycleState.CONDITIONAL) {
			if (newState != LifeCycleState.CONDITIONAL) {
				synchronized (this.art) {
					// The artifact is updated first, with the old status read from c before
					// setStatus overwrites it.
					this.art.updateCommitmentObsPropertyByStatus(c, c.getLifeCycleStatus(), newState);

				}
				synchronized (c) {
					c.setStatus(newState);
				}
			}
		} else if (c.getLifeCycleStatus() == LifeCycleState.DETACHED
				&& newState != LifeCycleState.DETACHED) {
			synchronized (this.art) {
				this.art.updateCommitmentObsPropertyByStatus(c, c.getLifeCycleStatus(), newState);
			}
			synchronized (c) {
				c.setStatus(newState);
			}
		}
		JoSQLSocialState.logger.debug("Status of commitment changed. New status: " + c);
	}

}
