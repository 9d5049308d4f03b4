/*
 * Outcomes of MediaDownloadTask; each one except NO_CONNECT_DETAILS selects one result callback.
 */
package za.co.selvevo.connect.itt.net.util.media;

enum DownloadResult {
    SUCCESS,
    DOWNLOAD_ERROR,
    WRITE_ERROR,
    NO_CONNECT_DETAILS
}
