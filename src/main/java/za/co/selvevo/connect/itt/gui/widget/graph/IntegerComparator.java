/*
 * Orders Integer pairs ascending for numeric axis labels; a pair holding any non-Integer compares
 * as equal, leaving their order to the sort.
 */
package za.co.selvevo.connect.itt.gui.widget.graph;

import java.util.Comparator;

final class IntegerComparator implements Comparator<Object> {
  final GraphRenderer owner;

  IntegerComparator(final GraphRenderer someOwner) {
    owner = someOwner;
  }

  @Override public final int compare(final Object o1, final Object o2) {
    if (o1 instanceof Integer && o2 instanceof Integer) {
      return ((Integer) o1).compareTo((Integer) o2);
    } else {
      return 0;
    }
  }
}
