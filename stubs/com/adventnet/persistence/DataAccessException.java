// Stand-in for the persistence framework's DataAccessException: a failed read or write of rows.
package com.adventnet.persistence;

public class DataAccessException extends Exception {

    public DataAccessException(Exception cause) {
        super(cause);
    }
}
