/*
 * Subclass that inflates the invites layout into the panel on its first onFinishInflate, then
 * binds listView from it through an OnViewChangedNotifier.
 */
package com.lanvilor.core;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvilor.app.R;

public final class ShareFolderInvites_ extends ShareFolderInvites implements HasViews, OnViewChangedListener {
    private boolean viewInflated = false;
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int ID) {
        return findViewById(ID);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        listView = (ListView) viewFinder.internalFindViewById(com.lanvilor.app.R.id.lvInvites);
    }

    public ShareFolderInvites_(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Swaps in this view's own notifier just long enough to register itself, then puts the
        // previous one back, so this listener is registered on binder.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(binder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a repeated onFinishInflate from inflating the layout twice.
        // notifyViewChanged runs after inflation so lvInvites can be found.
        if (!viewInflated) {
            viewInflated = true;
            LinearLayout.inflate(getContext(), R.layout.fragment_invite_list, this);
            binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
