/*
 * Subclass that inflates the preferences layout into the panel on its first onFinishInflate. It
 * then binds the eight child views by id and wires their click listeners.
 */
package com.lanvilor.core;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.andexert.library.RippleView;
import com.lanvilor.app.R;

public final class ShareFolderPrefs_ extends ShareFolderPrefs implements HasViews, OnViewChangedListener {
    private boolean viewInflated = false;
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int ID) {
        return findViewById(ID);
    }

    public ShareFolderPrefs_(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers this view on its own binder by briefly swapping it in as the current notifier.
        // The previous notifier is then restored for other views.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(binder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public void onFinishInflate() {
        // Inflates once, then notifies, so the lookups in onViewChanged find the inflated
        // children; super.onFinishInflate runs after both.
        if (!viewInflated) {
            viewInflated = true;
            LinearLayout.inflate(getContext(), R.layout.fragment_share_folder_prefs, this);
            binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        folderLink = (TextView) viewFinder.internalFindViewById(R.id.folder_link);
        copyLink = (TextView) viewFinder.internalFindViewById(R.id.copy_link);
        shareLink = (TextView) viewFinder.internalFindViewById(R.id.share_link);
        folderAccessSwitch = (SwitchCompat) viewFinder.internalFindViewById(R.id.folder_access_switch);
        folderAccess = (RippleView) viewFinder.internalFindViewById(R.id.folder_access);
        folderPermissions = (RippleView) viewFinder.internalFindViewById(R.id.folder_permissions);
        folderPermissionsLabel = (TextView) viewFinder.internalFindViewById(R.id.folder_permissions_label);
        folderPermissionsLayout = (View) viewFinder.internalFindViewById(R.id.folder_permissions_layout);

        // Click listeners are attached only after every lookup, since bindClicks dereferences
        // copyLink, shareLink, folderAccess and folderPermissions.
        bindClicks();
    }
}
