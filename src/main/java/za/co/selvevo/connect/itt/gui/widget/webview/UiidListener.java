package za.co.selvevo.connect.itt.gui.widget.webview;

public interface UiidListener {
    /**
     * UIID
     * 
     * @param uiid
     *        The UIID
     */
    void onUiid(String uiid);
}
