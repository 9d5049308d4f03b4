/*
 * Builds a panel with up to two pie charts side by side, each from a "chart" child whose
 * "chartitem" children are its slices. Each chart gets a label pair bound first to the chart tag.
 * A ChartSelectionListener then swaps in the selected item's labels and restores the chart's own
 * when the selection clears. A ChartClickListener on each label area forwards the ids bindLabels
 * stored there. Height "auto" sizes the charts from the screen width rather than through
 * applyLayoutAttributes.
 */
package fnb.overview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class TwoChartPanel extends OverviewPanel {
    
    private static final String TAG = TwoChartPanel.class.getSimpleName();
    
    /**
     * Any failure, including a null or malformed colour string, yields the lightgray resource
     * colour instead of throwing.
     */
    private static Integer parseColorOrDefault(Activity activity, String colorValue) {
        Integer color = Integer.valueOf(ContextCompat.getColor(activity, R.color.lightgray));
        try {
            color = Integer.valueOf(Color.parseColor(colorValue));
        } catch (Exception e) {
            // Ignore
        }
        return color;
    }
    
    /** This function will parse, lay out, add value listener and bind click listeners */
    @SuppressWarnings("deprecation")
    @Override
    public final View createView(Activity activity, ViewGroup container, XmlTag tag) {
        
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.overview_panel_two_chart, container, false);
        
        View pieChartContainer = view.findViewById(R.id.pie_chart_container);
        LinearLayout labelLayoutOne = (LinearLayout) view.findViewById(R.id.label_layout_one);
        LinearLayout labelLayoutTwo = (LinearLayout) view.findViewById(R.id.label_layout_two);

        // applyLayoutAttributes ignores "auto", so that case is handled below.
        applyLayoutAttributes(activity, tag, view);
        
        int dpLeft = activity.getResources().getDimensionPixelSize(R.dimen.overview_panel_padding_left);
        int dpRight = activity.getResources().getDimensionPixelSize(R.dimen.overview_panel_padding_right);
        // The 9dp offset is taken off both side paddings of the chart container, widening the
        // charts into the panel padding.
        int dpOffset = ViewUtils.dipToPx(activity, 9);
        
        // Check for height = "auto"
        String height = tag.getAttribute("height");
        if (height != null && height.equals("auto")) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);
            // Each chart takes half the screen width as its height. For example, a 1080 px wide
            // screen gives 540 px, and a multiplier of 108. Each label area is then 540 - dpLeft -
            // 108 px wide.
            int width = metrics.widthPixels / 2;
            pieChartContainer.getLayoutParams().height = width;
            int multiplier = (int) (metrics.widthPixels * 0.1);
            labelLayoutOne.getLayoutParams().width = width - dpLeft - multiplier;
            labelLayoutTwo.getLayoutParams().width = width - dpLeft - multiplier;
        }

        pieChartContainer.setPadding(dpLeft - dpOffset, pieChartContainer.getPaddingTop(), dpRight - dpOffset, pieChartContainer.getPaddingBottom());
        
        List<XmlTag> charts = tag.getChildren("chart");
        for (XmlTag t : charts) {
            
            List<XmlTag> tags = t.getChildren("chartitem");
            // Charts with no chartitem children are skipped, so an empty chart builds no slices.
            if (tags.isEmpty()) {
                continue;
            }
            
            ArrayList<Entry> entries = new ArrayList<Entry>();
            ArrayList<String> labels = new ArrayList<String>();
            ArrayList<Integer> colors = new ArrayList<Integer>();
            float minValue = Float.MAX_VALUE;
            float maxValue = Float.MIN_VALUE;
            float one_hundred_percent = 0f;
            
            if (tags.size() > 0) {
                // add an entry for each chartitem
                for (int i = 0; i < tags.size(); ++i) {
                    XmlTag item = tags.get(i);
                    // A missing or non-numeric value attribute throws NumberFormatException out of
                    // createView.
                    Float value = Float.parseFloat(item.getAttribute("value"));
                    entries.add(new Entry(value, i));
                    labels.add("");
                    colors.add(parseColorOrDefault(activity, item.getAttribute("color")));
                    if (value > maxValue) {
                        maxValue = value;
                    }
                    if (value < minValue) {
                        minValue = value;
                    }
                }
                if (maxValue != Float.MIN_VALUE && minValue != Float.MAX_VALUE) {
                    // The smallest value as a percentage of the largest: values 20 and 80 give 25.
                    one_hundred_percent = minValue / maxValue * 100;
                }
            } else {
                entries.add(new Entry(1, 0));
                labels.add("");
                colors.add(Integer.valueOf(ContextCompat.getColor(activity, R.color.overview_pie_chart_no_data)));
            }
            
            PieDataSet dataSet = new PieDataSet(entries, "");
            // Slices get a 1-unit gap only when that ratio is over 1 percent. For example, 0 and
            // 50 give 0, so no gap is drawn.
            dataSet.setSliceSpace(one_hundred_percent > 1f ? 1f : 0f);
            dataSet.setSelectionShift(10f);
            dataSet.setColors(colors);
            dataSet.setDrawValues(false);
            
            PieData data = new PieData(labels, dataSet);
            data.setDrawValues(false);
            
            // The data is built before the index check, but a chart without an index is dropped.
            String index = t.getAttribute("index");
            if (index == null) {
                continue;
            }

            PieChart chart = null;
            TextView label1 = null;
            TextView label2 = null;
            View labelLayout = null;
            
            // Only index "1" or "2" maps to a chart slot; other values fall through and that chart
            // is not shown.
            if (index.equals("1")) {
                chart = (PieChart) view.findViewById(R.id.pie_chart_one);
                label1 = (TextView) view.findViewById(R.id.label_chart_one_1);
                label2 = (TextView) view.findViewById(R.id.label_chart_one_2);
                labelLayout = view.findViewById(R.id.label_layout_one);
            } else if (index.equals("2")) {
                chart = (PieChart) view.findViewById(R.id.pie_chart_two);
                label1 = (TextView) view.findViewById(R.id.label_chart_two_1);
                label2 = (TextView) view.findViewById(R.id.label_chart_two_2);
                labelLayout = view.findViewById(R.id.label_layout_two);
            }
            
            if (chart != null && label1 != null && label2 != null && labelLayout != null) {
                chart.setData(data);
                // A 90 percent hole draws the pie as a thin ring, and the transparent hole lets
                // the panel background show through.
                chart.setHoleRadius(90f);
                chart.setTransparentCircleRadius(0f);
                chart.setDescription("");
                chart.setDrawSliceText(false);
                chart.getLegend().setEnabled(false);
                chart.setHoleColor(Color.TRANSPARENT);
                
                // Initially bind the chart's own labels
                bindLabels(t, label1, label2, labelLayout); 
                
                // Add a selection listener
                if (tags.size() > 0) {
                    ChartSelectionListener chartsListener = new ChartSelectionListener(this);
                    chartsListener.tag = t;
                    chartsListener.tags = tags;
                    chartsListener.label1 = label1;
                    chartsListener.label2 = label2;
                    chartsListener.container = labelLayout;
                    chart.setOnChartValueSelectedListener(chartsListener);
                }
                
                // Finally bind a click listener
                labelLayout.setOnClickListener(new ChartClickListener(this, activity));
            }
        }
        
        return view;
    }
}
