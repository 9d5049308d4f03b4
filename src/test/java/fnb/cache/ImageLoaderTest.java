package fnb.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import za.co.selvevo.connect.session.FNBApp;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private final FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();

    @Test
    public void iconsAndSoundsLoadFromFilesTheServerSent() throws Exception {
        File images = new File(app.getFilesDir(), "images");
        images.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(images, "acct.icon"));
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        app.serviceManager.deleteStaleFiles();
        Bitmap icon = app.serviceManager.getBitmap("acct.icon", app);
        assertNotNull(icon);
        assertEquals(6, icon.getWidth());
        // an icon the app lacks is asked of the server once
        assertNull(app.serviceManager.getBitmap("absent.icon"));
        assertTrue(app.serviceManager.requestedIcons.contains("absent.icon"));

        File audio = new File(app.getFilesDir(), "audio");
        audio.mkdirs();
        File chime = new File(audio, "chime.ogg");
        new FileOutputStream(chime).close();
        assertEquals(Uri.fromFile(chime), SoundManager.resolveSoundUri(app, "chime.ogg"));
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), SoundManager.resolveSoundUri(app, "absent.ogg"));
        app.gcmManager.init(app);
        assertNotNull(app.gcmManager.getSoundId("chime.ogg"));
    }
}
