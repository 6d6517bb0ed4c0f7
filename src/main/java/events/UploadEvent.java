package events;

/**
 * Bus event: a file is uploaded and ready to share; carries its cache key, source id and direct
 * link.
 */
public class UploadEvent {
    public final String cacheKey;
    public final String sourceId;
    public final String directLink;

    public UploadEvent(String cacheKey, String sourceId, String directLink) {
        this.cacheKey = cacheKey;
        this.sourceId = sourceId;
        this.directLink = directLink;
    }
}
