// Stand-in for the login framework's PAMException: a sign-in that could not be checked at all,
// as opposed to a refused one (LoginException).
package com.adventnet.authentication;

public class PAMException extends Exception {

    public PAMException(String message, Throwable cause) {
        super(message, cause);
    }
}
