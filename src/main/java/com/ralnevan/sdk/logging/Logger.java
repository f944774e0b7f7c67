/*
 * Hands out one Logger, built on first use; getInstance is synchronized so concurrent callers
 * share it.
 */
package com.ralnevan.sdk.logging;

/**
 * The SDK's logger, one per process.
 */
public final class Logger {

    private static Logger instance = null;

    private Logger() {}

    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }
}
