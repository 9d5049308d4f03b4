/*
 * Read-only template control that shows the element's child pages in a web-view carousel.
 * createView sorts the pages by sortfield, wires an HtmlCarouselAdapter, a page indicator and a
 * page-change listener to the pager, and sizes the view from the height attribute; with no pages
 * the view is hidden. The handler and autoPageRunnable fields are shared with the adapter and
 * CarouselAutoPageTask, which post the next-page task on the handler. onDetach removes those
 * callbacks and drops the pages, the handler and the adapter.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

import fnb.adapter.FieldComparator;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.widget.IndicatorPageListener;
import za.co.selvevo.connect.itt.gui.widget.PageIndicator;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class HtmlCarouselControl extends TemplateControl implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String logTag = HtmlCarouselControl.class.getSimpleName();

    private final String type;
    private final String height;
    /**
     * Raw autopage attribute: a delay in milliseconds that is parsed on each post. A blank or null
     * value disables automatic paging.
     */
    final String autoPageInterval;
    private final String sortField;
    private final String bgColour;

    private ArrayList<TemplateElement> pages;

    /**
     * Created in the constructor on the constructing thread's looper. Both the adapter and the
     * auto-page task post to it.
     */
    Handler handler;
    Runnable autoPageRunnable;

    private final int layoutRes = R.layout.control_html_carousel;

    private HtmlCarouselAdapter adapter;

    ZoneActivity activity;

    private HtmlCarouselControl(final String type, final String height,
                                final String autoPageInterval, final String sortField,
                                final String bgColour, final TemplateElement element) {

        super(element, true, true);

        this.type = type;
        this.height = height;
        this.autoPageInterval = autoPageInterval;
        this.sortField = sortField;
        this.bgColour = bgColour;

        // Each child element is one carousel page, and the sort in createView reorders this list.
        this.pages = element.getChildren();

        this.handler = new Handler();
    }

    Runnable createAutoPageRunnable(final ViewPager pager) {

        return new CarouselAutoPageTask(this, pager);
    }

    /**
     * Only type "HTML_CAROUSEL" builds a control; a null element or any other type yields null.
     */
    public static HtmlCarouselControl create(final TemplateElement element) {

        if (element != null) {
            final String type = element.getAttribute("type");
            final String height = element.getAttribute("height");
            final String autopage = element.getAttribute("autopage");
            final String sortfield = element.getAttribute("sortfield");
            final String bgcolour = element.getAttribute("bgcolour");

            if (type.equals("HTML_CAROUSEL")) {
                return new HtmlCarouselControl(type, height, autopage, sortfield, bgcolour, element);
            }
        }
        return null;
    }

    @Override
    public final View createView(final Activity activity, final ViewGroup parent,
                                 final LayoutInflater inflater) {

        this.activity = (ZoneActivity) activity;

        final View mainView = inflater.inflate(layoutRes, parent, false);

        mainView.setTag(R.string.KEY, key);

        if (ViewUtils.isNotBlank(bgColour)) {

            // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for text it cannot parse.
            mainView.setBackgroundColor(Color.parseColor(bgColour));
        }

        if (pages.size() > 0) {

            // Sorted before the adapter is built, so page order, and with it the first page shown,
            // follows sortField.
            Collections.sort(pages, new FieldComparator(sortField));

            adapter = new HtmlCarouselAdapter(this, this.activity, mainView, pages);

            final ViewPager pager = (ViewPager) mainView.findViewById(R.id.pager);
            pager.setAdapter(adapter);
            // Up to three pages on each side stay alive, so nearby web views keep their loaded
            // content while swiping.
            pager.setOffscreenPageLimit(3);

            final PageIndicator indicator = (PageIndicator) mainView.findViewById(R.id.page_indicator);
            // The indicator is set up only for two or more pages; a single page leaves it
            // untouched.
            if (pages.size() > 1) {
                indicator.setPageCount(pages.size());
                indicator.setCurrentPage(0);
            }

            pager.setOnPageChangeListener(new IndicatorPageListener(pager, adapter, indicator, adapter));

            // Opens on the position the looping adapter reports as its start, which is not
            // necessarily 0.
            pager.setCurrentItem(adapter.getStartPosition());

            int h;

            final String s = this.height;

            // A "px" suffix is stripped and the number goes through dipToPx, so "200px" becomes
            // dipToPx(activity, 200). Any other value is a percentage of the display height; for
            // example, "40" on a 2000-pixel-tall screen gives 800.
            if (s.contains("px")) {
                h = ViewUtils.dipToPx(activity,
                        Integer.parseInt(s.replace("px", "")));

            } else {

                h = (int) (parent.getContext().getResources().getDisplayMetrics().heightPixels * (Float.valueOf(this.height) / 100f));
            }

            final ViewGroup.LayoutParams layout = mainView.getLayoutParams();
            layout.height = h;
            mainView.setLayoutParams(layout);

        } else {
            // With no child pages there is nothing to page, so the control takes no space.
            mainView.setVisibility(View.GONE);
        }
        return mainView;
    }

    @Override
    public final void bindView(final View view) {

        view.setPadding(0, 0, 0, 0);
    }

    @Override
    public final void applyValue(final View view, final String value) {

        // After the inherited handling, the adapter is told its data changed. Because
        // getItemPosition returns POSITION_NONE, this rebuilds every page.
        super.applyValue(view, value);

        if (adapter != null) {

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onLinked(final View view, final TemplateControl labelControl) {

        // Intentionally left blank
    }

    @Override
    public final void bindEntity(final DataEntity entity, final View view) {

        // Intentionally left blank
    }

    @Override
    public final void bindEntities(final DataEntity primaryEntity, final DataEntity secondaryEntity,
                                   final View view) {

        // Intentionally left blank
    }

    @Override
    public final void onDetach(final View view) {

        // Pending auto-page tasks are removed before the handler is dropped, so none runs against
        // the detached view. Afterwards pages and handler are null, so createView and the
        // adapter's onPageSelected must not run on this instance again.
        handler.removeCallbacksAndMessages(null);

        pages = null;
        handler = null;
        autoPageRunnable = null;
        adapter = null;
    }

    @Override
    public final void setValue(final View view, final String value) {

        // Intentionally left blank
    }

    @Override
    public final void unbindEntity(final DataEntity entity, final View view) {
        // Intentionally left blank
    }

    @Override
    public final boolean isRequired() {
        return false;
    }

    @Override
    public final void onRemoved(final View view) {

        // Intentionally left blank
    }

    @Override
    public final void clearEntity(final DataEntity primaryEntity, final View view) {
        // Intentionally left blank
    }

    @Override
    public final boolean isReadOnly() {
        // Always read-only: the carousel's value is the selected page's key, which the adapter
        // stores as the VALUE tag, not user input.
        return true;
    }

    @Override
    public final void onClick(final View v) {
        // Intentionally left blank
    }
}
