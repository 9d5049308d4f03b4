/*
 * Builds a page from an XML node, its id and sortorder attributes plus one Group per "group"
 * child, and orders pages by sortorder. Ui creates one Page per "page" child.
 */
package za.co.selvevo.connect.itt.shared.watchui.xml;

import fnb.device2.XmlNode;
import fnb.streetview.Label;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Page implements Serializable, Comparable<Page> {
	private static final long serialVersionUID = -2809940399103145666L;

	@Label(name = "group")
	private List<Group> groups;

	@Label(name = "@id")
	private String id;

	@Label(name = "@sortorder")
	private String sortorder;

	/**
	 * The only constructor, so every Page starts from a node and with a non-null groups list.
	 */
	public Page(final XmlNode node) {
		this.groups = new ArrayList<>();
		this.id = node.getAttribute("id");
		this.sortorder = node.getAttribute("sortorder");

		for (final XmlNode groupNode : node.findChildren("group")) {
			this.groups.add(new Group(groupNode));
		}
	}

	/**
	 * Same text comparison as Group: "2" sorts after "10", and a null sortorder throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(Page o) {
		return this.sortorder.compareTo(o.sortorder);
	}

	public List<Group> getGroups() {
		return this.groups;
	}

	public String getId() {
		return this.id;
	}

	public String getSortOrder() {
		return this.sortorder;
	}

	public void setGroups(final List<Group> groups) {
		this.groups = groups;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setSortOrder(final String sortorder) {
		this.sortorder = sortorder;
	}
}
