/*
 * Element tree node holding a tag, an attribute map supplied by the caller and an ordered child
 * list that grows through addChild; tag lookups search direct children only, never deeper levels.
 */
package fnb.device2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class XmlNode {

    private String tag;

    private Map<String, String> attributes;

    private List<XmlNode> children = new ArrayList<>();

    public XmlNode(String tag, Map<String, String> attributes) {
        this.attributes = attributes;
        this.tag = tag;
    }

    /**
     * A missing attribute yields an empty string instead of null.
     */
    public final String getAttribute(String name) {
        String value = attributes.get(name);
        if (value == null)
            value = "";
        return value;
    }

    public final void addChild(XmlNode child) {
        children.add(child);
    }

    /**
     * Returns the first match in insertion order, or null; findChildren returns every match, or an
     * empty list.
     */
    public final XmlNode findChild(String tag) {
        for (XmlNode child : children)
            if (child.tag.equals(tag))
                return child;
        return null;
    }

    public final List<XmlNode> findChildren(String tag) {
        List<XmlNode> nodes = new ArrayList<>();
        for (XmlNode child : children)
            if (child.tag.equals(tag))
                nodes.add(child);
        return nodes;
    }

}
