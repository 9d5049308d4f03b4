// Stands in for the bank's server (cannot be had): the registration service ("GOMEZ") and the tunnel ("FESTER")
// the app reaches through CM/SocketConnector. Same protocol: TLS, 4-byte big-endian length framing, XML.
// Screens and replies come only from the folder named on the command line:
//   fester.ui.get for key X  -> the <ui id="X" ...> element in X.xml
//   any other request type T -> T.xml (a full <response ...>/<update> is sent as is, any other content is
//                               wrapped in a code-0 <response>); without such a file a plain code-0 <response>
// Every frame received is logged on stdout, one line each ("registration ..." / "tunnel ...").
//
// Run: java stubs/server/BankServer.java FOLDER [REGISTRATION_PORT=36400] [TUNNEL_PORT=36401] [HOST=127.0.0.1]
// The certificate comes from -Dserver.keystore (default stubs/server/server.p12, password changeit).
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BankServer {

    static final Pattern TYPE = Pattern.compile("^<request[^>]*?\\stype=\"([^\"]*)\"");
    static final Pattern ID = Pattern.compile("^<request[^>]*?\\sid=\"([^\"]*)\"");
    static final Pattern KEY = Pattern.compile("<key id=\"([^\"]*)\"");

    static Path folder;
    static String host;
    static int tunnelPort;

    public static void main(String[] args) throws Exception {
        folder = Path.of(args[0]);
        int registrationPort = args.length > 1 ? Integer.parseInt(args[1]) : 36400;
        tunnelPort = args.length > 2 ? Integer.parseInt(args[2]) : 36401;
        host = args.length > 3 ? args[3] : "127.0.0.1";
        char[] password = System.getProperty("server.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("server.keystore", "stubs/server/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        InetAddress bind = InetAddress.getByName(host);
        ServerSocket registration = tls.getServerSocketFactory().createServerSocket(registrationPort, 50, bind);
        ServerSocket tunnel = tls.getServerSocketFactory().createServerSocket(tunnelPort, 50, bind);
        new Thread(() -> accept(tunnel, true)).start();
        System.out.println("listening registration " + host + ":" + registrationPort + " tunnel " + host + ":" + tunnelPort);
        accept(registration, false);
    }

    static void accept(ServerSocket server, boolean isTunnel) {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread session = new Thread(() -> serve(socket, isTunnel));
                session.setDaemon(true);
                session.start();
            } catch (Exception e) {
                System.out.println("accept failed " + e);
            }
        }
    }

    static void serve(Socket socket, boolean isTunnel) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            if (isTunnel) {
                send(out, "<welcome systemtime=\"" + System.currentTimeMillis() + "\"/>");
            }
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                String frame = new String(body, StandardCharsets.UTF_8);
                System.out.println((isTunnel ? "tunnel " : "registration ") + frame);
                System.out.flush();
                String reply = isTunnel ? answer(frame) : register(frame);
                if (reply != null) {
                    send(out, reply);
                }
                if (!isTunnel) {
                    return;
                }
            }
        } catch (Exception closed) {
            // the client closed the link
        }
    }

    static String register(String frame) {
        return "<response code=\"0\" type=\"fester.connection.details\" message=\"\" id=\"" + group(ID, frame)
            + "\"><fester host=\"" + host + "\" port=\"" + tunnelPort + "\"/></response>";
    }

    static String answer(String frame) throws Exception {
        if (frame.startsWith("<event type=\"ping\"")) {
            return "<event type=\"ping\"/>";
        }
        String type = group(TYPE, frame);
        if (type == null) {
            return null; // other events and pongs are only logged
        }
        String id = group(ID, frame);
        String head = "<response id=\"" + id + "\" type=\"" + type + "\"";
        if ("fester.ui.get".equals(type)) {
            String key = group(KEY, frame);
            String ui = element(read(key), "<ui id=\"" + key + "\"", "ui");
            return ui == null ? head + " code=\"0\" message=\"\"/>" : head + " code=\"0\" message=\"\">" + ui + "</response>";
        }
        String file = read(type);
        if (file == null) {
            return head + " code=\"0\" message=\"\"/>";
        }
        if (file.startsWith("<response")) {
            return head + file.substring("<response".length());
        }
        return file.startsWith("<update") ? file : head + " code=\"0\" message=\"\">" + file + "</response>";
    }

    /** The named file from the folder, compacted (no XML declaration, no whitespace between tags); null if absent. */
    static String read(String name) throws Exception {
        Path file = name == null ? null : folder.resolve(name + ".xml");
        if (file == null || !file.normalize().startsWith(folder.normalize()) || !Files.isRegularFile(file)) {
            return null;
        }
        return Files.readString(file).replaceAll("<\\?xml[^>]*\\?>", "").replaceAll(">\\s+<", "><").trim();
    }

    /** The element starting with start, up to its matching end tag (or the end of an empty element). */
    static String element(String text, String start, String name) {
        int from = text == null ? -1 : text.indexOf(start);
        if (from < 0) {
            return null;
        }
        int close = text.indexOf('>', from);
        if (text.charAt(close - 1) == '/') {
            return text.substring(from, close + 1);
        }
        Matcher tags = Pattern.compile("<(/?)" + name + "[\\s>/]").matcher(text);
        int depth = 0;
        for (int at = from; tags.find(at); at = tags.end()) {
            depth += tags.group(1).isEmpty() ? 1 : -1;
            if (depth == 0) {
                return text.substring(from, text.indexOf('>', tags.start()) + 1);
            }
        }
        return null;
    }

    static String group(Pattern pattern, String text) {
        Matcher m = pattern.matcher(text);
        return m.find() ? m.group(1) : null;
    }

    static void send(DataOutputStream out, String xml) throws Exception {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }
}
