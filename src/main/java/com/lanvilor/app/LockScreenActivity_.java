/*
 * Binds LockScreenActivity to its intent and layout. The extras named hash and unlockAttemptCount
 * are copied into the inherited fields before the base onCreate runs, and again whenever setIntent
 * is called. Each setContentView overload notifies the view-change listener. onViewChanged then
 * looks up the pattern and hint views, attaches the listener and enters NEED_UNLOCK. IntentBuilder
 * starts this class, for a result when the context allows it.
 */
package com.lanvilor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import me.zhanghai.android.patternlock.PatternView;

public final class LockScreenActivity_
    extends LockScreenActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    public LockScreenActivity_() {
            new HashMap<String, Object>();
    }

    /**
     * Keys absent from the extras leave the fields as they were, so a new intent without a hash
     * keeps the previous one.
     */
    private void loadExtras() {
        android.content.Intent intent_ = getIntent();
        android.os.Bundle extras_ = intent_ .getExtras();
        if (extras_ != null) {
            if (extras_ .containsKey("hash")) {
                    this.hash = ((String) extras_ .getString("hash"));
            }
            if (extras_ .containsKey("unlockAttemptCount")) {
                    this.unlockAttemptCount = ((int) extras_ .getInt("unlockAttemptCount"));
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return getDelegate().findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current only while the base onCreate runs, so the
        // setContentView inside it reaches this listener; the previous notifier is restored
        // afterwards.
        final OnViewChangedNotifier oldHelper = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are loaded before the base onCreate, so the fields are set before any view
        // callback can fire.
        loadExtras();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldHelper);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Runs from within setContentView; the casts throw if these ids refer to other view types
        // in the layout.
        this.patternView = ((PatternView) finder.internalFindViewById(R.id.patternView));
        this.hintView = ((TextView) finder.internalFindViewById(R.id.textHint));
        patternView.setDisplayMode(PatternView.DisplayMode.Correct);
        patternView.setOnPatternListener(this);
        // The initial stage is set here rather than in the base class, so it is in place before
        // the first pattern can be drawn.
        updateStage(LockScreenActivity.Stage.NEED_UNLOCK);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras here is what makes onNewIntent in the base class pick up a new
        // hash and attempt count.
        loadExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<LockScreenActivity_.IntentBuilder>
    {


            public IntentBuilder(Context context) {
                    super(context, LockScreenActivity_.class);
            }

            @Override
            public PostActivityStarter startForResult(int requestCode) {
                // Only an Activity can receive a result; for any other context the intent is
                // started plainly and the request code is dropped.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
                } else {
                        context.startActivity(intent);
                }
                return new PostActivityStarter(context);
            }

    }

}
