/*
 * UI-thread runnable that, once the host fragment is ready, passes the message fragment's
 * notificationId to its activity's showTitle.
 */
package app.notification.message;

import androidx.fragment.app.Fragment;

import com.lanvilor.activities.Previewable;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class MarkReadTask extends PackageUtils.FragmentRunnable {
   final BaseMessageFragment fragment;

   MarkReadTask(BaseMessageFragment messageFragment, Fragment hostFragment) {
      super(hostFragment);
      this.fragment = messageFragment;
   }

   /**
    * The activity must implement Previewable, or the cast throws.
    */
   @Override
   public void onFragmentReady(Fragment readyFragment) {
      ((Previewable)this.fragment.getActivity()).showTitle(this.fragment.notificationId);
   }
}
