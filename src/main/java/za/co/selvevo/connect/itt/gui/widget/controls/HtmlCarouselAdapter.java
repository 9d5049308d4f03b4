/*
 * Pager adapter for the carousel in which each page is a web view loading a child element's
 * content or URL. Selecting a page records that page's key as the carousel view's value and, with
 * more than one page, re-arms auto-paging on the carousel's handler. Looping is enabled in the
 * base adapter only when there are at least two elements, and pager positions map back to elements
 * through toRealPosition.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.LoopingPagerAdapter;
import za.co.selvevo.connect.itt.gui.widget.webview.ConsolidatedWebView;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class HtmlCarouselAdapter extends LoopingPagerAdapter implements ViewPager.OnPageChangeListener {

    private ArrayList<TemplateElement> elements;
    final HtmlCarouselControl carousel;

    private View view;

    @Override
    public final void onPageScrollStateChanged(final int state) {
        // Intentionally left blank
    }

    @Override
    public final void onPageScrolled(final int position,
                        final float positionOffset,
                        final int positionOffsetPixels) {
        // Intentionally left blank
    }

    @Override
    public final int getItemPosition(final Object object) {

        // -2 is PagerAdapter.POSITION_NONE. Each notifyDataSetChanged, as issued by
        // HtmlCarouselControl.applyValue, therefore makes the pager destroy and rebuild every
        // page.
        return -2;
    }

    @Override
    public final View createView(final ViewGroup parent,
                                    final int position) {

        final Context context = parent.getContext();

        final TemplateElement page = elements.get(position);

        final View carouselView = LayoutInflater.from(context).
                inflate(R.layout.control_html_carousel_page, parent, false);

        final ConsolidatedWebView web =
                (ConsolidatedWebView) carouselView.findViewById(R.id.webview);

        web.setOnUiidListener(new CarouselWebViewListener(this));

        final String pageType = page.getAttribute("type");
        final String pageValue = page.getAttribute("value");

        // CONTENT loads the value as markup and URL loads it after stripHtml; any other type
        // leaves the web view blank.
        if ("CONTENT".equals(pageType)) {
            // Attribute value has data
            web.loadContent(pageValue);

        } else if ("URL".equals(pageType)) {
            // Attribute value has url
            web.loadUrl(ConsolidatedWebView.stripHtml(pageValue));

        }
        return carouselView;
    }

    public HtmlCarouselAdapter(final HtmlCarouselControl carousel, final Context context, final View view,
                               final ArrayList elements) {

        super(context, elements.size() > 1);
        this.carousel = carousel;

        this.elements = elements;
        this.view = view;
    }

    @Override
    public final void onPageSelected(final int position) {

        // The raw position may lie in the looping range, so it is mapped to an element index
        // before the lookup.
        final TemplateElement page = this.elements.get(toRealPosition(position));

        final String pageKey = page.getAttribute("key");

        // Store the page key on the main view
        this.view.setTag(R.string.VALUE, pageKey);

        // Autopage only if more than 1 page
        if (this.elements.size() > 1) {

            final ViewPager pager = (ViewPager) this.view.findViewById(R.id.pager);

            // Every pending callback on the shared handler is removed, so a manual swipe restarts
            // the interval instead of leaving an earlier task due. For example, with autopage
            // "5000" the next automatic move comes 5 s after this selection.
            this.carousel.handler.removeCallbacksAndMessages(null);

            if (!ViewUtils.isBlankOrNull(this.carousel.autoPageInterval)) {

                this.carousel.autoPageRunnable = this.carousel.createAutoPageRunnable(pager);
                this.carousel.handler.postDelayed(this.carousel.autoPageRunnable,
                        Long.parseLong(this.carousel.autoPageInterval));
            }
        }
    }

    @Override
    public final int getRealCount() {

        return this.elements.size();
    }
}
