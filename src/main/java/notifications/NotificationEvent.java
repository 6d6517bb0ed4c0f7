package notifications;

/**
 * A notification as a push message announces it: its id, category (the notification type), title
 * and body.
 */
public class NotificationEvent {
    private String id;
    private String category;
    private String title;
    private String body;

    public String getId() {
        return id;
    }

    public void setNotificationId(String id) {
        this.id = id;
    }

    public String getType() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
