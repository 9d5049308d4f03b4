/*
 * Click listener that hands each carousel click to the activity stored on the ButtonCarousel at
 * click time, so that field must be set before a click arrives.
 */
package za.co.selvevo.connect.itt.gui.widget.buttoncarousel;

import android.view.View;

final class ButtonClickForwarder implements View.OnClickListener
{
    final ButtonCarousel carousel;

    ButtonClickForwarder(ButtonCarousel carousel)
    {
        this.carousel = carousel;
    }

    @Override
    public final void onClick(View v)
    {
        carousel.activity.onClick(v);
    }
}
