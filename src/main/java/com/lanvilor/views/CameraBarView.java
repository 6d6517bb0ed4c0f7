/*
 * Bar that offers a switch to turn camera upload on or off and, once upload is on, swaps the
 * switch for a "got it" button. The preferences, permission checker, upload manager and child
 * views are supplied by a subclass, and initSwitch must run only after all of them are set. Each
 * toggle first goes through the permission check. Only when permission is granted are the
 * preferences written and uploads started or cancelled.
 */
package com.lanvilor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import androidx.appcompat.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import animation.BarAnimator;
import com.lanvilor.app.R;
import com.lanvilor.permissions.PermissionChecker;
import com.lanvilor.prefs.CameraUploadPrefs;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.upload.CameraUploadManager;
import com.lanvilor.utils.ViewUtils;

public class CameraBarView extends RelativeLayout {

    protected CameraUploadPrefs settings;

    protected PermissionChecker permissionChecker;

    protected CameraUploadManager uploadManager;

    protected SwitchCompat uploadSwitch;

    protected Button gotItButton;

    protected TextView titleView;

    /**
     * Set to true when upload is turned on from the switch or through showTurnedOn; nothing in
     * this class resets it.
     */
    boolean uploadStarted = false;

    public CameraBarView(Context context) {
        super(context);
    }

    public CameraBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected final void initSwitch() {
        // The switch takes its initial value from the stored active flag before the listener is
        // attached, so this initial value does not start the permission flow.
        uploadSwitch.setChecked(settings.cameraUploadActive().get());
        uploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                permissionChecker.checkPermissions(new PermissionChecker.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Reads the switch again instead of using isChecked, so the value written
                        // is the switch state at the moment permission is granted.
                        final boolean uploadEnabled = uploadSwitch.isChecked();
                        settings.cameraUploadActive().put(uploadEnabled);
                        // The existing-files flag follows the switch, so when upload is being
                        // enabled this flag is true.
                        settings.cameraUploadExistingFiles().put(uploadEnabled);

                        if (!uploadEnabled) {
                            // Turning upload off cancels uploads with the argument true.
                            uploadManager.cancelUploads(true);
                        } else {
                            final boolean selected = settings.cameraUploadExistingFiles().get();
                            // Because the flag was just set to true on this path, selected is true
                            // and the stored timestamp is 0. The current time in milliseconds
                            // would be stored only if the flag read back false.
                            final long time = selected ? 0 : System.currentTimeMillis();
                            settings.cameraUploadLastTimestamp().put(time);

                            CameraUploadManager.startIfEnabled();
                            uploadStarted = true;
                            // The UI change waits 400 ms. Then the title text changes, the switch
                            // fades out and the button fades in, each over 200 ms.
                            PackageUtils.runInUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ViewUtils.setText(titleView, R.string.turn_off_camera_upload_bar_title);
                                    BarAnimator.animateVisibility(uploadSwitch, false, 200);
                                    BarAnimator.animateVisibility(gotItButton, true, 200);
                                }
                            }, 400);
                        }

                        // The event is recorded for both on and off, but only after permission is
                        // granted.
                        GoogleAnalyticsUtils.getInstance().trackAppEvent("Camera upload",
                                GoogleAnalyticsUtils.buildOnOffLabel("Bar", uploadEnabled));
                    }
                });
            }
        });
    }

    public final boolean isUploadStarted() {
        return uploadStarted;
    }

    /**
     * Puts the bar straight into the turned-on state without animation.
     */
    public final void showTurnedOn() {
        uploadStarted = true;

        ViewUtils.setText(titleView, R.string.turn_off_camera_upload_bar_title);
        ViewUtils.setVisible(uploadSwitch, false);
        ViewUtils.setVisible(gotItButton, true);
    }
}
