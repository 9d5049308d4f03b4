package fnb.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.pelvinex.cbp.external.common.Base64;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.templates.TemplateServicesViewActivity;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecureStoreTest {

    @Test
    public void makesRsaKeyPairAndSignsRequest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SecureStore store = SecureStore.fromPreferences(context);
        assertFalse(store.isStored(context));
        String publicKey = store.generateAndStoreKeyPair(context);
        assertTrue(store.isStored(context));

        // a fresh store finds the stored private key; the request is signed as PacketFactory signs it
        SecureStore again = SecureStore.fromPreferences(context);
        byte[] privateKey = again.loadKey(context);
        assertArrayEquals(MessageDigest.getInstance("SHA1").digest(privateKey), again.getKey());
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        PrivateKey signing = rsa.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
        byte[] request = "<request action=\"fester.ui.get\" />".getBytes();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(signing);
        signer.update(request);
        byte[] signature = signer.sign();

        PublicKey verifyKey = rsa.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey)));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(verifyKey);
        verifier.update(request);
        assertTrue(verifier.verify(signature));
    }

    /** Opens a services screen and taps its first control; returns the forms of the submit that follows, by key. */
    static Map<String, String> submitted(FNBApp app, String control, Runnable after) throws InterruptedException {
        List<EventBase> submits = new ArrayList<EventBase>();
        ViewUtils.registerEventListener(app, (c, event) -> submits.add(event), new Action.Filter(ActionType.CM_SUBMIT));
        Long id = app.cache.putTemplateByTime(Template.fromXmlTag(ViewUtils.parseXml("<ui id='f' template='services'>" + control + "</ui>")));
        TemplateServicesViewActivity screen = Robolectric.buildActivity(TemplateServicesViewActivity.class,
                new Intent(app, TemplateServicesViewActivity.class).putExtra("id", id)).setup().get();
        ((TableLayout) screen.findViewById(R.id.form)).getChildAt(0).performClick();
        after.run();
        for (int i = 0; i < 500 && submits.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Map<String, String> forms = new HashMap<String, String>();
        for (Parcelable form : submits.get(0).getParcelableArray("form")) {
            String[] keyValue = form.toString().split(" value:", 2);
            forms.put(keyValue[0].substring("key:".length()), keyValue[1]);
        }
        return forms;
    }

    @Test
    @Config(application = FNBApp.class)
    public void fingerprintPairKeyAndEnrolledFingerprintSignWithTheKeystoreKey() throws Exception {
        FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.USE_FINGERPRINT");
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        // the pairing screen sends the public half of a new keystore key
        Map<String, String> pairing = submitted(app, "<selectsubmit uiid='link.ui'/><formcontrol type='SELECT' key='go' label='Link'/>"
                + "<formcontrol type='FINGERPRINT_PAIR_KEY' key='pub' fingerprintkey='fp1'/>", () -> { });
        // on the sign-in screen a recognised finger signs the challenge with it
        Map<String, String> signIn = submitted(app, "<formcontrol type='FINGERPRINT' key='sig' label='Touch' fingerprintkey='fp1'"
                + " challenge='abc' successuiid='ok.ui'/>",
                finger::authenticationSucceeds);

        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(pairing.get("pub")))));
        verifier.update("abc".getBytes());
        assertTrue(verifier.verify(android.util.Base64.decode(signIn.get("sig"), android.util.Base64.DEFAULT)));
    }
}
