/*
 * Gathers host card emulation status once in the constructor and writes it as an hce XML element.
 * Build string, stored UCN, security mode and lock-screen state are read on every device. The
 * other checks run only when the manager on the application object allows HCE, each gated by the
 * one before: the host card emulation feature, then enrolled certificates, then the default token
 * and device IDs. writeXml reads the allowed flag again, so the optional attributes appear only if
 * it is still set at write time.
 */
package za.co.selvevo.connect.itt.entity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import fnb.hce.VisaHceManager;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

public class HceInfo extends BaseEntity {

    @SuppressWarnings("hiding")
    private static final String TAG = HceInfo.class.getSimpleName();
    /**
     * Kept so writeXml can reach the application object and its HCE manager again.
     */
    private Context context;
    private boolean supported = false;
    private boolean activated = false;
    private boolean lockScreen = false;
    /**
     * These defaults stay in place when a check is skipped or throws, so each attribute still has
     * a value to write.
     */
    private String build = "";
    private String provisionedTokenId = "";
    private String instanceError = "";
    private String initializeError = "";
    private String certsError = "";
    private String ucn = "";
    private String security = "";
    private String deviceId = "";

    public HceInfo(final Context ctx) {
        super("hce");
        context = ctx;
        build = ctx.getString(R.string.build);
        final FNBApp app = (FNBApp) context.getApplicationContext();
        final VisaHceManager hceManager = app.hceManager;

        // The UCN comes from the private "hce" shared preferences of the manager's own context,
        // and is empty if none was stored.
        ucn = hceManager.context.getSharedPreferences("hce", Context.MODE_PRIVATE).getString("ucn", "");

        security = hceManager.getSecurityMode();

        try {
            // isKeyguardSecure needs API 16, so on older devices lockScreen stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
                if (km.isKeyguardSecure()) {
                    lockScreen = true;
                }
            }
        } catch (final Throwable t) { }

        if (hceManager.hceAllowed) {
            try {
                // The host card emulation feature constant needs API 19, so earlier devices report
                // unsupported and activation is never checked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    supported = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
                }
            } catch (final Throwable t) { }

            try {
                if (supported) {
                    activated = hceManager.hasEnrollCerts();
                }
            } catch (final Throwable t) { }

            instanceError = hceManager.sdkError;
            initializeError = hceManager.initError;
            certsError = hceManager.certError;

            // The token and device IDs are read only after certificates are confirmed. Each sits
            // in its own try, so a failure in one leaves the other unaffected.
            try {
                if (activated) {
                    provisionedTokenId = hceManager.getDefaultTokenId();
                }
            } catch (final Throwable t) { }

            try {
                if (activated) {
                    deviceId = hceManager.getDeviceId();
                }
            } catch (final Throwable t) { }
        }
    }

    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "hce");
        serializer.attribute(null, "build", build);
        serializer.attribute(null, "ucn", ucn);
        serializer.attribute(null, "security", security);
        serializer.attribute(null, "lockscreen", String.valueOf(lockScreen));
        final FNBApp app = (FNBApp) context.getApplicationContext();
        if (app.hceManager.hceAllowed) {
            serializer.attribute(null, "supported", String.valueOf(supported));
            serializer.attribute(null, "activated", String.valueOf(activated));
            serializer.attribute(null, "instanceerror", instanceError);
            serializer.attribute(null, "initializeerror", initializeError);
            serializer.attribute(null, "certserror", certsError);
            serializer.attribute(null, "provisionedtokenid", provisionedTokenId);
            serializer.attribute(null, "deviceid", deviceId);
        }
        serializer.endTag(null, "hce");
    }

}
