package fnb.cache;

import android.app.AppComponentFactory;
import android.app.Application;
import android.security.keystore.KeyGenParameterSpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host part: the device's "AndroidKeyStore" JCA provider, which the platform installs as the app's process starts
 * and the Robolectric host lacks. Installed here as the host makes the app (AppComponentFactory.instantiateApplication);
 * offers what SecureStore asks of it: the key store (load, getKey), keeping private keys by alias for the run, and the
 * RSA key pair generator set up by a KeyGenParameterSpec (alias, key size), whose keys the JDK makes.
 */
@Implements(AppComponentFactory.class)
public class ShadowAndroidKeyStore {

    static final Map<String, PrivateKey> keys = new ConcurrentHashMap<String, PrivateKey>();

    @Implementation
    protected Application instantiateApplication(ClassLoader cl, String className) throws ReflectiveOperationException {
        // anew each run: a provider left by another sandbox would hand out that sandbox's classes
        Security.removeProvider("AndroidKeyStore");
        Provider provider = new Provider("AndroidKeyStore", 1.0, "host stand-in") {
        };
        provider.put("KeyStore.AndroidKeyStore", Store.class.getName());
        provider.put("KeyPairGenerator.RSA", Generator.class.getName());
        Security.addProvider(provider);
        return (Application) cl.loadClass(className).newInstance();
    }

    public static class Store extends KeyStoreSpi {
        public void engineLoad(InputStream stream, char[] password) { }
        public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
        // not asked for by the app
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Certificate engineGetCertificate(String alias) { return null; }
        public Date engineGetCreationDate(String alias) { return null; }
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        public void engineDeleteEntry(String alias) { throw new UnsupportedOperationException(); }
        public Enumeration<String> engineAliases() { throw new UnsupportedOperationException(); }
        public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
        public int engineSize() { return keys.size(); }
        public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    }

    public static class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        public void initialize(int keysize, SecureRandom random) { throw new UnsupportedOperationException(); }

        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
        }

        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
                rsa.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair pair = rsa.generateKeyPair();
                keys.put(spec.getKeystoreAlias(), pair.getPrivate());
                return pair;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
