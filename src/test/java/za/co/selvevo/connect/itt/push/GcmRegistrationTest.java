/*
 * Checks, under Robolectric, that GCM registration depends on the Play services package being
 * installed. A first background registration without the package stores nothing. A second one
 * after installing it stores an id and reports it once as a CM_GCM_REGISTERED action. The async
 * task runs inline and the main looper is idled, so results land before each assertion.
 */
package za.co.selvevo.connect.itt.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationTest {

    @Test
    public void registrationIsStoredAndReported() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the AsyncTask's background work on the calling thread, so registerInBackground does
        // its work synchronously and the idle calls then deliver what it posts to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final List<String> reported = new ArrayList<String>();
        ViewUtils.registerEventListener(app, new EventListener() {
            @Override
            public void onEvent(Context context, EventBase event) {
                reported.add(event.getString("registrationId"));
            }
        }, new Action.Filter(ActionType.CM_GCM_REGISTERED));

        // Without the Play services app registration fails and nothing is stored.
        GcmRegistrationHelper.registerInBackground(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GcmRegistrationHelper.isRegistered(app));

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The second attempt differs from the first only by this installed package name.
        shadowOf(app.getPackageManager()).installPackage(gms);
        GcmRegistrationHelper.registerInBackground(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GcmRegistrationHelper.isRegistered(app));
        assertEquals(GcmRegistrationHelper.getRegistrationId(app), reported.get(0));
        // Exactly one report is expected, so the failed first attempt must not have posted a
        // registration event.
        assertEquals(1, reported.size());
    }
}
