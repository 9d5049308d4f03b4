package za.co.selvevo.connect.itt.gui.templates;

import android.view.MotionEvent;
import android.view.View;

import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;

/**
 * Reports each touch on the web page as user activity, so browsing keeps the session alive. The
 * touch itself goes on to the web view.
 */
final class WebTouchListener implements View.OnTouchListener {

    final TemplateHTML5ViewActivity activity;

    WebTouchListener(TemplateHTML5ViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        EventBus.getInstance().post(new Event(EventType.NM_TOUCHED));
        return false;
    }
}
