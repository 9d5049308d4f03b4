package za.co.selvevo.connect.itt.util;

import java.util.concurrent.ThreadFactory;

/**
 * Makes daemon threads, so background work never keeps the process alive.
 */
public final class DaemonThreadFactory implements ThreadFactory {

    private static final DaemonThreadFactory INSTANCE = new DaemonThreadFactory();

    public static DaemonThreadFactory getInstance() {

        return INSTANCE;
    }

    @Override
    public Thread newThread(Runnable runnable) {

        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    }
}
