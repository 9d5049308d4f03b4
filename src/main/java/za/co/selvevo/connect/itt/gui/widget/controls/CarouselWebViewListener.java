/*
 * Forwards each uiid raised by a carousel page's web view to the hosting activity's onSubmit,
 * which it reaches through the adapter's carousel.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import za.co.selvevo.connect.itt.gui.widget.webview.UiidListener;

final class CarouselWebViewListener implements UiidListener {

    final HtmlCarouselAdapter adapter;

    CarouselWebViewListener(final HtmlCarouselAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onUiid(final String uiid) {

        this.adapter.carousel.activity.onSubmit(uiid);
    }
}
