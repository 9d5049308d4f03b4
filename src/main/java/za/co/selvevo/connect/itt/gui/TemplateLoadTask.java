package za.co.selvevo.connect.itt.gui;

import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fnb.cache.UiStateCache;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.session.FNBApp;

/**
 * Requests the template for uiid, waits up to 35 seconds for its UIM_UPDATED event and opens it.
 * When nothing arrives, the progress indicator is hidden and the screen stays as it is.
 */
final class TemplateLoadTask extends AsyncTask<Object, Void, Template> {

    final String uiid;
    final CountDownLatch latch = new CountDownLatch(1);
    private final ZoneActivity activity;
    private final String parent;
    private final EventListener listener = new TemplateLoadListener(this);

    TemplateLoadTask(ZoneActivity activity, String uiid, String parent) {
        this.activity = activity;
        this.uiid = uiid;
        this.parent = parent;
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress();
    }

    @Override
    protected Template doInBackground(Object... params) {
        UiStateCache cache = ((FNBApp) activity.getApplication()).cache;
        try {
            activity.addListener(listener, EventType.UIM_UPDATED);
            UiStateCache.requestTemplate(uiid, parent);
            if (latch.await(35000, TimeUnit.MILLISECONDS) && cache.hasTemplate(uiid)) {
                return cache.getTemplate(uiid, parent);
            }
        } catch (Throwable t) {
            // suppress
        } finally {
            activity.removeListener(listener);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Template template) {
        // A template with showview="true" is already opened by the screen's event listener, which
        // finishes this screen.
        if (template != null && !activity.isFinishing()) {
            activity.openTemplate(template, false);
        } else {
            activity.hideProgress();
        }
    }
}
