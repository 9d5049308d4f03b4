package za.co.selvevo.connect.itt.shared.watchui.xml;

import fnb.streetview.Label;

import java.io.Serializable;

/**
 * One key/value pair of a form submitted from the watch.
 */
public class FormValue implements Serializable {
	private static final long serialVersionUID = 1L;

	@Label(name = "@key")
	private String key;

	@Label(name = "@value")
	private String value;

	public String getKey() {
		return this.key;
	}

	public String getValue() {
		return this.value;
	}
}
