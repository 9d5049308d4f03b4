/*
 * Detects at construction whether the device has an NFC adapter and whether it is switched on, and
 * writes both flags as an nfc XML element.
 */
package za.co.selvevo.connect.itt.entity;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

@SuppressWarnings("deprecation")
public class NfcInfo extends BaseEntity {

    @SuppressWarnings("hiding")
    private static final String TAG = NfcInfo.class.getSimpleName();

    private boolean supported = false;
    private boolean enabled = false;

    /**
     * Both flags stay false when there is no NFC service, when the API level is below Gingerbread
     * MR1, or when anything throws. isEnabled is queried only when an adapter exists, which keeps
     * the null adapter from being dereferenced.
     */
    public NfcInfo(final Context ctx) {
        super("nfc");
        try {
            final NfcManager manager = (NfcManager) ctx.getSystemService(Context.NFC_SERVICE);
            NfcAdapter adapter = null;
            if (manager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    adapter = manager.getDefaultAdapter(); 
                }
            }
            supported = (adapter != null);
            enabled = supported ? adapter.isEnabled() : false;
        } catch (final Throwable t) { }
    }

    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "nfc");
        serializer.attribute(null, "supported", String.valueOf(supported));
        serializer.attribute(null, "enabled", String.valueOf(enabled));
        serializer.endTag(null, "nfc");
    }


}
