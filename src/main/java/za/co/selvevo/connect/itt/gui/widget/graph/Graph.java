/*
 * Holds the state of one time-range graph and drives its loading: the active graph type, parent
 * id, uiid, variance, intraday flag and key templates are public fields. GraphClickListener
 * rewrites those fields, then calls either loadGraph, which asks the application's data store for
 * data, or loadPoints, which turns the stored entities of one topic into DataPoints for
 * graphImage. The listener gets onGraphLoading first, then showContent or showEmpty, then
 * onGraphShown. When points were found, onGraphShown comes through draw() once the image has
 * rendered, and only while pending is true. listener, activity, graphImage and the key templates
 * must be set before either load method runs.
 */
package za.co.selvevo.connect.itt.gui.widget.graph;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * A graph view that loads intraday or historic data and lets the user pick a
 * time range.
 */
public class Graph extends RelativeLayout implements Drawable2 {
    private static final String TAG = Graph.class.getSimpleName();

    /**
     * Must be set before any load or click: every method here calls it without a null check.
     */
    public GraphListener listener;

    /**
     * The "value" attribute of each key template names the entity fields read as a point's two
     * coordinates. The intraday pair is used while intraday is true, the history pair otherwise.
     */
    public TemplateElement intradayKeyB;
    public TemplateElement intradayKeyA;
    public TemplateElement historyKeyA;
    public TemplateElement historyKeyB;
    public View selectedView;
    public String graphType;
    public String uiId;
    public String parentId;
    /**
     * TimeRange constant passed to graphImage before every render in loadPoints.
     */
    public int variance;
    public boolean intraday;
    public Activity activity;
    public Context context;

    public Graph(Context context) {
        super(context);
        // Kept because GraphClickListener reads button colours through it.
        this.context = context;
    }

    public Graph(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public View placeholderView;
    public TemplateElement intradayTemplate;
    public TemplateElement historyTemplate;
    public GraphImage graphImage;

    /**
     * Requests the data for the selected graph type, parent and uiid.
     */
    public final void loadGraph() {
        // Only triggers the request; no points are built and nothing is shown until loadPoints
        // runs.
        listener.onGraphLoading();

        ((FNBApp)activity.getApplication()).dataStore.requestData(graphType, parentId, uiId);
    }


    /**
     * Each flag becomes true only when loadPoints finds at least one matching point for its topic.
     * After that, clicks reuse stored data instead of requesting again; the shown code never sets
     * them back to false.
     */
    boolean intradayLoaded = false;
    boolean historyLoaded = false;

    /**
     * Builds the points of the current parent from the stored data of the given
     * topic and hands them to the graph image.
     */
    public final void loadPoints(String event) {
        this.listener.onGraphLoading();


        // A null result is handled the same as an empty list and ends in showEmpty.
        final List<DataEntity> dataByTopic = ((FNBApp)activity.getApplication()).dataStore.getData(event);

        final List<DataPoint> points = new ArrayList<DataPoint>();

        if (dataByTopic != null && !dataByTopic.isEmpty()) {
            for (int i = 0; i < dataByTopic.size(); i++) {

                final String key1;
                final String key2;

                // Which key pair is used depends on intraday at call time, so the click listener
                // must set intraday before calling this.
                if (this.intraday) {
                    key1 = intradayKeyA.getAttribute("value");
                    key2 = intradayKeyB.getAttribute("value");
                } else {
                    key1 = historyKeyA.getAttribute("value");
                    key2 = historyKeyB.getAttribute("value");
                }

                final DataEntity dataEntity = dataByTopic.get(i);

                // Entities of other parents share the topic and are skipped. For example, with
                // parentId "A", entities with parent "B" or no parent add nothing. Missing key
                // fields become "".
                final String parent = dataEntity.getFieldOrDefault("parent", null);
                if (!ViewUtils.isBlankOrNull(parent) && parent.equals(parentId)) {
                    points.add(new DataPoint(dataEntity.getFieldOrDefault("id", null), parent, dataEntity
                                    .getFieldOrDefault(key1, ""),
                            dataEntity.getFieldOrDefault(key2, ""), dataEntity.sort));
                }

            }

            if (!points.isEmpty()) {
                // Set before the image is updated, so that a draw() callback arriving from that
                // render already sees it.
                pending = true;
                listener.showContent();

                graphImage.setGraphVariance(variance);

                if (!points.isEmpty()) {
                    if (intraday) {
                        graphImage.updateData(points, intradayKeyA, intradayKeyB);
                    } else {
                        graphImage.updateData(points, historyKeyA, historyKeyB);
                    }
                }

                // Only a non-empty result marks its topic as loaded; an empty one leaves the flag
                // false so the next click requests again.
                if("historygraphpoint".equals(event)){
                    historyLoaded = true;
                }
                if("graphpoint".equals(event)){
                    intradayLoaded = true;
                }

                return;
            }
        }
        // With no matching points the listener is told directly, without waiting for draw();
        // pending keeps its previous value.
        listener.showEmpty();
        listener.onGraphShown();
    }

    /**
     * The shown code never clears it, so once any points have loaded, every later draw() notifies
     * the listener.
     */
    public boolean pending;

    /**
     * Called once the graph image has been rendered.
     */
    @Override
    public final void draw() {
        if (pending) {
            listener.onGraphShown();
        }
    }

    /**
     * Local click listener to handle button clicks in the Graph View.
     */
    public View.OnClickListener clickListener = new GraphClickListener(this);
    /**
     * Optional; the click listener makes it visible when set.
     */
    View progressLayout;
    public void setProgressLayout(View progressLayout) {
        this.progressLayout = progressLayout;
    }
    public boolean dataLoaded;
}
