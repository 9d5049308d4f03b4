/*
 * Builds one form control from an XML node by copying its attributes into fields, one field per
 * attribute, and each @Label name is the attribute name the node constructor reads, prefixed with
 * @. Group creates one of these for each "formcontrol" child it finds. Every value except
 * loadfromfile is kept as raw text, so min, max, increment, size and the colours are not parsed or
 * range-checked here. The no-argument constructor leaves every field null or false for filling
 * through setters.
 */
package za.co.selvevo.connect.itt.shared.watchui.xml;

import fnb.device2.XmlNode;
import fnb.streetview.Label;

import java.io.Serializable;

public class FormControl implements Serializable {
	private static final long serialVersionUID = 7605664373718395880L;

	@Label(name = "@style")
	private String style;

	@Label(name = "@backgroundcolor")
	private String backgroundcolor;

	@Label(name = "@selectedcolor")
	private String selectedcolor;

	@Label(name = "@increment")
	private String increment;

	@Label(name = "@key")
	private String key;

	@Label(name = "@label")
	private String label;

	@Label(name = "@loadfromfile")
	private boolean loadfromfile;

	@Label(name = "@max")
	private String max;

	@Label(name = "@min")
	private String min;

	@Label(name = "@parent")
	private String parent;

	@Label(name = "@size")
	private String size;

	@Label(name = "@textcolor")
	private String textcolor;

	@Label(name = "@type")
	private String type;

	@Label(name = "@uiid")
	private String uiid;

	@Label(name = "@value")
	private String value;

	@Label(name = "@align")
	private String align;

	public FormControl() {
	}

	/**
	 * Reads every attribute by name; for an attribute the node lacks, whatever getAttribute
	 * returns for that name is stored as is.
	 */
	public FormControl(final XmlNode node) {
		this.style = node.getAttribute("style");
		this.backgroundcolor = node.getAttribute("backgroundcolor");
		this.selectedcolor = node.getAttribute("selectedcolor");
		this.increment = node.getAttribute("increment");
		this.key = node.getAttribute("key");
		this.label = node.getAttribute("label");
		// True only when the text equals "true" ignoring case: "TRUE" or "True" give true, while
		// "1", "yes" or an absent attribute give false, since equalsIgnoreCase returns false for
		// null.
		this.loadfromfile = "true".equalsIgnoreCase(node.getAttribute("loadfromfile"));
		this.max = node.getAttribute("max");
		this.min = node.getAttribute("min");
		this.parent = node.getAttribute("parent");
		this.size = node.getAttribute("size");
		this.textcolor = node.getAttribute("textcolor");
		this.type = node.getAttribute("type");
		this.uiid = node.getAttribute("uiid");
		this.value = node.getAttribute("value");
		this.align = node.getAttribute("align");
	}

	public String getAlign() {
		return this.align;
	}

	public String getBackgroundcolor() {
		return this.backgroundcolor;
	}

	public String getIncrement() {
		return this.increment;
	}

	public String getKey() {
		return this.key;
	}

	public String getLabel() {
		return this.label;
	}

	public String getMax() {
		return this.max;
	}

	public String getMin() {
		return this.min;
	}

	public String getParent() {
		return this.parent;
	}

	public String getSelectedcolor() {
		return this.selectedcolor;
	}

	public String getSize() {
		return this.size;
	}

	public String getStyle() {
		return this.style;
	}

	public String getTextcolor() {
		return this.textcolor;
	}

	public String getType() {
		return this.type;
	}

	public String getUiid() {
		return this.uiid;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Returns the parsed flag, not the attribute text, so a value such as "yes" cannot be told
	 * apart from an absent one.
	 */
	public boolean isLoadfromfile() {
		return this.loadfromfile;
	}

	public void setAlign(final String align) {
		this.align = align;
	}

	public void setBackgroundcolor(final String backgroundcolor) {
		this.backgroundcolor = backgroundcolor;
	}

	public void setIncrement(final String increment) {
		this.increment = increment;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public void setLoadfromfile(final boolean loadfromfile) {
		this.loadfromfile = loadfromfile;
	}

	public void setMax(final String max) {
		this.max = max;
	}

	public void setMin(final String min) {
		this.min = min;
	}

	public void setParent(final String parent) {
		this.parent = parent;
	}

	public void setSelectedcolor(final String selectedcolor) {
		this.selectedcolor = selectedcolor;
	}

	public void setSize(final String size) {
		this.size = size;
	}

	public void setStyle(final String style) {
		this.style = style;
	}

	public void setTextcolor(final String textcolor) {
		this.textcolor = textcolor;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public void setUiid(final String uiid) {
		this.uiid = uiid;
	}

	public void setValue(final String value) {
		this.value = value;
	}
}
