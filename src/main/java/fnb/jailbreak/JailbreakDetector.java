/*
 * Runs a configured list of device checks and stores one "true" or "false" result per check, plus
 * a start timestamp, elapsed milliseconds and whether the non-market install setting is on.
 * inspect clears earlier results, then handles each check by its type: writable file, installed
 * package, reachable host:port, or readable path. Package and socket probes go to two private
 * helpers, and checks of any other type get no result.
 */
package fnb.jailbreak;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

import za.co.selvevo.connect.itt.entity.JailbreakInfo;
import za.co.selvevo.connect.itt.entity.JbCheck;
import za.co.selvevo.connect.itt.entity.JbResult;

public class JailbreakDetector {

    private static final String TAG = JailbreakDetector.class.getSimpleName();

    public static JailbreakInfo inspect(Context context, JailbreakInfo info) {
        // results gathered before any error are kept and the info is always returned
        info.results.clear();
        long s = System.currentTimeMillis();
        info.timestamp = String.valueOf(s);
        // Stays true when the setting is missing, because the catch leaves it unchanged.
        boolean nonPlay = true;
        try {
            nonPlay = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
        } catch (Settings.SettingNotFoundException e) {}
        info.nonPlayAppAllowed = Boolean.toString(nonPlay);
        try {
            String f, v;
            // A throwable from any check ends the loop there, so later checks get no result.
            for (JbCheck check : info.checks) {
                v = check.value;
                switch (check.type) {
                    case "FILE_WRITE":
                        f = new File(v).exists() ? "true" : "false";
                        f = String.valueOf(f.equals("true") && new File(v).canWrite());
                        break;
                    case "PACKAGE":
                        f = String.valueOf(isPackageInstalled(context, v));
                        break;
                    case "CONNECT":
                        f = String.valueOf(isPortOpen(v));
                        break;
                    case "READ":
                        f = new File(v).exists() ? "true" : "false";
                        // A trailing slash means the path must also be a directory; without one,
                        // any readable file or directory passes.
                        if (v.endsWith("/"))
                            f = String.valueOf(f.equals("true") && new File(v).canRead() && new File(v).isDirectory());
                        else
                            f = String.valueOf(f.equals("true") && new File(v).canRead());
                        break;
                    default:
                        continue;
                }
                info.addResult(new JbResult(check.id, f));
            }
        } catch (Throwable ignored) {}
        info.timeTaken = String.valueOf(System.currentTimeMillis() - s);
        return info;
    }

    /**
     * Any package name the manager resolves counts as installed; only NameNotFoundException gives
     * false.
     */
    private static boolean isPackageInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private static boolean isPortOpen(String uri) {
        // Expects host:port; with no colon it returns false without opening a socket, and a
        // non-numeric port also ends as false through the catch.
        if (uri.indexOf(":") == -1)
            return false;
        boolean isOpen = true;
        Socket sock = null;
        try {
            String[] parts = uri.split(":");
            String host = parts[0];
            int port = Integer.parseInt(parts[1]);
            sock = new Socket();
            // Waits up to 3000 ms; a refusal, a timeout or a bad host all land in the catch and
            // give false.
            sock.connect(new InetSocketAddress(host, port), 3000);
            isOpen = sock.isConnected();
        } catch (Exception e) {
            isOpen = false;
        } finally {
            // Close runs only after a successful connect, and an error while closing leaves the
            // result true.
            if (isOpen) {
                try {
                    sock.close();
                    isOpen = true;
                } catch (Exception e) {
                }
            }
        }
        return isOpen;
    }
}
