package za.co.selvevo.connect.itt.net.util.media;

import java.io.Closeable;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import za.co.selvevo.connect.itt.net.BankServerRun;

/**
 * Runs the media-server replacement (stubs/server/MediaServer.java) on 127.0.0.1 with a fresh
 * folder, the given credentials and upload keys; keeps its log. Trust comes from BankServerRun.
 */
public final class MediaServerRun implements Closeable {

    public final List<String> log;
    public final Path folder;
    public final int port;
    private final BankServerRun run;

    public MediaServerRun(String number, String password, String uploadKeys) throws Exception {
        folder = Files.createTempDirectory("media");
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        run = new BankServerRun(List.of("-Djava.awt.headless=true", "stubs/server/MediaServer.java", folder.toString(),
                String.valueOf(port), number, password, uploadKeys));
        log = run.log;
    }

    /** The first log line containing text, waiting up to ms while the main looper runs; null if none came. */
    public String await(String text, long ms) {
        return run.await(text, ms);
    }

    @Override
    public void close() {
        run.close();
    }
}
