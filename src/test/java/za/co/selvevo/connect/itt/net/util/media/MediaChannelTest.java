package za.co.selvevo.connect.itt.net.util.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fnb.listitem.MessageBubble;
import za.co.selvevo.connect.itt.entity.ConnectNumber;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.net.BankServerRun;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

/** The media channel against the media-server replacement: download into a chat bubble, and the error paths. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MediaChannelTest {

    /**
     * Shared across tests and closed once in stopServer. Its folder and port are used to place
     * served files and to build addresses.
     */
    static MediaServerRun server;
    private FNBApp app;
    private MediaManager media;
    private final List<EventBase> submits = new ArrayList<EventBase>();
    private final EventListener recorder = new EventListener() {
        @Override
        public void onEvent(Context context, EventBase event) {
            submits.add(event);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MediaServerRun("0821234567", "secret", "known.jpg");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() {
        app = (FNBApp) RuntimeEnvironment.getApplication();
        media = app.mediaUploader;
        // These credentials match the server's, so logins succeed unless a test swaps in others,
        // as the error-route test does.
        media.connectNumber = new ConnectNumber("0821234567", "secret", "", 0);
        media.getCache(app);
        // Only CM_SUBMIT actions are recorded, and they carry the upload outcome the tests check.
        ViewUtils.registerEventListener(app, recorder, new Action.Filter(ActionType.CM_SUBMIT));
    }

    @After
    public void tearDown() {
        ViewUtils.unregisterEventListener(recorder);
    }

    /**
     * Inflates a left-direction message row whose text is the given string. The row maps
     * direction, leftbottom and righttop to the message's direction, text and id.
     */
    private View bubble(String text) {
        DataEntity message = DataEntity.fromTagName(app, "<message id='m1' text='" + text + "' direction='left'/>");
        Template.TemplateElement row = new Template.TemplateElement(ViewUtils.parseXml(
                "<row direction='direction' leftbottom='text' righttop='id'/>"));
        return new MessageBubble(message, "ui.chat", "", row, false).getView(LayoutInflater.from(app), new FrameLayout(app), null);
    }

    @Test
    public void downloadShowsTheImageInItsBubble() throws Exception {
        // A fresh 60 by 40 PNG is written into the server folder so the download has known bytes
        // to compare.
        File picture = server.folder.resolve("photo.png").toFile();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = "image://127.0.0.1," + server.port + ",photo.png";
        bubble(url); // starts the download
        // Checked straight after building the view, before any looper idle, so the download must
        // already count as active.
        assertTrue(media.isActive(MediaInfo.parse(url)));
        BankServerRun.waitFor(() -> !media.isActive(MediaInfo.parse(url)), 20000);
        // The cached copy under the same name must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(media.getCache(app).getCacheFile("photo.png").toPath()));
        // A second bubble for the address finds the cached file. The 60 by 40 image is expected to
        // show as a bitmap_size square.
        ImageView thumbnail = (ImageView) bubble(url).findViewById(R.id.incoming_thumbnail);
        int size = (int) app.getResources().getDimension(R.dimen.bitmap_size);
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        assertEquals(size + "x" + size, shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    public void goneKeyMarksTheDownloadForRetry() {
        // nothing.png is never written to the server folder.
        MediaInfo info = MediaInfo.parse("image://127.0.0.1," + server.port + ",nothing.png");
        assertTrue(media.startDownload(app, info));
        // The server log is checked only after retry is marked, so a 1 second wait is enough for
        // it.
        assertTrue(BankServerRun.waitFor(() -> media.isRetrying(info), 20000));
        assertNotNull(server.await("download nothing.png gone", 1000));
        assertFalse(media.getCache(app).getCacheFile("nothing.png").exists());
    }

    /** Refused login and an upload to a key the server does not know both ask for the template's error screen. */
    @Test
    public void refusedLoginAndUnknownKeyTakeTheErrorRoute() throws Exception {
        File file = new File(app.getFilesDir(), "up.jpg");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // Each pair is a password and a key: a wrong password with the known key, then the right
        // password with an unknown key. Both are expected to end at ui.error.
        for (String[] attempt : new String[][] {{"wrong", "known"}, {"secret", "unknown"}}) {
            media.connectNumber = new ConnectNumber("0821234567", attempt[0], "", 0);
            // Cleared each round so that submits.get(0) is this attempt's action.
            submits.clear();
            // The name attempt[1] + ".jpg", passed last, is expected back in the action's form.
            media.startStreamTask(app, file, null, attempt[1], "127.0.0.1", server.port, "p", "p", "ui.done", "",
                    "ui.error", "", "image", attempt[1] + ".jpg");
            assertTrue(BankServerRun.waitFor(() -> !submits.isEmpty(), 20000));
            assertEquals("ui.error", String.valueOf(submits.get(0).getParcelable("key")));
            assertTrue(Arrays.toString(submits.get(0).getParcelableArray("form")).contains(attempt[1] + ".jpg"));
        }
        assertNotNull(server.await("login 0821234567 refused", 1000));
        assertNotNull(server.await("upload unknown.jpg type 1 3 bytes", 1000));
        // The rejected upload must leave no file in the server folder.
        assertFalse(server.folder.resolve("unknown.jpg").toFile().exists());
    }

    /** Cached media is served read-only under the app's authority to viewer apps; names that leave the cache are refused. */
    @Test
    public void providerServesCachedMediaOnly() throws Exception {
        File cached = media.getCache(app).getCacheFile("shared.jpg");
        Files.write(cached.toPath(), new byte[] {7, 8, 9});
        String base = "content://" + app.getString(R.string.content_provider_authority) + "/";
        MediaContentProvider provider = org.robolectric.Robolectric.setupContentProvider(MediaContentProvider.class,
                app.getString(R.string.content_provider_authority));
        // A stat size of 3 matches the three bytes written to the cached file.
        assertEquals(3, provider.openFile(android.net.Uri.parse(base + "shared.jpg"), "r").getStatSize());
        // outside.jpg is written into the cache directory's parent, beside the cache folder rather
        // than in it.
        Files.write(new File(cached.getParentFile().getParentFile(), "outside.jpg").toPath(), new byte[] {1});
        try {
            // %2F decodes to a slash, so the name reaches ../outside.jpg outside the cache.
            // openFile must throw FileNotFoundException.
            provider.openFile(android.net.Uri.parse(base + "..%2Foutside.jpg"), "r");
            org.junit.Assert.fail("left the cache");
        } catch (java.io.FileNotFoundException expected) {
            // refused
        }
    }
}
