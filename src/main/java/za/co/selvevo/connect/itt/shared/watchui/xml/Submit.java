/*
 * Holds the fields of a submit message: parent, type, uiid, the two challenge strings and a list
 * of form values. The strings carry @-prefixed @Label names, while the list is labelled
 * "formvalues" without the prefix. Every constructor starts formValues as an empty list, so
 * callers can add values through getFormValues straight away.
 */
package za.co.selvevo.connect.itt.shared.watchui.xml;

import fnb.streetview.Label;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Submit implements Serializable {
	private static final long serialVersionUID = -7817597842045677183L;

	@Label(name = "@challenge")
	private String challenge;

	@Label(name = "formvalues")
	private List<FormValue> formValues;

	@Label(name = "@type")
	private String type;

	@Label(name = "@parent")
	private String parent;

	@Label(name = "@uiid")
	private String uiid;

	@Label(name = "@watchchallenge")
	private String watchchallenge;

	public Submit() {
		this.formValues = new ArrayList<>();
	}

	/**
	 * Leaves watchchallenge and challenge null; the four-argument form also sets the watch
	 * challenge.
	 */
	public Submit(final String parent, final String type, final String uiid) {
		this.formValues = new ArrayList<>();
		this.type = type;
		this.parent = parent;
		this.uiid = uiid;
	}

	/**
	 * challenge is still left null here; only setChallenge sets it.
	 */
	public Submit(final String parent, final String type, final String uiid, final String watchchallenge) {
		this.formValues = new ArrayList<>();
		this.type = type;
		this.parent = parent;
		this.uiid = uiid;
		this.watchchallenge = watchchallenge;
	}

	public String getChallenge() {
		return this.challenge;
	}

	/**
	 * Returns the list itself, not a copy, so adding to it changes what this Submit holds.
	 */
	public List<FormValue> getFormValues() {
		return this.formValues;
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

	public void setFormValues(final List<FormValue> formValues) {
		this.formValues = formValues;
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
