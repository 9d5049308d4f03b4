/*
 * Builds an image row from a LOGO element. The icon id is fixed at construction, and the hosting
 * ZoneActivity loads it into the image view of control_image.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;

/**
 * Image row for LOGO elements: the icon named by "iconid" (else "value"), loaded through
 * ZoneActivity.loadImage.
 */
public class LogoControl extends TemplateControl {

    private final String icon;

    private LogoControl(TemplateElement element) {
        super(element, false, false);
        String iconId = element.getAttribute("iconid");
        // iconid wins; when it is absent, the value attribute is used even if that is absent too.
        this.icon = iconId != null ? iconId : element.getAttribute("value");
    }

    public static LogoControl create(TemplateElement element) {
        if (element != null && element.getAttribute("type").equals("LOGO")) {
            // A null element or any other type gives null.
            return new LogoControl(element);
        }
        return null;
    }

    @Override
    public final View createView(Activity activity, ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.control_image, parent, false);
        // activity must be a ZoneActivity, or the cast throws.
        ((ZoneActivity) activity).loadImage((ImageView) view.findViewById(R.id.image), icon);
        return view;
    }

    @Override
    public final void setValue(View view, String value) {
        // Only the tag changes; the shown image stays as it was.
        view.setTag(R.string.VALUE, value);
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

    /**
     * Nothing is adjusted when the view is bound.
     */
    @Override
    public final void bindView(View view) {
    }
}
