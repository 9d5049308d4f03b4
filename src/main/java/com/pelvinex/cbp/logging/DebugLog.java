/*
 * Every static method here has an empty body. Calls ignore their tag, message, code and throwable
 * arguments and return at once, writing nothing and changing no state.
 */
package com.pelvinex.cbp.logging;

public class DebugLog {
    public static void debug(String tag, String message) {
    }

    public static void debug(String tag, String message, Throwable throwable) {
    }

    /**
     * priority is not checked, so any int is accepted and discarded.
     */
    public static void println(int priority, String tag, String message) {
    }

    /**
     * Both codeString and errorCode are dropped, so callers get no record of the code.
     */
    public static void logCode(String codeString, int errorCode) {
    }

    public static void info(String tag, String message) {
    }

    public static void info(String tag, String message, Throwable throwable) {
    }

    public static void info(String tag, Throwable throwable) {
    }

    /**
     * The throwable is neither recorded nor rethrown; a caller that passes an error here sees no
     * trace of it.
     */
    public static void logException(Throwable throwable) {
    }

    public static void warn(String tag, String message) {
    }

    public static void warn(String tag, String message, Throwable throwable) {
    }

    public static void warn(String tag, Throwable throwable) {
    }

    public static void log(String tag, String message) {
    }

    public static void error(String tag, String detail) {
    }

    public static void error(String tag, String detail, Throwable throwable) {
    }

    public static void verbose(String tag, String message) {
    }

    public static void verbose(String tag, String message, Throwable throwable) {
    }

    public static void trace(String tag, String message) {
    }

    public static void trace(String tag, String message, Throwable throwable) {
    }
}
