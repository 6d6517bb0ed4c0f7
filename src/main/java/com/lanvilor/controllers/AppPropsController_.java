/*
 * Supplies the single AppPropsController, created on the first getInstance_ call with the
 * application context rather than the passed one. The view-change notifier is set to null during
 * creation and then restored, so the caller's notifier is left as it was.
 */
package com.lanvilor.controllers;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppPropsController_
    extends AppPropsController
{

    private static AppPropsController_ instance_;
    private Context context_;
    private Object rootFragment_;

    private AppPropsController_(Context context) {
        context_ = context;
    }

    private AppPropsController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Has no locking of its own; AppPropsController.getInstance is synchronized around it.
     */
    public static AppPropsController_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AppPropsController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        }
        return instance_;
    }

    private void init_() {
    }

}
