/*
 * Checks a login request against product rules before handing it to the parent PAM validation, and
 * wraps CryptoUtil for password encryption and decryption. validate records the login click and
 * reads the SAML settings, then may refuse the login by returning null after putting an error
 * attribute in the session. A user who passes is renamed to the stored user name, and the domain
 * and remember-me choice are saved in the session before super.validate decides. A null return
 * refuses the login without throwing.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.authentication.PAMException;
import com.adventnet.authentication.internal.PAMImpl;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.itom.framework.usermgmnt.saml.ITOMSAMLUtil;
import com.adventnet.me.metracker.MeTrackUninstallUploads;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

public class OpmPAMImpl extends PAMImpl{

    private static Logger logger = Logger.getLogger("com.adventnet.opmanager");

	@Override
	public Subject validate(String loginName, String password, String serviceName, HttpServletRequest request) throws PAMException, LoginException {
		try {
			// A failure to record the click is printed and ignored, so it never blocks a login.
			MeTrackUninstallUploads.writeLoginClick();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		String domainName = request.getParameter("domainName");
		Map<String, String> samlDetails = ITOMSAMLUtil.getInstance().getSAMLDetails();
		// Boolean.valueOf gives false for a missing key, so absent settings leave SAML enforcement
		// off.
		boolean isOtherAuthDisabled = Boolean.valueOf(samlDetails.get("otherAuthDisabled"));
		boolean isSAMLEnabled = Boolean.valueOf(samlDetails.get("isSAMLEnabled"));  
		String authRuleName = request.getParameter("AUTHRULE_NAME");
		if(NmsUtil.isRMMCentral) { // On RMM Central, only the CustomSSOAuthenticator rule is validated here
			if(!"CustomSSOAuthenticator".equals(authRuleName)) {
				return null;
			}
		}
		// A null id skips the per-user checks and the renaming, and the parent validation alone
		// decides.
		Long userId = MickeyLiteUtil.getUserId(loginName, domainName);
		if(userId != null) {
			// In this mode interface-group users are refused, with the message stored under
			// "login_status".
			if(EEFrameworkUtil.isOPMEEScalabilityMode && NmsUtil.isOPMCentral_OR_OPMPlusCentral && UserUtil.getInstance().isIntfGroupUser(userId)) {
				request.getSession().setAttribute("login_status", NmsUtil.GetString("webclient.login.loginfailed.message"));
				return null;
			}
			else if(UserUtil.getInstance().userSpecificProbeAccessEnabled() && UserUtil.getInstance().getAllowedProbeIdsForUser(userId).isEmpty()) {
				// With per-user probe access switched on, an empty allowed-probe list would leave
				// the user no devices, so the login is refused and "login_errMsg" is set.
				logger.log(Level.SEVERE, "OpmPAMImpl.validate() :: Going to restrict login for user : "+userId+" due to the absence of any permitted probes");
				request.getSession().setAttribute("login_errMsg", NmsUtil.GetString("webclient.login.noProbeAccess.failed"));
				return null;
			}
            //check whether login name is same as userName
            OpManagerAPICache apicache = (OpManagerAPICache)ITOMCacheUtil.getInstance().get("userIdcache", userId);
            // The cached entry is used when present; otherwise the name is looked up by id.
            String userName = "";
            if (apicache != null)
                userName = apicache.getUserName();
            else
                userName = MickeyLiteUtil.getUserNameById(userId);
            // The parent validation receives the stored name, so a login of "ADMIN" stored as
            // "admin" continues as "admin" (equals is case-sensitive).
            loginName = !loginName.equals(userName) ? userName : loginName;
        }
		try {
			// Null or blank domains are not stored in the session.
			if(domainName!=null && !domainName.trim().equals("")){
				request.getSession().setAttribute("domainName", domainName);
			}
			
			Map policyDetails = PasswordPolicyUtil.getInstance().getPasswordPolicy();
			// A policy without this key shows the option; an explicit false ignores the checkbox.
			Boolean showKeepMeSignedInOption = (Boolean) policyDetails.getOrDefault("showKeepMeSignedInOption",true);
			if((showKeepMeSignedInOption && request.getParameter("signInAutomatically") != null) && (request.getParameter("signInAutomatically").equals("on"))){
				request.getSession().setAttribute("isRememberMeEnabled",true);
			}else{
				request.getSession().setAttribute("isRememberMeEnabled",false);
			}

			// SAML enforcement overrides the checkbox and always turns remember-me off.
			if(isSAMLEnabled && isOtherAuthDisabled)
			{
				request.getSession().setAttribute("isRememberMeEnabled",false);
			}
		}
		catch(Exception ex)
		{
			// A failure while setting session values is printed, and the login continues.
			ex.printStackTrace();
		}

		try
		{
			// With SAML enforced, any non-blank domain is rejected; without a domain, or with a blank
			// one, only the super admin name goes on to local validation.
			if(isSAMLEnabled && isOtherAuthDisabled)
			{
				if(domainName!=null && (!domainName.trim().equals("") || domainName.trim().equals("RADIUS")))
				{
					request.getSession().setAttribute("SAML_errorCode", "SAMLAuthEnforced");
					return null;
				}
				else if((domainName == null || domainName.trim().equals("")) && (!ITOMAAAUtil.getSuperAdminUserName().equals(loginName)))
				{
					request.getSession().setAttribute("SAML_errorCode", "SAMLAuthEnforced");
					return null;
				}
			}
		}
		catch(Exception e)
		{
			// Errors in the enforcement check are printed, and the login falls through to the
			// parent validation.
			e.printStackTrace();
		}
			// Reached only when no rule above returned null.
			return super.validate(loginName, password, serviceName, request);
	}
	
	/**
	 * Encrypts or decrypts the given password depending on methodName ("encrypt" or otherwise decrypt).
	 */
	public String encryptdecryptPassword(final String encPass, final String methodName) {
		// Passes a null cryptTag to the three-argument form.
		return encryptdecryptPassword(encPass,methodName, null);
	}

	public String encryptdecryptPassword(final String encPass, final String methodName, final String cryptTag) {

		try{

			// Null or empty input returns "" without calling CryptoUtil.
			if (encPass == null || encPass.equalsIgnoreCase(""))
			{
				return "";
			}



			// Only the exact, case-sensitive "encrypt" encrypts; "Encrypt" or any other value
			// decrypts. A null methodName throws, is caught below, and gives "".
			if(methodName.equals("encrypt"))
			{
				return CryptoUtil.encrypt(encPass,2, cryptTag);
			}
			else
			{
				return CryptoUtil.decrypt(encPass,2,cryptTag);
			}

		}catch (Exception ex){
			ex.printStackTrace();
		}
		// Failure also returns "", so callers cannot tell an error from empty input.
		return "";
	}



}
