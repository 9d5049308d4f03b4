package za.co.selvevo.connect.itt.gui.util.cropimage;

/**
 * The crop screen's hold on background work; cancelled when the screen pauses.
 */
final class CropResultListener {
    volatile boolean cancelled;
}
