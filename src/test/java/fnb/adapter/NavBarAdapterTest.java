/*
 * Feeds two tab elements through the app's UiStateCache and checks what NavBarAdapter draws. There
 * must be one row per tab showing its name. The notification count is hidden when empty and shown
 * otherwise, and each row is tagged with the tab's uiid. The cache must end with the selected
 * tab's id as activeTemplateId.
 */
package fnb.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import fnb.cache.UiStateCache;
import za.co.selvevo.connect.itt.entity.ElementFactory;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

@RunWith(RobolectricTestRunner.class)
public class NavBarAdapterTest {

    private static Map<String, String> tab(String id, String name, String selected, String notifications) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("id", id);
        m.put("name", name);
        // uiid is built from the id, so the tag check below expects ui.pay for the pay tab.
        m.put("uiid", "ui." + id);
        m.put("selected", selected);
        m.put("notifications", notifications);
        return m;
    }

    @Test
    public void drawerListsTheServerTabs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UiStateCache cache = ((FNBApp) activity.getApplication()).cache;
        cache.handleElement(ElementFactory.create("tab", tab("home", "Home", "false", "")));
        // Only pay has selected set to true and a non-empty notifications value, so it alone
        // should show 3 and become the active template.
        cache.handleElement(ElementFactory.create("tab", tab("pay", "Pay", "true", "3")));

        NavBarAdapter adapter = new NavBarAdapter(activity, cache.getTabs(), cache.selectedTabId);
        assertEquals(2, adapter.getCount());
        FrameLayout parent = new FrameLayout(activity);
        View home = adapter.getView(0, null, parent);
        View pay = adapter.getView(1, null, parent);
        assertEquals("Home", ((TextView) home.findViewById(R.id.listText)).getText().toString());
        // Home's empty notifications string leaves the extra-detail view GONE.
        assertEquals(View.GONE, home.findViewById(R.id.listExtraDetail).getVisibility());
        assertEquals("Pay", ((TextView) pay.findViewById(R.id.listText)).getText().toString());
        assertEquals("3", ((TextView) pay.findViewById(R.id.listExtraDetail)).getText().toString());
        assertEquals("ui.pay", pay.getTag(R.string.UIID));
        assertEquals("pay", cache.activeTemplateId);
    }
}
