/*
 * An empty marker interface that declares no members.
 */
package za.co.selvevo.connect.itt.gui.widget;

public interface WidgetMarker {

}
