package za.co.selvevo.connect.itt.net;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the bank-server replacement (stubs/server/BankServer.java) on 127.0.0.1 with a folder of
 * screen files, keeps its request log, and sets the trust store for the run to its certificate.
 */
public final class BankServerRun implements Closeable {

    static {
        System.setProperty("javax.net.ssl.trustStore", "stubs/server/trust.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public final List<String> log = new CopyOnWriteArrayList<>();
    private final Process process;

    public BankServerRun(String folder) throws Exception {
        this(List.of("stubs/server/BankServer.java", folder));
    }

    /** Runs a replacement server's java program with its arguments until it logs that it is listening. */
    public BankServerRun(List<String> program) throws Exception {
        List<String> command = new ArrayList<>(program);
        command.add(0, Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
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
                throw new IllegalStateException("server did not start: " + log);
            }
            Thread.sleep(50);
        }
    }

    /** The first log line containing text, waiting up to ms while the main looper runs; null if none came. */
    public String await(String text, long ms) {
        String[] found = new String[1];
        waitFor(() -> {
            for (String line : log) {
                if (line.contains(text)) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        }, ms);
        return found[0];
    }

    /** Runs the main looper until condition holds or ms pass. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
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
