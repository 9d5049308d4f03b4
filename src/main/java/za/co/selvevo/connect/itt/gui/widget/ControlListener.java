/*
 * Callback telling a listener when a template control is added or removed.
 */
package za.co.selvevo.connect.itt.gui.widget;

public interface ControlListener {

	public void onControlAdded(TemplateControl control);

	public void onControlRemoved(TemplateControl control);

}
