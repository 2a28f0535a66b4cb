package com.cylerix.core.model;

/**
 * An error that was caught and is sent to the crash reporter without ending the app.
 */
public class CatchedException extends Exception {

    public CatchedException(String message) {
        super(message);
    }

    public CatchedException(Throwable cause) {
        super(cause);
    }
}
