/*
 * Drives OpmPAMImpl.validate with a fake request whose parameters and session attributes are maps
 * the tests read. validate returns a Subject, returns null when a rule refuses the login and
 * leaves the reason in the session, or throws LoginException for a bad name or password. login
 * turns these into the principal's name, null or the exception. UserTestData supplies the users,
 * and tearDown resets the system properties and static edition flags the tests set, since those
 * outlive a test.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OpmPAMImplTest {

    /**
     * System properties read during login and cleared after each test.
     */
    private static final String[] PROPERTIES = {"isSAMLEnabled", "otherAuthDisabled", "superAdminUserName", "userSpecificProbeAccess"};

    private final OpmPAMImpl pam = new OpmPAMImpl();

    /**
     * JUnit makes a new instance for each test, so these maps start empty every time.
     */
    private final Map<String, String> parameters = new HashMap<>();

    private final Map<String, Object> session = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        UserTestData.insert();
    }

    @After
    public void tearDown() throws Exception {
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
        NmsUtil.isRMMCentral = false;
        NmsUtil.isOPMCentral_OR_OPMPlusCentral = false;
        EEFrameworkUtil.isOPMEEScalabilityMode = false;
        UserTestData.delete();
    }

    private String login(String loginName, String password) throws Exception {
        Subject subject = pam.validate(loginName, password, "System", UserTestData.request(parameters, session));
        // The first principal's name is the login name as stored.
        return subject == null ? null : subject.getPrincipals().iterator().next().getName();
    }

    @Test
    public void loginCorrectsTheNameAndRecordsTheUser() throws Exception {
        parameters.put("signInAutomatically", "on");
        // The case differs from the stored name, yet the stored spelling comes back. User 102
        // becomes the logged-in user, and signInAutomatically set to "on" turns remember-me on.
        assertEquals("tscoped", login("TScoped", "tscoped"));
        assertEquals(Long.valueOf(102), APIUtil.getInstance().getUserId());
        assertEquals(true, session.get("isRememberMeEnabled"));
    }

    @Test
    public void wrongPasswordOrUnknownLoginIsRefused() throws Exception {
        for (String[] attempt : new String[][] {{"tadmin", "wrong"}, {"nobody", "tadmin"}}) {
            try {
                login(attempt[0], attempt[1]);
                fail("logged in as " + attempt[0] + " with " + attempt[1]);
            } catch (LoginException expected) {
                // A refused login leaves no user recorded.
                assertNull(APIUtil.getInstance().getUserId());
            }
        }
    }

    @Test
    public void editionRulesRefuseBeforeThePasswordCheck() throws Exception {
        NmsUtil.isRMMCentral = true;
        // On an RMM central only the CustomSSOAuthenticator rule lets a login through.
        assertNull(login("tadmin", "tadmin"));
        parameters.put("AUTHRULE_NAME", "CustomSSOAuthenticator");
        assertEquals("tadmin", login("tadmin", "tadmin"));
        NmsUtil.isRMMCentral = false;

        NmsUtil.isOPMCentral_OR_OPMPlusCentral = true;
        EEFrameworkUtil.isOPMEEScalabilityMode = true;
        // Under OPM central in scalability mode the interface-group user is refused while the
        // unscoped admin is not.
        assertNull(login("tintf", "tintf"));
        assertEquals("Login failed.", session.get("login_status"));
        assertEquals("tadmin", login("tadmin", "tadmin"));
    }

    @Test
    public void scopedUserWithNoProbesIsRefusedWhenProbeAccessIsOn() throws Exception {
        // A scoped user with no probe is let in until userSpecificProbeAccess is true; a scoped
        // user with probes still passes.
        assertEquals("tnone", login("tnone", "tnone"));
        System.setProperty("userSpecificProbeAccess", "true");
        assertNull(login("tnone", "tnone"));
        assertEquals(NmsUtil.GetString("webclient.login.noProbeAccess.failed"), session.get("login_errMsg"));
        assertEquals("tscoped", login("tscoped", "tscoped"));
    }

    @Test
    public void samlEnforcementLetsOnlyTheSuperAdminInAndTurnsRememberMeOff() throws Exception {
        System.setProperty("isSAMLEnabled", "true");
        System.setProperty("otherAuthDisabled", "true");
        System.setProperty("superAdminUserName", "tadmin");
        parameters.put("signInAutomatically", "on");
        // With SAML enforced and other authentication off, only superAdminUserName gets in and
        // remember-me is forced off despite the parameter. A blank domain name counts as none,
        // while a real one refuses even the super admin and is kept in the session.
        assertNull(login("tscoped", "tscoped"));
        assertEquals("SAMLAuthEnforced", session.remove("SAML_errorCode"));
        assertEquals("tadmin", login("tadmin", "tadmin"));
        assertEquals(false, session.get("isRememberMeEnabled"));
        assertNull(session.get("SAML_errorCode"));
        parameters.put("domainName", " ");
        assertNull(login("tscoped", "tscoped"));
        assertEquals("SAMLAuthEnforced", session.remove("SAML_errorCode"));
        assertEquals("tadmin", login("tadmin", "tadmin"));
        parameters.put("domainName", "corp");
        assertNull(login("tadmin", "tadmin"));
        assertEquals("corp", session.get("domainName"));
        assertEquals("SAMLAuthEnforced", session.get("SAML_errorCode"));
    }

    @Test
    public void encryptThenDecryptGivesBackTheText() {
        String sealed = pam.encryptdecryptPassword("pä55 word", "encrypt");
        assertNotEquals("pä55 word", sealed);
        assertEquals("pä55 word", pam.encryptdecryptPassword(sealed, "decrypt"));
        String tagged = pam.encryptdecryptPassword("pä55 word", "encrypt", "tag1");
        assertEquals("pä55 word", pam.encryptdecryptPassword(tagged, "decrypt", "tag1"));
        // A text sealed with one tag opens only with that tag; any other tag gives empty text.
        assertEquals("", pam.encryptdecryptPassword(tagged, "decrypt", "tag2"));
    }

    @Test
    public void emptyOrNullPasswordGivesEmptyText() {
        assertEquals("", pam.encryptdecryptPassword("", "encrypt"));
        assertEquals("", pam.encryptdecryptPassword(null, "encrypt", "tag1"));
        assertEquals("", pam.encryptdecryptPassword("text", null));
    }
}
