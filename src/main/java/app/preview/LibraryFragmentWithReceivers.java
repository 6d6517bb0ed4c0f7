package app.preview;

import app.async.Threads;
import app.broadcast.LocalBroadcastHelper;
import app.dispatch.FilterFactory;
import app.injection.ComponentBuilder;
import app.injection.ViewFinder;
import app.injection.ViewInjector;
import app.threading.DelayedTokenQueue;

import android.app.Activity;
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

/**
 * Adds view injection, local broadcast receivers and deferred banner and loader updates to
 * LibraryFragment.
 */
public final class LibraryFragmentWithReceivers extends LibraryFragment implements ViewFinder {

    private final ViewInjector injector = new ViewInjector();
    private final IntentFilter userInfoFilter = FilterFactory.create();
    private final BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Nothing to refresh when user info is loaded.
        }
    };

    private final IntentFilter notificationFilter = new IntentFilter();
    /**
     * Notification updates force a banner refresh, so already visible bars are re-evaluated.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Threads.postToMain(new RefreshTask(LibraryFragmentWithReceivers.this, activity, true));
            }
        }
    };

    private View rootView;

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the window between view creation and destruction.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        injector.inject(this);
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        // The injector is installed only while creating, and the previous one is restored
        // afterwards.
        final ViewInjector prev = ViewInjector.install(injector);
        {
            prefs = new ReaderViewModePrefs(getActivity());
            AppPropsController_.getInstance_(getActivity());
            // Actions are added before the receivers are registered below.
            userInfoFilter.addAction("BROADCAST_USER_INFO_LOADED");
            notificationFilter.addAction("BROADCAST_NOTIFICATION_UPDATED");

            super.t0(savedInstanceState);

            // Registered after super.t0 and unregistered in w0 before super.w0.
            LocalBroadcastHelper.getInstance(getActivity()).register(userInfoReceiver, userInfoFilter);
            LocalBroadcastHelper.getInstance(getActivity()).register(notificationReceiver, notificationFilter);
        }
        ViewInjector.install(prev);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void w0() {
        LocalBroadcastHelper.getInstance(getActivity()).unregister(userInfoReceiver);
        LocalBroadcastHelper.getInstance(getActivity()).unregister(notificationReceiver);
        super.w0();
    }

    @Override
    public void x0() {
        super.x0();
        // Cleared after super.x0 so lookups stop returning views from a destroyed layout.
        rootView = null;
    }

    @Override
    protected void updateBanners(final Activity activity, final boolean forced, final int notificationsCount) {
        // Banner updates are queued instead of run inline, so RefreshTask's lock covers only the
        // posting.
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
        // Loader restarts go through the same deferred queue as banner updates.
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

    public static class Factory extends ComponentBuilder<Factory, LibraryFragment> {

        @Override
        public LibraryFragment create() {
            LibraryFragmentWithReceivers result = new LibraryFragmentWithReceivers();
            // The component is bound before the fragment is handed out.
            result.bindComponent(component);
            return result;
        }
    }
}
