/*
 * Axis value kinds with a format pattern; GraphRenderer formats DATE and TIME axes with theirs.
 */
package za.co.selvevo.connect.itt.gui.widget.graph;

public enum ValueType {
  TEXT(""),
  TIME("HH:mm"),
  DATE("yyyy-MM-dd"),
  NUMBER("###"),
  DECIMAL("##.##");

  String pattern;

  private ValueType(final String aPattern) {
    pattern = aPattern;
  }
}
