package za.co.selvevo.connect.itt.gui.widget.graph;

/**
 * Page-state callbacks from Graph. onGraphLoading runs before every load and click.
 */
public interface GraphListener {

    void onGraphLoading();

    void onGraphShown();

    void showEmpty();

    void showContent();

}
