/*
 * Holds the fields of a navigation message (parent, type, uiid, watchchallenge and challenge) as
 * strings, each tagged with an @-prefixed @Label name of the same word. It has no XML-node
 * constructor; values come from the four-argument constructor or the setters.
 */
package za.co.selvevo.connect.itt.shared.watchui.xml;

import fnb.streetview.Label;

import java.io.Serializable;

public class Navigate implements Serializable {
	private static final long serialVersionUID = 5892734413208641228L;

	@Label(name = "@challenge")
	private String challenge;

	@Label(name = "@type")
	private String type;

	@Label(name = "@parent")
	private String parent;

	@Label(name = "@uiid")
	private String uiid;

	@Label(name = "@watchchallenge")
	private String watchchallenge;

	public Navigate() {
	}

	/**
	 * Sets four of the five fields; challenge stays null until setChallenge is called. The
	 * argument order is parent, type, uiid, watchchallenge.
	 */
	public Navigate(final String parent, final String type, final String uiid, final String watchchallenge) {
		this.type = type;
		this.parent = parent;
		this.uiid = uiid;
		this.watchchallenge = watchchallenge;
	}

	public String getChallenge() {
		return this.challenge;
	}

	public String getParent() {
		return this.parent;
	}

	public String getType() {
		return this.type;
	}

	public String getUiid() {
		return this.uiid;
	}

	public String getWatchchallenge() {
		return this.watchchallenge;
	}

	public void setChallenge(final String challenge) {
		this.challenge = challenge;
	}

	public void setParent(final String parent) {
		this.parent = parent;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public void setUiid(final String uiid) {
		this.uiid = uiid;
	}

	public void setWatchchallenge(final String watchchallenge) {
		this.watchchallenge = watchchallenge;
	}
}
