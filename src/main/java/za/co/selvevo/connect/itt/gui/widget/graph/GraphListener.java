package za.co.selvevo.connect.itt.gui.widget.graph;

/**
 * Page-state callbacks from Graph. initHcePayIfNeeded runs before every load and click.
 */
public interface GraphListener {

    void initHcePayIfNeeded();

    void onGraphShown();

    void showEmpty();

    void showContent();

}
