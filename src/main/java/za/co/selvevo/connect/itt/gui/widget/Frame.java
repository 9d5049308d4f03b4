/*
 * One animation frame: an image-loader key plus its bytes, filled later when null.
 */
package za.co.selvevo.connect.itt.gui.widget;

final class Frame {

	String key;
	byte data[];

	public Frame(final String imageKey, final byte[] bytes) {
		this.key = imageKey;
		this.data = bytes;
	}

}
