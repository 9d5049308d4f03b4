/*
 * Forwards a tap on a chart's label area to the hosting TemplateOverviewViewActivity. It passes
 * the id, uiid and parent strings that bindLabels stored as view tags on that area.
 */
package fnb.overview;

import android.app.Activity;
import android.view.View;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.templates.TemplateOverviewViewActivity;

final class ChartClickListener implements View.OnClickListener {
    
    final TwoChartPanel owner;
    
    final Activity activity;

    ChartClickListener(TwoChartPanel o, Activity a) {
        owner = o;
        activity = a;
    }

    /**
     * The activity must be a TemplateOverviewViewActivity, or the cast throws ClassCastException.
     */
    @Override
    public final void onClick(View v) {
        ((TemplateOverviewViewActivity) activity).onClick((String) v.getTag(R.string.ID), (String) v.getTag(R.string.UIID),
                (String) v.getTag(R.string.PARENT));
    }
}
