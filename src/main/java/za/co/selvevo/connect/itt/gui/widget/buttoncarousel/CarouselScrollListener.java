/*
 * Callbacks from CarouselScrollView for drag distance, fling direction and the end of a touch.
 */
package za.co.selvevo.connect.itt.gui.widget.buttoncarousel;

public interface CarouselScrollListener
{
    public abstract void onScrolled(float distance);
    public abstract void onFlung(boolean forward);
    public abstract void onScrollEnded();
}
