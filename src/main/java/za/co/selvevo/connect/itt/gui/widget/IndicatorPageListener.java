/*
 * Keeps a page indicator in step with a looping ViewPager. Each pager position is mapped to a real
 * item index through the adapter before it reaches the indicator, and each event is then passed on
 * to an optional delegate listener.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.support.v4.view.ViewPager;

public final class IndicatorPageListener implements ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private LoopingPagerAdapter adapter;
	private PageIndicator indicator;
	private ViewPager.OnPageChangeListener delegate;

	public IndicatorPageListener(final ViewPager viewPager, final LoopingPagerAdapter viewPagerAdapter, final PageIndicator pageIndicator, final ViewPager.OnPageChangeListener onPageChangeListener) {

		this.pager = viewPager;
		this.adapter = viewPagerAdapter;
		this.indicator = pageIndicator;
		this.delegate = onPageChangeListener;
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {
		final int real = this.adapter.toRealPosition(state);
		if (this.delegate != null) {
			this.delegate.onPageScrollStateChanged(state);
		}
	}

	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		// During a drag the indicator moves to the neighbouring page once the offset passes
		// halfway. Example with 4 real pages and current item 8 (real 0): position 8 at offset 0.7
		// shows 9 % 4 = 1, and position 7 at offset 0.3 shows 7 % 4 = 3. An offset of exactly 0.5
		// shows page 0.
		int idx = 0;
		final int real = this.adapter.toRealPosition(position);
		if (real != this.adapter.toRealPosition(this.pager.getCurrentItem())) {
			if (positionOffset < 0.5f) {
				idx = real;
			} else if (positionOffset > 0.5f) {
				idx = this.adapter.toRealPosition(this.pager.getCurrentItem());
			}
		} else if (positionOffset < 0.5f) {
			idx = this.adapter.toRealPosition(this.pager.getCurrentItem());
		} else if (positionOffset > 0.5f) {
			idx = this.adapter.toRealPosition(position + 1);
		}
		this.indicator.setCurrentPage(idx);
		if (this.delegate != null) {
			this.delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public final void onPageSelected(final int state) {
		final int real = this.adapter.toRealPosition(state);
		this.indicator.setCurrentPage(real);
		if (this.delegate != null) {
			// The delegate receives the real index, not the raw pager position.
			this.delegate.onPageSelected(real);
		}
	}
}
