/*
 * Listens on the event bus while a TemplateLoadTask waits. A matching event counts the task's
 * one-count latch down, so the task's await returns true before its 35-second limit.
 */
package za.co.selvevo.connect.itt.gui;

import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

/**
 * Releases the TemplateLoadTask latch for the UIM_UPDATED event of the task's uiid.
 */
final class TemplateLoadListener implements EventListener {

    final TemplateLoadTask task;

    TemplateLoadListener(TemplateLoadTask task) {
        this.task = task;
    }

    @Override
    public final void onEvent(Context context, EventBase event) {
        // Events of other types or for other uiids leave the latch untouched, and the task keeps
        // waiting.
        if (EventType.fromEvent(event) == EventType.UIM_UPDATED && task.uiid.equals(event.getString("uiid"))) {
            task.latch.countDown();
        }
    }
}
