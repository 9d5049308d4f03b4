package za.co.selvevo.connect.itt.net.util.media;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.selvevo.connect.itt.net.BankServerRun;

/**
 * Runs the media-server replacement (stubs/server/MediaServer.java) on 127.0.0.1 with a fresh
 * folder, the given credentials and upload keys; keeps its log. Trust comes from BankServerRun.
 */
public final class MediaServerRun implements Closeable {

    public final List<String> log = new CopyOnWriteArrayList<>();
    public final Path folder;
    public final int port;
    private final Process process;

    public MediaServerRun(String number, String password, String uploadKeys) throws Exception {
        Class.forName(BankServerRun.class.getName()); // its static block sets the trust store
        folder = Files.createTempDirectory("media");
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "stubs/server/MediaServer.java", folder.toString(), String.valueOf(port),
                number, password, uploadKeys).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    log.add(line);
                }
            } catch (Exception ignored) {
                // process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
        for (long end = System.currentTimeMillis() + 60000; log.stream().noneMatch(l -> l.startsWith("listening")); ) {
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                close();
                throw new IllegalStateException("media server did not start: " + log);
            }
            Thread.sleep(50);
        }
    }

    /** The first log line containing text, waiting up to ms while the main looper runs; null if none came. */
    public String await(String text, long ms) {
        BankServerRun.waitFor(() -> log.stream().anyMatch(l -> l.contains(text)), ms);
        return log.stream().filter(l -> l.contains(text)).findFirst().orElse(null);
    }

    @Override
    public void close() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException ignored) {
        }
    }
}
