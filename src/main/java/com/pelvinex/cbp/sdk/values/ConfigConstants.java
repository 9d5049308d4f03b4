/*
 * Groups shared integer limits, sizes, time spans and two flow names as interface constants.
 */
package com.pelvinex.cbp.sdk.values;

public interface ConfigConstants {
    public static final int INVALID = -1;
    public static final int ZERO = 0;
    /**
     * NONE aliases ZERO, so both equal 0.
     */
    public static final int NONE = ZERO;
    public static final int KEY_LENGTH_BYTES = 32;
    public static final int INT_BYTES = 4;
    public static final int MAX_ATTEMPTS = 50;
    public static final int FIELD_LIMIT = 11;
    public static final int SHA1_LENGTH = 20;

    public static final String FLOW_2_APRIL_NAME = "FLOW_2_APRIL";
    public static final String FLOW_2_NAME = "FLOW_2";

    /**
     * 31,536,000 seconds, a 365-day year with no leap day; it fits well within int.
     */
    public static final int ONE_YEAR_SECONDS = 365 * 24 * 60 * 60;
    public static final int ONE_HOUR_SECONDS = 60 * 60;
    public static final int PERCENT_MAX = 100;
}
