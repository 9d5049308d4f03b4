/*
 * Keeps one RSA private key per environment in private shared preferences, AES-encrypted with a
 * key hashed from a bundled raw resource and stored beside its IV. generateAndStoreKeyPair()
 * creates and saves the key, while loadKey() and isStored() decrypt it again. The SHA-1 of the
 * current private key lives in a static holder that getKey() reads. Separate static helpers create
 * and use keystore signing keys on API 23 and above.
 */
package fnb.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import za.co.selvevo.connect.session.R;
import com.pelvinex.cbp.external.common.Base64;

public final class SecureStore {

    /**
     * Static, so all instances share it. It is set by key generation and by loadKey(), which
     * leaves it null when decryption fails.
     */
    static final AtomicReference<byte[]> cachedKey = new AtomicReference<byte[]>();
    private static final Queue<KeyPair> keyPairPool = new ConcurrentLinkedQueue<KeyPair>();
    public final String address;
    private static final String TAG = SecureStore.class.getSimpleName();
    public final int port = 36400;
    public final String environment;

    private SecureStore(String env, String server) {
        environment = env;
        address = server;
    }

    /** Uses the "live" environment when only that one has a stored key, otherwise the configured address. */
    public static final SecureStore fromPreferences(Context context) {
        String server = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString("GOMEZ_ADDRESS", "gateway.example");
        // Example: with no key stored for the configured server but one under "live", the store
        // uses the "live" entries yet keeps the configured address.
        return !hasStoredKey(context, server) ? hasStoredKey(context, "live") ? new SecureStore("live", server) : new SecureStore(server, server)
                : new SecureStore(server, server);
    }

    private static boolean hasStoredKey(Context context, String env) {
        // Only checks that the encrypted-key entry exists; it does not try to decrypt it.
        return context.getSharedPreferences("ext4", Context.MODE_PRIVATE).getString("oronobmovs-" + env, null) != null;
    }

    /**
     * Returns the digest of the private key, not the key itself, or null before any key is
     * generated or loaded.
     */
    public synchronized byte[] getKey() {
        return cachedKey.get();
    }

    public synchronized boolean isStored(Context context) {
        byte[] key = decryptStoredKey(context);
        return key != null;
    }

    /**
     * Returns the raw decrypted key, or null on failure, and replaces the shared digest with its
     * SHA-1.
     */
    public synchronized byte[] loadKey(Context context) {
        final byte[] key = decryptStoredKey(context);
        cachedKey.set(sha1(key));
        return key;
    }

    /**
     * Returns the Base64 public key, or an empty string if key creation throws. A failure while
     * saving is ignored: the digest is still set and the public key still returned.
     */
    public synchronized String generateAndStoreKeyPair(Context context) {
        String publicKeyB64 = "";
        try {
            KeyPair keyPair = keyPairPool.poll();
            if(keyPair == null) {
                KeyPairGenerator kgp = KeyPairGenerator.getInstance("RSA");
                kgp.initialize(2048);
                keyPair = kgp.generateKeyPair();
            }
            byte[] privateKey = keyPair.getPrivate().getEncoded();
            //Encrypt and save
            try {
                byte[] seed = md5ResourceKey(context);
                SecretKeySpec specKey = new SecretKeySpec(seed, "AES");
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Initialising without an IV lets the cipher choose one, which getIV() reads so it
                // can be stored for decryption.
                aes.init(Cipher.ENCRYPT_MODE, specKey);
                byte[] aesIv = aes.getIV();
                byte[] encryptedPrivateKey = aes.doFinal(privateKey);
                SharedPreferences prefs = context.getSharedPreferences("ext4", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("oronobmovs-" + environment, new String(Base64.encode(encryptedPrivateKey)));
                editor.putString("otherstuff-" + environment, new String(Base64.encode(aesIv)));
                editor.commit();
            } catch (Throwable t) {
            }
            cachedKey.set(sha1(privateKey));
            byte[] publicKey = keyPair.getPublic().getEncoded();
            publicKeyB64 = new String(Base64.encode(publicKey));
        } catch(Throwable t) {
        }
        return publicKeyB64;
    }

    /**
     * Reverses the save with the same derived key and the stored IV; any exception while decoding
     * or decrypting gives null.
     */
    private final byte[] decryptStoredKey(Context ctx) {
        byte[] key = null;
        try {
            byte[] seed = md5ResourceKey(ctx);
            SharedPreferences prefs = ctx.getSharedPreferences("ext4", Context.MODE_PRIVATE);
            String aesIvB64 = prefs.getString("otherstuff-" + environment, "");
            String aesDataB64 = prefs.getString("oronobmovs-" + environment, "");
            byte[] aesIv = Base64.decode(aesIvB64);
            byte[] aesData = Base64.decode(aesDataB64);
            SecretKeySpec specKey = new SecretKeySpec(seed, "AES");
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, specKey, new IvParameterSpec(aesIv));
            key = aes.doFinal(aesData);
        } catch (Throwable t) {
        }
        return key;
    }

    /**
     * Hashes the whole raw resource and copies the 16-byte MD5 digest into an AES-128 key, so
     * every call derives the same key while the resource is unchanged.
     */
    private static byte[] md5ResourceKey(Context ctx)
    {
        byte[] key = new byte[16];
        try
        {
            MessageDigest data = MessageDigest.getInstance("MD5");
            InputStream stream = ctx.getResources().openRawResource(R.raw.oops);
            byte[] buffer = new byte[1024];
            int read = 0;
            while((read = stream.read(buffer)) != -1)
                data.update(buffer, 0, read);
            stream.close();
            byte[] mdk = data.digest();
            System.arraycopy(mdk, 0, key, 0, 16);
        }
        catch(Throwable t)
        {
        }
        return key;
    }

    /**
     * Null in gives null out, which lets loadKey() clear the shared digest after a failed
     * decryption.
     */
    private static byte[] sha1(final byte[] bytes) {
        byte[] digestBytes = null;
        if(bytes != null)
        {
            try {
                MessageDigest mD = MessageDigest.getInstance("SHA1");
                digestBytes = mD.digest(bytes);
            } catch(Throwable t) {
            }
        }
        return digestBytes;
    }

    /**
     * Returns the Base64 public key of a new RSA signing key under alias, restricted to SHA-1
     * digests with PKCS#1 padding. It returns null below API 23 or if generation throws.
     */
    public static String createKeystoreKey(String alias)
    {
        String ret = null;
        if(Build.VERSION.SDK_INT >= 23) {
            loadKeyStore();
            try {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                kpg.initialize(new KeyGenParameterSpec.Builder(
                        alias,
                        KeyProperties.PURPOSE_SIGN)
                        .setDigests(KeyProperties.DIGEST_SHA1)
                        .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                        .setUserAuthenticationRequired(true)
                        .build());
                KeyPair keyPair = kpg.generateKeyPair();
                byte[] publicKey = keyPair.getPublic().getEncoded();
                ret = new String(Base64.encode(publicKey));
            } catch(Throwable t) {
            }
        }
        return ret;
    }

    /**
     * Loads the keystore with no parameters; returns null if the provider is missing or loading
     * throws.
     */
    private static KeyStore loadKeyStore() {
        KeyStore ks = null;
        try
        {
            ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
        }
        catch(Throwable t)
        {
        }
        return ks;
    }

    /**
     * Returns a SHA1withRSA signer initialised with the private key stored under alias. It returns
     * null below API 23, when the keystore cannot load, or when initialisation throws.
     */
    public static Signature initSigner(String alias) {
        Signature ret = null;
        if(Build.VERSION.SDK_INT >= 23) {
            try {
                KeyStore keyStore = loadKeyStore();
                if(keyStore != null) {
                    Signature signer = Signature.getInstance("SHA1withRSA");
                    signer.initSign((PrivateKey) keyStore.getKey(alias, null));
                    ret = signer;
                }
            } catch(Throwable t) {
            }
        }
        return ret;
    }
}
