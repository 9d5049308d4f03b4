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

    private int layoutId2;

    boolean graphLoaded = false;

    @Override
    protected final void onPermissionsResult(int requestCode, String[] names,
                                             int[] values) {
    }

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

    @Override
    public final void initHcePayIfNeeded() {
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
        showProgress();
        View placeHolder = this.findViewById(R.id.buttonContainer);
        Graph graph = (Graph) this.findViewById(R.id.graph);
        if (template != null) {
            graph.graphSource = template.getElement("graphsource");
            graph.buttonContainer = placeHolder;
            graph.touchActive = false;
            graph.xAxis = template.getElement("xaxis");
            graph.yAxis = template.getElement("yaxis");
            graph.historySource = template.getElement("history_graphsource");
            graph.historyXAxis = template.getElement("history_xaxis");
            graph.historyYAxis = template.getElement("history_yaxis");
            graph.activity = this;
            graph.listener = this;
            if (graph.selectedRange != null) {
                graph.selectedRange.setSelected(false);
            }
            ArrayList<DataPoint> points = new ArrayList<>();
            RelativeLayout container = (RelativeLayout) graph.buttonContainer;
            graph.selectedRange = container.findViewById(R.id.interDay);
            graph.selectedRange.setOnClickListener(graph.rangeClickListener);
            graph.selectedRange.setSelected(true);
            // without a history source only the intra-day range is offered
            if (graph.historySource != null
                    && ViewUtils.isBlankOrNull(graph.historySource.getAttribute("uiid"))) {
                container.findViewById(R.id.oneMonth).setVisibility(View.GONE);
                container.findViewById(R.id.sixMonths).setVisibility(View.GONE);
                container.findViewById(R.id.oneYear).setVisibility(View.GONE);
                container.findViewById(R.id.fiveYears).setVisibility(View.GONE);
            }
            if (graph.graphSource != null) {
                if (!ViewUtils.isBlankOrNull(graph.graphSource.getAttribute("uiid"))) {
                    graph.interDayEnabled = true;
                } else {
                    container.findViewById(R.id.interDay).setVisibility(View.GONE);
                    graph.interDayEnabled = false;
                }
            } else {
                graph.interDayEnabled = false;
            }
            container.findViewById(R.id.oneMonth).setOnClickListener(graph.rangeClickListener);
            container.findViewById(R.id.sixMonths).setOnClickListener(graph.rangeClickListener);
            container.findViewById(R.id.oneYear).setOnClickListener(graph.rangeClickListener);
            container.findViewById(R.id.fiveYears).setOnClickListener(graph.rangeClickListener);
            graph.listener.initHcePayIfNeeded();
            if (graph.interDayEnabled) {
                graph.range = TimeRange.INTER_DAY;
                graph.sourceType = graph.graphSource.getAttribute("type");
                graph.sourceUiid = graph.graphSource.getAttribute("uiid");
                graph.sourceParent = graph.graphSource.getAttribute("parent");
                graph.showingInterDay = true;
                graph.graphImage = new GraphImage(graph.context, points, graph.range,
                        graph.xAxis, graph.yAxis, graph);
            } else {
                graph.range = TimeRange.HISTORY;
                graph.sourceType = graph.historySource.getAttribute("type");
                graph.sourceUiid = graph.historySource.getAttribute("uiid");
                graph.sourceParent = graph.historySource.getAttribute("parent");
                graph.showingInterDay = false;
                graph.graphImage = new GraphImage(graph.context, points, graph.range,
                        graph.historyXAxis, graph.historyYAxis, graph);
            }
            graph.addView(graph.graphImage);
            graph.requestData();
        }
    }

    @Override
    public final void showConnectivityLost() {
        hideProgress();
    }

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

    @Override
    public final void showContent() {
        this.findViewById(R.id.graph).setVisibility(View.VISIBLE);
        this.findViewById(R.id.nada).setVisibility(View.GONE);
    }
}
