package app.events;

/**
 * Bus event carrying the download link data of an uploaded file: its id, download page and the
 * name of its cached copy.
 */
public final class DownloadLinkEvent {
    public final String id;
    public final String downloadPage;
    public final String cachedFileName;

    public DownloadLinkEvent(String id, String downloadPage, String cachedFileName) {
        this.id = id;
        this.downloadPage = downloadPage;
        this.cachedFileName = cachedFileName;
    }
}
