/*
 * Handles taps on one tag bubble, using the bubble background's drawable level as a two-state
 * flag. At level 0, a tap strips the mark from other bubbles, sets level 1 and appends the "    X"
 * suffix. At level 1, a tap removes the bubble from its container, drops it from the owner's list
 * and recomputes the owner's selected-ids tag.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class TagClickListener implements View.OnClickListener {

    final TagListControl owner;

    ViewGroup container;
    View bubble;

    public TagClickListener(TagListControl owner, ViewGroup container, View bubble) {

        this.owner = owner;
        this.container = container;
        this.bubble = bubble;
    }

    @Override
    public final void onClick(View v) {

        // Only one bubble stays marked: any bubble already ending in the five-character suffix is
        // stripped and reset to level 0 first.
        if (v.getBackground().getLevel() == 0) {

            for (TextView tv : owner.bubbleViews) {
                String tvt = tv.getText().toString();
                if (tvt.endsWith("    X")) {
                    tvt = tvt.substring(0, tvt.length() - 5);
                    tv.setText(tvt);
                    // change background to selector
                    tv.getBackground().setLevel(0);
                }
            }
            v.getBackground().setLevel(1);
            String text = ((TextView) v).getText() + "    X";
            ((TextView) v).setText(text);
        }
        else if (v.getBackground().getLevel() == 1) {

            container.removeView(bubble);
            owner.bubbleViews.remove(v);

            // Hiding the emptied container stops it from taking layout space.
            if (container.getChildCount() == 0) {

                container.setVisibility(View.GONE);
            }
            owner.updateSelectionTag();
        }
    }
}
