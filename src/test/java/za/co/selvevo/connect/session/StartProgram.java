/*
 * Boots the app against a local bank server and captures its first screen. The launch intent comes
 * from the package manager, with the key property as its uiid. After the launcher activity is set
 * up, a polling loop plays the host. Each round it starts any service the app asked for and builds
 * any activity it launched, until an activity exists or 60 s pass. The screen gets one more second
 * before its visible texts are printed and its decor view is drawn into a PNG.
 */
package za.co.selvevo.connect.session;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

import za.co.selvevo.connect.itt.net.BankServerRun;
import za.co.selvevo.connect.itt.net.ShadowXmlParse;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program in its host, Robolectric (not a test; run on its own): the bank-server replacement on
 * 127.0.0.1 with a folder of screen files, FNBApp from the manifest, the launcher Activity with the start key,
 * the looper until the first screen shows; prints the texts of that screen and saves a PNG of it.
 * <pre>
 * mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false -Dscreens=FOLDER -Dkey=ui.start -Dpng=screen.png
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = ShadowXmlParse.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        // The screens folder comes from -Dscreens and defaults to the test resources;
        // try-with-resources stops the server however the run ends.
        try (BankServerRun server = new BankServerRun(System.getProperty("screens", "src/test/resources/screens"))) {
            FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();
            // The server address must be in the preferences before any activity or service starts.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("GOMEZ_ADDRESS", "127.0.0.1").commit();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    .putExtra("uiid", System.getProperty("key", "ui.start"));
            // setup takes the launcher activity through creation to resume, which is where it asks
            // the host for the CM service.
            Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
            // The host runs what the app starts: the CM service, then the Activity of the first screen.
            ShadowApplication host = shadowOf(app);
            // A one-element array lets the polling lambda hand the built activity back out.
            Activity[] screen = new Activity[1];
            // Each round handles at most one queued service and one queued activity; the first
            // activity built becomes the screen and ends the wait.
            BankServerRun.waitFor(() -> {
                Intent service = host.getNextStartedService();
                if (service != null) {
                    Robolectric.buildService(load(service, Service.class), service).create().startCommand(0, 1);
                }
                Intent next = host.getNextStartedActivity();
                if (next != null) {
                    screen[0] = Robolectric.buildActivity(load(next, Activity.class), next).setup().get();
                }
                return screen[0] != null;
            }, 60000);
            assertNotNull("no screen arrived; server log: " + server.log, screen[0]);
            // A condition that never holds simply waits the full second, giving the screen time to
            // settle before it is read.
            BankServerRun.waitFor(() -> false, 1000);
            View root = screen[0].getWindow().getDecorView();
            System.out.println("Screen " + screen[0].getClass().getSimpleName() + ":");
            printTexts(root);
            // Math.max keeps both sides at least 1, since a bitmap cannot have zero width or
            // height; a view never laid out gives a 1x1 image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String png = System.getProperty("png", "target/first-screen.png");
            // Taking the absolute file first means a bare name such as screen.png still has a
            // parent folder to create.
            new File(png).getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png);
        }
    }

    /**
     * Resolves the class named in the intent's component as a subclass of type; a missing class
     * becomes an unchecked exception so the polling lambda can call this.
     */
    private static <T> Class<? extends T> load(Intent intent, Class<T> type) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the view tree depth first, printing each non-empty TextView text indented; a view that
     * is not VISIBLE is skipped along with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
