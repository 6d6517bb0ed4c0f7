/*
 * Subclass that supplies VideoFullscreenActivity with its views and extras. During onCreate it
 * registers itself for view changes and loads the intent extras; the setContentView call then
 * triggers onViewChanged, which binds playerView and the controls listener. IntentBuilder puts the
 * three extras under the same keys that loadExtras reads and starts the activity from a fragment.
 * setIntent reloads the extras, so a new intent updates the source fields.
 */
package com.lanvilor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.app.R;
import com.lanvilor.views.VideoPlayerView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoFullscreenActivity_ extends VideoFullscreenActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ land on it, so it
        // fires on the parent's setContentView. The old notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the extras and the listener are ready when the layout is
        // set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        loadExtras();
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public final void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static VideoFullscreenActivity_.IntentBuilder intentBuilder(Fragment fragment) {
        return new VideoFullscreenActivity_.IntentBuilder(fragment);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Called from setContentView. playerView stays null until then, and bindPlayerListener
        // needs it.
        playerView = ((VideoPlayerView) hasViews.internalFindViewById(R.id.video_player_view));
        bindPlayerListener();
    }

    public static final class IntentBuilder
            extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment;

        public IntentBuilder(Fragment fragment) {
            // A fragment is required, since its host activity is read immediately.
            super(fragment.getActivity(), VideoFullscreenActivity_.class);
            this.fragment = fragment;
        }

        public final IntentBuilder setSourceId(String source_id) {
            return super.extra("sourceId", source_id);
        }

        public final IntentBuilder setRelatedSourceId(String relatedSourceId) {
            return super.extra("relatedSourceId", relatedSourceId);
        }

        public final IntentBuilder setLocalFilePath(String localFilePath) {
            return super.extra("localFilePath", localFilePath);
        }

        @Override
        public final PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result is delivered to that fragment. The other branches start
            // from the context, and a context that is not an activity starts it without any
            // result.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, null);
                } else {
                    context.startActivity(intent, null);
                }
            }
            return new PostActivityStarter(context);
        }
    }

    private void loadExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        // With no extras, the fields keep their current values.
        if (extras_!= null) {
            // Each field is overwritten only when its key is present, so a new intent that lacks a
            // key keeps the earlier value.
            if (extras_.containsKey("sourceId")) {
                sourceId = extras_.getString("sourceId");
            }
            if (extras_.containsKey("relatedSourceId")) {
                relatedSourceId = extras_.getString("relatedSourceId");
            }
            if (extras_.containsKey("localFilePath")) {
                localFilePath = extras_.getString("localFilePath");
            }
        }
    }

    @Override
    public final void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reloading here makes onNewIntent refresh sourceId, relatedSourceId and localFilePath
        // before the next onResume.
        loadExtras();
    }
}
