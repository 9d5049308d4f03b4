package za.co.selvevo.connect.itt.gui.widget.graph;

/**
 * Chart ranges, numbered from 1 (Conf.periodIndexMap is indexed by range - 1). The graph code
 * names some ranges twice: DAY and INTER_DAY are INTRADAY, MONTH and SHORT_TERM are ONE_MONTH,
 * YEAR is ONE_YEAR, and HISTORY (the history chart before a range is picked) is FIVE_YEARS.
 */
public final class TimeRange {

    public static final int INTRADAY = 1;
    public static final int ONE_MONTH = 2;
    public static final int SIX_MONTHS = 3;
    public static final int ONE_YEAR = 4;
    public static final int FIVE_YEARS = 5;

    public static final int DAY = INTRADAY;
    public static final int INTER_DAY = INTRADAY;
    public static final int MONTH = ONE_MONTH;
    public static final int SHORT_TERM = ONE_MONTH;
    public static final int YEAR = ONE_YEAR;
    public static final int HISTORY = FIVE_YEARS;

    private TimeRange() {
    }
}
