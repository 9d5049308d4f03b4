/*
 * Gives LineGraph a daily series and checks each time range by the size of its data list after
 * render, by the width of the returned bitmap and by one month label from formatAxisLabels. daily
 * builds the series and graph builds a graph with a date x axis and a numeric y axis at 480 by
 * 320.
 */
package za.co.selvevo.connect.itt.gui.widget.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LineGraphTest {

    /**
     * Makes one point per day from noon on 1 January 2024, with values cycling 100 to 106 through
     * i % 7. With 90 days, i = 89 falls on 30 March, because 2024 has a 29-day February.
     */
    private static List<DataPoint> daily(int days) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.JANUARY, 1, 12, 0, 0);
        List<DataPoint> points = new ArrayList<DataPoint>();
        for (int i = 0; i < days; i++) {
            points.add(new DataPoint("p" + i, "share", f.format(c.getTime()), String.valueOf(100 + i % 7), null));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return points;
    }

    private static LineGraph graph(List<DataPoint> points) {
        return new LineGraph(RuntimeEnvironment.getApplication(), points, TemplateElement.parse("<xaxis type='DATE' value='date'/>"),
                TemplateElement.parse("<yaxis type='NUMBER' value='close'/>"), 480, 320);
    }

    @Test
    public void chartDrawsThePointsOfItsTimeRange() {
        LineGraph month = graph(daily(90));
        Bitmap chart = month.render(TimeRange.ONE_MONTH);
        assertNotNull(chart);
        // The width is the 480 passed to the constructor in graph.
        assertEquals(480, chart.getWidth());
        assertTrue(month.hasData);
        // the newest point and the days back to the same day a month earlier
        assertEquals(32, month.data.size());

        // A new graph over the same 90 points is used, and the five-year range is expected to keep
        // every one of them.
        LineGraph all = graph(daily(90));
        assertNotNull(all.render(TimeRange.FIVE_YEARS));
        assertEquals(90, all.data.size());
    }

    @Test
    public void sixMonthChartKeepsTheOldestPointAndLabelsTheMonth() {
        // 90 days all lie within six months of the newest, so none is dropped, the oldest included
        LineGraph half = graph(daily(90));
        assertNotNull(half.render(TimeRange.SIX_MONTHS));
        assertEquals(90, half.data.size());
        // Index 0 being the first generated day shows that data stays oldest first.
        assertEquals("2024-01-01T12:00:00", half.data.get(0).timestamp);

        // a month chart puts the month and year under the 1st of a month
        LineGraph month = graph(daily(90));
        month.render(TimeRange.ONE_MONTH);
        // Of the three dates, only index 1 falls on the 1st of a month, so it alone is expected to
        // carry month and year.
        assertEquals("Feb 2024", month.formatAxisLabels("2024-01-15", "2024-02-01", "2024-01-31")[1]);
    }
}
