/*
 * Advances the carousel pager by one page each time it runs. While pages remain, it posts a fresh
 * task on the carousel's shared handler, so paging continues at the configured interval.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.support.v4.view.ViewPager;

final class CarouselAutoPageTask implements Runnable {

    final HtmlCarouselControl carousel;
    final ViewPager pager;

    CarouselAutoPageTask(final HtmlCarouselControl carousel,
                         final ViewPager pager) {

        this.carousel = carousel;
        this.pager = pager;
    }

    @Override
    public final void run() {

        final ViewPager pager = this.pager;
        final int next = this.pager.getCurrentItem() + 1;

        // At the last adapter position nothing is posted. The chain then stops until
        // onPageSelected posts a new task.
        if (next < this.pager.getAdapter().getCount()) {

            pager.clearFocus();

            pager.setCurrentItem(next, true);

            this.carousel.autoPageRunnable =
                    this.carousel.createAutoPageRunnable(pager);
            this.carousel.handler.postDelayed(this.carousel.autoPageRunnable,
                    Long.parseLong(this.carousel.autoPageInterval));
        }
    }
}
