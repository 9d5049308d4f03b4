package za.co.selvevo.connect.itt.net.util.media;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Opens one connection per download. Both methods are static synchronized on this class, so only
 * one download of either kind runs at a time across all threads.
 */
public final class MediaDownloader {

    /** Class variables constant */
    private final static String TAG = MediaDownloader.class.getSimpleName();

    /**
     * Downloads a file to the given output file
     *
     * @param sessionKey The key of the media to download
     * @param host The host
     * @param port The port
     * @param connectNumber The Connect number
     * @param password The Connect password
     * @param outputFile The file to read to
     * @throws IOException When reading or writing fails
     * @throws InterruptedException When the thread is interrupted
     * @throws GeneralSecurityException On a security failure
     */
    public static synchronized void download(String host, int port, String connectNumber, String password,
                                             String sessionKey, File outputFile)
            throws IOException, InterruptedException, GeneralSecurityException {
        MediaConnection channel = null;
        try {
            // establish channel session
            channel = new MediaConnection(host, port, connectNumber, password, 7);

            // write file details to download
            channel.writeString(sessionKey);

            // read file
            channel.download(outputFile, null);

        } catch (Exception ex) {
            throw ex;
        } finally {
            // channel stays null if the constructor throws, and then there is nothing to close.
            if (channel != null) {
                channel.close();
            }

            // The pause runs on success and failure while the class lock is still held, so the
            // next download starts at least 50 ms after this connection closes. An interrupt here
            // throws InterruptedException in place of any exception already propagating.
            Thread.sleep(50);
        }
    }

    /**
     * Downloads a file to the given output file, reporting progress
     *
     * @param sessionKey The key of the media to download
     * @param host The host
     * @param port The port
     * @param connectNumber The Connect number
     * @param password The Connect password
     * @param outputFile The file to read to
     * @param progressListener Receives the download progress
     * @throws IOException When reading or writing fails
     * @throws InterruptedException When the thread is interrupted
     * @throws GeneralSecurityException On a security failure
     */
    public static synchronized void downloadWithProgress(String host, int port, String connectNumber, String password,
                                         String sessionKey, File outputFile, ProgressListener progressListener)
            throws IOException, InterruptedException, GeneralSecurityException {
        // Differs from download only in passing progressListener through and in the last
        // MediaConnection argument.
        MediaConnection channel = null;
        try {
            // establish channel session
            channel = new MediaConnection(host, port, connectNumber, password, 6);

            // write file details to download
            channel.writeString(sessionKey);

            // read file
            channel.download(outputFile, progressListener);

        } catch (Exception ex) {
            throw ex;
        } finally {
            if (channel != null) {
                channel.close();
            }

            Thread.sleep(50);
        }
    }
}
