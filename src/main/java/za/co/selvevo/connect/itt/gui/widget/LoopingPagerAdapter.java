/*
 * A pager adapter that can loop endlessly. While looping it reports a large fixed page count and
 * maps every pager position to a real item with position % getRealCount(). Subclasses supply
 * getRealCount and createView, and looping needs getRealCount() above zero, because taking a
 * remainder by zero throws.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class LoopingPagerAdapter extends PagerAdapter {

	private final Context context;
	private boolean looping;

	public LoopingPagerAdapter(final Context cntext, final boolean loop) {
		this.context = cntext;
		this.looping = loop;
	}

	@Override
	public int getCount() {
		return this.looping ? 10000000 : this.getRealCount();
	}

	public abstract View createView(ViewGroup container, int position);

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {

		final View view = this.looping ? this.createView(container, position % this.getRealCount()) : this.createView(container, position);
		((ViewPager) container).addView(view, 0);
		return view;
	}

	@Override
	public final void destroyItem(final ViewGroup container, final int position, final Object view) {
		((ViewPager) container).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == (View) object;
	}

	public abstract int getRealCount();

	/**
	 * Starts a looping pager at the largest multiple of the real count not above half the fake
	 * count, so the user can swipe both ways from item 0. Example: with a real count of 3, half is
	 * 5000000, which steps down to 4999998.
	 */
	public final int getStartPosition() {

		int middle = 0;
		if (this.looping) {
			middle = this.getCount() / 2;
			while ((middle % this.getRealCount()) != 0) {
				--middle;
			}
		}
		return middle;
	}

	@Override
	public int getItemPosition(final Object object) {
		return -2;
	}

	public final int toRealPosition(final int position) {
		// Maps a raw pager position to an item index; without looping it returns the position
		// unchanged.
		return this.looping ? position % this.getRealCount() : position;
	}
}
