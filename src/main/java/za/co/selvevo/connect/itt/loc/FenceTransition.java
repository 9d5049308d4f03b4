package za.co.selvevo.connect.itt.loc;

/**
 * Type of transition.
 */
public enum FenceTransition {

    /** Enter transition. */
    ENTER("ENTER"),

    /** Exit transition. */
    EXIT("EXIT"),

    /** Dwell transition. */
    DWELL("DWELL");

    /** String representation. */
    String label;

    /**
     * Instantiate enum.
     *
     * @param label
     *            string representation
     */
    FenceTransition(final String label) {
        // Labels are matched as case-sensitive substrings of a geofence's trigger string, so
        // changing one changes which triggers parse.
        this.label = label;
    }
}
