/*
 * Binds FeedFragment's list, empty and placeholder views through an androidannotations
 * OnViewChangedNotifier. onCreate makes its own notifier current only while registering this
 * fragment as its listener, then restores the previous one; onCreateView caches the inflated root,
 * and onViewCreated fires the notifier, whose onViewChanged call looks each view up in that root.
 * onDestroyView clears the root and the bound views.
 */
package app.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import events.TabTapAgainEvent;

import com.lanvilor.app.R;
import com.lanvilor.views.placeholders.PlaceholderActionView;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class FeedListFragment extends FeedFragment implements HasViews, OnViewChangedListener {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Root returned by onCreateView; internalFindViewById returns null while it is null.
     */
    private View contentView;

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public FeedListFragment() {
        new HashMap<>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    @Subscribe
    public void onTabTapAgainEvent(TabTapAgainEvent event) {
        super.onTabTapAgainEvent(event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must contain feedView, since setEmptyView is called on the result without a
        // null check; the ListView then shows emptyView whenever its adapter is empty.
        listView = (ListView) hasViews.internalFindViewById(R.id.feedView);
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        placeholderView = (PlaceholderActionView) hasViews.internalFindViewById(R.id.placeholder);
        hasViews.internalFindViewById(R.id.progressBar);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only while the listener registers, and setHasOptionsMenu enables
        // FeedFragment's menu callbacks.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return contentView = super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        listView = null;
        emptyView = null;
        placeholderView = null;
    }

    /**
     * Builds a FeedListFragment carrying the builder's argument bundle, typed as its FeedFragment
     * parent.
     */
    public static class FeedListFragmentBuilder extends FragmentBuilder<FeedListFragmentBuilder, FeedFragment> {
        public FeedFragment build() {
            FeedListFragment fragment = new FeedListFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
