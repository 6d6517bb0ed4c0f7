/*
 * Subclass of ChapterActivity that supplies its extras and views. onCreate copies currentPage and
 * outlineItems from the intent before super.onCreate. The setContentView call made there is
 * overridden here to fire the notifier. onViewChanged then binds the toolbar and the list and runs
 * ChapterActivity.updateViews. IntentBuilder_ starts this subclass, and for a result only when
 * given an Activity.
 */
package com.lanvilor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvilor.app.R;
import com.lanvilor.reader.OutlineItem;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the current page and the outline from the extras, binds the views and fills the list once
 * the content view is set.
 */
public final class ChapterActivity_
    extends ChapterActivity
    implements HasViews, OnViewChangedListener
{
    public static final int DEFAULT_FLAGS = 0;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Must come before super.onCreate: its setContentView leads through onViewChanged to
        // updateViews, which reads both fields.
        injectExtras_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // A missing key leaves the field at its previous value, 0 or null on a fresh activity.
            if (extras_.containsKey("currentPage")) {
                this.currentPage = extras_.getInt("currentPage");
            }
            if (extras_.containsKey("outlineItems")) {
                // The cast is unchecked; the extra has to be an ArrayList of OutlineItem or later
                // reads fail.
                this.outlineItems = (ArrayList<OutlineItem>) extras_.getSerializable("outlineItems");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the fields are refreshed; views are not rebound until content is set again.
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return getDelegate().findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView form notifies, so the views are found again and the list refilled
        // whenever content is replaced.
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
    public void onViewChanged(HasViews hasViews) {
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar);
        this.outlineList = hasViews.internalFindViewById(R.id.outline_list);
        ChapterActivity.updateViews(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {
        public IntentBuilder_(Context context) {
            super(context, ChapterActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context gets the result and the options; any other context starts
            // the activity plainly, with no result delivered.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }
    }
}
