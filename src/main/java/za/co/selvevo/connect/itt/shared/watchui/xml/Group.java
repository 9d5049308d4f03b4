/*
 * Builds a group of form controls from an XML node: its color, id, uiid and sortorder attributes
 * plus one FormControl per "formcontrol" child, in the order the node yields them. Page creates
 * one Group per "group" child, and groups order among themselves by sortorder.
 */
package za.co.selvevo.connect.itt.shared.watchui.xml;

import fnb.device2.XmlNode;
import fnb.streetview.Label;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group implements Serializable, Comparable<Group> {
	private static final long serialVersionUID = -165680932289707934L;

	@Label(name = "formcontrol")
	private List<FormControl> formControls;

	@Label(name = "@color")
	private String color;

	@Label(name = "@id")
	private String id;

	@Label(name = "@uiid")
	private String uiid;

	@Label(name = "@sortorder")
	private String sortorder;

	/**
	 * Starts with an empty list, so getFormControls is not null unless setFormControls is given
	 * null.
	 */
	public Group() {
		this.formControls = new ArrayList<>();
	}

	public Group(final XmlNode node) {
		// Runs the no-argument constructor first so the list exists before the loop below adds to
		// it.
		this();
		this.color = node.getAttribute("color");
		this.id = node.getAttribute("id");
		this.uiid = node.getAttribute("uiid");
		this.sortorder = node.getAttribute("sortorder");

		for (final XmlNode formControlNode : node.findChildren("formcontrol")) {
			this.formControls.add(new FormControl(formControlNode));
		}
	}

	/**
	 * Compares sortorder as text, not as numbers: "10" sorts before "9" because '1' comes before
	 * '9'; a null sortorder on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(Group o) {
		return this.sortorder.compareTo(o.sortorder);
	}

	public String getColor() {
		return this.color;
	}

	public List<FormControl> getFormControls() {
		return this.formControls;
	}

	public String getId() {
		return this.id;
	}

	public String getSortOrder() {
		return this.sortorder;
	}

	public String getUiid() {
		return this.uiid;
	}

	public void setColor(final String color) {
		this.color = color;
	}

	public void setFormControls(final List<FormControl> formControls) {
		this.formControls = formControls;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setSortOrder(final String sortorder) {
		this.sortorder = sortorder;
	}

	public void setUiid(final String uiid) {
		this.uiid = uiid;
	}
}
