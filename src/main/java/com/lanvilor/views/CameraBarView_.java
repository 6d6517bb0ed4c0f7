/*
 * Concrete bar that connects the dependencies and the views. Each constructor creates the
 * preferences, the permission checker and the upload manager. onFinishInflate inflates
 * view_camera_bar into this view once and notifies listeners. onViewChanged then looks up the
 * switch, button and title, and calls initSwitch. This order ensures initSwitch runs only after
 * both the fields and the child views exist.
 */
package com.lanvilor.views;

import android.content.Context;
import androidx.appcompat.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import animation.BarAnimator;
import com.lanvilor.app.R;
import com.lanvilor.permissions.PermissionCheckerProvider;
import com.lanvilor.prefs.CameraUploadPrefs;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.upload.CameraUploadManagerProvider;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CameraBarView_ extends CameraBarView implements HasViews, OnViewChangedListener {
    /**
     * Guards against inflating the layout a second time if onFinishInflate runs again.
     */
    private boolean viewInflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public CameraBarView_(Context context) {
        super(context);
        this.initComponents();
    }

    public CameraBarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initComponents();
    }

    public CameraBarView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initComponents();
    }

    public CameraBarView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initComponents();
    }

    @Override
    public void onFinishInflate() {
        if(!this.viewInflated) {
            this.viewInflated = true;
            // With this view as the root, the layout's children are attached directly under this
            // RelativeLayout.
            inflate(this.getContext(), R.layout.view_camera_bar, this);
            this.viewNotifier.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void initComponents() {
        // This view's notifier is installed while the components are created, so the listener
        // registration below lands on viewNotifier. The previous notifier is restored at the end,
        // so the global notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        this.settings = new CameraUploadPrefs(this.getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.permissionChecker = PermissionCheckerProvider.getInstance(this.getContext());
        this.uploadManager = CameraUploadManagerProvider.getInstance(this.getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews view) {
        this.uploadSwitch = (SwitchCompat)view.internalFindViewById(R.id.switchUpload);
        this.gotItButton = (Button)view.internalFindViewById(R.id.btnGotIt);
        this.titleView = (TextView)view.internalFindViewById(R.id.titleRating);
        // The click handler is attached only when the layout contains btnGotIt. A click records an
        // event and fades the whole bar out over 200 ms.
        if(this.gotItButton != null) {
            final CameraBarView_ self = this;
            this.gotItButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    GoogleAnalyticsUtils.getInstance().trackAppEvent("Camera upload", "Bar - Got it");
                    BarAnimator.animateVisibility(self, false, 200);
                }
            });
        }

        // initSwitch uses uploadSwitch and settings, so it requires the layout to contain
        // switchUpload and initComponents to have already run.
        this.initSwitch();
    }
}
