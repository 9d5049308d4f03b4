/*
 * One shared instance whose cancel sets the volatile cancelled flag on the given
 * CropResultListener.
 */
package za.co.selvevo.connect.itt.gui.util.cropimage;

final class CropTaskManager {
    private static final CropTaskManager instance = new CropTaskManager();

    static CropTaskManager getInstance() {
        return instance;
    }

    void cancel(CropResultListener listener) {
        listener.cancelled = true;
    }
}
