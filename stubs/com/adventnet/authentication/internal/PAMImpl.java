// Stand-in for the login framework's PAMImpl, the sign-in service: looks the login up in AaaLogin
// (in the request's domainName, or among local logins without one), checks the password against
// AaaPassword (hex SHA-256 of SALT followed by the password), records the user for this thread and
// gives a Subject carrying the login name. A wrong password or an unknown login is refused.
package com.adventnet.authentication.internal;

import com.adventnet.authentication.PAMException;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.sun.security.auth.UserPrincipal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HexFormat;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

public class PAMImpl {

    public Subject validate(String loginName, String password, String serviceName, HttpServletRequest request) throws PAMException, LoginException {
        String domainName = request.getParameter("domainName");
        boolean local = domainName == null || domainName.trim().isEmpty();
        String sql = "SELECT l.USER_ID, p.SALT, p.PASSWORD FROM AaaLogin l INNER JOIN AaaPassword p ON p.LOGIN_ID=l.LOGIN_ID WHERE l.NAME=? AND "
                + (local ? "l.DOMAINNAME IS NULL" : "l.DOMAINNAME=?");
        try (PreparedStatement ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(sql)) {
            ps.setString(1, loginName);
            if (!local) {
                ps.setString(2, domainName);
            }
            try (ResultSet rs = ps.executeQuery()) {
                if (password == null || !rs.next() || !matches(rs.getString(2), password, rs.getString(3))) {
                    throw new LoginException("Invalid login name or password for " + loginName);
                }
                APIUtil.getInstance().setUserId(rs.getLong(1));
            }
        } catch (SQLException | NoSuchAlgorithmException e) {
            throw new PAMException("Cannot check the password of " + loginName, e);
        }
        return new Subject(true, Collections.singleton(new UserPrincipal(loginName)), Collections.emptySet(), Collections.emptySet());
    }

    private static boolean matches(String salt, String password, String storedHash) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
        return MessageDigest.isEqual(HexFormat.of().formatHex(hash).getBytes(StandardCharsets.US_ASCII),
                storedHash.toLowerCase().getBytes(StandardCharsets.US_ASCII));
    }
}
