package com.helpshift.exceptions;

/**
 * Stand-in for the Helpshift support service's install failure.
 */
public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
