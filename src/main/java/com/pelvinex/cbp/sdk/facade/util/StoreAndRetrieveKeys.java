/*
 * Writes one byte array to a file under the app's files directory and reads it back. The
 * constructor builds the directory and file paths from ContextHelper's context plus parts decoded
 * from a static byte table, so ContextHelper must be initialized before construction. writeToFile
 * creates the directory and the file when they are missing and replaces the content.
 * readFileToBytes returns the whole file, and fileExists requires both paths to exist. I/O
 * failures are rethrown as RuntimeException carrying only the original message, without the cause.
 */
package com.pelvinex.cbp.sdk.facade.util;

import android.content.Context;

import com.pelvinex.cbp.logging.DebugLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StoreAndRetrieveKeys
{
    private static final byte[] encodedBytes;
    private static int decodeKey;
    private static final String TAG;
    private String directoryName;
    /**
     * Starts as the bare name passed in, then setFilePath replaces it with the full path.
     */
    private String fileName;
    
    // Decodes a string from encodedBytes.
    private static String decodeString(final int valueSeed, final int lengthSeed, final int indexSeed) {
        int value = 67 - valueSeed;
        final int length = 31 - lengthSeed;
        final byte[] data = StoreAndRetrieveKeys.encodedBytes;
        final int start = 47 - indexSeed;
        final byte[] decoded = new byte[length];
        int position;
        int index;
        if (data == null) {
            position = 0;
            index = start;
            index++;
            value = start + value - 3;
        }
        else {
            position = 0;
            index = start;
        }
        while (true) {
            decoded[position] = (byte)value;
            if (++position == length) {
                return new String(decoded, 0).intern();
            }
            final byte step = data[index];
            index++;
            value = step + value - 3;
        }
    }
    
    public StoreAndRetrieveKeys(final String fileName) {
        this.fileName = fileName;
        this.setFilePath(ContextHelper.getApplicationContext());
    }
    
    private void setFilePath(final Context context) {
        // The directory path is the files directory plus one decoded part, and the file path is
        // that directory, a second decoded part, the given name and a third decoded part.
        this.directoryName = context.getFilesDir().getAbsolutePath() + decodeString(StoreAndRetrieveKeys.encodedBytes[29], StoreAndRetrieveKeys.encodedBytes[29], StoreAndRetrieveKeys.encodedBytes[36]);
        this.fileName = this.directoryName + decodeString(StoreAndRetrieveKeys.encodedBytes[29], StoreAndRetrieveKeys.encodedBytes[29] | 0xA, StoreAndRetrieveKeys.encodedBytes[36]) + this.fileName + decodeString(StoreAndRetrieveKeys.decodeKey >>> 2, -StoreAndRetrieveKeys.encodedBytes[38], -StoreAndRetrieveKeys.encodedBytes[38] & 0x7);
    }
    
    public boolean fileExists() {
        final File file = new File(this.fileName);
        return new File(this.directoryName).exists() && file.exists();
    }
    
    public byte[] readFileToBytes() {
        final File file = new File(this.fileName);
        // Casting to int sizes the buffer to the file length at this moment, and a single read
        // call is made to fill it.
        final int length = (int)file.length();
        final byte[] bytes = new byte[length];
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            in.read(bytes, 0, length);
            return bytes;
        }
        catch (FileNotFoundException ex) {
            throw new RuntimeException(ex.getMessage());
        }
        catch (IOException ex) {
            throw new RuntimeException(ex.getMessage());
        }
        finally {
            if (in != null) {
                try {
                    // A failure to close is only logged, so a read that has already finished still
                    // returns its bytes.
                    in.close();
                }
                catch (IOException ex) {
                    DebugLog.log(StoreAndRetrieveKeys.TAG, ex.getLocalizedMessage());
                }
            }
        }
    }
    
    public void writeToFile(final byte[] array) {
        FileOutputStream out = null;
        try {
            final File directory = new File(this.directoryName);
            // mkdir creates only the last level of the path, so the parent files directory must
            // already exist.
            if (!directory.exists() && !directory.mkdir()) {
                throw new RuntimeException(decodeString(StoreAndRetrieveKeys.encodedBytes[45], StoreAndRetrieveKeys.encodedBytes[45], StoreAndRetrieveKeys.encodedBytes[45] | 0x2B));
            }
            final File file = new File(this.fileName);
            if (!file.exists() && !file.createNewFile()) {
                throw new RuntimeException(decodeString(StoreAndRetrieveKeys.encodedBytes[45], -StoreAndRetrieveKeys.encodedBytes[7], StoreAndRetrieveKeys.encodedBytes[45]));
            }
            // The stream opens without append, so it truncates the file and each write replaces
            // the previous content.
            out = new FileOutputStream(file);
            out.write(array);
        }
        catch (FileNotFoundException ex) {
            throw new RuntimeException(ex.getMessage());
        }
        catch (IOException ex) {
            throw new RuntimeException(ex.getMessage());
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException ex) {
                    DebugLog.log(StoreAndRetrieveKeys.TAG, ex.getLocalizedMessage());
                }
            }
        }
    }
    
    static {
        encodedBytes = new byte[] { 126, -54, -65, -84, 47, 9, -6, -5, -65, 81, 4, 8, -81, 70, 18, -10, -1, 22, -12, -66, 39, 4, 9, -40, 39, 8, 12, -10, 1, 20, -2, 6, 10, -40, 42, 22, 13, -15, -27, 2, 17, 6, -12, 10, 57, 0, 22, 47, 9, -6, -5, -65, 81, 4, 8, -81, 70, 18, -10, -1, 22, -12, -66, 39, 4, 9, -40, 41, 6, 6, -4, -20 };
        StoreAndRetrieveKeys.decodeKey = 86;
        TAG = StoreAndRetrieveKeys.class.getSimpleName();
    }
}
