package com.helpshift;

/**
 * Stand-in for the Helpshift support service's provider of all its parts, handed to Core.init.
 */
public class All {
    private static final All instance = new All();

    public static All getInstance() {
        return instance;
    }
}
