/*
 * Supplies the views that LockSettingsActivity needs. While the base onCreate runs, this
 * activity's notifier is current, so the setContentView call there triggers onViewChanged.
 * onViewChanged looks up the pattern and hint views before the base class configures them. Each
 * setContentView overload sends the same notification.
 */
package com.lanvilor.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

import me.zhanghai.android.patternlock.PatternView;

public final class LockSettingsActivity_ extends LockSettingsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    public LockSettingsActivity_() {
            new HashMap<String, Object>();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return getDelegate().findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap covers only the base onCreate; the previous notifier is put back right after
        // it.
        final OnViewChangedNotifier oldHelper = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldHelper);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.patternView = ((PatternView) finder.internalFindViewById(R.id.patternView));
        // Only the views are assigned here; the base onCreate sets the display mode, listener and
        // first stage itself.
        this.hintView = ((TextView) finder.internalFindViewById(R.id.textHint));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.notifyViewChanged(this);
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

}
