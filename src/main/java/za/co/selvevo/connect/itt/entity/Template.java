/*
 * Builds a UI page description from a parsed XML tag or an attribute map, and moves it between
 * Android components through a Parcel. fromXmlTag sets the immutable header fields from the root's
 * attributes, then feeds each child to parseTag. parseTag fills the mutable fields (buttons,
 * groups, data reference, actions) and appends every child to elements, which the lookup methods
 * search by tag name. fromMap sets only the header fields. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, and validate marks the template once
 * every formcontrol element passes TemplateControl.isImageAllowed.
 */
package za.co.selvevo.connect.itt.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.gui.widget.Group;
import za.co.selvevo.connect.itt.gui.widget.NoData;
import za.co.selvevo.connect.itt.gui.widget.PageButton;
import za.co.selvevo.connect.itt.gui.widget.ParentData;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class Template extends BaseEntity implements Parcelable {
	private static final String TAG = Template.class.getSimpleName();
	/**
	 * Default instance built by the private button constructor: id, realUiId and template are
	 * "local", persistence is SESSION, and no buttons are set.
	 */
	public static final Template EMPTY = new Template((PageButton) null);
	/**
	 * Same defaults as EMPTY, but with a PageButton created from "SIGNAL_STRENGTH" and four nulls
	 * as its left button.
	 */
	public static final Template SIGNAL_STRENGTH = new Template(new PageButton("SIGNAL_STRENGTH", null, null, null, null));

	/**
	 * Header fields fixed at construction from the root tag's attributes or a map; parseTag never
	 * changes them.
	 */
	public final String id;
	public final String realUiId;
	public final String template;
	public final String persistence;
	public final String bgColour;
	public final boolean showView;
	public final boolean tabsOn;
	public final boolean mustShow;
	public final boolean hasNibble;

	/* Custom Fields */
	private String title = "";
	/**
	 * These fields, like title above, are set by parseTag from child tags. A later child of the
	 * same kind overwrites single fields such as leftButton, while groups collects every non-null
	 * grouping.
	 */
	public PageButton leftButton;
	public PageButton rightButton;
	public ParentData parentData;
	public List<Group> groups = new ArrayList<Group>();
	public Group defaultGroup;
	public DataReference dataReference;
	public NoData noData;
	public String defaultAction;
	public String optionsAction;

	public final boolean screenshotsAllowed;
	public final boolean tapjackingAllowed;
	public final boolean watchUi;

	/**
	 * The root tag given to fromXmlTag; it stays null for instances made by fromMap or the default
	 * constructors.
	 */
	public XmlTag sourceTag;

	/**
	 * comms holds comms and banner children. elements holds every child parseTag has seen, in
	 * order, including those in comms and unrecognised ones, and backs all lookups by tag name.
	 */
	public List<TemplateElement> comms = new ArrayList<TemplateElement>();
	public List<TemplateElement> elements = new ArrayList<TemplateElement>();

	/**
	 * Set to true only by a successful validate call; a failed call leaves it unchanged.
	 */
	public boolean validated = false;

	public static final Parcelable.Creator<Template> CREATOR = new TemplateCreator();

	public Template() {
		this((PageButton) null);
	}

	/**
	 * Reads only header attributes: children are not parsed and sourceTag stays null. showview,
	 * tabson and mustshow are true only for the exact string "true". The other four flags are true
	 * unless the value is exactly "false", so an absent screenshotsallowed, or the value "FALSE",
	 * gives true. Any exception, such as one from a null map, makes it return null.
	 */
	public static Template fromMap(Map<String, String> attributes) {
		Template template = null;
		try {
			String id = attributes.get("id");
			String realUiId = attributes.get("realuiid");
			String type = attributes.get("template");
			String persistence = attributes.get("persistance");
			String bgColour = attributes.get("bgcolor");
			boolean showView = "true".equals(attributes.get("showview"));
			boolean tabsOn = "true".equals(attributes.get("tabson"));
			boolean mustShow = "true".equals(attributes.get("mustshow"));
			boolean screenshotsAllowed = !"false".equals(attributes.get("screenshotsallowed"));
			boolean tapjackingAllowed = !"false".equals(attributes.get("tapjacking"));
			boolean hasNibble = !"false".equals(attributes.get("hasnibble"));
			boolean watchUi = !"false".equals(attributes.get("watchui"));

			// bgcolor is preferred. When it is missing or blank, bgcolour is used, and a missing
			// or blank value there becomes "", so bgColour is never null here.
			if (bgColour != null && bgColour.trim().length() > 0) {
				//background is in color attribute
			} else {
				bgColour = attributes.get("bgcolour");
				if (bgColour == null || bgColour.trim().length() <= 0) {
					bgColour = "";
				}
			}

			template = new Template(id, realUiId, type, persistence, bgColour, showView, tabsOn, mustShow, hasNibble, screenshotsAllowed, tapjackingAllowed, watchUi);
		} catch (Throwable ignored) {
		}
		return template;
	}

	/**
	 * Unlike fromMap, reads the colour only from bgcolour, so bgColour can be null, and lets
	 * exceptions propagate. The header is built first, then each child goes through parseTag in
	 * document order, which fills the mutable fields and the elements list.
	 */
	public static Template fromXmlTag(XmlTag tag) {
		Map<String, String> attributes = tag.attributes;

		String id = attributes.get("id");
		String realUiId = attributes.get("realuiid");
		String type = attributes.get("template");
		String persistence = attributes.get("persistance");
		String bgColour = attributes.get("bgcolour");

		boolean showView = "true".equals(attributes.get("showview"));
		boolean tabsOn = "true".equals(attributes.get("tabson"));
		boolean mustShow = "true".equals(attributes.get("mustshow"));
		boolean allowScreenshots = !"false".equals(attributes.get("screenshotsallowed"));
		boolean allowTapjacking = !"false".equals(attributes.get("tapjacking"));
		boolean hasNibble = !"false".equals(attributes.get("hasnibble"));
		boolean watchUi = !"false".equals(attributes.get("watchui"));

		Template template = new Template(id, realUiId, type, persistence, bgColour, showView, tabsOn, mustShow, hasNibble, allowScreenshots, allowTapjacking, watchUi);
		template.sourceTag = tag;
		for (XmlTag child : tag.children) {
			template.parseTag(child);
		}

		return template;
	}

	private Template(String id, String realUiId, String template, String persistence, String bgColour, boolean showView, boolean tabsOn, boolean mustShow, boolean hasNibble, boolean screenshotsAllowed, boolean tapjackingAllowed, boolean watchUi) {
		super("ui");
		this.id = id;
		this.realUiId = realUiId;
		this.template = template;
		this.persistence = persistence;
		this.bgColour = bgColour;
		this.showView = showView;
		this.tabsOn = tabsOn;
		this.mustShow = mustShow;
		this.hasNibble = hasNibble;
		this.screenshotsAllowed = screenshotsAllowed;
		this.tapjackingAllowed = tapjackingAllowed;
		this.watchUi = watchUi;
	}

	/**
	 * Used by the no-argument constructor and both constants; rightButton is null and the lists
	 * start empty.
	 */
	private Template(PageButton leftButton) {
		super("ui");

		/* Set all fields to defaults */
		this.id = "local";
		this.realUiId = "local";
		this.template = "local";
		this.persistence = "SESSION";
		this.bgColour = "";
		this.showView = false;
		this.tabsOn = false;
		this.mustShow = false;
		this.hasNibble = false;

		this.leftButton = leftButton;
		this.rightButton = null;
		this.screenshotsAllowed = true;
		this.tapjackingAllowed = true;
		this.watchUi = false;
	}


	//region Parcelable
	private Template(Parcel in) {
		// Reads fields in exactly the order writeToParcel writes them; adding, removing or
		// reordering a field on one side only misaligns every later read. Each boolean was written
		// as 1 or 0, so the != 0 test for hasNibble agrees with the == 1 tests. String fields pass
		// through ViewUtils.nullToEmpty.
		super("ui");
		id = ViewUtils.nullToEmpty(in.readString());
		realUiId = ViewUtils.nullToEmpty(in.readString());
		template = ViewUtils.nullToEmpty(in.readString());
		persistence = ViewUtils.nullToEmpty(in.readString());
		bgColour = ViewUtils.nullToEmpty(in.readString());
		showView = in.readInt() == 1;
		tabsOn = in.readInt() == 1;
		mustShow = in.readInt() == 1;
		hasNibble = in.readInt() != 0;

		screenshotsAllowed = in.readInt() == 1;
		tapjackingAllowed = in.readInt() == 1;
		watchUi = in.readInt() == 1;

		title = ViewUtils.nullToEmpty(in.readString());
		leftButton = in.readParcelable(getClass().getClassLoader());
		rightButton = in.readParcelable(getClass().getClassLoader());
		parentData = in.readParcelable(getClass().getClassLoader());
		// groups is rebuilt from a Group array and elements from a TemplateElement array. comms
		// was written with writeList and is read back into the existing empty list.
		for (Parcelable group : in.readParcelableArray(getClass().getClassLoader())) {
			groups.add((Group) group);
		}
		defaultGroup = in.readParcelable(getClass().getClassLoader());
		dataReference = in.readParcelable(getClass().getClassLoader());
		noData = in.readParcelable(getClass().getClassLoader());
		defaultAction = ViewUtils.nullToEmpty(in.readString());
		optionsAction = ViewUtils.nullToEmpty(in.readString());

		Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
		for (Parcelable parcelable : parcelables) {
			elements.add((TemplateElement) parcelable);
		}

		in.readList(comms, getClass().getClassLoader());
		sourceTag = in.readParcelable(getClass().getClassLoader());
	}

	/**
	 * The byte argument is ignored; it gives the package a constructor distinct from the private
	 * one.
	 */
	Template(Parcel in, byte unused) {
		this(in);
	}


	public int describeContents() {
		return 0;
	}

	/**
	 * For EMPTY this yields "local:local".
	 */
	@Override
	public String toString() {
		return id + ":" + template;
	}

	/**
	 * Writes booleans as 1 or 0 ints and the lists as typed arrays, except comms, which uses
	 * writeList. This order is what the Parcel constructor relies on.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(realUiId);
		dest.writeString(template);
		dest.writeString(persistence);
		dest.writeString(bgColour);
		dest.writeInt(showView ? 1 : 0);
		dest.writeInt(tabsOn ? 1 : 0);
		dest.writeInt(mustShow ? 1 : 0);
		dest.writeInt(hasNibble ? 1 : 0);

		dest.writeInt(screenshotsAllowed ? 1 : 0);
		dest.writeInt(tapjackingAllowed ? 1 : 0);
		dest.writeInt(watchUi ? 1 : 0);

		dest.writeString(title);
		dest.writeParcelable(leftButton, 0);
		dest.writeParcelable(rightButton, 0);
		dest.writeParcelable(parentData, 0);
		dest.writeParcelableArray(groups.toArray(new Group[]{}), 0);
		dest.writeParcelable(defaultGroup, 0);
		dest.writeParcelable(dataReference, 0);
		dest.writeParcelable(noData, 0);
		dest.writeString(defaultAction);
		dest.writeString(optionsAction);
		dest.writeParcelableArray(elements.toArray(new TemplateElement[]{}), 0);
		dest.writeList(comms);
		dest.writeParcelable(sourceTag, 0);
	}
	//endregion

	@Override
	public final void writeXml(XmlSerializer serializer) {

	}

	/**
	 * Handles one child tag. Known names set the matching field, and comms and banner tags both go
	 * into comms. A grouping is added only when Group.fromMap returns non-null, while defaultgroup
	 * is stored even when null. Whatever the name, the tag is then appended to elements, so
	 * unknown tags stay reachable through findElement and elementsOfType.
	 */
	@Override
	public final void parseTag(XmlTag tag) {
		String tagName = tag.name;
		Map<String, String> attributes = tag.attributes;

		if ("title".equals(tagName)) {
			title = attributes.get("text");
		} else if ("leftbutton".equals(tagName)) {
			leftButton = PageButton.fromMap(attributes);
		} else if ("rightbutton".equals(tagName)) {
			rightButton = PageButton.fromMap(attributes);
		} else if ("parentdata".equals(tagName)) {
			parentData = new ParentData(tag);
		} else if ("grouping".equals(tagName)) {
			Group group = Group.fromMap(attributes);
			if (group != null) {
				groups.add(group);
			}
		} else if ("defaultgroup".equals(tagName)) {
			defaultGroup = Group.fromMap(attributes);
		} else if ("comms".equals(tagName)) {
			comms.add(new TemplateElement(tag));
		} else if ("banner".equals(tagName)) {
			comms.add(new TemplateElement(tag));
		} else if ("data".equals(tagName)) {
			dataReference = new DataReference(tag);
		} else if ("nodata".equals(tagName)) {
			noData = NoData.fromMap(attributes);
		} else if ("defaultaction".equals(tagName)) {
			defaultAction = attributes.get("uiid");
		} else if ("optionsaction".equals(tagName)) {
			optionsAction = attributes.get("uiid");
		}
		elements.add(new TemplateElement(tag));
	}

	/**
	 * Checks each formcontrol element with TemplateControl.isImageAllowed and returns false at the
	 * first refusal. With no formcontrol elements it returns true. The assignment inside the
	 * return both marks the template and yields true.
	 */
	public final boolean validate(Context context) {
		for (TemplateElement element : elementsOfType("formcontrol")) {
			if (!TemplateControl.isImageAllowed(context, element)) {
				return false;
			}
		}
		return (validated = true);
	}

	/**
	 * Returns the attribute of the first element with this tag name that has it, parsed with
	 * Long.parseLong, so a non-numeric value throws NumberFormatException. With no match it
	 * returns 2500. For an element x with timeout="5000", getTimeout("x", "timeout") gives 5000.
	 */
	public final long getTimeout(String tagName, String attribute) {
		for (TemplateElement element : elements) {
			if (element.isTagNamed(tagName)) {
				String value = element.getAttribute(attribute);
				if (value != null) {
					return Long.parseLong(value);
				}
			}
		}
		return 2500;
	}

	/**
	 * Returns the first element whose tag name matches exactly, or null.
	 */
	public final TemplateElement findElement(String tagName) {
		for (TemplateElement element : elements) {
			if (element.isTagNamed(tagName)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Works like getTimeout but returns the raw string from tag.attributes. It skips matching
	 * elements that lack the attribute and falls back to defaultValue.
	 */
	public final String getElementValue(String tagName, String attribute, String defaultValue) {
		for (TemplateElement element : elements) {
			if (element.isTagNamed(tagName)) {
				String value = element.tag.attributes.get(attribute);
				if (value != null) {
					defaultValue = value;
					break;
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Returns a new list in document order, empty when nothing matches. The local name shadows the
	 * field, hence this.elements in the loop.
	 */
	public final List<TemplateElement> elementsOfType(final String tagName) {
		List<TemplateElement> elements = new ArrayList<TemplateElement>();
		for (TemplateElement element : this.elements) {
			if (element.isTagNamed(tagName)) {
				elements.add(element);
			}
		}
		return elements;
	}

	/**
	 * Wraps one XmlTag. Only the tag goes into a Parcel, so the cached children list is rebuilt
	 * lazily after unparceling.
	 */
	public static class TemplateElement implements Parcelable {
		public static final Parcelable.Creator<TemplateElement> CREATOR = new TemplateElementCreator();
		private ArrayList<TemplateElement> children = null;
		public final XmlTag tag;

		/**
		 * Returns null when ViewUtils.parseXml yields no tag.
		 */
		public static TemplateElement parse(String value) {
			XmlTag tag = ViewUtils.parseXml(value);
			return tag != null ? new TemplateElement(tag) : null;
		}

		public TemplateElement(XmlTag tag) {
			this.tag = tag;
		}

		public TemplateElement(Parcel parcel) {
			tag = parcel.readParcelable(getClass().getClassLoader());
		}

		/**
		 * Wraps tag.children on the first call and caches the result. The same list object is
		 * returned each time, and children added to the tag later do not appear in it.
		 */
		public final ArrayList<TemplateElement> getChildren() {
			if (children == null) {
				children = new ArrayList<TemplateElement>();
				for (XmlTag child : tag.children) {
					children.add(new TemplateElement(child));
				}
			}
			return children;
		}

		public final String getAttribute(String key) {
			return tag.getAttribute(key);
		}

		/**
		 * Map.keySet gives a view backed by the tag's attribute map, not a copy.
		 */
		public final Set<String> getAttributeNames() {
			return tag.attributes.keySet();
		}

		public final boolean isTagNamed(String name) {
			return tag.name.equals(name);
		}

		public int describeContents() {
			return 0;
		}

		public String toString() {
			return tag.toString();
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(tag, 0);
		}
	}
}
