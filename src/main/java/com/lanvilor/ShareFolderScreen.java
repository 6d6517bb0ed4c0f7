/*
 * Concrete ShareFolderFragment that fills its package fields from the fragment arguments and looks
 * up its views. The builder puts sourceId and folderName into the argument bundle, and onCreate
 * copies them into fields before calling super, with this instance's notifier installed so that it
 * registers as the listener. onCreateView keeps the inflated view, and onViewCreated makes the
 * notifier call onViewChanged. That method finds the toolbar, invites and root views by id, links
 * invites and prefs to this fragment and the source id, and toggles the tablet shadows;
 * onDestroyView clears those references.
 */
package com.lanvilor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanvilor.app.R;
import com.lanvilor.utils.ViewUtils;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import events.SyncEvent;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of {@link ShareFolderFragment} that reads the fragment arguments and binds its views.
 */
public final class ShareFolderScreen extends ShareFolderFragment implements HasViews, OnViewChangedListener {

  public static final int DEFAULT_VIEW_MODE = 0;

  /**
   * Per-instance notifier; onCreate makes it current so the static register call attaches this
   * fragment to it.
   */
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  private View contentView;

  /**
   * Notifies the view-changed listener once the content view exists.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    injector.notifyViewChanged(this);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, so lookups in onViewChanged would
    // yield null then.
    return contentView == null ? null : (T) contentView.findViewById(id);
  }

  /**
   * build returns a ShareFolderScreen, typed as ShareFolderFragment, carrying the argument bundle
   * filled by the setters.
   */
  public static class ShareFolderScreenBuilder extends FragmentBuilder<ShareFolderScreenBuilder, ShareFolderFragment> {

    public ShareFolderScreenBuilder sourceId(String sourceId) {
      args.putString("sourceId", sourceId);
      return this;
    }

    public ShareFolderScreenBuilder folderName(String folderName) {
      args.putString("folderName", folderName);
      return this;
    }

    @Override
    public ShareFolderFragment build() {
      final ShareFolderScreen fragment = new ShareFolderScreen();
      fragment.setArguments(args);
      return fragment;
    }
  }

  private final java.util.Map<Integer, Object> views = new java.util.HashMap<>();

  @Override
  @Subscribe
  public void onUserNotVerifiedError(SyncEvent event) {
    // Redeclared with @Subscribe on this class and delegates unchanged to the parent handler.
    super.onUserNotVerifiedError(event);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    toolbar = finder.internalFindViewById(R.id.toolbarWithActionMode);
    invites = finder.internalFindViewById(R.id.shareFolderInvites);
    rootView = finder.internalFindViewById(R.id.rootLayout);
    // The toolbar is used without a null check, so the layout needs toolbarWithActionMode;
    // folderName is null if that argument was absent.
    toolbar.setTitle(getString(R.string.share_folder_title, folderName));

    if (invites != null) {
      invites.setListener(this);

      // Presenter, folder id and view binding are set only for a non-empty sourceId, while the
      // listener is set regardless.
      if (!TextUtils.isEmpty(sourceId)) {
        invites.setPresenter(this);
        invites.setFolderId(sourceId);
        invites.bindViews();
      }

      // prefs comes from the invites view, so it stays unset when that view is missing.
      prefs = invites.getPrefs();
      if (prefs != null) {
        prefs.setListener(this);

        if (!TextUtils.isEmpty(sourceId)) {
          prefs.setFolderId(sourceId);
        }
      }
    }

    // The four edge shadows show only when the tablet-mode boolean resource is true.
    boolean isTablet = getResources().getBoolean(R.bool.items_view_tablet_mode);
    if (rootView != null) {
      ViewUtils.setVisible(rootView.findViewById(R.id.shadow_left), isTablet);
      ViewUtils.setVisible(rootView.findViewById(R.id.shadow_right), isTablet);
      ViewUtils.setVisible(rootView.findViewById(R.id.shadow_top), isTablet);
      ViewUtils.setVisible(rootView.findViewById(R.id.shadow_bottom), isTablet);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous global notifier is saved and restored after super.onCreate, so the swap lasts
    // only for this call.
    OnViewChangedNotifier lastInjector = OnViewChangedNotifier.replaceNotifier(this.injector);
    OnViewChangedNotifier.registerOnViewChangedListener(this);

    final Bundle args = getArguments();
    // Missing keys leave the corresponding field at its prior value.
    if (args != null) {
      if (args.containsKey("sourceId")) {
        this.sourceId = args.getString("sourceId");
      }
      if (args.containsKey("folderName")) {
        this.folderName = args.getString("folderName");
      }
    }

    super.onCreate(savedInstanceState);

    OnViewChangedNotifier.replaceNotifier(lastInjector);
  }

  @Override
  public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Kept so internalFindViewById can search it once onViewCreated triggers the lookups.
    this.contentView = view;
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared so lookups and view fields do not hold the destroyed view hierarchy.
    this.contentView = null;
    this.toolbar = null;
    this.invites = null;
    this.rootView = null;
  }
}
