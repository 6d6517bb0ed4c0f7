/*
 * Binds the uploads list once its view exists and starts the uploads loader for it. onCreate
 * routes view-injection listeners to a private OnViewChangedNotifier, and onViewCreated fires it.
 * onViewChanged then looks up itemsView in rootView, configures it and starts or restarts the
 * loader. Between onAttach and onDetach a receiver listens for upload status broadcasts.
 */
package app.preview;

import android.app.Activity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapters.BaseContentsAdapter;
import org.androidannotations.api.builder.FragmentBuilder;
import app.dispatch.FilterFactory;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.lanvilor.app.R;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.ItemsView;

/**
 * Finds its views through an OnViewChangedNotifier delegate and refreshes upload counts whenever an upload
 * status broadcast arrives.
 */
public final class UploadingItemsFragment extends UploadingFragment
        implements HasViews, OnViewChangedListener {

    public final static int DEFAULT_ID2 = 0;

    private final OnViewChangedNotifier delegate  = new OnViewChangedNotifier();
    private final IntentFilter uploadFilter = FilterFactory.create();

    private View rootView;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PackageUtils.runInBackground(() -> refreshUploadCounts(UploadingItemsFragment.this));
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        delegate.notifyViewChanged(this);
    }

    public UploadingItemsFragment() {
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups made before onCreateView or after onDestroyView get null instead of failing on a
        // missing root.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        itemsView = (ItemsView) finder.internalFindViewById(R.id.uploadingItemsView);

        BaseContentsAdapter adapter = new BaseContentsAdapter(itemsView.getContext());

        itemsView.changeViewMode(ItemsView.ViewMode.SECTIONED_LIST);
        itemsView.setItemsListener(this);

        itemsView.setLoadingProgress(IItemsPresenter.LoadingProgress.IF_LOADING);
        itemsView.setShowEmptyView(false);

        itemsView.setAdapter(adapter);

        Bundle bundle = new Bundle();
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // The id is a hash of the uploads URI narrowed to int, so the same id is found again when
        // the view is recreated.
        int loaderId = (int) ConvertUtils.hash(CloudContract.Uploads.getUploadsUri());
        Loader<Cursor> loader = loaderManager.getLoader(loaderId);
        // The first binding creates the loader. Later bindings, such as after the view is
        // destroyed and rebuilt, restart it so the new itemsView gets a fresh cursor through
        // onLoadFinished.
        if (loader == null) {
            loaderManager.initLoader(loaderId, bundle, this);
        } else {
            loaderManager.restartLoader(loaderId, bundle, this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Adding the status action before registering makes the receiver match upload status
        // broadcasts.
        uploadFilter.addAction("upload.status");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, uploadFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // View injection listeners are registered while the superclass is being created
        OnViewChangedNotifier injector = OnViewChangedNotifier.replaceNotifier(delegate);
        // Registering this fragment while the delegate is current makes onViewChanged run when
        // onViewCreated notifies the delegate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier afterwards stops later registrations elsewhere from
        // landing on this fragment's delegate.
        OnViewChangedNotifier.replaceNotifier(injector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_uploading, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both references drops the old views, and onViewChanged reassigns itemsView when
        // a new view is created.
        rootView = null;
        itemsView = null;
    }

    @Override
    public void onDetach() {
        // Unregistering before super.onDetach, while getActivity is still set, stops status
        // refreshes for a detached fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        super.onDetach();
    }

    /**
     * Hands out the concrete subclass typed as UploadingFragment, carrying the arguments collected
     * by the builder.
     */
    public static class Builder extends FragmentBuilder<Builder, UploadingFragment> {
        public UploadingFragment build() {
            UploadingFragment fragment = new UploadingItemsFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
