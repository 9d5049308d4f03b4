/*
 * Named string keys; formatAxisLabels returns LINE's key as a caption marker.
 */
package za.co.selvevo.connect.itt.gui.widget.graph;

public enum LabelStyle {
  LINE("line"),
  SECONDARY_TEXT("line_text"),
  PRIMARY_TEXT("");

  String key;

  private LabelStyle(final String aKey) {
    key = aKey;
  }
}
