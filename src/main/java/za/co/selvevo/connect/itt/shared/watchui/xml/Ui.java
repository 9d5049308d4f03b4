/*
 * Builds the root of a UI description from an XML node as the top of a tree: Ui holds Pages, each
 * Page holds Groups, and each Group holds FormControls, all built in one pass by the node
 * constructors. The Ui constructor reads its own attributes first, then its optional
 * "watchchallenge" child, then each "page" child in the order the node yields them. Flags are
 * stored as booleans and everything else as raw strings. Pages stay in document order, and sorting
 * them by sortorder is left to callers through Page's compareTo.
 */
package za.co.selvevo.connect.itt.shared.watchui.xml;

import fnb.device2.XmlNode;
import fnb.streetview.Label;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ui implements Serializable {
	private static final long serialVersionUID = 580991936247681390L;

	/**
	 * Not null after construction: the constructor sets an empty WatchChallenge first and replaces
	 * it only if the node has that child.
	 */
	@Label(name = "watchchallenge")
	private WatchChallenge watchChallenge;

	/**
	 * Initialised here because the only constructor appends to it without creating it.
	 */
	@Label(name = "page")
	private List<Page> pages = new ArrayList<>();

	@Label(name = "tapjacking")
	private boolean tapjacking;

	@Label(name = "@allowscreenshot")
	private boolean allowscreenshot;

	@Label(name = "@bgcolour")
	private String bgcolour;

	@Label(name = "@dialog")
	private boolean dialog;

	@Label(name = "@extensionoptions")
	private String extensionoptions;

	@Label(name = "@extensiontemplate")
	private boolean extensiontemplate;

	@Label(name = "@extensiontopbar")
	private String extensiontopbar;

	@Label(name = "@extensiontoplist")
	private String extensiontoplist;

	@Label(name = "@hasnibble")
	private boolean hasnibble;

	@Label(name = "@id")
	private String id;

	@Label(name = "@mustshow")
	private boolean mustshow;

	/**
	 * "persistance" is the exact attribute name read from the node, so incoming XML must use this
	 * spelling for the value to be picked up.
	 */
	@Label(name = "@persistance")
	private String persistance;

	@Label(name = "@realuiid")
	private String realuiid;

	@Label(name = "@showview")
	private boolean showview;

	@Label(name = "@stopanimation")
	private boolean stopanimation;

	@Label(name = "@tabson")
	private boolean tabson;

	@Label(name = "@template")
	private String template;

	@Label(name = "@watchui")
	private boolean watchui;

	@Label(name = "@requesttype")
	private String requestType;

	@Label(name = "@resetview")
	private boolean resetview;

	/**
	 * Every boolean attribute follows one rule: true only for the text "true" in any case. "TRUE"
	 * gives true, while "1", "yes" or an absent attribute gives false. There is no XML-free
	 * constructor, so every Ui comes from a node.
	 */
	public Ui(final XmlNode node) {
		// Default object, so getWatchChallenge returns something even when the node has no
		// "watchchallenge" child.
		this.watchChallenge = new WatchChallenge();
		this.tapjacking = "true".equalsIgnoreCase(node.getAttribute("tapjacking"));
		this.allowscreenshot = "true".equalsIgnoreCase(node.getAttribute("allowscreenshot"));
		this.bgcolour = node.getAttribute("bgcolour");
		this.dialog = "true".equalsIgnoreCase(node.getAttribute("dialog"));
		this.extensionoptions = node.getAttribute("extensionoptions");
		this.extensiontemplate = "true".equalsIgnoreCase(node.getAttribute("extensiontemplate"));
		this.extensiontopbar = node.getAttribute("extensiontopbar");
		this.extensiontoplist = node.getAttribute("extensiontoplist");
		this.hasnibble = "true".equalsIgnoreCase(node.getAttribute("hasnibble"));
		this.id = node.getAttribute("id");
		this.mustshow = "true".equalsIgnoreCase(node.getAttribute("mustshow"));
		this.persistance = node.getAttribute("persistance");
		this.realuiid = node.getAttribute("realuiid");
		this.showview = "true".equalsIgnoreCase(node.getAttribute("showview"));
		this.stopanimation = "true".equalsIgnoreCase(node.getAttribute("stopanimation"));
		this.tabson = "true".equalsIgnoreCase(node.getAttribute("tabson"));
		this.template = node.getAttribute("template");
		this.watchui = "true".equalsIgnoreCase(node.getAttribute("watchui"));
		this.requestType = node.getAttribute("requesttype");
		this.resetview = "true".equalsIgnoreCase(node.getAttribute("resetview"));
		
		// The null check treats a null from findChild as "no such child"; only the one child
		// findChild returns is read.
		final XmlNode watchChallengeNode = node.findChild("watchchallenge");
		if (watchChallengeNode != null) {
			this.watchChallenge = new WatchChallenge(watchChallengeNode);
		} 

		// Each Page builds its own Groups and FormControls, so this loop parses the whole tree
		// below the Ui. Pages are appended in the order findChildren returns them.
		for (final XmlNode pageNode : node.findChildren("page")) {
			this.pages.add(new Page(pageNode));
		}
	}

	public String getBgcolour() {
		return this.bgcolour;
	}

	public String getExtensionoptions() {
		return this.extensionoptions;
	}

	public String getExtensiontopbar() {
		return this.extensiontopbar;
	}

	public String getExtensiontoplist() {
		return this.extensiontoplist;
	}

	public String getId() {
		return this.id;
	}

	/**
	 * Returns the live list; Collections.sort orders it by sortorder text, where "10" comes before
	 * "9".
	 */
	public List<Page> getPages() {
		return this.pages;
	}

	public String getPersistance() {
		return this.persistance;
	}

	public String getRealuiid() {
		return this.realuiid;
	}

	public String getRequestType() {
		return this.requestType;
	}

	public String getTemplate() {
		return this.template;
	}

	public WatchChallenge getWatchChallenge() {
		return this.watchChallenge;
	}

	public boolean isAllowscreenshot() {
		return this.allowscreenshot;
	}

	public boolean isDialog() {
		return this.dialog;
	}

	public boolean isExtensiontemplate() {
		return this.extensiontemplate;
	}

	public boolean isHasnibble() {
		return this.hasnibble;
	}

	public boolean isMustshow() {
		return this.mustshow;
	}

	public boolean isResetview() {
		return this.resetview;
	}

	public boolean isShowview() {
		return this.showview;
	}

	public boolean isStopanimation() {
		return this.stopanimation;
	}

	public boolean isTabson() {
		return this.tabson;
	}

	public boolean isTapjacking() {
		return this.tapjacking;
	}

	public boolean isWatchui() {
		return this.watchui;
	}

	public void setAllowscreenshot(final boolean allowscreenshot) {
		this.allowscreenshot = allowscreenshot;
	}

	public void setBgcolour(final String bgcolour) {
		this.bgcolour = bgcolour;
	}

	public void setDialog(final boolean dialog) {
		this.dialog = dialog;
	}

	public void setExtensionoptions(final String extensionoptions) {
		this.extensionoptions = extensionoptions;
	}

	public void setExtensiontemplate(final boolean extensiontemplate) {
		this.extensiontemplate = extensiontemplate;
	}

	public void setExtensiontopbar(final String extensiontopbar) {
		this.extensiontopbar = extensiontopbar;
	}

	public void setExtensiontoplist(final String extensiontoplist) {
		this.extensiontoplist = extensiontoplist;
	}

	public void setHasnibble(final boolean hasnibble) {
		this.hasnibble = hasnibble;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setMustshow(final boolean mustshow) {
		this.mustshow = mustshow;
	}

	/**
	 * Replaces the list wholesale; passing null makes getPages return null.
	 */
	public void setPages(final List<Page> pages) {
		this.pages = pages;
	}

	public void setPersistance(final String persistance) {
		this.persistance = persistance;
	}

	public void setRealuiid(final String realuiid) {
		this.realuiid = realuiid;
	}

	public void setRequestType(final String requestType) {
		this.requestType = requestType;
	}

	public void setResetview(final boolean resetview) {
		this.resetview = resetview;
	}

	public void setShowview(final boolean showview) {
		this.showview = showview;
	}

	public void setStopanimation(final boolean stopanimation) {
		this.stopanimation = stopanimation;
	}

	public void setTabson(final boolean tabson) {
		this.tabson = tabson;
	}

	public void setTapjacking(final boolean tapjacking) {
		this.tapjacking = tapjacking;
	}

	public void setTemplate(final String template) {
		this.template = template;
	}

	/**
	 * Accepts null, which undoes the non-null default the constructor sets.
	 */
	public void setWatchChallenge(final WatchChallenge watchChallenge) {
		this.watchChallenge = watchChallenge;
	}

	public void setWatchui(final boolean watchui) {
		this.watchui = watchui;
	}

}
