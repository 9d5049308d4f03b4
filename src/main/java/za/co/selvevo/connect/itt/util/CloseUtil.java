package za.co.selvevo.connect.itt.util;

import java.io.Closeable;
import java.io.IOException;

public final class CloseUtil {

    /** Closes a stream or socket, ignoring null and any IOException. */
    public static void closeQuietly(Closeable closeable) {

        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
