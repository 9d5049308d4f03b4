package fnb.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import za.co.selvevo.connect.itt.entity.ElementFactory;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.session.FNBApp;

@RunWith(RobolectricTestRunner.class)
public class UiStateCacheTest {

    private final FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();

    private static Map<String, String> attrs(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void appliesServerUiCommandsAndPersistsStoredOnes() throws Exception {
        UiStateCache cache = app.cache;
        assertEquals(EventType.UIM_TABS, EventType.fromEvent(cache.handleElement(
                ElementFactory.create("tab", attrs("id", "home", "label", "Home", "persistance", "STORAGE", "selected", "true")))));
        cache.handleElement(ElementFactory.create("tab", attrs("id", "pay", "label", "Pay")));
        cache.handleElement(ElementFactory.create("setting", attrs("name", "greeting", "value", "Hello", "persistance", "STORAGE")));
        cache.handleElement(ElementFactory.create("setting", attrs("name", "comms.idle.timeout", "value", "90000")));

        assertEquals("home", cache.selectedTabId);
        assertEquals("Hello", cache.getSettingValue("greeting"));
        assertEquals(90000L, app.ticker.timeoutMillis);
        // only what the template marks STORAGE reaches the encrypted store
        UiStateCache reloaded = new UiStateCache(app);
        assertEquals("Hello", reloaded.loadSettings().get("greeting").value);
        assertEquals(1, reloaded.loadSettings().size());
        assertEquals("home", reloaded.getTabs().get(0).getProperty("id", null));
        assertEquals(1, reloaded.getTabs().size());

        File audio = new File(app.getFilesDir(), "audio");
        audio.mkdirs();
        File ding = new File(audio, "ding");
        new FileOutputStream(ding).close();
        cache.handleElement(ElementFactory.create("playsound", attrs("id", "ding")));
        assertTrue(shadowOf(app.gcmManager.soundPool).wasPathPlayed(ding.getPath()));
        cache.handleElement(ElementFactory.create("vibrate", attrs()));
        assertEquals(400L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        cache.handleElement(ElementFactory.create("deletesettings", attrs()));
        cache.handleElement(ElementFactory.create("deletetabs", attrs()));
        assertNull(cache.getSettingValue("greeting"));
        assertTrue(new UiStateCache(app).loadSettings().isEmpty());
        assertTrue(cache.getTabs().isEmpty());
    }
}
