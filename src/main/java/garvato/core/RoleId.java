/*
 * Identifies a participant by role name and, unless built by the one-argument constructor, an
 * agent name. equals, hashCode and toString all branch on which of the two kinds it is.
 */
package garvato.core;

import java.util.Objects;

/**
 * A role of the interaction, played by a named agent or GENERIC: a GENERIC role stands for any
 * player of that role, so it equals every role of its name.
 */
public class RoleId {
	public static final int AGENT_ROLE = 1;
	public static final int GENERIC_ROLE = 2;

	private final String roleName;
	private final String agentName;
	private final int type;

	public RoleId(final String roleName, final String agentName) {
		this.roleName = roleName;
		this.agentName = agentName;
		this.type = RoleId.AGENT_ROLE;
	}

	public RoleId(final String roleName) {
		this.roleName = roleName;
		this.agentName = null;
		this.type = RoleId.GENERIC_ROLE;
	}

	public int getType() {
		return this.type;
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof RoleId)) {
			return false;
		}
		final RoleId r = (RoleId) o;
		// This relation is not transitive: buyer equals both bob:buyer and carol:buyer, yet those
		// two differ from each other.
		return this.roleName.equals(r.roleName) && (this.type == RoleId.GENERIC_ROLE
				|| r.type == RoleId.GENERIC_ROLE || Objects.equals(this.agentName, r.agentName));
	}

	@Override
	public int hashCode() {
		// Only the role name is hashed, because equal roles can differ in agent name, as buyer and
		// bob:buyer do.
		return this.roleName.hashCode();
	}

	@Override
	public String toString() {
		// Prints buyer for a GENERIC role and bob:buyer for an agent role.
		return this.type == RoleId.GENERIC_ROLE ? this.roleName : this.agentName + ":" + this.roleName;
	}
}
