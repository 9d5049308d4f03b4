/*
 * Shows a single template-defined graph in landscape, with a title, a taskbar and a row of
 * time-range buttons. onCreate fills in the title and tidies the taskbar. onResume copies the
 * template's intraday and history sources and axes onto the Graph widget, picks the starting
 * range, attaches a fresh GraphImage with no points and asks the graph to load. Points arrive
 * later as cached keys in onPermissionResult, and the graphLoaded flag they set decides whether a
 * later no-more-data key shows the empty panel. Progress is shown while loading and hidden by
 * onGraphShown or by the empty path.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.widget.NoData;
import za.co.selvevo.connect.itt.gui.widget.graph.DataPoint;
import za.co.selvevo.connect.itt.gui.widget.graph.Graph;
import za.co.selvevo.connect.itt.gui.widget.graph.GraphImage;
import za.co.selvevo.connect.itt.gui.widget.graph.GraphListener;
import za.co.selvevo.connect.itt.gui.widget.graph.TimeRange;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class TemplateGraphLandscapeViewActivity extends ZoneActivity implements
        GraphListener {
    private static final String TAG = TemplateGraphLandscapeViewActivity.class
            .getSimpleName();

    /**
     * Layout resource returned by getLayoutResId. The no-argument constructor supplies the
     * share-graph layout, and the other constructor lets a caller choose one.
     */
    private int layoutId2;

    /**
     * Set once graph points have been loaded, and nothing here sets it back to false. After the
     * first points arrive, a nomoredata key no longer switches to the empty panel.
     */
    boolean graphLoaded = false;

    @Override
    protected final void onPermissionsResult(int requestCode, String[] names,
                                             int[] values) {
    }

    /**
     * Handles each cached key in order. The graphpoint and historygraphpoint keys feed their
     * points to the graph, and nomoredata shows the empty panel only if no points were loaded yet.
     * For example, keys {graphpoint, nomoredata} load the points and leave the graph showing,
     * while {nomoredata} alone shows the no-data panel and hides progress. A null array is
     * ignored.
     */
    @Override
    protected final void onPermissionResult(String[] cachedKeys,
                                            String[] lastKeys) {
        super.onPermissionResult(cachedKeys, lastKeys);
        if (cachedKeys != null) {
            for (String key : cachedKeys) {
                Graph graph = (Graph) this.findViewById(R.id.graph);
                if ("graphpoint".equals(key)
                        || "historygraphpoint".equals(key)) {
                    graph.loadPoints(key);
                    graphLoaded = true;
                } else if ("nomoredata".equals(key)
                        && !graphLoaded) {
                    showEmpty();
                    hideProgress();
                }
            }
        }
    }

    public TemplateGraphLandscapeViewActivity() {
        this(R.layout.zone_template_share_graph);
    }

    public TemplateGraphLandscapeViewActivity(int layoutId2) {
        super();
        this.layoutId2 = layoutId2;
    }

    @Override
    protected final int getLayoutResId() {
        return layoutId2;
    }

    @Override
    protected final boolean shouldKeepMenu() {
        return false;
    }

    @Override
    protected final ZoneActivity getBaseActivity() {
        return this;
    }

    /**
     * Reached through graph.listener from onResume. The spinner stays until onGraphShown hides it,
     * or until the empty path hides it.
     */
    @Override
    public final void onGraphLoading() {
        showProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (template != null) {
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
            String title = template.getElementValue("title", "text",
                    getString(R.string.title));
            ((TextView) this.findViewById(R.id.graphTitle)).setText(title);

            Button rightButton = (Button) this.findViewById(R.id.taskbar_right);
            Button leftButton = (Button) this.findViewById(R.id.taskbar_left);
            LinearLayout linSep = (LinearLayout) findViewById(R.id.lineSeperator);
            // A blank right button is removed together with its separator. The left button is then
            // re-anchored to the parent's right edge so it takes the freed position.
            if (ViewUtils.isBlankOrNull(rightButton.getText().toString())) {
                rightButton.setVisibility(View.GONE);
                linSep.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftButton
                        .getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                leftButton.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress is shown before setup. It is hidden by onGraphShown, by the empty branch below,
        // or when nomoredata arrives with nothing loaded.
        showProgress();
        View placeHolder = this.findViewById(R.id.buttonContainer);
        Graph graph = (Graph) this.findViewById(R.id.graph);
        if (template != null) {
            // The widget's public fields are filled from template elements before loadGraph runs.
            // Any of them may be null when the template lacks that element.
            graph.intradayTemplate = template.findElement("graphsource");
            graph.placeholderView = placeHolder;
            graph.intradayKeyA = template.findElement("xaxis");
            graph.intradayKeyB = template.findElement("yaxis");
            graph.historyTemplate = template.findElement("history_graphsource");
            graph.historyKeyA = template.findElement("history_xaxis");
            graph.historyKeyB = template.findElement("history_yaxis");
            graph.activity = this;
            graph.listener = this;
            // onResume can run many times, so the previously selected range button is deselected
            // before interDay is selected again.
            if (graph.selectedView != null) {
                graph.selectedView.setSelected(false);
            }
            // The image starts with no points; data is delivered later through onPermissionResult
            // and Graph.loadPoints.
            ArrayList<DataPoint> points = new ArrayList<>();
            boolean interDayEnabled;
            RelativeLayout container = (RelativeLayout) graph.placeholderView;
            graph.selectedView = container.findViewById(R.id.interDay);
            graph.selectedView.setOnClickListener(graph.clickListener);
            graph.selectedView.setSelected(true);
            // without a history source only the intra-day range is offered
            if (graph.historyTemplate == null
                    || ViewUtils.isBlankOrNull(graph.historyTemplate.getAttribute("uiid"))) {
                container.findViewById(R.id.oneMonth).setVisibility(View.GONE);
                container.findViewById(R.id.sixMonths).setVisibility(View.GONE);
                container.findViewById(R.id.oneYear).setVisibility(View.GONE);
                container.findViewById(R.id.fiveYears).setVisibility(View.GONE);
            }
            // Intraday is offered only when its source has a non-blank uiid. Otherwise its button
            // is hidden and history becomes the starting choice.
            if (graph.intradayTemplate != null) {
                if (!ViewUtils.isBlankOrNull(graph.intradayTemplate.getAttribute("uiid"))) {
                    interDayEnabled = true;
                } else {
                    container.findViewById(R.id.interDay).setVisibility(View.GONE);
                    interDayEnabled = false;
                }
            } else {
                interDayEnabled = false;
            }
            container.findViewById(R.id.oneMonth).setOnClickListener(graph.clickListener);
            container.findViewById(R.id.sixMonths).setOnClickListener(graph.clickListener);
            container.findViewById(R.id.oneYear).setOnClickListener(graph.clickListener);
            container.findViewById(R.id.fiveYears).setOnClickListener(graph.clickListener);
            graph.listener.onGraphLoading();
            // Drops the image from an earlier resume so images do not pile up inside the graph.
            if (graph.graphImage != null) {
                graph.removeView(graph.graphImage);
            }
            // The starting range is intraday when enabled, else history whenever a history source
            // element exists. With neither, there is no graph at all and the empty panel is shown
            // instead.
            if (interDayEnabled) {
                graph.variance = TimeRange.INTER_DAY;
                graph.graphType = graph.intradayTemplate.getAttribute("type");
                graph.uiId = graph.intradayTemplate.getAttribute("uiid");
                graph.parentId = graph.intradayTemplate.getAttribute("parent");
                graph.intraday = true;
                graph.graphImage = new GraphImage(graph.context, points, graph.variance,
                        graph.intradayKeyA, graph.intradayKeyB, graph);
            } else if (graph.historyTemplate != null) {
                graph.variance = TimeRange.HISTORY;
                graph.graphType = graph.historyTemplate.getAttribute("type");
                graph.uiId = graph.historyTemplate.getAttribute("uiid");
                graph.parentId = graph.historyTemplate.getAttribute("parent");
                graph.intraday = false;
                graph.graphImage = new GraphImage(graph.context, points, graph.variance,
                        graph.historyKeyA, graph.historyKeyB, graph);
            } else {
                showEmpty();
                hideProgress();
                return;
            }
            graph.addView(graph.graphImage);
            graph.loadGraph();
        }
    }

    @Override
    public final void onGraphShown() {
        hideProgress();
    }

    /**
     * Replaces the graph with the no-data panel, using the template's NoData message and icon. A
     * blank message falls back to the system-error string: a message of "" shows the text of
     * R.string.syserr.
     */
    @Override
    public final void showEmpty() {
        NoData noData = template.noData;
        this.findViewById(R.id.graph).setVisibility(View.GONE);
        this.findViewById(R.id.nada).setVisibility(View.VISIBLE);
        ImageView nadaImage = (ImageView) findViewById(R.id.nada_image);
        TextView nadaText = (TextView) findViewById(R.id.nada_message);
        String messageToDisplay = getString(R.string.syserr);
        if (!ViewUtils.isBlankOrNull(noData.message)) {
            messageToDisplay = noData.message;
        }
        if (messageToDisplay != null) {
            nadaText.setText(messageToDisplay);
        }
        this.loadImage(nadaImage, noData.icon);
    }

    /**
     * Reverses showEmpty: the graph becomes visible and the no-data panel is hidden.
     */
    @Override
    public final void showContent() {
        this.findViewById(R.id.graph).setVisibility(View.VISIBLE);
        this.findViewById(R.id.nada).setVisibility(View.GONE);
    }
}
