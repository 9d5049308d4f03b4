/*
 * Fetches more DM data for one cache key on a background thread, then blocks until an update for
 * that key arrives. doInBackground calls fetchDmData. That method registers a DmUpdateListener for
 * DM_UPDATED, sends the more-data request when the cache has a MoreData entry for the parent, and
 * waits on a latch that the listener releases. Progress is shown before the work and hidden after
 * it, on the UI thread.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fnb.cache.ContactCache;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.cache.elements.MoreData;
import za.co.selvevo.connect.itt.entity.Parent;
import za.co.selvevo.connect.itt.gui.util.OperationResult;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

final class DmDataFetchTask extends AsyncTask {
    /**
     * Created with a count of one, so the first matching update releases it and later ones have no
     * effect.
     */
    CountDownLatch latch;
    final TemplateListViewActivity activity;
    final String cacheKey;
    private final String sessionKey;
    private final String parentId;
    /**
     * Holds this task, so the listener can reach cacheKey, latch and activity.
     */
    private EventListener updateListener = new DmUpdateListener(this);

    DmDataFetchTask(TemplateListViewActivity activity, String cacheKey, String sessionKey, String parentId) {
        this.latch = new CountDownLatch(1);
        this.activity = activity;
        this.cacheKey = cacheKey;
        this.sessionKey = sessionKey;
        this.parentId = parentId;
    }

    DmDataFetchTask(TemplateListViewActivity activity, String cacheKey, String sessionKey, String parentId, byte b) {
        this(activity, cacheKey, sessionKey, parentId);
    }

    /**
     * Returns a success result only when the latch is released within 35 seconds. A timeout or any
     * exception gives the failure result.
     */
    private OperationResult fetchDmData() {
        ContactCache cache = ((FNBApp) this.activity.getApplication()).dataStore;
        boolean updated;
        try {
            // Registered before the request is sent, so an update that arrives quickly cannot be
            // missed.
            this.activity.addListener(this.updateListener, EventType.DM_UPDATED);

            // With no group for the key, or no MoreData for the parent, no request is sent. The
            // wait below still runs to its timeout unless some DM_UPDATED event names this key.
            fnb.cache.ContactGroup group = cache.groups.get(this.cacheKey);
            if (group != null) {
                MoreData md = group.moreDataByParent.get(this.parentId);
                if (md != null) {
                    FNBApp.sendRequestWithMoreData(this.cacheKey, this.sessionKey, new Parent(this.parentId), md);
                }
            }
            // Waits until the listener reports an update for this key, or times out
            updated = this.latch.await(35000, TimeUnit.MILLISECONDS);
        } catch (Throwable th) {
            // An interrupted await, or any failure in the lookup or the request, lands here and
            // counts as not updated.
            updated = false;
        }
        // Runs after success, timeout and error alike.
        this.activity.removeListener(this.updateListener);
        if (updated) {
            return new OperationResult(null);
        }
        return new OperationResult(false, "Error fetching DM data");
    }

    @Override
    protected final void onPreExecute() {
        this.activity.showProgress();
    }

    @Override
    protected final Object doInBackground(Object... args) {
        return fetchDmData();
    }

    @Override
    protected final void onPostExecute(Object result) {
        this.activity.hideProgress();
    }
}
