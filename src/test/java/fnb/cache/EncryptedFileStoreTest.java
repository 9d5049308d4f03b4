package fnb.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncryptedFileStoreTest {

    @Test
    public void roundTripsAndRefusesAnotherKey() throws Exception {
        EncryptedFileStore store = new EncryptedFileStore(RuntimeEnvironment.getApplication());
        String xml = "<setting name=\"a\" value=\"\u00e9t\u00e9 1\" />";
        assertTrue(store.writeEncrypted(StorageType.SETTING, "a", xml));
        assertEquals(xml, new EncryptedFileStore(RuntimeEnvironment.getApplication()).readDecrypted(StorageType.SETTING, "a"));
        File onDisk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage/settings/a");
        assertFalse(new String(java.nio.file.Files.readAllBytes(onDisk.toPath()), "ISO-8859-1").contains("setting"));

        // a store holding another key (the all-zero one a missing key source gives) cannot read it
        EncryptedFileStore other = new EncryptedFileStore(RuntimeEnvironment.getApplication());
        Field key = EncryptedFileStore.class.getDeclaredField("cachedKey");
        key.setAccessible(true);
        key.set(other, new byte[16]);
        String foreign = other.readDecrypted(StorageType.SETTING, "a");
        assertTrue(foreign == null || !foreign.equals(xml));

        assertFalse(store.writeEncrypted(StorageType.SETTING, "../../escape", xml));
        store.clearType(StorageType.SETTING);
        assertNull(store.readDecrypted(StorageType.SETTING, "a"));
    }

    @Test
    public void readsBackACharacterSplitAcrossTheReadChunks() {
        // the file is read 4096 bytes at a time and the cipher holds back its last 16-byte block,
        // so the first chunk decodes to 4080 bytes: the two bytes of \u00e9 fall on 4079 and 4080
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4079; i++) {
            text.append('a');
        }
        text.append("\u00e9 and more");
        EncryptedFileStore store = new EncryptedFileStore(RuntimeEnvironment.getApplication());
        assertTrue(store.writeEncrypted(StorageType.SETTING, "long", text.toString()));
        assertEquals(text.toString(), store.readDecrypted(StorageType.SETTING, "long"));
    }
}
