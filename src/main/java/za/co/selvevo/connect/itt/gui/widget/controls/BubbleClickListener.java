package za.co.selvevo.connect.itt.gui.widget.controls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;

/**
 * On Click Listener for the bubbles.
 * The first click marks a bubble (background level 1 and a trailing X) and unmarks all others;
 * a click on a marked bubble removes it from the selection.
 *
 * The bubble background uses the drawable levels 0 (unmarked) and 1 (marked).
 *
 */
final class BubbleClickListener implements View.OnClickListener{

	ViewGroup container;
	View bubble;
	
	/** Reference to the owner MultiSuggestionControl */
	final MultiSuggestionControl owner;
	public BubbleClickListener(MultiSuggestionControl owner,ViewGroup container , View bubble){
		this.owner = owner;
		this.container = container;
		this.bubble = bubble;
	}
	@Override
	public final void onClick(View v) {
		// On the first click, every marked bubble loses its trailing "    X" and returns to level
		// 0, then this bubble is marked. At most one bubble is marked at a time.
		if (v.getBackground().getLevel() == 0){
			for(TextView tv : owner.bubbleViews){
				String bubbleText = tv.getText().toString();
				if (bubbleText.endsWith("    X")){
					// 5 is the length of the "    X" suffix added below: four spaces and the X.
					tv.setText(bubbleText.substring(0, bubbleText.length() - 5));
					tv.getBackground().setLevel(0);
				}
			}
			v.getBackground().setLevel(1);
			TextView tView = (TextView)v;
			tView.setText(tView.getText() + "    X");
		}else if (v.getBackground().getLevel() == 1){
			// A click on a marked bubble removes it. The title tag on the bubble's root view is
			// the key in selectedItems.
			owner.selectedItems.remove(bubble.getTag(R.string.ID));
			container.removeView(bubble);
			owner.bubbleViews.remove(v);
			// The container is hidden once the last bubble is gone; addBubble shows it again.
			if (container.getChildCount() == 0){
				container.setVisibility(View.GONE);
			}
			owner.updateValue();
		}

	}

}
