/*
 * Binds LicenseActivity to its "licenseType" extra and text view. onCreate swaps in this
 * instance's notifier, sets window options and reads the extra, then runs the base onCreate, whose
 * setContentView fires onViewChanged here. That callback makes the text scrollable and picks the
 * text: AGPL is joined from two string parts on the calling thread, while third-party text is
 * built in the background by showLicenseText. Both results go to LicenseActivityTask through
 * PackageUtils.runInUIThread.
 */
package com.lanvilor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import org.androidannotations.api.builder.PostActivityStarter;

import java.util.HashMap;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;

public final class LicenseActivity_
    extends LicenseActivity
    implements HasViews, OnViewChangedListener
{

    public static final int DEFAULT_INT = 0;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LicenseActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        injectExtras_();
        // Window features must be requested before content is set, which happens later in
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("licenseType")) {
                // A missing bundle or key leaves licenseType unchanged.
                this.licenseType = ((LicenseActivity.LicenseType) extras_.getSerializable("licenseType"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        licenseText = ((TextView) hasViews.internalFindViewById(com.lanvilor.app.R.id.tvLicenseText));

        // ScrollingMovementMethod lets the TextView scroll its own text without a surrounding
        // ScrollView.
        licenseText.setMovementMethod(new ScrollingMovementMethod());

        switch (licenseType) {
            case AGPL:
                final String gpl = getString(R.string.agpl_lic_part1) + getString(R.string.agpl_lic_part2);
                PackageUtils.runInUIThread(new LicenseActivityTask(this, this, gpl));
                break;
            case THIRD_PARTS:
                // The placeholder replacement runs off the main thread; showLicenseText posts the
                // finished text back.
                PackageUtils.runInBackground(() -> showLicenseText(this));
                break;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the content is set lets onViewChanged find tvLicenseText.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view.
        return ((T) findViewById(id));
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<LicenseActivity_.IntentBuilder>
    {

        public IntentBuilder(Context context) {
            super(context, LicenseActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context gets a result for requestCode; other contexts just start
            // the screen.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, null);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }

    }
}
