package za.co.selvevo.connect.itt.shared.watchui.xml;

import fnb.device2.XmlNode;

import java.io.Serializable;

/**
 * The watchchallenge child of a watch ui (the node is not read further).
 */
public class WatchChallenge implements Serializable {
	private static final long serialVersionUID = 1L;

	public WatchChallenge() {
	}

	public WatchChallenge(final XmlNode node) {
	}
}
