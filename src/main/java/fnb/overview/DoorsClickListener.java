/*
 * Handles a tap on a doors panel by passing its tag's id, uiid and parent to the hosting
 * TemplateOverviewViewActivity.
 */
package fnb.overview;

import android.app.Activity;
import android.view.View;

import za.co.selvevo.connect.itt.gui.templates.TemplateOverviewViewActivity;
import za.co.selvevo.connect.itt.net.packets.XmlTag;

final class DoorsClickListener implements View.OnClickListener {
    
    final DoorsPanel owner;
    
    /**
     * DoorsPanel sets both activity and tag after construction; onClick reads them without null
     * checks.
     */
    Activity activity;
    
    XmlTag tag;

    DoorsClickListener(DoorsPanel o) {
        owner = o;
    }

    @Override
    public final void onClick(View v) {
        String parent = tag.getAttribute("parent");
        // A missing or empty parent attribute falls back to the literal "me".
        if (parent == null || parent.length() == 0) {
            parent = "me";
        }
        ((TemplateOverviewViewActivity) activity).onClick(tag.getAttribute("id"), tag.getAttribute("uiid"), parent);
    }
}
