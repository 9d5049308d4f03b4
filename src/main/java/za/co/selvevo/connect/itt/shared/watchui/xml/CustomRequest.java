/*
 * Holds a request's type and watch challenge as two strings, each tagged with an @-prefixed @Label
 * name of the same word; the no-argument constructor leaves both null until set.
 */
package za.co.selvevo.connect.itt.shared.watchui.xml;

import fnb.streetview.Label;

import java.io.Serializable;

public class CustomRequest implements Serializable {
	private static final long serialVersionUID = 5892734413208641228L;

	@Label(name = "@type")
	private String type;

	@Label(name = "@watchchallenge")
	private String watchchallenge;

	public CustomRequest() {
	}

	/**
	 * Stores both values as given, with no checks, so either may be null.
	 */
	public CustomRequest(String type, String watchchallenge) {
		this.type = type;
		this.watchchallenge = watchchallenge;
	}

	public String getType() {
		return type;
	}

	public String getWatchchallenge() {
		return watchchallenge;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWatchchallenge(final String watchchallenge) {
		this.watchchallenge = watchchallenge;
	}
}
