package za.co.selvevo.connect.itt.gui.widget;

/**
 * Told when the soft keyboard appears or goes, as MeasureSoftInputRelativeLayout sees it.
 */
public interface SoftInputListener {
    void onShown();

    void onHidden();
}
