/*
 * An integer range given by start and length; end() is the inclusive last index, start + length -
 * 1.
 */
package za.co.selvevo.connect.itt.gui.widget;

public final class Span {

	public int start, length;

	public Span() {
		this(0, 0);
	}

	public Span(final int start, final int length) {
		this.start = start;
		this.length = length;
	}

	public final int end() {
		return (this.start + this.length) - 1;
	}

}
