/*
 * Runs JailbreakDetector.inspect over one JailbreakInfo that holds eight server checks and
 * verifies the result written for each one. The checks cover the PACKAGE, FILE_WRITE, READ and
 * CONNECT types and one unknown type. Before the run, the test installs a fake package, uses the
 * app's files directory and opens a loopback listener, so each check type can produce both a true
 * and a false outcome. Each result is then serialized to XML and compared by its id and result
 * attributes.
 */
package fnb.jailbreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import za.co.selvevo.connect.itt.entity.JailbreakInfo;
import za.co.selvevo.connect.itt.entity.JbCheck;

import org.xmlpull.v1.XmlSerializer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JailbreakDetectorTest {

    /**
     * Builds each check from a map with the keys id, type and value, which JbCheck.fromMap reads.
     */
    private static JbCheck check(String id, String type, String value) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("id", id);
        m.put("type", type);
        m.put("value", value);
        return JbCheck.fromMap(m);
    }

    @Test
    public void runsEachServerCheckAndReportsItsResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo su = new PackageInfo();
        su.packageName = "x.su";
        // Registers x.su with the shadow package manager, so check 1 finds an installed package
        // and check 2, y.absent, does not.
        shadowOf(context.getPackageManager()).installPackage(su);
        File dir = context.getFilesDir();
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));

        JailbreakInfo info = new JailbreakInfo();
        info.checks.add(check("1", "PACKAGE", "x.su"));
        info.checks.add(check("2", "PACKAGE", "y.absent"));
        info.checks.add(check("3", "FILE_WRITE", dir.getPath()));
        // With a trailing slash the READ path names the existing files directory, so the expected
        // result is true. The same path with /absent appended is expected to be false.
        info.checks.add(check("4", "READ", dir.getPath() + "/"));
        info.checks.add(check("5", "READ", dir.getPath() + "/absent"));
        info.checks.add(check("6", "CONNECT", "127.0.0.1:" + listener.getLocalPort()));
        // The value has no host:port form, so the expected result is false.
        info.checks.add(check("7", "CONNECT", "no-port"));
        info.checks.add(check("8", "UNKNOWN", "x"));
        JailbreakDetector.inspect(context, info);
        listener.close();

        // Seven outcomes for eight checks: the size assertion requires the UNKNOWN check to add no
        // result. The remaining results must appear in check order with ids 1 to 7.
        String[] expected = {"true", "false", "true", "true", "false", "true", "false"};
        assertEquals(expected.length, info.results.size());
        for (int i = 0; i < expected.length; i++) {
            XmlSerializer xml = Xml.newSerializer();
            StringWriter text = new StringWriter();
            xml.setOutput(text);
            info.results.get(i).writeXml(xml);
            xml.endDocument();
            // The regex strips the element's opening name and its closing slash. For example, an
            // element written as <r id="3" result="true" /> becomes id="3" result="true", which is
            // then compared with the expected text.
            assertEquals("id=\"" + (i + 1) + "\" result=\"" + expected[i] + "\"", text.toString().replaceAll("^<[a-z]+ | ?/>$", ""));
        }
        // inspect must also record how long the run took.
        assertNotNull(info.timeTaken);
    }
}
