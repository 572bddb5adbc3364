/*
 * Holds the ID of the user logged in on each thread, set and cleared by the login framework and
 * read by components that act for that user.
 */
package com.adventnet.me.opmanager.server.api;

/**
 * Gives the ID of the user logged in on the current thread, as the login framework recorded it.
 */
public class APIUtil {

    private static APIUtil apiUtil = null;

    /**
     * A ThreadLocal, so each thread sees only its own value, and a thread that never set one gets
     * null.
     */
    private final ThreadLocal<Long> userId = new ThreadLocal<>();

    public static synchronized APIUtil getInstance() {
        if (apiUtil == null) {
            apiUtil = new APIUtil();
        }
        return apiUtil;
    }

    /** The user logged in on this thread, or null when nobody is. */
    public Long getUserId() {
        return userId.get();
    }

    /** Called by the login framework on a successful login; null logs the thread out. */
    public void setUserId(Long id) {
        userId.set(id);
    }
}
