/*
 * Releases a waiting DmDataFetchTask when a DM_UPDATED event lists the task's cache key in its
 * "keys" array. It also clears the activity's loading flag, so ListScrollListener may request more
 * data again. Other event types and events without keys are ignored.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

final class DmUpdateListener implements EventListener {
    final DmDataFetchTask task;

    DmUpdateListener(DmDataFetchTask dmDataFetchTask) {
        this.task = dmDataFetchTask;
    }

    @Override
    public final void onEvent(Context context, EventBase event) {
        EventType eventType = EventType.fromEvent(event);
        if (eventType != null) {
            switch (eventType) {
                case DM_UPDATED:
                    String[] updatedGroups = event.getStringArray("keys");
                    if (updatedGroups != null) {
                        for (String key : updatedGroups) {
                            // Stops at the first match, so a key that appears twice in the array
                            // counts once.
                            if (this.task.cacheKey.equals(key)) {
                                this.task.activity.loading = false;
                                this.task.latch.countDown();
                                return;
                            }
                        }
                    }
                    return;
                default:
                    break;
            }
        }
    }
}
