/*
 * Drives a template list screen that switches a ViewAnimator between the list (child 0), a no-data
 * panel (child 1) and a third child (child 2) that stays up while the list adapter has no data and
 * is not done. refreshViewState reads the TemplateListAdapter wrapped inside the list's
 * HeaderViewListAdapter. From the adapter's hasData, isDone, isNoData and hasMore flags, plus the
 * inherited state, it picks the switcher child, adds or removes the header and a "more" footer,
 * and restores the saved scroll position once. The constructors fix the row model, hide the header
 * and set the model key. onCreate marks wasCreated before the superclass setup runs.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import unnamed.DefaultRowModel;
import unnamed.Logger;
import unnamed.RowModel;
import unnamed.Strings;
import unnamed.TemplateListAdapter;

import za.co.selvevo.connect.itt.FNBZone;
import za.co.selvevo.connect.itt.R;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.gui.widget.NoData;

public class TemplateListButtonViewActivity extends TemplateListViewActivity {

    /**
     * Tag for the debug messages logged by this class.
     */
    private String tag = TemplateListButtonViewActivity.class.getSimpleName();

    /**
     * Default Constructor.
     */
    public TemplateListButtonViewActivity() {
        this(R.layout.zone_template_list_view);
    }

    /**
     * Constructor parameterized by <code>layout</code>.
     *
     * @param layout layout resource
     */
    public TemplateListButtonViewActivity(final int layout) {
        // Public constructors all funnel into the private one with a fresh DefaultRowModel.
        this(layout, new DefaultRowModel());
    }

    /**
     * Hidden constructor parameterized by <code>layout</code> and <code>RowModel</code>.
     *
     * @param layout   layout resource
     * @param rowModel row model resource
     */
    private TemplateListButtonViewActivity(final int layout, final RowModel rowModel) {
        super(layout);
        this.rowModel = rowModel;
        // With the header hidden, a refresh that finds data removes any header instead of adding
        // one, and the header text used by the footer rule is always empty.
        showHeader = false;
        modelKey = "rowmodelmap";
    }

    /**
     * Refresh the view state.
     */
    @Override
    protected final void refreshViewState() {
        Logger.debug(tag, "filled");
        final ViewAnimator switcher = (ViewAnimator) this.findViewById(R.id.switcher);

        // Each null check below skips the whole refresh, so nothing is switched until the list,
        // its header wrapper and the wrapped adapter all exist.
        if (listView != null) {
            final HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listView.getAdapter();

            if (headerViewListAdapter != null) {
                final TemplateListAdapter adapter = (TemplateListAdapter) headerViewListAdapter.getWrappedAdapter();

                if (adapter != null) {
                    if (!adapter.hasData() && !adapter.isDone()) {
                        // Neither data nor a finished load yet, so the third child stays up and
                        // the header, footer and scroll steps are skipped.
                        switcher.setDisplayedChild(2);
                    } else {
                        // While wasCreated is set, the list child is shown directly (else branch)
                        // without consulting isNoData.
                        if (!wasCreated) {
                            if (adapter.hasData() || adapter.isDone()) {
                                final ImageView nadaImage = (ImageView) switcher.findViewById(R.id.nada_image);
                                final TextView nadaMsg = (TextView) switcher.findViewById(R.id.nada_message);

                                if (adapter.isNoData()) {
                                    switcher.setDisplayedChild(1);

                                    // Fallback message is the syserr string. A non-empty
                                    // noData.message replaces it, and the image is fetched from
                                    // the application's image cache only when noData.image is set.
                                    String msg = this.getString(R.string.syserr);
                                    Bitmap img = null;

                                    if (state != null) {
                                        final NoData noData = state.getNoData();
                                        if (noData != null) {
                                            msg = (!Strings.isEmpty(noData.message)) ? noData.message : msg;
                                            img = noData.image != null ? ((FNBZone) this.getApplication()).getImageCache().getBitmap(noData.image) : null;
                                        }
                                    }

                                    if (msg != null) {
                                        nadaMsg.setText(msg);
                                    }

                                    if (img != null) {
                                        nadaImage.setImageBitmap(img);
                                    }

                                } else {
                                    // Only switches when another child is showing, avoiding a
                                    // redundant change.
                                    if (switcher.getDisplayedChild() != 0) {
                                        switcher.setDisplayedChild(0);
                                    }
                                }
                            }
                        } else {
                            switcher.setDisplayedChild(0);
                        }

                        // The header is found by id in the list, so it is added only when absent
                        // and removed only when present.
                        final View currHeaderView = listView.findViewById(R.id.header);

                        if (adapter.hasData()) {
                            if (showHeader) {
                                if (currHeaderView == null) {
                                    listView.addHeaderView(headerView);
                                }
                                headerView.setVisibility(View.VISIBLE);
                            } else {
                                Logger.debug("TRACE", "listview [count:" + listView.getHeaderViewsCount() + "]");
                                if (currHeaderView != null) {
                                    try {
                                        // Any Throwable from the removal is logged and swallowed,
                                        // so the rest of the refresh still runs.
                                        headerViewListAdapter.removeHeader(currHeaderView);
                                    } catch (Throwable t) {
                                        Logger.error("TRACE", "Weird ListView.removeHeaderView error [" + t + "]");
                                    }
                                }
                            }
                        }
                        // Show the "more" footer only when there is no header text and more data can be loaded
                        final View currFooterView = listView.findViewById(R.id.footer);
                        // Non-empty header text suppresses the footer; with showHeader false this
                        // is always the empty string.
                        final String headerText = showHeader && headerTextView != null ? headerTextView.getText().toString() : "";

                        if (adapter.hasData() || wasCreated) {
                            final DataReference ref;
                            // Example: empty header text, adapter.hasMore() true and a data
                            // reference labelled "More" add a footer whose button reads "More"; an
                            // empty label or no reference removes any existing footer.
                            if (Strings.isEmpty(headerText) && adapter.hasMore()
                                    && (ref = state.getDataReference()) != null
                                    && !Strings.isEmpty(ref.label)) { //must have a label !!!
                                // The footer is found by id, so it is inflated and added at most
                                // once while present.
                                if (currFooterView == null) {
                                    final View more = getLayoutInflater().inflate(R.layout.zone_more, null);
                                    ((Button) more.findViewById(R.id.more)).setText(ref.label);
                                    listView.addFooterView(more);
                                }
                            } else {
                                if (currFooterView != null) {
                                    listView.removeFooterView(currFooterView);
                                }
                            }
                        }

                        // scrollRestored is set before the jump, so the saved index and top offset
                        // are applied only on the first refresh that finds data.
                        if (adapter.hasData() && !scrollRestored) {
                            final int selected = scrollPosition.getIndex();
                            final int offset = scrollPosition.getTop();

                            scrollRestored = true;
                            listView.setSelectionFromTop(selected, offset);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the <code>wasCreated</code> instance variable before creation.
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the superclass onCreate so any code it runs already sees the activity as
        // freshly created.
        this.wasCreated = true;
        super.onCreate(savedInstanceState);
    }

}
