/*
 * Binds the placeholder_action layout's children to the fields of PlaceholderActionView using the
 * AndroidAnnotations view-notifier classes. Each constructor registers this view as a listener on
 * its own notifier. onFinishInflate then inflates the layout into the view once and notifies,
 * which runs onViewChanged to look up each child and attach the shared click listener to the four
 * buttons.
 */
package com.lanvilor.views.placeholders;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanvilor.app.R;

public final class PlaceholderActionView_
        extends PlaceholderActionView
        implements HasViews, OnViewChangedListener {

    private boolean initialized = false;

    /**
     * Held per view so that the registration made in the constructor is reached only by this
     * instance's notify call.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public PlaceholderActionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view's own notifier is made current just for the registration, and the previous one
        // is restored right after.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    public PlaceholderActionView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second onFinishInflate from inflating the layout again and adding a
        // duplicate set of children.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.placeholder_action, this);
            // Triggers onViewChanged, so the fields are set before super.onFinishInflate returns
            // and before configure can use them.
            injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews finder) {
        phImage = (AppCompatImageView) finder.internalFindViewById(R.id.phImage);
        phImageDivider = finder.internalFindViewById(R.id.phImageDivider);
        phImageMargin = finder.internalFindViewById(R.id.phImageMargin);
        phBigText = (TextView) finder.internalFindViewById(R.id.phBigText);
        phSmallText = (TextView) finder.internalFindViewById(R.id.phSmallText);
        phButton1 = (Button) finder.internalFindViewById(R.id.phButton1);
        phButton2 = (Button) finder.internalFindViewById(R.id.phButton2);
        phButton3 = (Button) finder.internalFindViewById(R.id.phButton3);
        phButton4 = (Button) finder.internalFindViewById(R.id.phButton4);
        phButtonsPadding = finder.internalFindViewById(R.id.phButtonsPadding);

        // clickListener was created by the superclass constructor, so it is set by now; all four
        // buttons share it and are told apart by their tags.
        phButton1.setOnClickListener(clickListener);
        phButton2.setOnClickListener(clickListener);
        phButton3.setOnClickListener(clickListener);
        phButton4.setOnClickListener(clickListener);
    }
}
