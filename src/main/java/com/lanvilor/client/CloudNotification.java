/*
 * Models one notification and maps its type and status strings to enums through linear lookups
 * that fall back to a NONE value. Instances come from the SDK's NotificationInfo, from a
 * NotificationEvent, or from flat values in the long constructor. Each path fills a different set
 * of fields: fromEvent leaves status, sender and created null, and fromSdkModel leaves the object
 * fields null. copyObjectFrom carries the object fields from one instance to another. Each type
 * also supplies a drawable id and a fixed title, and LISTED_TYPES names a subset of types.
 */
package com.lanvilor.client;

import android.text.TextUtils;

import com.lanvilor.R;
import com.lanvilor.sdk.models.NotificationInfo;

import java.util.Date;
import java.util.EnumSet;

import notifications.NotificationEvent;

public class CloudNotification extends SourceItem {

    public CloudNotification() {
        super();
    }

    /**
     * Each constant carries the exact string that getEnum matches against and toString returns.
     */
    public enum NotificationType {
        TYPE_NONE(""),
        TYPE_FILE_SHARED("fileShared"), TYPE_FOLDER_SHARED("folderShared"),
        TYPE_COMMENT("comment"), TYPE_BACKGROUND_FILE_CREATED("backgroundFileCreated"),
        TYPE_MESSAGE_RECEIVED("messageReceived"), TYPE_ACCESS_REQUESTED("accessRequested"),
        /**
         * This constant and TYPE_AFFILIATE_FRIEND_JOINED share the same string. getEnum scans in
         * declaration order, so that string always resolves to this constant.
         */
        TYPE_FRIEND_JOINED("affiliateFriendJoined"),
        TYPE_BACKGROUND_IMPORT_FINISHED("backgroundImportFinished"),
        TYPE_AFFILIATE_FRIEND_JOINED("affiliateFriendJoined"),
        TYPE_AFFILIATE_FRIEND_BECAME_PREMIUM("affiliateFriendBecamePremium"),
        TYPE_AFFILIATE_INFORM_TO_RECEIVE_REWARD("affiliateInformToReceiveReward");

        private String value;

        NotificationType(String t) {
            value = t;
        }

        /**
         * Null, empty or unknown text gives TYPE_NONE. Matching is exact and case-sensitive, for
         * example "comment" gives TYPE_COMMENT but "Comment" gives TYPE_NONE.
         */
        public static  NotificationType getEnum(String value) {
            if (!TextUtils.isEmpty(value)) {
                for ( NotificationType type :  NotificationType.values()) {
                    if (TextUtils.equals(type.toString(), value)) {
                        return type;
                    }
                }
            }
            return TYPE_NONE;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Returns an R.drawable id. Three affiliate types share the message icon, and TYPE_NONE
         * takes the default.
         */
        public int getImageType() {
            int imageTypeId;
            switch (this) {
                case TYPE_FILE_SHARED: imageTypeId = R.drawable.notifications_type_upload; break;
                case TYPE_FOLDER_SHARED: imageTypeId = R.drawable.notifications_type_folder; break;
                case TYPE_COMMENT: imageTypeId = R.drawable.notifications_type_comment; break;
                case TYPE_BACKGROUND_FILE_CREATED: imageTypeId = R.drawable.notifications_type_bg_file_created; break;
                case TYPE_MESSAGE_RECEIVED: imageTypeId = R.drawable.notifications_type_message; break;
                case TYPE_ACCESS_REQUESTED: imageTypeId = R.drawable.help; break;
                case TYPE_FRIEND_JOINED: imageTypeId = R.drawable.notifications_type_friend; break;
                case TYPE_BACKGROUND_IMPORT_FINISHED: imageTypeId = R.drawable.notifications_type_bg_import; break;
                case TYPE_AFFILIATE_FRIEND_JOINED:
                case TYPE_AFFILIATE_FRIEND_BECAME_PREMIUM:
                case TYPE_AFFILIATE_INFORM_TO_RECEIVE_REWARD: imageTypeId = R.drawable.notifications_type_message; break;
                default: imageTypeId = R.drawable.notifications_type_notification; break;
            }
            return imageTypeId;
        }

        /**
         * Fixed English labels that do not depend on the notification's own title. TYPE_NONE gives
         * an empty string.
         */
        public String getTitle() {
            switch (this) {
                case TYPE_FILE_SHARED: return "File shared";
                case TYPE_FOLDER_SHARED: return "Folder shared";
                case TYPE_COMMENT: return "Comment";
                case TYPE_BACKGROUND_FILE_CREATED: return "Background file created";
                case TYPE_MESSAGE_RECEIVED: return "Message";
                case TYPE_ACCESS_REQUESTED: return "Access requested";
                case TYPE_FRIEND_JOINED: return "Friend joined";
                case TYPE_BACKGROUND_IMPORT_FINISHED: return "Background import finished";
                case TYPE_AFFILIATE_FRIEND_JOINED: return "Affiliate friend joined";
                case TYPE_AFFILIATE_FRIEND_BECAME_PREMIUM: return "Affiliate friend became premium";
                case TYPE_AFFILIATE_INFORM_TO_RECEIVE_REWARD: return "Affiliate inform to receive reward";
                default: return "";
            }
        }
    }

    /**
     * Seven of the twelve types, so TYPE_NONE, TYPE_ACCESS_REQUESTED, both background types and
     * TYPE_AFFILIATE_FRIEND_JOINED are left out.
     */
    public static final EnumSet<NotificationType> LISTED_TYPES = EnumSet.of(
            NotificationType.TYPE_FILE_SHARED, NotificationType.TYPE_FOLDER_SHARED,
            NotificationType.TYPE_COMMENT, NotificationType.TYPE_MESSAGE_RECEIVED,
            NotificationType.TYPE_FRIEND_JOINED, NotificationType.TYPE_AFFILIATE_FRIEND_BECAME_PREMIUM,
            NotificationType.TYPE_AFFILIATE_INFORM_TO_RECEIVE_REWARD);

    public enum NotificationStatus {
        STATUS_NONE(""),
        STATUS_NEW("new"), STATUS_SEEN("seen"), STATUS_READ("read");

        private String value;

        NotificationStatus(String s) {
            value = s;
        }

        /**
         * Same lookup rule as NotificationType.getEnum. Null, empty or unknown text gives
         * STATUS_NONE.
         */
        public static  NotificationStatus getEnum(String value) {
            if (!TextUtils.isEmpty(value)) {
                for ( NotificationStatus status :  NotificationStatus.values()) {
                    if (TextUtils.equals(status.toString(), value)) {
                        return status;
                    }
                }
            }
            return NotificationStatus.STATUS_NONE;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private NotificationType type;
    private NotificationStatus status;
    private String sender;
    private Date created;
    private String title;
    private String body;
    private String objectId;
    private String objectUrl;
    private String objectName;
    private String objectOwner;

    /**
     * The type and status strings go through getEnum, so unknown values become the NONE constants.
     * The object fields stay null.
     */
    public static CloudNotification fromSdkModel(NotificationInfo sdkModel) {
        CloudNotification cloudModel = new CloudNotification();
        cloudModel.setSourceId(sdkModel.getId());
        cloudModel.title = sdkModel.getTitle();
        cloudModel.body = sdkModel.getBody();
        cloudModel.sender = sdkModel.getSender();
        // getEnum falls back to STATUS_NONE rather than returning null, so an unknown status is
        // stored as STATUS_NONE.
        cloudModel.status = NotificationStatus.getEnum(sdkModel.getStatus());
        if (cloudModel.status == null) {
            cloudModel.status = NotificationStatus.STATUS_NEW;
        }
        cloudModel.type = NotificationType.getEnum(sdkModel.getType());
        cloudModel.created = sdkModel.getCreated();
        return cloudModel;
    }

    /**
     * Sets only the id, title, body and type. Status, sender, created and the object fields stay
     * null.
     */
    public static CloudNotification fromEvent(NotificationEvent source) {
        CloudNotification result = new CloudNotification();
        result.setSourceId(source.getId());
        result.title = source.getTitle();
        result.body = source.getBody();
        result.type = NotificationType.getEnum(source.getType());
        return result;
    }

    /**
     * Copies the four object fields as references and overwrites the current values, including
     * with nulls from the source.
     */
    public void copyObjectFrom(CloudNotification source) {
        objectId = source.objectId;
        objectUrl = source.objectUrl;
        objectName = source.objectName;
        objectOwner = source.objectOwner;
    }

    public String getObjectName() { return objectName; }

    public String getObjectUrl() { return objectUrl; }

    public String getObjectOwner() { return objectOwner; }

    public String getObjectId() { return objectId; }

    public String getBody() { return body; }

    public Date getCreated() { return created; }

    public String getSender() { return sender; }

    public NotificationStatus getStatus() { return status; }

    /**
     * Returns the stored notification title, not the type's fixed label from
     * NotificationType.getTitle.
     */
    public String getTitle2() { return title; }

    public NotificationType getType() { return type; }

    public void setObjectName(String name) { this.objectName = name; }

    public void setObjectUrl(String url) { this.objectUrl = url; }

    public void setObjectOwner(String objectOwner) {
        this.objectOwner = objectOwner;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setStatus(NotificationStatus status) {
        this.status = status;
    }

    /**
     * Converts the type and status strings with getEnum, so unknown text gives the NONE constants.
     * The isDeleted argument is not stored in any field.
     */
    public CloudNotification(long localId, int schemaVersion, String sourceId,
                             String sourceRev, String type, String status, boolean isDeleted, String sender,
                             Date created, String title, String body, String objectId, String objectUrl,
                             String objectName, String objectOwner) {
        super(localId, schemaVersion, sourceId, sourceRev);
        this.type = NotificationType.getEnum(type);
        this.status = NotificationStatus.getEnum(status);
        this.sender = sender;
        this.created = created;
        this.title = title;
        this.body = body;
        this.objectId = objectId;
        this.objectUrl = objectUrl;
        this.objectName = objectName;
        this.objectOwner = objectOwner;
    }
}
