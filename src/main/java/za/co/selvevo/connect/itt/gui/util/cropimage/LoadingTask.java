package za.co.selvevo.connect.itt.gui.util.cropimage;

import java.util.concurrent.CountDownLatch;

/**
 * Runs under the progress dialog: has the starting crop area placed on the main thread and waits
 * for it.
 */
final class LoadingTask implements Runnable {
    final CropImageActivity activity;

    LoadingTask(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final CountDownLatch latch = new CountDownLatch(1);
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.loadRunnable.run();
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
