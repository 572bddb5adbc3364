package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.server.api.APIUtil;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * This class contains the required utility methods to handle the probe scoping support for Users
 * Restricting specific users to devices monitored by certain probes
 */
public class UserScopeUtil {
	
	
	/**
	 * SQL text placed before the probe condition, so the filter can open, extend or stand alone in
	 * a clause.
	 */
	public enum CriteriaPrefix {

		NEW_CRITERIA(" WHERE "), AND_CRITERIA(" AND "), OR_CRITERIA(" OR "), JUST_THE_CRITERIA("");
		
		private final String sql;
		
		private CriteriaPrefix(String criteriaPrefix) {
			sql = criteriaPrefix;
		}
		
		public String getSql() {
			return sql;
		}
		
	}
	
	/**
	 * Common criteria prefixes to be use with getProbeScopeFilter() method
	 */
	public static final CriteriaPrefix NEW_CRITERIA = CriteriaPrefix.NEW_CRITERIA;
	public static final CriteriaPrefix AND_CRITERIA = CriteriaPrefix.AND_CRITERIA;
	public static final CriteriaPrefix OR_CRITERIA = CriteriaPrefix.OR_CRITERIA;
	public static final CriteriaPrefix JUST_THE_CRITERIA = CriteriaPrefix.JUST_THE_CRITERIA;

	private static final String INNER_JOIN = " INNER JOIN ";
	
	private static final String PROBE_SCOPING_TABLE = "ManagedObject";
	
	/**
	 * Aliases are concatenated straight into SQL, so only plain identifiers are accepted.
	 */
	private static final Pattern TABLE_ALIAS_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	/**
	 * Exactly one table.column pair, for example TrafficInterfaceStatus.DEVICEMOID.
	 */
	private static final Pattern JOIN_COLUMN_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*\\.[A-Za-z_][A-Za-z0-9_]*");
	
	private static UserUtil util = null;
	/**
	 * volatile is required for the double-checked locking in getInstance to publish a fully built
	 * instance.
	 */
	private static volatile UserScopeUtil scopeutil = null;

	private UserScopeUtil() {
		// The static util field stays null until the first getInstance call.
		util = UserUtil.getInstance();
	}

	public static UserScopeUtil getInstance() {
		if (scopeutil == null) {
			synchronized (UserScopeUtil.class) {
				if (scopeutil == null) {
					scopeutil = new UserScopeUtil();
				}
			}
		}
		return scopeutil;
	}
	
	
	/**
	 * This method returns the probe scope filter criteria for the current logged in user
	 * In case of non-scoped user, a blank ("") string will be returned
	 */
	public String getProbeScopeFilter(final CriteriaPrefix criteriaPrefix) {
		return getProbeScopeFilter(criteriaPrefix, PROBE_SCOPING_TABLE);
	}
	
	public String getProbeScopeFilter(final CriteriaPrefix criteriaPrefix, final String tableAlias) {
		final Long userId = APIUtil.getInstance().getUserId();
		// -1 is treated as no user, the same as null.
		if (userId == null || userId == -1L) {
			throw new IllegalStateException("User ID cannot be null or invalid when generating probe scope filter.");
		}
		return getProbeScopeFilter(criteriaPrefix, tableAlias, util.getAllowedProbeIdsForUser(userId));
	}
	
	public String getProbeScopeFilter(final CriteriaPrefix criteriaPrefix, final String tableAlias, final Long userId) {
		if (userId == null || userId == -1L) {
			throw new IllegalStateException("User ID cannot be null or invalid when generating probe scope filter.");
		}
		
		return getProbeScopeFilter(criteriaPrefix, tableAlias, util.getAllowedProbeIdsForUser(userId));
	}
	
	/**
	 * Allowed probe IDs are fetched before the scope check, so non-scoped users still need a valid
	 * user ID.
	 */
	private String getProbeScopeFilter(final CriteriaPrefix criteriaPrefix, final String tableAlias, List<Long> allowedProbeIds) {
		
		// Return empty string if the current user is not a probe scope user
		if (!UserUtil.getInstance().isProbeScopedUser()) {
			return "";
		}
		
		
		// A null alias is allowed and falls back to ManagedObject; for non-scoped users the alias
		// is never checked.
		if (tableAlias != null && !TABLE_ALIAS_PATTERN.matcher(tableAlias).matches()) {
			throw new IllegalArgumentException("Invalid table alias format.");
		}
		
		// An empty list would give "IN ()", which is invalid SQL; a single 0 keeps the statement
		// valid.
		if (allowedProbeIds.isEmpty()) {
			allowedProbeIds = Collections.singletonList(0L);
		}
		
		// Example: AND_CRITERIA, "mObj", [3, 7] gives " AND mObj.PROBEID IN (3,7)".
		final String criteria = (tableAlias == null ? PROBE_SCOPING_TABLE : tableAlias) +
								".PROBEID IN (" + allowedProbeIds.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
		
		return criteriaPrefix.getSql() + criteria;
	}
	
	
	/**
	 * This method returns the inner join condition with the mandatory probe scope filters applied on the ManagedObject table
	 * (it is assumed that all the tables have the reference for MO/device or a property associated with an MO like NAME or MOID)
	 * 
	 * Also, it is assumed that only this table will be used to apply probe scoping
	 * 
	 * FORMAT : TABLE_NAME.COLUMN_NAME (Ex: TrafficInterfaceStatus.DEVICEMOID)
	 * 
	 * @param joinColumnName - name of the column related/linked to ManagedObject table like DEVICEID, DEVICEMOID, MOID, NAME etc.
	 */
	public String getProbeScopeFilterWithJoin(String joinColumnName) {
		boolean joinWithId = false;
		
		// MOID and DEVICEMOID columns join on ManagedObject.MOID; every other column joins on
		// NAME. A null argument throws NullPointerException here.
		if(joinColumnName.endsWith(".MOID") || joinColumnName.endsWith(".DEVICEMOID")) {
			joinWithId = true;
		}
			
		return getProbeScopeFilterWithJoin(joinColumnName, joinWithId);
	}
	
	public String getProbeScopeFilterWithJoin(final String joinColumnName, final boolean joinWithId) {
		
		if (!JOIN_COLUMN_PATTERN.matcher(joinColumnName).matches()) {
			throw new IllegalArgumentException("Invalid joinColumnName format. Expected format: tableName.columnName");
		}

		final Long userId = APIUtil.getInstance().getUserId();
		if (userId == null || userId == -1L) {
			throw new IllegalStateException("User ID cannot be null or invalid when generating probe scope filter with join.");
		}
		
		List<Long> allowedProbeIds = util.getAllowedProbeIdsForUser(userId);

		if (allowedProbeIds.isEmpty()) {
			allowedProbeIds = Collections.singletonList(0L);
		}
		
		// Example: "TrafficInterfaceStatus.DEVICEMOID" with probes [3] gives " INNER JOIN
		// ManagedObject mObj ON TrafficInterfaceStatus.DEVICEMOID= mObj.MOID AND mObj.PROBEID IN
		// (3)"; for non-scoped users the join has no probe condition.
		final String joinCndtnWithCriteria = INNER_JOIN + PROBE_SCOPING_TABLE + " mObj" + " ON " + joinColumnName 
				+ "= mObj." + (joinWithId ? "MOID" : "NAME") + getProbeScopeFilter(AND_CRITERIA, "mObj", allowedProbeIds);
		
		return joinCndtnWithCriteria;
	}
	
}
