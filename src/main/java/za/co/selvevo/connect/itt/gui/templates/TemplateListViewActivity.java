/*
 * Renders a template's data as a scrolling list. The adapter comes from an adapter factory, or is
 * a geofence adapter for "_geofence" data. The list can have header and footer web content, a list
 * button (either a list header or floating in its own container), a load-earlier row and a search
 * bar. onCreate builds the list and attaches the adapter, and each data callback runs
 * updateFromAdapter, which picks the switcher page, adds or removes the load-more progress footer
 * and restores the remembered scroll position. The ListState taken from the application cache
 * holds selection and search between visits, click handlers write to it before navigating, and
 * most methods reach the adapter by unwrapping the HeaderViewListAdapter the ListView wraps it in.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.List;

import fnb.adapter.AdapterFactory;
import fnb.adapter.AdapterObserver;
import fnb.adapter.BaseTemplateAdapter;
import fnb.adapter.DefaultListAdapterFactory;
import fnb.adapter.GeofenceListAdapter;
import fnb.cache.ImageLoader;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.util.ListState;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.gui.widget.NoData;
import za.co.selvevo.connect.itt.gui.widget.webview.ConsolidatedWebView;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Activity that shows a template's data as a list, with an optional
 * header, footer, list button and search bar.
 */
public class TemplateListViewActivity extends ZoneActivity implements AdapterObserver {
    /**
     * The tag to use for logging.
     */
    private static final String TAG = TemplateListViewActivity.class.getSimpleName();

    /**
     * The layout resource used by this activity; can be overridden
     * for alternative UIs.
     */
    protected int layoutId2;

    /**
     * Builds the list adapter in onCreate for every data type except "_geofence"; the two-argument
     * constructor lets a subclass pass its own factory.
     */
    protected AdapterFactory adapterFactory;

    protected ListView listView;
    /**
     * Current filter text; while it is non-blank, updateFromAdapter will not add the load-more
     * progress footer.
     */
    protected String searchQuery;
    /**
     * Read only in onCreate, so it must be set before onCreate runs for the load-earlier row to be
     * added as a header.
     */
    protected boolean showLoadEarlier;

    protected boolean searchEnabled = false;
    /**
     * Set from the template's search element in onCreate; when true the list gets fast scrolling
     * and a scrolling cache.
     */
    protected boolean searchIndexEnabled = false;

    /**
     * Replaced in onCreate by the cached state for the template, so this fresh instance is only
     * used when there is no template.
     */
    protected ListState scrollMemory = new ListState();
    /**
     * Once true, updateFromAdapter stops posting scroll restores, so after the first restore later
     * data changes do not jump the list back to the remembered position.
     */
    protected boolean scrollRestorePending = false;

    protected View loadEarlierView;

    /**
     * Set when header web content or a non-floating list button is added; refreshIcons rebuilds
     * the header and footer only when it is true.
     */
    protected boolean headerAdded = false;

    protected View headerView;
    protected View footerView;

    /**
     * While true, showProgress does nothing; onBackPressed clears it before leaving.
     */
    protected boolean stopped = false;

    /**
     * Tracks whether the load-more progress footer is currently attached to the list.
     */
    protected boolean footerProgressShown = false;
    /** Set while a load-more request is out, so scrolling sends only one. */
    boolean loading = false;

    /**
     * Attached to the list in onCreate to receive its scroll events.
     */
    private AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);

    public TemplateListViewActivity() {
        // Uses the standard list layout and, through the next constructor, the default adapter
        // factory.
        this(R.layout.zone_template_list_view);
    }

    public TemplateListViewActivity(final int layoutId) {
        this(layoutId, new DefaultListAdapterFactory());
    }

    /**
     * Can be used to supply an alternative layout id and an
     * alternative adapter factory.
     * @param layoutId An alternative layout resource id
     * @param adapterFactory An alternative adapter factory
     */
    public TemplateListViewActivity(final int layoutId, final AdapterFactory adapterFactory) {
        this.layoutId2 = layoutId;
        this.adapterFactory = adapterFactory;
        searchEnabled = false;
    }

    /**
     * Verifies if the specified element is an actual renderable element.
     * @param element The element to verify
     * @return true if it's renderable, false otherwise.
     */
    private static boolean isRenderableElement(final Template.TemplateElement element) {
        // An element counts as renderable only with a non-blank uiid and parent plus either text
        // or an icon id; for example uiid, parent and only an icon id qualifies, while an element
        // with no parent never does.
        return element != null &&
            !ViewUtils.isBlankOrNull(element.getAttribute("uiid")) &&
            !ViewUtils.isBlankOrNull(element.getAttribute("parent")) &&
            (!ViewUtils.isBlankOrNull(element.getAttribute("text")) ||
                !ViewUtils.isBlankOrNull(element.getAttribute("iconid")));
    }

    /**
     * Builds the background for a floating list button from the element's colour attributes,
     * falling back to teal normally and white when pressed.
     */
    private StateListDrawable createFloatingBackground(final Template.TemplateElement element) {
        final String bgcolour = element.getAttribute("bgcolour");
        final String selectedbgcolour = element.getAttribute("selectedbgcolour");

        // Default bg colours
        int bgColour = ContextCompat.getColor(this, R.color.teal);
        int selectedBgColour = ContextCompat.getColor(this, R.color.white);

        if (ViewUtils.isNotBlank(bgcolour)) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for an unrecognised string, so a malformed attribute throws
            // here.
            bgColour = Color.parseColor(bgcolour);
        }

        if (ViewUtils.isNotBlank(selectedbgcolour)) {
            selectedBgColour = Color.parseColor(selectedbgcolour);
        }

        final StateListDrawable drawable = new StateListDrawable();
        {
            // The pressed state must be added before the wildcard, because a StateListDrawable
            // uses the first matching entry and WILD_CARD matches every state; reversed, the
            // pressed colour would never show.
            drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(selectedBgColour));
            drawable.addState(StateSet.WILD_CARD, new ColorDrawable(bgColour));
        }
        return drawable;
    }

    /**
     * Adds the template's list header text as web content above the rows. The header view is
     * inflated and registered only the first time, so repeated calls, as from refreshIcons, just
     * reload content into the same view; blank header text changes nothing.
     */
    private void addHeader() {
        final String header = template.getElementValue("listheader", "text", "");
        if (!ViewUtils.isBlankOrNull(header)) {
            if (headerView == null) {
                headerView = LayoutInflater.from(this).inflate(R.layout.list_header, null);
                listView.addHeaderView(headerView);
            }
            final ConsolidatedWebView listHeader = (ConsolidatedWebView) headerView.findViewById(R.id.webview);
            // Links in the header go to TemplateWebLinkHandler, while the footer uses
            // TemplateWebLinkHandlerAlt.
            listHeader.setOnUiidListener(new TemplateWebLinkHandler(this));
            listHeader.setBackgroundColor(Color.TRANSPARENT);
            listHeader.loadContent(header);
            headerAdded = true;
        }
    }

    /**
     * Same pattern as addHeader for the footer: inflate and register once, reload content on every
     * call, do nothing for blank text; unlike addHeader it leaves headerAdded alone.
     */
    private void addFooter() {
        final String footer = template.getElementValue("listfooter", "text", "");

        if (!ViewUtils.isBlankOrNull(footer)) {
            if (footerView == null) {
                footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
                listView.addFooterView(footerView);
            }
            final ConsolidatedWebView listFooter = (ConsolidatedWebView) footerView.findViewById(R.id.webview);
            listFooter.setOnUiidListener(new TemplateWebLinkHandlerAlt(this));
            listFooter.setBackgroundColor(Color.TRANSPARENT);
            listFooter.loadContent(footer);
        }
    }

    @Override
    protected final void onPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Request code 5 is the one onCreate uses for the contacts permission; when the first
        // permission is granted the adapter is asked to refresh so contact data can be read. A
        // denial or an empty result array leaves the list unchanged.
        if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onRefresh();
            }
        }
    }

    /**
     * Remember the selected/visible list item position by traversing
     * up a view tree and finding a view with id R.id.listitem. Works
     * with any view related (directly or indirectly) to a list item
     * regardless of type.
     * @param view Any view related to the list item
     */
    protected final void rememberItemPosition(final View view) {
        // Walks up the parents until it meets the list item root; if a parent is not a View, it
        // returns without recording anything.
        View traversal = view;

        while (traversal.getId() != R.id.listitem) {
            traversal = traversal.getParent() instanceof View ? (View) traversal.getParent() : null;

            if (traversal == null) {
                return;
            }
        }

        // The position comes from the ListView, so it counts header rows; the top offset lets the
        // restore put the row back at the same pixel offset rather than at the top edge.
        scrollMemory.setSelection(listView.getPositionForView(traversal), traversal.getTop());
    }

    @Override
    public final void onAdapterChanged(final BaseTemplateAdapter adapter) {
        // Inactive adapters give the list an 18dp top margin and active ones none; only the top
        // margin changes. On a density of 2.0, 18dp becomes 36 pixels, and the int cast drops any
        // fraction.
        if (!adapter.active) {
            final int dp18 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            params.setMargins(params.leftMargin, dp18, params.rightMargin, params.bottomMargin);
            listView.setLayoutParams(params);
        } else {
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
            listView.setLayoutParams(params);
        }
    }

    @Override
    protected void onPermissionResult(final String[] permissions, final String[] results) {
        if (listView != null) {
            // The cast holds because onCreate adds a header view before setting the adapter, which
            // makes ListView wrap the adapter in a HeaderViewListAdapter.
            final HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
            if (headerAdapter != null) {
                final BaseTemplateAdapter adapter = (BaseTemplateAdapter) headerAdapter.getWrappedAdapter();
                if (adapter != null) {
                    // Passes the permission names on to the adapter.
                    adapter.onKeysChanged(permissions);
                }
            }
        }
    }

    @Override
    protected void refreshIcons(final String iconId) {
        super.refreshIcons(iconId);

        // Make sure it's used to refresh NDA images etc
        if (!ViewUtils.isBlankOrNull(iconId) && template != null) {
            final ImageLoader loader = ((FNBApp) getApplication()).serviceManager;
            final NoData nda = template.noData;

            // The no-data image is reloaded only when the refreshed icon is the no-data icon.
            if (nda != null && iconId.equals(nda.iconId)) {
                loadImage((ImageView) findViewById(R.id.nada_image), nda.iconId);
            }

            final String newButtonIconId = template.getElementValue("listbutton", "iconid", "");

            // The list button icon is swapped only when the refreshed id matches its icon id and
            // the loader returns a bitmap; otherwise the previous image stays.
            if (iconId.equals(newButtonIconId)) {
                final ImageView newIcon = (ImageView) findViewById(R.id.newicon);

                if (newIcon != null) {
                    final Bitmap bitmap = loader.loadBitmap(newButtonIconId, this);

                    if (bitmap != null) {
                        newIcon.setImageBitmap(bitmap);
                    }
                }
            }

            HeaderViewListAdapter headerAdapter;
            BaseTemplateAdapter adapter = null;

            if (listView != null) {
                headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
                if (headerAdapter != null) {
                    adapter = (BaseTemplateAdapter) headerAdapter.getWrappedAdapter();

                    if (adapter != null) {
                        // Notifies the adapter so rows that show the refreshed icon are redrawn.
                        adapter.notifyChanged();
                    }
                }
            }

            // When the no-data icon changed and the list has header rows, the adapter is detached
            // while header and footer content is reloaded, then reattached so the list wraps it
            // again with the current header and footer views.
            if (headerAdded && adapter != null && nda != null && iconId.equals(nda.iconId)) {
                listView.setAdapter(null);
                addHeader();
                addFooter();
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Sets the currently active search query and passes it on to the
     * list adapter.
     * @param query The query to filter by
     */
    /**
     * A uiid:// link in the list header or footer is submitted like a SUBMIT button.
     */
    final void handleUiid(final String uiid) {
        // Runs the same path as a submit button, using the link's uiid.
        onSubmit(uiid);
    }

    /**
     * Stores the query here and in the shared ListState, then hands it to the adapter through
     * onKeyChanged to filter rows; with no list or adapter only the stored values change.
     */
    protected final void setSearchQuery(final String query) {
        searchQuery = query;
        scrollMemory.setSearch(query);

        if (listView != null) {
            final HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
            if (headerAdapter != null) {
                final BaseTemplateAdapter adapter = (BaseTemplateAdapter) headerAdapter.getWrappedAdapter();
                if (adapter != null) {
                    adapter.onKeyChanged(query);
                }
            }
        }
    }

    @Override
    protected final int getLayoutResId() {
        return layoutId2;
    }

    @Override
    protected boolean shouldKeepMenu() {
        // The menu is kept only when the template enabled search.
        return searchEnabled;
    }

    @Override
    protected final ZoneActivity getBaseActivity() {
        return this;
    }

    /**
     * Brings the switcher, the load-more footer and the scroll
     * position in line with the state of the list adapter.
     */
    protected void updateFromAdapter() {
        // Pages chosen: child 2 while the adapter has neither loaded nor filtered data; otherwise
        // child 0 with no template or with a renderable list button, child 1 when the template has
        // no-data content and the adapter is complete, and child 0 in the remaining cases.
        final ViewAnimator switcher = (ViewAnimator) findViewById(R.id.switcher);

        if (switcher != null) {
            switcher.setVisibility(View.VISIBLE);
        }

        if (listView != null) {
            final HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
            if (headerAdapter != null) {
                final BaseTemplateAdapter adapter = (BaseTemplateAdapter) headerAdapter.getWrappedAdapter();
                if (adapter != null) {
                    if (!adapter.isDataLoaded() && !adapter.isFiltered()) {
                        switcher.setDisplayedChild(2);
                    } else {
                        // A renderable list button keeps the list page showing, so the button
                        // stays reachable even with no rows.
                        final boolean hasListButton = template != null && isRenderableElement(template.findElement("listbutton"));

                        if (template == null || hasListButton) {
                            switcher.setDisplayedChild(0);
                        } else if (template.noData != null) {
                            if (adapter.isDataLoaded() || adapter.isFiltered()) {
                                final ImageView ndaImage = (ImageView) switcher.findViewById(R.id.nada_image);
                                final TextView ndaMessage = (TextView) switcher.findViewById(R.id.nada_message);                           
                            
                            if (adapter.isComplete()) {
                                // Child 1 holds the no-data image and message filled in below.
                                switcher.setDisplayedChild(1);

                                    // Message and icon are set only for a non-blank message; a
                                    // blank one leaves whatever the views held before.
                                    if (!ViewUtils.isBlankOrNull(template.noData.message)) {
                                        if (template.noData.message != null) {
                                            ndaMessage.setText(template.noData.message);
                                        }
                                        loadImage(ndaImage, template.noData.iconId);
                                    }
                                } else if (switcher.getDisplayedChild() != 0) {
                                    switcher.setDisplayedChild(0);
                            }
                            }
                        } else {
                            switcher.setDisplayedChild(0);
                        }

                        // The progress footer is found by its id inside the list, which keeps a
                        // second one from being added.
                        final View loadingMoreView = listView.findViewById(R.id.footer);
                        if (adapter.isDataLoaded() || hasListButton) {
                            // The progress footer is added only with no search query, an adapter
                            // reporting isExhausted and a non-blank more key; otherwise an
                            // existing footer is removed. For example, typing a query removes the
                            // footer on the next update.
                            if (ViewUtils.isBlankOrNull(searchQuery) && adapter.isExhausted() && template.dataReference != null && !ViewUtils.isBlankOrNull(template.dataReference.moreKey)) {
                            if (loadingMoreView == null) {
                                    final View progress = getLayoutInflater().inflate(R.layout.progress_more, null);
                                listView.addFooterView(progress);
                                footerProgressShown = true;
                            }
                        } else if (loadingMoreView != null) {
                            listView.removeFooterView(loadingMoreView);
                            footerProgressShown = false;
                        }
                        }

                        // The restore is posted to the list rather than applied directly, so it
                        // runs after the list has laid out the new rows.
                        if (adapter.isDataLoaded() && !scrollRestorePending) {
                            final int restore = scrollMemory.getSelected();
                            scrollRestorePending = true;
                            // Restore the remembered scroll position
                            listView.post(new SetSelectionRunnable(this, restore));
                        }
                    }
                }
            }
        }
    }

    @Override
    public Form[] getForms() {
        if (listView != null) {
            final HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
            if (headerAdapter != null) {
                final BaseTemplateAdapter adapter = (BaseTemplateAdapter) headerAdapter.getWrappedAdapter();
                if (adapter != null) {
                    final List<Form> forms = adapter.getForms();
                            
                    if (forms != null) {
                    return forms.toArray(new Form[0]);
                }
                }
            }
        }
        // Callers get an empty array, not null, when there is no list, adapter or form list.
        return new Form[0];
    }

    @Override
    protected final void onRefresh() {
        if (listView != null) {
            final HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
            if (headerAdapter != null) {
                final BaseTemplateAdapter adapter = (BaseTemplateAdapter) headerAdapter.getWrappedAdapter();
                if (adapter != null) {
                    // Asks the adapter to refresh; a granted contacts permission also reloads the
                    // list this way.
                    adapter.requestRefresh();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search bar, clearing its text and focus, and leaves the
        // activity only when the bar is hidden.
        if (findViewById(R.id.searchBar).getVisibility() == View.VISIBLE) {
            final EditText search = (EditText) findViewById(R.id.searchText);
            search.clearFocus();
            search.setText("");
            ViewUtils.hide(this, findViewById(R.id.searchBar));
        } else {
            stopped = false;
            footerProgressShown = false;
            super.onBackPressed();
        }
    }

    /**
     * Handles onclick for a CheckBox element. Alter this if the
     * CheckBox display is altered.
     * @param view The CheckBox clicked
     */
    public void onCheck(final View view) {
        // Writes the checked state as the string "true" or "false" into the "checked" field of the
        // entity tagged on the checkbox; a checkbox without that tag is ignored.
        if (view instanceof CheckBox) {
            final CheckBox checkbox = (CheckBox) view;
            final DataEntity entity = (DataEntity) checkbox.getTag(R.string.ENTITY);
            if (entity != null) {
                entity.setField("checked", checkbox.isChecked() ? "true" : "false");
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // Looked up inside the clicked view; only the chevron container case uses it, taking uiid
        // and id from the chevron instead of the container.
        final View chevron = view.findViewById(R.id.chevron);
        switch (view.getId()) {
            case R.id.listitem:
                // Row clicks record the row position, clear the remembered search and navigate,
                // then return without passing the click to the base class.
                rememberItemPosition(view);
                scrollMemory.setSearch("");
                navigate((String) view.getTag(R.string.ID), (String) view.getTag(R.string.TYPE), (String) view.getTag(R.string.UIID), (String) view.getTag(R.string.ID));
                return;
            case R.id.chevron:
                rememberItemPosition(view);
                scrollMemory.setSearch("");
                navigate((String) view.getTag(R.string.ID), (String) view.getTag(R.string.TYPE), (String) view.getTag(R.string.UIID), (String) view.getTag(R.string.ID));
                return;
            case R.id.chevroncontainer:
                rememberItemPosition(view);
                scrollMemory.setSearch("");
                navigate((String) view.getTag(R.string.ID), (String) view.getTag(R.string.TYPE), (String) chevron.getTag(R.string.UIID), (String) chevron.getTag(R.string.ID));
                return;
            case R.id.listbutton:
                // The list button is not inside a row, so it records the first visible position
                // and the first child's top, 0 for an empty list; unlike row clicks it keeps the
                // search and goes on to the base class.
                scrollMemory.setSelection(listView.getFirstVisiblePosition(), listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0);
                navigate((String) view.getTag(R.string.ID), (String) view.getTag(R.string.TYPE), (String) view.getTag(R.string.UIID), (String) view.getTag(R.string.PARENT));
                break;
            case R.id.taskbar_left:
            case R.id.taskbar_right:
                // Taskbar buttons only clear the remembered search before the base class handles
                // them.
                scrollMemory.setSearch("");
                break;
        }
        super.onClick(view);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (template != null) {
            // The list state comes from the application cache, keyed by the template's id.
            // Selection and search are therefore shared by every instance that shows the same
            // template, not just this one.
            scrollMemory = ((FNBApp) getApplication()).cache.getViewState(template.id);
            // Both flags stay false when the template has no search element or no such attribute.
            searchEnabled = "true".equals(template.getElementValue("search", "enabled", "false"));
            searchIndexEnabled = "true".equals(template.getElementValue("search", "listindex", "false"));
            listView = (ListView) findViewById(R.id.list);
            // An empty spacer header is added before any adapter is set, so ListView wraps the
            // adapter in a HeaderViewListAdapter, which every later cast relies on.
            listView.addHeaderView(new View(this));
            listView.setOnScrollListener(scrollListener);
            listView.setCacheColorHint(Color.TRANSPARENT);

            if (searchIndexEnabled) {
                listView.setFastScrollEnabled(true);
                listView.setScrollingCacheEnabled(true);
            }

            // Header rows go in this order: spacer, load-earlier row, non-floating list button,
            // template header; the footer follows the rows.
            if (showLoadEarlier) {
                loadEarlierView = getLayoutInflater().inflate(R.layout.button_loadearlier, null);
                listView.addHeaderView(loadEarlierView);
            }

            // Add the list button, if the template defines one
            final LayoutInflater inflater = getLayoutInflater();
            final Template.TemplateElement list = template.findElement("listbutton");
            if (list != null && isRenderableElement(list)) {
                final View view = inflater.inflate(R.layout.control_listbutton, null);
                final ImageLoader loader = ((FNBApp) getApplicationContext()).serviceManager;
                final ImageView listIcon = (ImageView) view.findViewById(R.id.newicon);
                final TextView newButton = (TextView) view.findViewById(R.id.newbutton);
                final Bitmap bitmap = loader.loadBitmap(list.getAttribute("iconid"), this);

                newButton.setText(list.getAttribute("text"));

                final String textColour = list.getAttribute("textcolour");
                final String selectedTextColour = list.getAttribute("selectedtextcolour");

                // Default colours
                int normal = ContextCompat.getColor(this, R.color.white);
                int selected = ContextCompat.getColor(this, R.color.teal);

                if (ViewUtils.isNotBlank(textColour)) {
                    normal = Color.parseColor(textColour);
                }

                if (ViewUtils.isNotBlank(selectedTextColour)) {
                    selected = Color.parseColor(selectedTextColour);
                }

                // ColorStateList takes the first matching state set and the empty set matches
                // every state, so pressed must come first for the selected colour to show.
                newButton.setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                    new int[]{selected, normal}
                ));

                // Without a loaded bitmap the button shows the default list icon.
                if (bitmap == null) {
                    listIcon.setImageResource(R.drawable.list_default_icon);
                } else {
                    listIcon.setImageBitmap(bitmap);
                }

                // These tags are read back by onClick in the listbutton case.
                view.setTag(R.string.UIID, list.getAttribute("uiid"));
                view.setTag(R.string.PARENT, list.getAttribute("parent"));

                // A floating button goes into a container outside the list with its own pressed
                // background; otherwise it scrolls as a list header and sets headerAdded.
                if ("true".equals(list.getAttribute("floating"))) {
                    final RelativeLayout listButtonContainer = (RelativeLayout) findViewById(R.id.listButtonContainer);

                    // setBackground exists from API 16; earlier versions use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(createFloatingBackground(list));
                    } else {
                        view.setBackgroundDrawable(createFloatingBackground(list));
                    }

                    listButtonContainer.addView(view);
                } else {
                    listView.addHeaderView(view);
                    headerAdded = true;
                }
            }

            addHeader();
            addFooter();

            final String dataType = template.getElementValue("data", "type", "");
            if ("contact".equals(dataType)) {
                // Contact data needs READ_CONTACTS; the answer arrives in onPermissionsResult with
                // the same code 5.
                requestPermissions(5, new String[]{ Manifest.permission.READ_CONTACTS });
            }

            BaseTemplateAdapter adapter;
            if ("_geofence".equals(dataType)) {
                adapter = new GeofenceListAdapter(this, template);
            } else {
                adapter = adapterFactory.create(this, template);
            }

            // Registering as an observer makes the adapter call onAdapterChanged; onDestroy clears
            // the observers again.
            adapter.observers.add(this);
            listView.setAdapter(adapter);
            adapter.registerDataSetObserver(new ListDataObserver(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Clearing first keeps repeated menu creation from duplicating the inflated items.
        menu.clear();

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.zone_menu, menu);
        findViewById(R.id.searchBack).setOnClickListener(new SearchClearClickListener(this));
        final EditText search = (EditText) findViewById(R.id.searchText);

        if (search != null) {
            search.addTextChangedListener(new SearchTextWatcher(this));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (listView != null) {
            // Unwraps the adapter only when the list wrapped it and checks the type before
            // casting, so a plain adapter is handled too.
            final ListAdapter adapter = listView.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()
                : listView.getAdapter();
            // Clears every observer of the adapter, so this activity is no longer registered on it
            // after destruction.
            if (adapter != null && adapter instanceof BaseTemplateAdapter) {
                ((BaseTemplateAdapter) adapter).observers.clear();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                final EditText search = (EditText) findViewById(R.id.searchText);
                // Focus is requested before showing the soft keyboard, because showSoftInput acts
                // on the focused view.
                search.requestFocus();
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
                ViewUtils.reveal(this, findViewById(R.id.searchBar));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved position is read from the shared ListState before the adapter reloads.
        final int saved = scrollMemory.getSelected();
        if (listView != null) {
            final HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
            if (headerAdapter != null) {
                final BaseTemplateAdapter adapter = (BaseTemplateAdapter) headerAdapter.getWrappedAdapter();
                if (adapter != null) {
                    adapter.reload();
                }
            }
        }
        if (listView != null) {
            final HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
            if (headerAdapter != null) {
                final BaseTemplateAdapter adapter = (BaseTemplateAdapter) headerAdapter.getWrappedAdapter();
               
                if (adapter != null) {
                    if (adapter.isDataLoaded()) {
                // Setting the flag here means a later updateFromAdapter does not post a second
                // restore over this one.
                scrollRestorePending = true;
                        // Applied immediately only when data is already loaded; otherwise
                        // updateFromAdapter restores it once data arrives.
                        listView.setSelection(saved);
                    }
                }
            }
        }
    }

    @Override
    protected void showProgress() {
        if (!stopped) {
            super.showProgress();
            findViewById(R.id.switcher);
        }
    }

    @Override
    protected final void onDataReady() {
        // Each data-ready callback reruns the full view update.
        updateFromAdapter();
    }

    /**
     * Starts fetching more data if the template's data reference has
     * a key for it.
     */
    protected final void loadMore() {
        // Starts a DmDataFetchTask with the data reference's cache key, session key and parent id
        // only when there is a template and a non-blank more key; otherwise nothing happens.
        if (template != null) {
            final DataReference dataReference = template.dataReference;
            if (dataReference != null && !ViewUtils.isBlankOrNull(dataReference.moreKey)) {
                final DmDataFetchTask task = new DmDataFetchTask(this, dataReference.cacheKey, dataReference.sessionKey, dataReference.parentId);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // From Honeycomb on, execute runs tasks one at a time on a serial executor, so
                    // the thread pool executor lets this fetch run alongside other tasks; before
                    // that, execute already used a pool.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }
        }
    }
}
