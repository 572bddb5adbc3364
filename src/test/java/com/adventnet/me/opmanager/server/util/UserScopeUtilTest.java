/*
 * Checks the SQL fragments UserScopeUtil builds from the probes of the logged-in user, who is set
 * by a real OpmPAMImpl login of a UserTestData user. Each form places the PROBEID IN list
 * differently: after AND, after WHERE, bare, or in an INNER JOIN on ManagedObject aliased mObj. A
 * user with no probe gets the list (0) and an unscoped user gets no condition; a bad alias, a bad
 * join column or a missing user makes the call throw.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.adventnet.me.opmanager.server.api.APIUtil;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UserScopeUtilTest {

    private final UserScopeUtil scopeUtil = UserScopeUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        UserTestData.insert();
    }

    @After
    public void tearDown() throws Exception {
        UserTestData.delete();
    }

    private void login(String loginName) throws Exception {
        // Every test user's password is its login name; the result is ignored because the login is
        // only there to set the user id.
        new OpmPAMImpl().validate(loginName, loginName, "System", UserTestData.request(new HashMap<>(), new HashMap<>()));
    }

    @Test
    public void filterListsTheScopedUsersProbes() throws Exception {
        login("tscoped");
        assertEquals(" AND ManagedObject.PROBEID IN (101,102)", scopeUtil.getProbeScopeFilter(UserScopeUtil.AND_CRITERIA));
        assertEquals(" WHERE mo.PROBEID IN (101,102)", scopeUtil.getProbeScopeFilter(UserScopeUtil.NEW_CRITERIA, "mo"));
        // A null alias falls back to ManagedObject, and user 102 is passed in explicitly.
        assertEquals("ManagedObject.PROBEID IN (101,102)", scopeUtil.getProbeScopeFilter(UserScopeUtil.JUST_THE_CRITERIA, null, 102L));
        // Intf.DEVICEMOID joins on mObj.MOID, while Alert.SOURCE below joins on mObj.NAME.
        assertEquals(" INNER JOIN ManagedObject mObj ON Intf.DEVICEMOID= mObj.MOID AND mObj.PROBEID IN (101,102)",
                scopeUtil.getProbeScopeFilterWithJoin("Intf.DEVICEMOID"));
        assertEquals(" INNER JOIN ManagedObject mObj ON Alert.SOURCE= mObj.NAME AND mObj.PROBEID IN (101,102)",
                scopeUtil.getProbeScopeFilterWithJoin("Alert.SOURCE"));
    }

    @Test
    public void unscopedUserGetsNoFilter() throws Exception {
        login("tadmin");
        assertEquals("", scopeUtil.getProbeScopeFilter(UserScopeUtil.OR_CRITERIA));
        // With the flag true an unscoped user still gets the join, without a probe condition.
        assertEquals(" INNER JOIN ManagedObject mObj ON Alert.MOID= mObj.MOID", scopeUtil.getProbeScopeFilterWithJoin("Alert.MOID", true));
    }

    @Test
    public void scopedUserWithNoProbesMatchesNoDevice() throws Exception {
        login("tnone");
        // No mapped probe yields IN (0) rather than an empty list, which SQL would not accept.
        assertEquals(" AND ManagedObject.PROBEID IN (0)", scopeUtil.getProbeScopeFilter(UserScopeUtil.AND_CRITERIA));
        assertEquals(" INNER JOIN ManagedObject mObj ON Alert.SOURCE= mObj.NAME AND mObj.PROBEID IN (0)",
                scopeUtil.getProbeScopeFilterWithJoin("Alert.SOURCE", false));
    }

    @Test
    public void invalidAliasOrJoinColumnIsRejected() throws Exception {
        login("tscoped");
        // A semicolon in the alias, a join column with no table prefix and one with spaces all
        // throw IllegalArgumentException.
        for (Runnable call : new Runnable[] {() -> scopeUtil.getProbeScopeFilter(UserScopeUtil.AND_CRITERIA, "mo; DROP TABLE x"),
                () -> scopeUtil.getProbeScopeFilterWithJoin("DEVICEMOID"), () -> scopeUtil.getProbeScopeFilterWithJoin("a.b OR 1=1", true)}) {
            try {
                call.run();
                fail("accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void noLoggedInUserIsRejected() {
        // Both no user and user -1 count as nobody logged in, even when the id is passed
        // explicitly.
        for (Long userId : new Long[] {null, -1L}) {
            APIUtil.getInstance().setUserId(userId);
            for (Runnable call : new Runnable[] {() -> scopeUtil.getProbeScopeFilter(UserScopeUtil.AND_CRITERIA),
                    () -> scopeUtil.getProbeScopeFilter(UserScopeUtil.AND_CRITERIA, "mo", userId), () -> scopeUtil.getProbeScopeFilterWithJoin("Alert.MOID")}) {
                try {
                    call.run();
                    fail("accepted user " + userId);
                } catch (IllegalStateException expected) {
                }
            }
        }
    }
}
