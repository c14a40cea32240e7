/*
 * In Downloader, a non-OK response fails before any start. Otherwise onDownloadStart comes once,
 * then progress per chunk while the length is known, then success or failure.
 */
package download;

/**
 * What a Downloader reports, on its own thread: the start with the length (-1 when the server gives none), the
 * progress, then the saved file's Uri or why it failed.
 */
public interface DownloadCallback {
    void onDownloadSuccess(Object uri);

    void onDownloadStart(long contentLength);

    /**
     * @param rate      bytes per second so far
     * @param remaining seconds left at that rate
     */
    void onDownloadProgress(int percentage, long rate, long remaining);

    void onDownloadFail(String errorInfo);
}
