/*
 * Turns an MM_BUTTON template element into a button whose tags carry what a submit needs, and
 * leaves the tap itself to the hosting activity. The constructor reads label, uiid and parent
 * once. createView inflates the button layout, writes those values as tags and makes the activity
 * the click listener, so it must run with a ZoneActivity. setValue only records a VALUE tag, and
 * bindView does nothing.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Button for MM_BUTTON elements: shows "label"; a tap submits "uiid" with "parent" through
 * ZoneActivity.onClick.
 */
public class MmButtonControl extends TemplateControl {

    private final String label;
    private final String uiid;
    private final String parentId;

    private MmButtonControl(TemplateElement element) {
        super(element, false, false);
        // A missing label becomes empty text rather than null; uiid and parent are kept as given,
        // null included.
        this.label = ViewUtils.nullToEmpty(element.getAttribute("label"));
        this.uiid = element.getAttribute("uiid");
        this.parentId = element.getAttribute("parent");
    }

    public static MmButtonControl create(TemplateElement element) {
        // Any other type, or a null element, gives null instead of a control.
        if (element != null && element.getAttribute("type").equals("MM_BUTTON")) {
            return new MmButtonControl(element);
        }
        return null;
    }

    @Override
    public final View createView(Activity activity, ViewGroup parent, LayoutInflater inflater) {
        // Not attached here: the parent only supplies layout parameters, and the caller adds the
        // returned view.
        View view = inflater.inflate(R.layout.control_button, parent, false);
        Button button = view.findViewById(R.id.button);
        button.setText(label);
        // The tags go on the button, not on the root view this method returns.
        button.setTag(R.string.TYPE, "SUBMIT");
        button.setTag(R.string.UIID, uiid);
        button.setTag(R.string.PARENT, parentId);
        // activity must be a ZoneActivity, or the cast throws.
        button.setOnClickListener((ZoneActivity) activity);
        return view;
    }

    @Override
    public final void setValue(View view, String value) {
        view.setTag(R.string.VALUE, value);
    }

    @Override
    public final void bindView(View view) {
    }
}
