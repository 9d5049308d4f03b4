package za.co.selvevo.connect.itt.gui.widget.webview;

/**
 * Receives the resolved html on the UI thread from IconResolveTask.
 */
interface HtmlCallback
{
    /**
     * On html is ready
     *
     * @param html
     *        The resolved html
     */
    void onHtmlReady(String html);
}
