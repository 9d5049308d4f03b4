package fnb.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.CloseUtil;

/**
 * An encrypting file store that reads and writes to the app's directory in private storage.
 */
public final class EncryptedFileStore {
    private static final String logTag = EncryptedFileStore.class.getSimpleName();

    private Context context;
    private byte[] cachedKey = null;
    private byte[] cachedIv = null;

    /**
     * Create a new encrypted file store.
     *
     * @param context The android context
     */
    public EncryptedFileStore(final Context context) {
        this.context = context;
    }

    /**
     * Compute the encryption key to use for file encryption.
     *
     * @return The generated key.
     */
    private byte[] computeKey() {
        byte[] key = new byte[16];
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[4096];
            in = this.context.getResources().openRawResource(R.raw.oops);
            int read = 0;
            while (-1 != (read = in.read(buffer))) {
                digest.update(buffer, 0, read);
            }

            key = digest.digest();

        } catch (final Exception ex) {

        } finally {
            CloseUtil.closeQuietly(in);
        }
        return key;
    }

    /**
     * Retrieve the cached key, or compute it.
     *
     * @return The static key to use for file encryption.
     */
    private byte[] getKey() {
        if (null == this.cachedKey) {
            this.cachedKey = computeKey();
        }
        return this.cachedKey;
    }

    /**
     * Get a {@link File} object representing a subfolder.
     *
     * @param store The {@link fnb.cache.StorageType} of the subfolder to read for.
     * @return The {@link File} representing the subfolder.
     */
    private File getStorageDir(StorageType store) {
        File storageDir = new File(this.context.getFilesDir(), "storage");
        storageDir.mkdirs();

        File typeDir = null;
        if (store != null) {
            typeDir = new File(storageDir, store.folderName);
            typeDir.mkdirs();
        }

        return typeDir;
    }

    /**
     * Resolve a file name inside the subfolder for the given type of storage.
     *
     * @param store The {@link fnb.cache.StorageType} of the subfolder.
     * @param file  The name of the file.
     * @return The {@link File} inside the subfolder, or {@code null} if the name leads outside it.
     */
    private File resolveFile(StorageType store, String file) {
        File storageDir = this.getStorageDir(store);
        File target = new File(storageDir, file);
        try {
            String base = storageDir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base) ? target : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the initialization vector to be used for encryption.
     *
     * @return the initialization vector to be used for encryption.
     */
    private byte[] getIv() {
        if (this.cachedIv == null) {
            this.cachedIv = new byte[]{-41, -33, 120, -10, -40, 43, -59, 38, -34, -82, 13, 20, 27, 112, 43, -42};
        }
        return this.cachedIv;
    }

    /**
     * Clear all the files in a type of storage.
     *
     * @param store The {@link fnb.cache.StorageType} to clear.
     */
    public final void clearType(StorageType store) {
        File[] files = this.listFiles(store);
        for (File file : files) {
            this.deleteFile(store, file.getName());
        }
    }

    /**
     * Delete a file.
     *
     * @param store The type of storage the file is stored in.
     * @param file  The name of the file.
     * @return true if the file was deleted successfully.
     */
    public final boolean deleteFile(final StorageType store, final String file) {
        boolean success = false;
        File target = this.resolveFile(store, file);
        if (target == null) {
            return false;
        }
        success = target.delete();
        return success;
    }

    public final boolean remove(final StorageType store, final String file) {
        return deleteFile(store, file);
    }

    /**
     * Write the given string to the given file in the given type of storage, after encrypting it.
     *
     * @param store     The {@link fnb.cache.StorageType} to write to.
     * @param file      The name of the file to write to.
     * @param dataToEnc The string to encrypt and write to the file.
     * @return true if the file was written successfully.
     */
    public final boolean writeEncrypted(StorageType store, String file, String dataToEnc) {
        boolean success = false;

        FileOutputStream out = null;
        try {
            SecretKeySpec key = new SecretKeySpec(this.getKey(), "AES");
            Cipher aesEnc = Cipher.getInstance("AES/CBC/PKCS5Padding");

            File target = this.resolveFile(store, file);
            if (target == null) {
                throw new IOException("Invalid file name");
            }
            if (target.exists()) {
                target.delete();
            }
            target.createNewFile();
            out = new FileOutputStream(target);

            aesEnc.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(this.getIv()));
            byte[] encdata = aesEnc.doFinal(dataToEnc.getBytes());
            out.write(encdata);

            success = true;

        } catch (final Throwable throwable) {
        } finally {
            CloseUtil.closeQuietly(out);
        }

        return success;
    }

    /**
     * Checks to see if a file exists.
     *
     * @param store The {@link fnb.cache.StorageType} of the file to check.
     * @param file  The name of the file to check.
     * @return true if the file exists.
     */
    public final boolean fileExists(StorageType store, String file) {
        File target = this.resolveFile(store, file);
        return target != null && target.exists();
    }

    /**
     * List all files
     *
     * @param store The {@link fnb.cache.StorageType} to list files from.
     * @return A {@link File} array of the files in the storage type.
     */
    public final File[] listFiles(StorageType store) {
        File storageDir = this.getStorageDir(store);

        final List<File> files = new ArrayList<File>();

        if (storageDir.exists() && storageDir.isDirectory()) {
            for (File file : storageDir.listFiles()) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files.toArray(new File[files.size()]);
    }

    /**
     * Read the given file from the storage type, after decrypting it.
     *
     * @param store The {@link fnb.cache.StorageType} of the file.
     * @param file  The name of the file to read.
     * @return the contents of the file as a {@link String}, or {@code null} if it is missing or unreadable.
     */
    public final String readDecrypted(StorageType store, String file) {
        String result = null;

        if (this.fileExists(store, file)) {
            InputStream inputStream = null;
            try {
                SecretKeySpec key = new SecretKeySpec(this.getKey(), "AES");
                Cipher aesEnc = Cipher.getInstance("AES/CBC/PKCS5Padding");
                final ByteArrayOutputStream dataReturned = new ByteArrayOutputStream();

                File target = this.resolveFile(store, file);
                if (target == null) {
                    throw new IOException("Invalid file name");
                }

                byte[] buffer = new byte[4096];
                byte[] decodedBytes = null;
                int bytesRead = 0;

                aesEnc.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(this.getIv()));

                inputStream = new FileInputStream(target);
                while (-1 != (bytesRead = inputStream.read(buffer))) {
                    decodedBytes = aesEnc.update(buffer, 0, bytesRead);

                    if (decodedBytes != null) {
                        dataReturned.write(decodedBytes, 0, decodedBytes.length);
                    }
                }

                decodedBytes = aesEnc.doFinal();
                if (decodedBytes != null) {
                    dataReturned.write(decodedBytes, 0, decodedBytes.length);
                }

                result = new String(dataReturned.toByteArray());

            } catch (final Throwable throwable) {

            } finally {
                CloseUtil.closeQuietly(inputStream);
            }
        }
        return result;
    }
}
