/*
 * Single-method callback that receives a string value.
 */
package za.co.selvevo.connect.itt.gui.util;

public interface ResultCallback2 {
	public void accept(String value);
}
