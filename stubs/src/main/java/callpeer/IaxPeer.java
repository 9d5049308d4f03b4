/*
 * Unlike a real IAX2 server, each full frame goes out once and is never resent when no ACK comes
 * back. Incoming sequence numbers are copied into replies with no check for gaps, repeats or
 * order. All registrations and calls live only in this process's memory.
 */
package callpeer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the Asterisk server the app's IAX2 engine (app.call.AsteriskCallController) talks
 * to: a small IAX2 peer on UDP 127.0.0.1. It registers users with the call-token and MD5
 * challenge exchange (a wrong password gets REGREJ), accepts and, after a short ring, answers
 * calls the app places, records DTMF digits, hangs up from either side, places calls to a
 * registered user, and passes voice frames straight back to the app. It logs what it got.
 *
 * Run: java callpeer.IaxPeer [port] user:password ...   (then type "call USER NUMBER" or
 * "hangup" on stdin).
 */
public final class IaxPeer implements Runnable {
    // frame types, IAX subclasses, control subclasses, information elements
    static final int DTMF = 1, VOICE = 2, CONTROL = 4, IAX = 6;
    static final int NEW = 1, PING = 2, PONG = 3, ACK = 4, HANGUP = 5, REJECT = 6, ACCEPT = 7, AUTHREQ = 8,
            AUTHREP = 9, LAGRQ = 0x0b, LAGRP = 0x0c, REGREQ = 0x0d, REGAUTH = 0x0e, REGACK = 0x0f, REGREJ = 0x10,
            REGREL = 0x11, POKE = 0x1e, CALLTOKEN = 0x28;
    static final int C_RINGING = 3, C_ANSWER = 4;
    static final int IE_CALLED = 1, IE_CALLING = 2, IE_USERNAME = 6, IE_CAPABILITY = 8, IE_FORMAT = 9, IE_VERSION = 0x0b,
            IE_AUTHMETHODS = 0x0e, IE_CHALLENGE = 0x0f, IE_MD5 = 0x10, IE_REFRESH = 0x13, IE_CAUSE = 0x16,
            IE_DATETIME = 0x1f, IE_CAUSECODE = 0x2a, IE_TOKEN = 0x36;

    /** One call leg or registration exchange with the app. */
    static final class Leg {
        final int local;
        int remote;
        SocketAddress addr;
        int oseq, iseq;
        String user = "", number = "", challenge = "";
        byte[] format = {0, 0, 0, 2};
        boolean call, answered;
        final long start = System.currentTimeMillis();

        Leg(int local) {
            this.local = local;
        }
    }

    private final DatagramSocket socket;
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, SocketAddress> registered = new HashMap<>();
    private final Map<Integer, Leg> legs = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();
    private int nextCallNo = 100;
    /** Milliseconds between RINGING and ANSWER for a call the app places. */
    public long answerDelay = 300;

    public IaxPeer(int port) throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(this, "IaxPeer");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public synchronized void addUser(String user, String password) {
        accounts.put(user, password);
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    public void close() {
        later.shutdownNow();
        socket.close();
    }

    synchronized void log(String line) {
        log.add(line);
        System.out.println("[IaxPeer] " + line);
    }

    /** Calls a registered user from the given number; false when the user is not registered. */
    public synchronized boolean call(String user, String fromNumber) {
        SocketAddress addr = registered.get(user);
        if (addr == null) {
            return false;
        }
        Leg leg = newLeg(addr);
        leg.call = true;
        leg.user = user;
        leg.number = fromNumber;
        log("CALL " + fromNumber + " -> " + user);
        send(leg, IAX, NEW, ie(IE_VERSION, 0, 2), ie(IE_CALLED, user), ie(IE_CALLING, fromNumber), ie(IE_USERNAME, user),
                ie(IE_FORMAT, 0, 0, 0, 4), ie(IE_CAPABILITY, 0, 0, 0, 14));
        return true;
    }

    /** Hangs up every call in progress. */
    public synchronized void hangup() {
        for (Leg leg : new ArrayList<>(legs.values())) {
            if (leg.call) {
                log("HANGUP by peer " + leg.number);
                send(leg, IAX, HANGUP, ie(IE_CAUSE, "Normal Clearing"), ie(IE_CAUSECODE, 16));
                legs.remove(leg.local);
            }
        }
    }

    @Override
    public void run() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                receive(java.util.Arrays.copyOf(buf, p.getLength()), p.getSocketAddress());
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    log("ERROR " + e);
                }
            }
        }
    }

    private synchronized void receive(byte[] d, SocketAddress from) {
        if (d.length < 4) {
            return;
        }
        int src = ((d[0] & 0x7f) << 8) | (d[1] & 0xff);
        if ((d[0] & 0x80) == 0) {
            // mini voice frame: pass it back on the call it belongs to
            for (Leg leg : legs.values()) {
                // Asterisk would pass a call's audio on to the other party; here each voice frame,
                // mini or full, goes straight back to the app on the same call.
                if (leg.call && leg.remote == src && from.equals(leg.addr)) {
                    d[0] = (byte) ((leg.local >> 8) & 0x7f);
                    d[1] = (byte) leg.local;
                    sendRaw(d, from);
                }
            }
            return;
        }
        if (d.length < 12) {
            return;
        }
        int dst = ((d[2] & 0x7f) << 8) | (d[3] & 0xff);
        int type = d[10], sub = d[11] & 0xff;
        Map<Integer, byte[]> ies = type == IAX ? parseIes(d) : new HashMap<>();
        Leg leg = legs.get(dst);
        if (leg == null) {
            if (type != IAX || (sub != NEW && sub != REGREQ && sub != REGREL && sub != PING && sub != POKE)) {
                return;
            }
            leg = newLeg(from);
        }
        leg.remote = src;
        leg.addr = from;
        if (!(type == IAX && sub == ACK)) {
            leg.iseq = (d[8] + 1) & 0xff;
        }
        switch (type) {
            case DTMF:
                log("DTMF " + (char) d[11]);
                ack(leg, d);
                break;
            case VOICE:
                ack(leg, d);
                d[0] = (byte) (0x80 | ((leg.local >> 8) & 0x7f));
                d[1] = (byte) leg.local;
                d[2] = (byte) ((src >> 8) & 0x7f);
                d[3] = (byte) src;
                d[8] = (byte) leg.oseq++;
                d[9] = (byte) leg.iseq;
                log("VOICE " + (d.length - 12) + " bytes");
                sendRaw(d, from);
                break;
            case CONTROL:
                ack(leg, d);
                if (sub == C_ANSWER) {
                    leg.answered = true;
                    log("ANSWERED " + leg.user);
                } else if (sub == C_RINGING) {
                    log("RINGING " + leg.user);
                }
                break;
            case IAX:
                iax(leg, sub, ies, d);
                break;
            default:
                break;
        }
    }

    private void iax(Leg leg, int sub, Map<Integer, byte[]> ies, byte[] d) {
        switch (sub) {
            case REGREQ:
            case NEW: {
                String user = str(ies.get(IE_USERNAME));
                byte[] token = ies.get(IE_TOKEN);
                byte[] md5 = ies.get(IE_MD5);
                // Asterisk checks a returned call token against the one it issued; this peer takes
                // any non-empty token on the retry, including one it never sent.
                if (md5 == null && (token == null || token.length == 0)) {
                    // first request: hand out a call token, the exchange starts again with it
                    send(leg, IAX, CALLTOKEN, ie(IE_TOKEN, "t" + leg.local));
                    legs.remove(leg.local);
                } else if (md5 == null) {
                    leg.user = user;
                    leg.number = str(ies.get(IE_CALLED));
                    if (ies.containsKey(IE_FORMAT)) {
                        leg.format = ies.get(IE_FORMAT);
                    }
                    leg.challenge = Long.toString(System.nanoTime() % 1000000000L);
                    send(leg, IAX, sub == NEW ? AUTHREQ : REGAUTH, ie(IE_USERNAME, user), ie(IE_AUTHMETHODS, 0, 2),
                            ie(IE_CHALLENGE, leg.challenge));
                } else {
                    registerOrFail(leg, user, md5, true);
                }
                break;
            }
            case AUTHREP:
                if (registerOrFail(leg, leg.user, ies.get(IE_MD5), false)) {
                    leg.call = true;
                    log("CALL " + leg.user + " -> " + leg.number);
                    send(leg, IAX, ACCEPT, ie(IE_FORMAT, leg.format));
                    send(leg, CONTROL, C_RINGING);
                    final Leg ringing = leg;
                    later.schedule(() -> answer(ringing), answerDelay, TimeUnit.MILLISECONDS);
                }
                break;
            case ACCEPT:
                ack(leg, d);
                log("ACCEPTED " + leg.user);
                break;
            case HANGUP:
                ack(leg, d);
                log("HANGUP by app " + leg.number + " (" + str(ies.get(IE_CAUSE)) + ")");
                legs.remove(leg.local);
                break;
            case REJECT:
                ack(leg, d);
                log("REJECT by app " + leg.number + " (" + str(ies.get(IE_CAUSE)) + ")");
                legs.remove(leg.local);
                break;
            case REGREL:
                log("UNREGISTER " + str(ies.get(IE_USERNAME)));
                registered.remove(str(ies.get(IE_USERNAME)));
                send(leg, IAX, REGACK, ie(IE_USERNAME, str(ies.get(IE_USERNAME))), dateTime());
                legs.remove(leg.local);
                break;
            case PING:
            case POKE:
                send(leg, IAX, PONG);
                if (!leg.call) {
                    legs.remove(leg.local);
                }
                break;
            case LAGRQ:
                ack(leg, d);
                send(leg, IAX, LAGRP);
                break;
            default:
                break;
        }
    }

    /** Checks the MD5 answer; a registration gets REGACK or REGREJ, a call a REJECT on failure. */
    private boolean registerOrFail(Leg leg, String user, byte[] md5, boolean registration) {
        String pass = accounts.get(user);
        boolean ok = pass != null && md5 != null && md5Hex(leg.challenge + pass).equals(str(md5));
        if (registration) {
            log((ok ? "REGISTER " : "REGISTER FAILED ") + user);
            if (ok) {
                registered.put(user, leg.addr);
                // The refresh granted is always 60 seconds, whatever the app asked for, where
                // Asterisk takes the requested refresh within its configured bounds.
                send(leg, IAX, REGACK, ie(IE_USERNAME, user), dateTime(), ie(IE_REFRESH, 0, 60));
            } else {
                send(leg, IAX, REGREJ, ie(IE_CAUSE, "Registration Refused"), ie(IE_CAUSECODE, 29));
            }
            legs.remove(leg.local);
        } else if (!ok) {
            log("CALL REFUSED " + user);
            send(leg, IAX, REJECT, ie(IE_CAUSE, "Authentication failed"), ie(IE_CAUSECODE, 21));
            legs.remove(leg.local);
        }
        return ok;
    }

    private synchronized void answer(Leg leg) {
        if (legs.get(leg.local) == leg) {
            leg.answered = true;
            log("ANSWER " + leg.number);
            send(leg, CONTROL, C_ANSWER);
        }
    }

    private Leg newLeg(SocketAddress addr) {
        Leg leg = new Leg(nextCallNo++);
        leg.addr = addr;
        legs.put(leg.local, leg);
        return leg;
    }

    private void ack(Leg leg, byte[] d) {
        int ts = ((d[4] & 0xff) << 24) | ((d[5] & 0xff) << 16) | ((d[6] & 0xff) << 8) | (d[7] & 0xff);
        sendFrame(leg, IAX, ACK, ts, false);
    }

    private void send(Leg leg, int type, int sub, byte[]... ies) {
        sendFrame(leg, type, sub, (int) (System.currentTimeMillis() - leg.start), true, ies);
    }

    private void sendFrame(Leg leg, int type, int sub, int ts, boolean counted, byte[]... ies) {
        int len = 12;
        for (byte[] ie : ies) {
            len += ie.length;
        }
        byte[] f = new byte[len];
        f[0] = (byte) (0x80 | ((leg.local >> 8) & 0x7f));
        f[1] = (byte) leg.local;
        f[2] = (byte) ((leg.remote >> 8) & 0x7f);
        f[3] = (byte) leg.remote;
        f[4] = (byte) (ts >>> 24);
        f[5] = (byte) (ts >>> 16);
        f[6] = (byte) (ts >>> 8);
        f[7] = (byte) ts;
        f[8] = (byte) leg.oseq;
        f[9] = (byte) leg.iseq;
        f[10] = (byte) type;
        f[11] = (byte) sub;
        int n = 12;
        for (byte[] ie : ies) {
            System.arraycopy(ie, 0, f, n, ie.length);
            n += ie.length;
        }
        if (counted) {
            leg.oseq = (leg.oseq + 1) & 0xff;
        }
        sendRaw(f, leg.addr);
    }

    private void sendRaw(byte[] f, SocketAddress to) {
        try {
            socket.send(new DatagramPacket(f, f.length, to));
        } catch (Exception e) {
            log("ERROR " + e);
        }
    }

    private static Map<Integer, byte[]> parseIes(byte[] d) {
        Map<Integer, byte[]> ies = new HashMap<>();
        for (int i = 12; i + 2 <= d.length && i + 2 + (d[i + 1] & 0xff) <= d.length; i += 2 + (d[i + 1] & 0xff)) {
            ies.put(d[i] & 0xff, java.util.Arrays.copyOfRange(d, i + 2, i + 2 + (d[i + 1] & 0xff)));
        }
        return ies;
    }

    private static byte[] ie(int type, String value) {
        byte[] v = value.getBytes();
        byte[] out = new byte[2 + v.length];
        out[0] = (byte) type;
        out[1] = (byte) v.length;
        System.arraycopy(v, 0, out, 2, v.length);
        return out;
    }

    private static byte[] ie(int type, byte[] value) {
        byte[] out = new byte[2 + value.length];
        out[0] = (byte) type;
        out[1] = (byte) value.length;
        System.arraycopy(value, 0, out, 2, value.length);
        return out;
    }

    private static byte[] ie(int type, int... bytes) {
        byte[] v = new byte[bytes.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = (byte) bytes[i];
        }
        return ie(type, v);
    }

    private static byte[] dateTime() {
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        int date = ((c.get(java.util.Calendar.YEAR) - 2000) << 9) | ((c.get(java.util.Calendar.MONTH) + 1) << 5)
                | c.get(java.util.Calendar.DAY_OF_MONTH);
        int time = (c.get(java.util.Calendar.HOUR_OF_DAY) << 11) | (c.get(java.util.Calendar.MINUTE) << 5)
                | (c.get(java.util.Calendar.SECOND) / 2);
        return ie(IE_DATETIME, date >> 8, date, time >> 8, time);
    }

    private static String str(byte[] b) {
        return b == null ? "" : new String(b);
    }

    private static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void main(String[] args) throws Exception {
        int first = args.length > 0 && args[0].matches("\\d+") ? 1 : 0;
        IaxPeer peer = new IaxPeer(first == 1 ? Integer.parseInt(args[0]) : 4569);
        for (int i = first; i < args.length; i++) {
            String[] up = args[i].split(":", 2);
            peer.addUser(up[0], up.length > 1 ? up[1] : "");
        }
        System.out.println("[IaxPeer] listening on 127.0.0.1:" + peer.port());
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("call") && w.length == 3) {
                System.out.println(peer.call(w[1], w[2]) ? "calling" : "not registered");
            } else if (w[0].equals("hangup")) {
                peer.hangup();
            }
        }
        Thread.sleep(Long.MAX_VALUE);
    }
}
