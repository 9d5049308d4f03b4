package app.call;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * UDP link of a controller to its IAX server: a daemon thread that opens the socket, schedules
 * the register and keep-alive tasks, counts down the latch and hands every datagram to the
 * controller. The recorder sends its mini frames through it as well.
 */
public final class IaxConnection extends Thread {
    private final AsteriskCallController controller;
    private final TimerTask registerTask;
    private final TimerTask keepAliveTask;
    private final CountDownLatch latch;
    private final int pingInterval;
    private volatile DatagramSocket socket;

    IaxConnection(AsteriskCallController controller, TimerTask registerTask, TimerTask keepAliveTask,
                  CountDownLatch latch, int pingInterval) {
        this.controller = controller;
        this.registerTask = registerTask;
        this.keepAliveTask = keepAliveTask;
        this.latch = latch;
        this.pingInterval = pingInterval > 0 ? pingInterval : 15000;
        setDaemon(true);
        start();
    }

    public static void send(IaxConnection connection, byte[] data) {
        DatagramSocket s = connection.socket;
        if (s != null && data != null && data.length > 0) {
            try {
                s.send(new DatagramPacket(data, data.length));
            } catch (Throwable t) {
            }
        }
    }

    /** The receive loop sees this within its 500 ms wait and closes the socket itself. */
    public void close() {
        socket = null;
        interrupt();
    }

    @Override
    public void run() {
        DatagramSocket s = null;
        try {
            s = new DatagramSocket();
            s.connect(InetAddress.getByName(controller.host), controller.port);
            s.setSoTimeout(500);
            socket = s;
            // startSession installs this connection right after constructing it, and the tasks
            // send through the installed connection: wait for it (at most 500 ms).
            for (int i = 0; i < 500 && controller.session.get() != this; i++) {
                Thread.sleep(1);
            }
            Timer timer = controller.timer.get();
            if (timer != null) {
                // The server is asked for a 60 s refresh, so registration repeats at that rate.
                if (registerTask != null) {
                    timer.schedule(registerTask, 0L, 60000L);
                }
                if (keepAliveTask != null) {
                    timer.schedule(keepAliveTask, pingInterval, pingInterval);
                }
            }
            latch.countDown();
            byte[] buf = new byte[4096];
            while (socket == s) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                AsteriskCallController.handlePacket(controller, buf, 0, packet.getLength());
            }
        } catch (Throwable t) {
        } finally {
            AsteriskCallController.closeSocket(s);
        }
    }
}
