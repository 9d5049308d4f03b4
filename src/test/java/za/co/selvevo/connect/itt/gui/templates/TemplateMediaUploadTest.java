/*
 * Runs the template camera and gallery screens end to end under Robolectric, against a local media
 * server that is started once and shared by all three tests. Each test stores an upload template
 * in the app cache and opens a screen on it. It then plays the camera, gallery or crop screen by
 * handing back a picture, and checks the bytes and size the server stored and the last submit
 * event the app sent. A listener is registered before each test and removed after it to capture
 * those events.
 */
package za.co.selvevo.connect.itt.gui.templates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.selvevo.connect.itt.entity.ConnectNumber;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.net.BankServerRun;
import za.co.selvevo.connect.itt.net.util.media.MediaServerRun;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.gui.util.cropimage.CropImageActivity;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

/** Camera and gallery screens: the picture is scaled as the template says, uploaded to the media server, then the completed screen is asked for. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TemplateMediaUploadTest {

    static MediaServerRun server;
    private FNBApp app;
    /**
     * Filled by the recorder's callback, which may fire while assertUploaded polls it through
     * BankServerRun.waitFor.
     */
    private final List<EventBase> requests = new ArrayList<EventBase>();
    private final EventListener recorder = new EventListener() {
        @Override
        public void onEvent(Context context, EventBase event) {
            requests.add(event);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        // The keys listed here carry a ".jpg" extension that the template keys passed to open do
        // not, so the upload for template key "cam" is awaited as "cam.jpg".
        server = new MediaServerRun("0821234567", "secret", "cam.jpg,pick.jpg,tall.jpg");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() {
        app = (FNBApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The number and secret match the ones the server was built with.
        app.mediaUploader.connectNumber = new ConnectNumber("0821234567", "secret", "", 0);
        // Only CM_SUBMIT events are recorded; assertUploaded reads the completed-screen request
        // from them.
        ViewUtils.registerEventListener(app, recorder, new Action.Filter(ActionType.CM_SUBMIT));
    }

    @After
    public void tearDown() {
        // Without this the listener would stay registered on the shared app after the test ends.
        ViewUtils.unregisterEventListener(recorder);
    }

    private <T extends ZoneActivity> T open(Class<T> screen, String key, String crop) {
        // Stored under id 42, the same value put in the intent's "id" extra below. The limits
        // maxwidth 40 and maxheight 30 produce the sizes the tests assert, and the port is the
        // running server's.
        app.cache.templatesByTime.put(42L, Template.fromXmlTag(ViewUtils.parseXml("<ui id='m' template='t'>"
                + "<upload mediatype='image' crop='" + crop + "' aspectx='' aspecty='' maxwidth='40' maxheight='30'"
                + " compressionratio='0.5' maxsize='1000000' key='" + key + "' ip='127.0.0.1' port='"
                + server.port + "' parent='p' completeduiid='ui.done' erroruiid='ui.error'/></ui>")));
        // setup() takes the screen through create, start and resume, which is when the tests
        // expect it to have started its capture or pick request.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("id", 42L)).setup().get();
    }

    private static void writePicture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 200x100 picture. Fitted into 40x30, the width limits it: 40/200 = 0.2, and
            // 100 x 0.2 = 20, so the result is 40x20.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The upload reached the server whole, at the template's size, and the completed screen was asked for. */
    private void assertUploaded(String key, int width, int height) throws Exception {
        // await waits up to 20 seconds for the server's line about this key. The server's log is
        // the failure message.
        assertTrue(String.valueOf(server.log), server.await("upload " + key, 20000).endsWith("stored"));
        File sent = app.mediaUploader.getCache(app).getCacheFile(key);
        // The file the uploader cached for the key must match the file the server saved, byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(server.folder.resolve(key)));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decodes only the header, so outWidth and outHeight are filled without loading pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(server.folder.resolve(key).toString(), size);
        assertEquals(width + "x" + height, size.outWidth + "x" + size.outHeight);
        // The submit may come after the server has stored the file, so this polls until at least
        // one event arrives, then checks the newest.
        BankServerRun.waitFor(() -> !requests.isEmpty(), 10000);
        EventBase done = requests.get(requests.size() - 1);
        assertEquals("fester.ui.get", done.getString("type"));
        assertEquals("ui.done", String.valueOf(done.getParcelable("key")));
        assertTrue(Arrays.toString(done.getParcelableArray("form")).contains(key));
    }

    @Test
    public void cameraPhotoIsScaledAndUploaded() throws Exception {
        TemplateCameraViewActivity camera = open(TemplateCameraViewActivity.class, "cam", "false");
        // Takes the next activity the screen started for a result; this one should be the camera
        // request.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the camera by writing the picture to the output path the screen chose.
        writePicture(new File(output.getPath()));
        // The result intent is empty because the picture is already at the output path.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertUploaded("cam.jpg", 40, 20);
    }

    /** The media store's row for the picked picture: its file path and type. */
    public static class PickedMedia extends ContentProvider {
        /**
         * Static and set by the test before the gallery result is delivered. query reads it
         * because Robolectric creates the provider instance itself.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Returns a single row with just the DATA column, whatever the URI, projection or
            // selection.
            MatrixCursor row = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            row.addRow(new Object[] {path});
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write operations do nothing; the test only reads.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Picked from the gallery and cropped square (blank aspect = 1:1) on the crop screen, then fitted to 40x30. */
    @Test
    public void galleryPictureIsCroppedScaledAndUploaded() throws Exception {
        Robolectric.setupContentProvider(PickedMedia.class, MediaStore.AUTHORITY);
        File picked = new File(app.getFilesDir(), "picked.png");
        writePicture(picked);
        PickedMedia.path = picked.getPath();
        TemplateGalleryViewActivity gallery = open(TemplateGalleryViewActivity.class, "pick", "true");
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK + " image/*", pick.intent.getAction() + " " + pick.intent.getType());
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Save does nothing until the starting crop area is placed, then saves once.
        assertTrue(BankServerRun.waitFor(() -> {
            // The click is repeated on each poll until the cropper finishes, for up to 10 seconds.
            cropper.findViewById(R.id.save).performClick();
            return cropper.isFinishing();
        }, 10000));
        // Hands the cropper's own result code and data back to the gallery screen, as the system
        // would.
        shadowOf(gallery).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertUploaded("pick.jpg", 40, 30);
    }

    /** A picture nearly as tall as wide is fitted by its height: 200x190 into 40x30 is 32x30. */
    @Test
    public void cameraPhotoIsFittedWithinBothLimits() throws Exception {
        TemplateCameraViewActivity camera = open(TemplateCameraViewActivity.class, "tall", "false");
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 200x190 picture: 40/200 = 0.2 would give 38 for the height, which is over 30. The
        // height limit gives 30/190, and 200 x 30/190 is about 31.6, so 32x30 is expected.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(200, 190, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertUploaded("tall.jpg", 32, 30);
    }
}
