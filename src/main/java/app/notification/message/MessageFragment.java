package app.notification.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.dispatch.IntentDispatchTask;

import com.lanvilor.app.R$id;
import com.lanvilor.base.ComponentBuilder;
import com.lanvilor.base.ViewChangedListener;
import com.lanvilor.base.ViewFinder;
import com.lanvilor.base.ViewInjector;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.views.LinkTextView;

import java.util.HashMap;

/**
 * Finds its views through ViewInjector. Lookups work only between onCreateView and onDestroyView,
 * while rootView is set.
 */
public final class MessageFragment extends BaseMessageFragment implements ViewFinder, ViewChangedListener {
   public static final int DEFAULT_STATE = 0;
   private View rootView;
   private final ViewInjector viewHelper = new ViewInjector();

   public MessageFragment() {
      new HashMap<>();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      this.viewHelper.notifyViewChanged(this);
   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
      View rootView = this.rootView;
      // Returns null before onCreateView and after onDestroyView, so fields bound then are null.
      return rootView == null ? null : rootView.findViewById(id);
   }

   @Override
   public void onViewChanged(ViewFinder finder) {
      this.avatarView = (ImageView)finder.internalFindViewById(R$id.icon);
      this.statusIcon = (ImageView)finder.internalFindViewById(R$id.smallIcon);
      this.dateView = (TextView)finder.internalFindViewById(R$id.textMessageDate);
      this.bodyView = (LinkTextView)finder.internalFindViewById(R$id.textMessageBody);
      // The view fields are assigned before these tasks are posted, so the tasks see bound views.
      PackageUtils.runInBackground(new IntentDispatchTask(this, 1));
      PackageUtils.runInUIThread(new MarkReadTask(this, this));
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Register this fragment for view injection while the superclass is created.
      ViewInjector previous = ViewInjector.replaceNotifier(this.viewHelper);
      ViewInjector.registerOnViewChangedListener(this);
      Bundle arguments = getArguments();
      // notificationId stays null when the argument is missing.
      if(arguments != null && arguments.containsKey("notificationId")) {
         this.notificationId = arguments.getString("notificationId");
      }

      super.onCreate(savedInstanceState);
      // Restores the previous notifier, so the replacement applies only while this fragment is
      // being created.
      ViewInjector.replaceNotifier(previous);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Keeps the root view so internalFindViewById can search it.
      return this.rootView = super.onCreateView(inflater, container, savedInstanceState);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clears every view reference so the destroyed hierarchy is not held; onViewChanged binds
      // them again for the next view.
      this.rootView = null;
      this.avatarView = null;
      this.statusIcon = null;
      this.dateView = null;
      this.bodyView = null;
   }

   /**
    * Keeps the id in the fragment arguments, which Android restores when it recreates the
    * fragment.
    */
   public static class MessageFragmentBuilder extends ComponentBuilder<MessageFragmentBuilder, BaseMessageFragment> {
      public BaseMessageFragment build() {
         MessageFragment fragment = new MessageFragment();
         fragment.setArguments(this.arguments);
         return fragment;
      }

      public MessageFragmentBuilder setNotificationId(String notificationId) {
         this.arguments.putString("notificationId", notificationId);
         return this;
      }
   }
}
