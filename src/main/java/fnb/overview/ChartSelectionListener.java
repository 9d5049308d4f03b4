/*
 * Keeps a chart's two labels in step with its pie selection. Picking a slice shows that chart
 * item's labels and click ids, and clearing the selection restores the chart tag's own labels and
 * ids.
 */
package fnb.overview;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

import za.co.selvevo.connect.itt.net.packets.XmlTag;

final class ChartSelectionListener implements OnChartValueSelectedListener {
    
    final TwoChartPanel owner;
    
    /**
     * The chart-level tag, shown again when nothing is selected.
     */
    XmlTag tag;
    
    List<XmlTag> tags;
    
    TextView label1;
    
    TextView label2;
    
    View container;

    ChartSelectionListener(TwoChartPanel o) {
        owner = o;
    }

    @Override
    public final void onNothingSelected() {
        TwoChartPanel.bindLabels(tag, label1, label2, container);
    }

    /**
     * The entry's x index is the item's position in tags, because TwoChartPanel builds each Entry
     * with its loop index.
     */
    @Override
    public final void onValueSelected(Entry entry, int i, Highlight high) {
        TwoChartPanel.bindLabels(tags.get(entry.getXIndex()), label1, label2, container);
    }
}
