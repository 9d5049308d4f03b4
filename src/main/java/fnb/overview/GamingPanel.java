/*
 * Placeholder panel type that builds no view, so its page slot stays empty.
 */
package fnb.overview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import za.co.selvevo.connect.itt.net.packets.XmlTag;

public final class GamingPanel extends OverviewPanel {
    
    @Override
    public final View createView(Activity activity, ViewGroup container, XmlTag tag) {
        return null;
    }
}
