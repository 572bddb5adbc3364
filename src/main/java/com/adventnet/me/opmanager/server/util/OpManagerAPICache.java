/*
 * Holds a user's login name and cannot be changed; it is the value kept per user ID in the user
 * cache.
 */
package com.adventnet.me.opmanager.server.util;

/**
 * What the server keeps in memory about one user.
 */
public class OpManagerAPICache {

    private final String userName;

    public OpManagerAPICache(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
