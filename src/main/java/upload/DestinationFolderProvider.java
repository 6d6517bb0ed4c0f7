package upload;

/**
 * A screen that knows the cloud folder chosen as the destination of an upload.
 */
public interface DestinationFolderProvider {
    /**
     * The destination folder id, or null when none is chosen yet.
     */
    String getDestinationFolderId();
}
