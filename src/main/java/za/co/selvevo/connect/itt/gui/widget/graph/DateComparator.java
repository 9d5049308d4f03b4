package za.co.selvevo.connect.itt.gui.widget.graph;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/** Orders data points by their timestamps. */
final class DateComparator implements Comparator {
  final GraphRenderer owner;

  DateComparator(final GraphRenderer someOwner) {
    owner = someOwner;
  }

  /**
   * Timestamps use yyyy-MM-dd'T'HH:mm:ss. A failed parse leaves that date at the moment of
   * comparison, the same moment for both, so such points sort near now.
   */
  private static int compareDates(final DataPoint someData1, final DataPoint someData2) {
    final Date now = new Date();
    Date date1 = now;
    Date date2 = now;
    try {
      date1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(someData1.timestamp);
    } catch (Exception e) {
    }
    try {
      date2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(someData2.timestamp);
    } catch (Exception e) {
    }

    return date1.compareTo(date2);
  }

  @Override public int compare(final Object o1, final Object o2) {
    return compareDates((DataPoint) o1, (DataPoint) o2);
  }
}
