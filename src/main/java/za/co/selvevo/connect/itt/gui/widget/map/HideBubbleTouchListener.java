/*
 * On each touch event reaching the view it is set on, animates the owning MapPickerControl's
 * request bubble out; onAddressResult animates the bubble back in after the next geocode.
 */
package za.co.selvevo.connect.itt.gui.widget.map;

import android.view.MotionEvent;
import android.view.View;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class HideBubbleTouchListener implements View.OnTouchListener {

    final MapPickerControl owner;

    HideBubbleTouchListener(MapPickerControl owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        View bubble = owner.rootView.findViewById(R.id.requestBubble);
        ViewUtils.animateOut(owner.activity, bubble, R.anim.map_bubble_out);
        // The event is not consumed here, so dispatch carries on past this listener.
        return false;
    }

}
