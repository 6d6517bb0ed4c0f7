/*
 * Writes an already loaded notification into the message fragment's views once the host fragment
 * is ready: the formatted date, the linked body text, the sender as toolbar subtitle and a status
 * icon. The avatar is loaded only when the sender is a known, non-temporary user.
 */
package app.notification.message;

import androidx.fragment.app.Fragment;

import com.lanvilor.app.R;
import com.lanvilor.client.CloudNotification;
import com.lanvilor.client.CloudUser;
import com.lanvilor.core.AvatarLoader;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class NotificationBinderTask extends PackageUtils.FragmentRunnable {
   final BaseMessageFragment fragment;
   final CloudNotification notification;
   final String sender;
   /**
    * Holds the formatted creation date that goes into dateView.
    */
   final String text;
   final CloudUser user;
   final boolean useDefaultAvatar;

   NotificationBinderTask(BaseMessageFragment messageFragment, Fragment hostFragment, String text, CloudNotification notification, String sender, boolean useDefaultAvatar, CloudUser user) {
      super(hostFragment);
      this.fragment = messageFragment;
      this.text = text;
      this.notification = notification;
      this.sender = sender;
      this.useDefaultAvatar = useDefaultAvatar;
      this.user = user;
   }

   @Override
   public void onFragmentReady(Fragment readyFragment) {
      this.fragment.dateView.setText(this.text);
      this.fragment.bodyView.setLinkText(this.notification.getBody(), false);
      this.fragment.getToolbar().getToolbar().setSubtitle(this.sender);
      BaseMessageFragment messageFragment = this.fragment;
      CloudNotification cloudNotification = this.notification;
      // New and seen notifications get their own icons; any other status shows the read icon.
      switch(cloudNotification.getStatus()) {
      case STATUS_NEW:
         messageFragment.statusIcon.setImageResource(R.drawable.feed_new_message);
         break;
      case STATUS_SEEN:
         messageFragment.statusIcon.setImageResource(R.drawable.feed_seen_message);
         break;
      default:
         messageFragment.statusIcon.setImageResource(R.drawable.feed_read_message);
      }

      // When useDefaultAvatar is false, user is non-null, since loadNotification sets that flag
      // only for a known non-temporary user.
      if(!this.useDefaultAvatar) {
         // Falls back to the noavatar drawable for this user's avatar.
         AvatarLoader.getInstance().loadAvatar(this.user.getUserId(), this.fragment.avatarView, false, R.drawable.noavatar);
      }

   }
}
