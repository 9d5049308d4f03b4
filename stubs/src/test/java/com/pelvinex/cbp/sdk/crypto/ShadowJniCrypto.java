/*
 * Emulates JniCrypto's native calls with JDK primitives: every key argument is hashed with SHA-256
 * into a 256-bit AES key, stream encryption is AES-CTR from an all-zero counter block,
 * authenticated encryption is AES-GCM with the 12-byte nonce placed before the output, and secrets
 * pass through PBKDF2-HMAC-SHA256 with 1000 rounds. The static storedKey is set by a() or g() and
 * shared by every instance. It keys e(), f(), h(), i(), n() and q(), so a test must call a() or
 * g() before any of those.
 */
package com.pelvinex.cbp.sdk.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the SDK's native crypto library (JniCrypto's natives; the device library is not in
 * the tree): the same primitives done with the JDK's ciphers on this host. The library is not
 * loaded. Keys: a() derives the storage key; b()/i() are the stored-key stream cipher (its own
 * inverse); c()/d() authenticated storage encryption; f() a MAC under a stored-key-wrapped key;
 * q()/n() sealing under the onboarding key; o()/p() passphrase encryption; l() a digest.
 */
@Implements(JniCrypto.class)
public class ShadowJniCrypto {
    private static byte[] storedKey;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected byte[] a(byte[] ep) {
        storedKey = sha256(ep);
        return storedKey.clone();
    }

    @Implementation
    protected byte[] b(byte[] ep, byte[] data) {
        return ctr(ep, data);
    }

    @Implementation
    protected byte[] c(byte[] ep, byte[] newEp) {
        return gcm(Cipher.ENCRYPT_MODE, ep, newEp);
    }

    @Implementation
    protected byte[] d(byte[] data, byte[] hash) {
        return gcm(Cipher.DECRYPT_MODE, data, hash);
    }

    @Implementation
    protected byte[] e(byte[] openPayload, byte[] cryptogram, byte[] wrapSignedSda) {
        return gcm(Cipher.DECRYPT_MODE, ctr(storedKey, cryptogram), openPayload);
    }

    @Implementation
    protected byte[] f(byte[] ep, byte[] fts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sha256(ctr(storedKey, ep)), "HmacSHA256"));
            return mac.doFinal(fts);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Implementation
    protected byte[] g(byte[] paddedPin, byte[] salt1, byte[] salt2) {
        storedKey = pbkdf2(new String(paddedPin, StandardCharsets.ISO_8859_1), concat(salt1, salt2));
        return storedKey.clone();
    }

    @Implementation
    protected byte[] h(byte[] ep, byte[] iv) {
        return f(ep, iv);
    }

    @Implementation
    protected byte[] i(byte[] ep) {
        return ctr(storedKey, ep);
    }

    @Implementation
    protected byte[] j(byte[] ep) {
        return sha256(ep);
    }

    @Implementation
    protected byte[] k(byte[] ep) {
        Arrays.fill(ep, (byte) 0);
        return ep;
    }

    @Implementation
    protected byte[] l(byte[] ep) {
        return sha256(ep);
    }

    @Implementation
    protected byte[] m(byte[] publicKey, byte[] ep) {
        return gcm(Cipher.ENCRYPT_MODE, publicKey, ep);
    }

    @Implementation
    protected byte[] n(byte[] ep) {
        return gcm(Cipher.DECRYPT_MODE, sealKey(), ep);
    }

    @Implementation
    protected byte[] o(byte[] flek, String action, String passphrase) {
        return gcm(Cipher.ENCRYPT_MODE, pbkdf2(passphrase, action.getBytes(StandardCharsets.UTF_8)), flek);
    }

    @Implementation
    protected byte[] p(byte[] decryptedFlek, String pin, String passphrase) {
        byte[] plain = gcm(Cipher.DECRYPT_MODE, pbkdf2(pin, new byte[0]), decryptedFlek);
        return gcm(Cipher.ENCRYPT_MODE, pbkdf2(passphrase, new byte[0]), plain);
    }

    @Implementation
    protected byte[] q(byte[] decryptedFlek) {
        return gcm(Cipher.ENCRYPT_MODE, sealKey(), decryptedFlek);
    }

    private static byte[] sealKey() {
        return sha256(concat("seal".getBytes(StandardCharsets.UTF_8), storedKey));
    }

    private static byte[] ctr(byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha256(key), "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** AES-GCM; the random 12-byte nonce leads the cipher text. */
    private static byte[] gcm(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec spec = new SecretKeySpec(sha256(key), "AES");
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] nonce = new byte[12];
                new SecureRandom().nextBytes(nonce);
                cipher.init(mode, spec, new GCMParameterSpec(128, nonce));
                return concat(nonce, cipher.doFinal(data));
            }
            cipher.init(mode, spec, new GCMParameterSpec(128, data, 0, 12));
            return cipher.doFinal(data, 12, data.length - 12);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    private static byte[] pbkdf2(String secret, byte[] salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            return factory.generateSecret(new PBEKeySpec(secret.toCharArray(), concat(salt, new byte[1]), 1000, 256))
                    .getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
