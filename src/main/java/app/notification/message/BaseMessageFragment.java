/*
 * Holds the views of a single notification message and fills them in. loadNotification looks up
 * the notification by notificationId and its sender, works out a display name and whether the
 * default avatar applies, formats the creation date, then posts a NotificationBinderTask to the UI
 * thread to write these into the views. The view fields are assigned by a subclass.
 */
package app.notification.message;

import android.widget.ImageView;
import android.widget.TextView;

import app.preview.SecondaryFragment;

import com.lanvilor.app.R;
import com.lanvilor.client.CloudNotification;
import com.lanvilor.client.CloudUser;
import com.lanvilor.platform.NotificationProcessor;
import com.lanvilor.platform.UserQueries;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.StringUtils;
import com.lanvilor.views.LinkTextView;

import java.text.DateFormat;

public class BaseMessageFragment extends SecondaryFragment {
   LinkTextView bodyView;
   ImageView avatarView;
   TextView dateView;
   String notificationId;
   ImageView statusIcon;

   public static void loadNotification(BaseMessageFragment fragment) {
      // An unknown id leaves the views untouched.
      CloudNotification notification = NotificationProcessor.findNotificationBySource(fragment.notificationId);
      if(notification != null) {
         String senderId = notification.getSender();
         CloudUser user = UserQueries.findByUserId(senderId);
         boolean useDefaultAvatar;
         // The default avatar is used when the sender is unknown or only a temporary user; in that
         // case the sender text comes from the notification's second title.
         if(user != null && !user.isTemp()) {
            useDefaultAvatar = false;
         } else {
            useDefaultAvatar = true;
         }

         String sender;
         if(useDefaultAvatar) {
            sender = notification.getTitle2();
         } else {
            // A missing or empty name part is left out, so "Ann" plus null gives "Ann", not
            // "Ann null".
            sender = StringUtils.concatStrings(user.getFirstName(), " ", user.getLastName()).trim();
         }

         // Uses the default locale's date style, without the time.
         String date = DateFormat.getDateInstance().format(notification.getCreated());
         // The fragment is passed both as the message fragment and as the host the runnable waits
         // on before touching views.
         PackageUtils.runInUIThread(new NotificationBinderTask(fragment, fragment, date, notification, sender, useDefaultAvatar, user));
      }

   }

   @Override
   protected int getContentLayoutId() {
      return R.layout.fragment_notification_message_view;
   }
}
