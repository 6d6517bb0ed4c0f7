/*
 * Binds rows of a FeedContentsCursor into FeedListViewView items, with one view type per
 * operation-type enum value. bindView reads the operation type, notification type and status, then
 * builds the main text from the operation type. That text is a plural with the group count or a
 * quoted single file name, a title, or a relative-time header. Header rows stop once icon and
 * selection are set. Other rows also get an avatar or icon, a background for new items, and
 * type-specific extra text, source id and action badge through updateStatusBadge. A row is shown
 * activated when its source id equals selectedItemId, and changing that id refreshes the list.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.app.R;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudNotification;
import com.lanvilor.client.SourceItemMap;
import com.lanvilor.core.AvatarLoader;
import com.lanvilor.core.FeedContentsCursor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.TimeTypes;
import com.lanvilor.utils.Log;
import com.lanvilor.views.items.FeedListViewView;
import com.lanvilor.views.items.FeedListViewView_;

public class FeedAdapter extends BaseCursorAdapter {

    public interface FeedItemListener { }
    /**
     * Handed to every bound item, and nothing in this class ever assigns it except setListener.
     */
    private FeedItemListener listener;
    /**
     * Compared with each row's source id to set the activated state, and null means no row is
     * selected.
     */
    private String selectedItemId;

    public FeedAdapter(Context context, Cursor cursor, int flags) {
        super(context, null, flags);
    }

    @Override
    public int getItemViewType(int position) {
        // Moves the shared cursor, and requires it to be a FeedContentsCursor or the cast throws.
        FeedContentsCursor cursor = (FeedContentsCursor) getCursor();
        cursor.moveToPosition(position);
        // The view type is the enum's value, and ListView needs it to lie between 0 and
        // getViewTypeCount()-1.
        return CloudContract.OperationTypeValues.getEnum
                (cursor.getInt("operation_type")).getValue();
    }

    @Override
    public int getViewTypeCount() {
        return CloudContract.OperationTypeValues.values().length;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        FeedListViewView item = (FeedListViewView) view;
        FeedContentsCursor feedCursor = (FeedContentsCursor) cursor;
        // Recovers the operation enum by moving the cursor to its own position and mapping the
        // type value back.
        CloudContract.OperationTypeValues operationType =
                CloudContract.OperationTypeValues.getEnum(getItemViewType(cursor.getPosition()));
        CloudNotification.NotificationType type =
                CloudNotification.NotificationType.getEnum(feedCursor.getString("notification_type"));
        CloudNotification.NotificationStatus status =
                CloudNotification.NotificationStatus.getEnum(feedCursor.getString("status"));

        String itemSourceId = feedCursor.getSourceId();
        item.setItemType(operationType);
        item.setNotificationId(itemSourceId);
        item.setPosition(feedCursor.getPosition());
        item.setItemInteractionListener(listener);

        item.setNotification(type, status);

        String notificationSourceId = feedCursor.getSourceId();
        String text = "";
        int groupCount = 0;
        // A grp_count that cannot be parsed leaves groupCount at 0.
        try {
            groupCount = feedCursor.getInt("grp_count");
        } catch (NumberFormatException e) {
            // unparsable group count: keep 0
        }

        SourceItemMap filesMap;
        // A file name is looked up only for a single-item group with a source id and a file map.
        // For example, grp_count 1 with a mapped file named a.txt gives filesCount "\"a.txt\"",
        // while grp_count 3 gives "3". The plural form always follows groupCount.
        final CloudFile singleFileInfo = (groupCount == 1 && !TextUtils.isEmpty(notificationSourceId)
                && (filesMap = (SourceItemMap) feedCursor.getAdditionalObj("CLOUD_FILES_MAP")) != null)
                ? (CloudFile) filesMap.get(notificationSourceId)
                : null;
        String filesCount = (singleFileInfo != null) ? "\"" + singleFileInfo.getName() + "\"" : groupCount + "";
        switch (operationType) {
            case TYPE_RESTORE_FOLDER:
                text = context.getResources().getQuantityString(
                        R.plurals.num_files_restored, groupCount, filesCount);
                break;
            case TYPE_RESTORE_FILE:
                text = context.getResources().getQuantityString(
                        R.plurals.num_files_restored, groupCount, filesCount);
                break;
            case TYPE_NOTIFICATION:
                text = feedCursor.getString("title");
                break;
            case TYPE_HEADER:
                // Header text comes from the time count and the time type columns.
                text = FeedContentsCursor.getTimeText(feedCursor.getInt("time_count"),
                        TimeTypes.getEnum(feedCursor.getInt("time_type")));
                break;
            case TYPE_UPLOAD:
                text = context.getResources().getQuantityString(
                        R.plurals.num_files_uploaded, groupCount, filesCount);
                break;
            case TYPE_UPLOADING:
                text = context.getResources().getQuantityString(
                        R.plurals.num_files_uploading, groupCount, filesCount);
                break;
            case TYPE_DOWNLOADED:
                text = context.getResources().getQuantityString(
                        R.plurals.num_files_downloaded, groupCount, filesCount);
                break;
            case TYPE_DOWNLOADING:
                text = context.getResources().getQuantityString(
                        R.plurals.num_files_downloading, groupCount, filesCount);
                break;
            default:
                break;
        }

        item.setText(text);

        // Hidden first so recycled views lose old extra text, and only the message, comment and
        // affiliate types can show it again.
        item.setExtraTextVisible(false);

        // Header rows get just an icon and an activated state, and skip the avatar, background and
        // badge steps.
        if (operationType == CloudContract.OperationTypeValues.TYPE_HEADER) {
            item.setIconResource(FeedListViewView.getIconResId(operationType, type, status));
            item.setActivated(TextUtils.equals(itemSourceId, selectedItemId));
            return;
        }

        switch (operationType) {
            // Restore rows start with show-more hidden.
            case TYPE_RESTORE_FILE:
            case TYPE_RESTORE_FOLDER:
                item.setShowMoreVisible(false);
                break;
        }

        // Only notification rows whose type is in LISTED_TYPES show an avatar, and the circle and
        // border styles follow the same flag.
        boolean showAvatar = operationType == CloudContract.OperationTypeValues.TYPE_NOTIFICATION
                && CloudNotification.LISTED_TYPES.contains(type);
        item.setCircleThumbnail(showAvatar);
        item.setIconBorder(showAvatar);
        if (showAvatar) {
            Log.debug("UserAvatar", "itemPosition: " + feedCursor.getPosition() + "; userId: " + feedCursor.getString("user_id"));

            AvatarLoader.getInstance().loadAvatar(feedCursor.getString("user_id"), item.getIconView(), true, R.drawable.noavatar);

        } else {
            // Non-avatar rows get both a bitmap and a resource icon, with the resource set last.
            item.setIconBitmap(
                    FeedListViewView.createIconBitmap(context, operationType, type, status));
            item.setIconResource(FeedListViewView.getIconResId(operationType, type, status));
        }
        item.setSmallIconResource(FeedListViewView.getTypeIconResId(type, status));

        // Reset to 0 for every status other than STATUS_NEW, so a recycled view does not keep the
        // previous row's new-item color.
        int bgColor = 0;
        if (status == CloudNotification.NotificationStatus.STATUS_NEW) {
            bgColor = context.getResources().getColor(R.color.bg_feed_new);
        }

        item.setItemBackgroundColor(bgColor);

        switch (type) {
            case TYPE_AFFILIATE_FRIEND_JOINED:
            case TYPE_AFFILIATE_FRIEND_BECAME_PREMIUM:
            case TYPE_AFFILIATE_INFORM_TO_RECEIVE_REWARD:
            case TYPE_MESSAGE_RECEIVED:
            case TYPE_COMMENT:
                String extraText = feedCursor.getString("description");
                item.setExtraText(extraText, true);
                item.setExtraTextVisible(!TextUtils.isEmpty(extraText));
                item.setSourceId(itemSourceId);
                updateStatusBadge(item, type, null, status);
                item.setActivated(TextUtils.equals(itemSourceId, selectedItemId));
                break;
            case TYPE_FOLDER_SHARED:
            case TYPE_FILE_SHARED:
                // For shared items the source id becomes the notification's object id, or null
                // when the map or the entry is missing.
                SourceItemMap itemMap =
                        (SourceItemMap) feedCursor.getAdditionalObj("CLOUD_NOTIFICATIONS_MAP");
                CloudNotification notification =
                        (itemMap != null) ? (CloudNotification) itemMap.get(itemSourceId) : null;
                item.setSourceId((notification != null)
                        ? notification.getObjectId()
                        : null);
                updateStatusBadge(item, type, notification, status);
                item.setActivated(TextUtils.equals(itemSourceId, selectedItemId));
                break;
            case TYPE_FRIEND_JOINED:
                // Friend-joined rows hide their actions and get no badge.
                item.hideActions();
                item.setActivated(TextUtils.equals(itemSourceId, selectedItemId));
                break;
            default:
                updateStatusBadge(item, type, null, status);
                item.setActivated(TextUtils.equals(itemSourceId, selectedItemId));
                break;
        }
    }

    /**
     * With no action string or a read status, only show-more is shown. Otherwise a progress
     * indicator appears while the notification is in STATE_PUTTING, and the action text appears in
     * other states. Since only shared rows pass a notification, every other row with an action
     * shows the action text.
     */
    private void updateStatusBadge(FeedListViewView view,
                                   CloudNotification.NotificationType type,
                                   CloudNotification info,
                                   CloudNotification.NotificationStatus status) {
        int textResId = FeedListViewView.getActionStringRes(type);
        if (textResId <= 0 || status == CloudNotification.NotificationStatus.STATUS_READ) {
            view.setShowMoreVisible(true);

        } else {
            boolean isPutting = info != null
                    && info.getState() == CloudContract.StateValues.STATE_PUTTING.getValue();
            if (isPutting) {
                view.setProgressVisible(true);
            } else {
                view.setActionText(textResId);
                view.setActionVisible(true);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new FeedListViewView_(context);
    }

    public void setListener(FeedItemListener listener) {
        this.listener = listener;
    }

    public void setSelectedItemId(String selectedItemId) {
        // Skips the refresh when the id is unchanged, including when both ids are null.
        if (!TextUtils.equals(selectedItemId, this.selectedItemId)) {
            this.selectedItemId = selectedItemId;
            notifyDataSetChanged();
        }
    }

}
