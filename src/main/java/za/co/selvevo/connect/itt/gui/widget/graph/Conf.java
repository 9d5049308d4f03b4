package za.co.selvevo.connect.itt.gui.widget.graph;

/**
 * Chart settings per TimeRange.
 */
final class Conf {

    /**
     * Filtering and label mode per range (index = range - 1): 1 keeps all points and labels
     * years, 2 keeps a year and labels months, 3 keeps six months and marks weeks, 4 keeps a month
     * and labels days, 5 keeps all points (intraday, labelled by time).
     */
    static final int[] periodIndexMap = {5, 4, 3, 2, 1};

    private Conf() {
    }
}
