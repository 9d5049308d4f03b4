// Stands in for the bank's media server (cannot be had): the media channel the app opens through
// itt.net.util.media.MediaConnection / SocketMessageChannel. Same protocol: TLS; salt, then user and hex MD5(salt+password),
// answer byte (1 = refused); mode byte 5 upload, 6 download, 7 thumbnail; files travel in DataPackets
// (status, length, offset, checksum, key, media type [, data]) with the SHA-1 hex of the whole file as checksum.
// Files are kept by key in FOLDER (file name = key). Uploads are taken only for the keys named in UPLOAD_KEYS
// (the keys the bank server hands out) and only when their checksum holds; anything else is answered 1 (failure).
// A download of a key not in FOLDER is answered with a status-2 ("gone") packet.
// Every step is logged on stdout, one line each ("login ...", "upload ...", "download ...").
//
// Run: java stubs/server/MediaServer.java FOLDER PORT CONNECT_NUMBER PASSWORD [UPLOAD_KEYS=k1,k2] [HOST=127.0.0.1]
// The certificate comes from -Dserver.keystore (default stubs/server/server.p12, password changeit).
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MediaServer {

    static final int CHUNK = 31 * 1024;

    static Path folder;
    static String number, password;
    static List<String> uploadKeys;

    public static void main(String[] args) throws Exception {
        folder = Path.of(args[0]);
        Files.createDirectories(folder);
        int port = Integer.parseInt(args[1]);
        number = args[2];
        password = args[3];
        uploadKeys = Arrays.asList((args.length > 4 ? args[4] : "").split(","));
        String host = args.length > 5 ? args[5] : "127.0.0.1";
        char[] storePassword = System.getProperty("server.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("server.keystore", "stubs/server/server.p12"))) {
            keys.load(in, storePassword);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, storePassword);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        ServerSocket server = tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName(host));
        System.out.println("listening media " + host + ":" + port);
        while (true) {
            Socket socket = server.accept();
            Thread session = new Thread(() -> serve(socket));
            session.setDaemon(true);
            session.start();
        }
    }

    static void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            salt = HexFormat.of().formatHex(salt).substring(0, 16).getBytes(StandardCharsets.ISO_8859_1);
            out.write(salt.length);
            out.write(salt);
            out.flush();
            String user = new String(in.readNBytes(in.read()), StandardCharsets.ISO_8859_1);
            String hash = new String(in.readNBytes(in.read()), StandardCharsets.ISO_8859_1);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(salt);
            String expected = String.format("%032x", new BigInteger(1, md5.digest(password.getBytes(StandardCharsets.ISO_8859_1))));
            boolean ok = number.equals(user) && expected.equals(hash);
            log("login " + user + (ok ? " ok" : " refused"));
            out.write(ok ? 0 : 1);
            out.flush();
            if (!ok) {
                return;
            }
            int mode = in.read();
            if (mode == 5) {
                upload(in, out);
            } else if (mode == 6 || mode == 7) {
                byte[] key = new byte[in.readInt()];
                in.readFully(key);
                download(new String(key, StandardCharsets.ISO_8859_1), mode == 7, out);
            } else {
                log("mode " + mode + " unknown");
            }
        } catch (Exception e) {
            log("closed " + e);
        }
    }

    static void upload(DataInputStream in, DataOutputStream out) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String[] packet;
        while (true) {
            int status = in.read();
            in.readLong(); // length
            in.readLong(); // offset
            packet = new String[] {field(in), field(in), field(in)}; // checksum, key, media type
            if (status != 0) {
                break;
            }
            data.write(in.readNBytes(in.readInt()));
        }
        String checksum = packet[0], key = packet[1];
        String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data.toByteArray()));
        boolean stored = uploadKeys.contains(key) && sha1.equals(checksum) && !key.contains("/") && !key.startsWith(".");
        if (stored) {
            Files.write(folder.resolve(key), data.toByteArray());
        }
        log("upload " + key + " type " + packet[2] + " " + data.size() + " bytes sha1 " + sha1
            + (stored ? " stored" : uploadKeys.contains(key) ? " bad checksum" : " unknown key"));
        out.write(stored ? 0 : 1);
        out.flush();
    }

    static void download(String key, boolean thumbnail, DataOutputStream out) throws Exception {
        Path file = folder.resolve(key).normalize();
        if (!file.startsWith(folder.normalize()) || !Files.isRegularFile(file)) {
            log("download " + key + " gone");
            packet(out, 2, 0, 0, "", key, "", null);
            return;
        }
        byte[] data = Files.readAllBytes(file);
        String type = "3";
        BufferedImage image = ImageIO.read(file.toFile());
        if (image != null) {
            type = "1";
            if (thumbnail) {
                data = thumbnail(image);
            }
        }
        String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
        for (int offset = 0; offset < data.length; offset += CHUNK) {
            packet(out, 0, data.length, offset, sha1, key, type,
                Arrays.copyOfRange(data, offset, Math.min(data.length, offset + CHUNK)));
        }
        packet(out, 1, data.length, data.length, sha1, key, type, null);
        log("download " + key + (thumbnail ? " thumbnail " : " ") + data.length + " bytes sha1 " + sha1);
    }

    /** A 96-pixel-high PNG of the image. */
    static byte[] thumbnail(BufferedImage image) throws Exception {
        int height = Math.min(96, image.getHeight());
        int width = Math.max(1, image.getWidth() * height / image.getHeight());
        BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        small.getGraphics().drawImage(image.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(small, "png", bytes);
        return bytes.toByteArray();
    }

    static String field(DataInputStream in) throws Exception {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    static void packet(DataOutputStream out, int status, long length, long offset, String checksum, String key,
                       String mediaType, byte[] data) throws Exception {
        out.write(status);
        out.writeLong(length);
        out.writeLong(offset);
        for (String text : new String[] {checksum, key, mediaType}) {
            byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            out.writeInt(bytes.length);
            out.write(bytes);
        }
        if (status == 0) {
            out.writeInt(data.length);
            out.write(data);
        }
        out.flush();
    }

    static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
