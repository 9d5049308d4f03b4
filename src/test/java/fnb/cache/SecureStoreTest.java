package fnb.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import com.pelvinex.cbp.external.common.Base64;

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
}
