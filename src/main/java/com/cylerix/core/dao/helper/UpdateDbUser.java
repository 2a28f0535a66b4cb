package com.cylerix.core.dao.helper;

/**
 * Upgrade steps of the user database (DaoMaster), like UpdateDbCall and UpdateDbSystem: row i
 * upgrades version i + 1 to i + 2. The user database has no tables yet, so there are no steps.
 */
public class UpdateDbUser {

	public static final String[][] SQL = {
	};
}
