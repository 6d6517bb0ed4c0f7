package notification;

/**
 * Host-side callbacks: refresh the bars, and open the share screen of a folder.
 */
public interface NotificationMessageListener {
    void updateBars();

    void onResult(String sourceId, String folderName);
}
