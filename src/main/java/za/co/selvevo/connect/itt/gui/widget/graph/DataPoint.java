/*
 * Holds one chart point as strings; timestamp must use yyyy-MM-dd'T'HH:mm:ss for sorting and
 * filtering, and value must parse as a number on numeric axes.
 */
package za.co.selvevo.connect.itt.gui.widget.graph;

import java.util.List;

/** A data point for a chart. */
public final class DataPoint {
  String label;
  private String group;
  String timestamp;
  List<Object> extras;
  String value;
  private String color;

  public DataPoint(final String aLabel, final String aGroup, final String aDate, final String aValue, final String aColor) {
    label = aLabel;
    group = aGroup;
    timestamp = aDate;
    value = aValue;
    color = aColor;
  }
}
