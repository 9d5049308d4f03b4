/*
 * Declares a single no-argument draw operation for implementers.
 */
package za.co.selvevo.connect.itt.gui.widget.graph;

public interface Drawable2 {
  void draw();
}
