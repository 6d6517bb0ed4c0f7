/*
 * Concrete message fragment that wires its views and reads its arguments. onCreate reads the
 * notificationId argument and registers the fragment with a notifier that is installed only while
 * the superclass is created. After the view is created, onViewChanged looks up the four views,
 * starts a background task and posts MarkReadTask. onDestroyView clears every view reference; the
 * builder creates the fragment with its arguments set.
 */
package app.notification.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.dispatch.IntentDispatchTask;

import com.lanvilor.app.R;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.views.LinkTextView;

import java.util.HashMap;

/**
 * Finds its views through OnViewChangedNotifier. Lookups work only between onCreateView and onDestroyView,
 * while rootView is set.
 */
public final class MessageFragment extends BaseMessageFragment implements HasViews, OnViewChangedListener {
   public static final int DEFAULT_STATE = 0;
   private View rootView;
   private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

   public MessageFragment() {
      new HashMap<>();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      // Triggers onViewChanged through the notifier once the root view exists.
      this.viewHelper.notifyViewChanged(this);
   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
      View rootView = this.rootView;
      // Returns null before onCreateView and after onDestroyView, when no root view is held.
      return rootView == null ? null : rootView.findViewById(id);
   }

   @Override
   public void onViewChanged(HasViews finder) {
      // Views are looked up before the tasks below are posted, so code run by those tasks finds
      // them set.
      this.avatarView = (ImageView)finder.internalFindViewById(R.id.icon);
      this.statusIcon = (ImageView)finder.internalFindViewById(R.id.smallIcon);
      this.dateView = (TextView)finder.internalFindViewById(R.id.textMessageDate);
      this.bodyView = (LinkTextView)finder.internalFindViewById(R.id.textMessageBody);
      PackageUtils.runInBackground(new IntentDispatchTask(this, 1));
      PackageUtils.runInUIThread(new MarkReadTask(this, this));
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Register this fragment for view injection while the superclass is created.
      OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      Bundle arguments = getArguments();
      // The id is read only when the key is present; otherwise notificationId keeps its previous
      // value, null on a new fragment.
      if(arguments != null && arguments.containsKey("notificationId")) {
         this.notificationId = arguments.getString("notificationId");
      }

      super.onCreate(savedInstanceState);
      // Restores whatever notifier was active before, so the swap covers only the superclass
      // creation.
      OnViewChangedNotifier.replaceNotifier(previous);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Keeps the root view for internalFindViewById lookups.
      return this.rootView = super.onCreateView(inflater, container, savedInstanceState);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Dropping the view references lets them be released and makes later lookups return null.
      this.rootView = null;
      this.avatarView = null;
      this.statusIcon = null;
      this.dateView = null;
      this.bodyView = null;
   }

   /**
    * Builds a MessageFragment with the builder's argument bundle, which setNotificationId fills
    * under the key onCreate reads.
    */
   public static class MessageFragmentBuilder extends FragmentBuilder<MessageFragmentBuilder, BaseMessageFragment> {
      public BaseMessageFragment build() {
         MessageFragment fragment = new MessageFragment();
         fragment.setArguments(this.args);
         return fragment;
      }

      public MessageFragmentBuilder setNotificationId(String notificationId) {
         this.args.putString("notificationId", notificationId);
         return this;
      }
   }
}
