/*
 * Concrete library fragment. It sets up prefs and local broadcast receivers around the parent's
 * lifecycle and keeps the root view for internalFindViewById lookups. A "notification updated"
 * broadcast posts a forced RefreshTask, which redraws banners even when they are already visible.
 * updateBanners and restartLoader are not run directly; each is posted to DelayedTokenQueue with
 * the same token and zero delay, and runs the parent's version later. Receivers are registered in
 * onCreate after the parent and unregistered in onDestroy before it. Factory builds this class
 * with its arguments already attached.
 */
package app.preview;

import app.async.Threads;
import app.dispatch.FilterFactory;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import app.threading.DelayedTokenQueue;

import android.app.Activity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.lanvilor.controllers.AppPropsController_;
import com.lanvilor.prefs.ReaderViewModePrefs;

public final class LibraryFragmentWithReceivers extends LibraryFragment implements HasViews {
    public static final int BASE_FLAG = 0;

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    /**
     * Starts from FilterFactory's filter, and onCreate adds the user-info action to it.
     */
    private final IntentFilter userInfoFilter = FilterFactory.create();
    private final BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Nothing to refresh when user info is loaded.
        }
    };

    private final IntentFilter notificationFilter = new IntentFilter();
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Ignores broadcasts once the fragment is detached.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Threads.postToMain(new RefreshTask(LibraryFragmentWithReceivers.this, activity, true));
            }
        }
    };

    private View rootView;

    /**
     * Returns null before onCreateView has stored the root view and after onDestroyView clears it.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Tells listeners registered on injector that views can now be found through
        // internalFindViewById.
        injector.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this block runs, injector is the active notifier; the previous one is put back
        // afterwards.
        final OnViewChangedNotifier prev = OnViewChangedNotifier.replaceNotifier(injector);
        {
            // Assigned before super.onCreate so that prefs exists when the parent's view setup
            // reads it.
            prefs = new ReaderViewModePrefs(getActivity());
            AppPropsController_.getInstance_(getActivity());
            userInfoFilter.addAction("BROADCAST_USER_INFO_LOADED");
            notificationFilter.addAction("BROADCAST_NOTIFICATION_UPDATED");

            super.onCreate(savedInstanceState);

            // Registered after super.onCreate and unregistered in onDestroy before super.onDestroy.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userInfoReceiver, userInfoFilter);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(notificationReceiver, notificationFilter);
        }
        OnViewChangedNotifier.replaceNotifier(prev);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the parent's inflated view for internalFindViewById.
        return rootView = super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration after super.onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userInfoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView so lookups stop returning views from a destroyed layout.
        rootView = null;
    }

    @Override
    protected void updateBanners(final Activity activity, final boolean forced, final int notificationsCount) {
        // The parent's banner update runs later, not inside this call. As a result, RefreshTask
        // holds the fragment lock only while the update is posted, not while it runs.
        DelayedTokenQueue.postWithToken(
                "",
                new Runnable() {
                    @Override
                    public void run() {
                        LibraryFragmentWithReceivers.super.updateBanners(
                                activity, forced, notificationsCount);
                    }
                },
                0L
        );
    }

    @Override
    public void restartLoader(final Bundle args) {
        // Deferred like updateBanners and posted with the same token, so both go through one
        // queue.
        DelayedTokenQueue.postWithToken(
                "",
                new Runnable() {
                    @Override
                    public void run() {
                        LibraryFragmentWithReceivers.super.restartLoader(args);
                    }
                },
                0L
        );
    }

    public static class Factory extends FragmentBuilder<Factory, LibraryFragment> {

        @Override
        public LibraryFragment build() {
            // Built as this subclass, though it is typed as LibraryFragment.
            LibraryFragmentWithReceivers result = new LibraryFragmentWithReceivers();
            // The arguments are set before the fragment is handed out.
            result.setArguments(args);
            return result;
        }
    }
}
