/*
 * Names the kinds of encrypted storage, each mapped to its own subfolder under
 * EncryptedFileStore's storage directory.
 */
package fnb.cache;

public enum StorageType {
    TEMPLATE("templates"),
    DATA("data"),
    FENCE("fences"),
    BEACONFENCE("beaconfences"),
    BEACONRANGE("beaconranges"),
    TAB("tabs"),
    SETTING("settings");

    /**
     * Changing a value leaves files already written under the old folder unread.
     */
    String folderName;

    private StorageType(final String folderName) {
        this.folderName = folderName;
    }
}
