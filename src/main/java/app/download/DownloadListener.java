package app.download;

/**
 * Hears one download's progress. Calls come on the main thread; url says which download.
 */
public interface DownloadListener {

    void onDownloadStarted(String url);

    void onDownloadProgress(String url, long current, long total);

    /**
     * result: 0 done, 1 failed (the server or the transfer failed), any other value an error such
     * as no network, which DownloadUtils.showDownloadError explains.
     */
    void onDownloadFinished(String url, int result);
}
