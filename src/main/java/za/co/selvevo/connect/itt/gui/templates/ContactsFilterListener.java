package za.co.selvevo.connect.itt.gui.templates;

import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

/**
 * On the contacts screen: no contact matching the keyed number offers Save to Contacts, a match
 * hides it; call latency sets the signal level shown in the menu.
 */
final class ContactsFilterListener implements EventListener {
    final TemplateContactsViewActivity activity;

    ContactsFilterListener(TemplateContactsViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Context context, EventBase event) {
        EventType type = EventType.fromEvent(event);
        if (type == EventType.CT_NO_MATCH) {
            if (activity.saveButton != null && activity.contactSearchField.getText().length() > 0) {
                activity.saveButton.setVisibility(android.view.View.VISIBLE);
            }
        } else if (type == EventType.CT_FOUND_MATCH) {
            activity.hideSaveButton();
        } else if (type == EventType.PHONE_QUALITY) {
            // the latency thresholds run from level 0 (slower than the first) up to 5
            int latency = event.getInt("latency", 0);
            int level = activity.signalThresholds.length;
            for (int i = 0; i < activity.signalThresholds.length; i++) {
                if (latency > activity.signalThresholds[i]) {
                    level = i;
                    break;
                }
            }
            activity.signalLevel = level;
            activity.invalidateOptionsMenu();
        }
    }
}
