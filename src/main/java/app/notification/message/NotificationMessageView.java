/*
 * Screen contract for a notification message view, extending Previewable with loading, empty,
 * error and progress states, dialogs, and speed and transfer displays.
 */
package app.notification.message;

import com.lanvilor.activities.Previewable;

public interface NotificationMessageView extends Previewable {
   void clearContent();

   void hideProgress();

   void onRetry();

   void openChangeSettings();

   void showDialog(String title, String message);

   void showEmpty();

   void showError();

   void showLoading();

   void showMessage(String message);

   void showSpeedRange(long min, long max);

   void showNotificationMessage(String notificationId);

   void showTransferSpeed(long bytes, long time);

   void updateProgress(long progress, long total);
}
