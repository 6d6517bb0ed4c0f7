/*
 * Subclass of SignInBarView that gets its presenter from SignPromptImpl.obtain in both
 * constructors. Once inflated, it loads view_sign_in_bar, keeps the sign_in button in
 * signInButton, and binds the closeFrame image to dismissLater and the button to onSignIn. Both
 * constructors share injectDependencies, which registers this view on its own notifier.
 * onFinishInflate inflates once and fires that notifier so onViewChanged does the binding. Binding
 * ends by scheduling a timed dismissal.
 */
package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public final class SignInBarView_ extends com.lanvilor.views.SignInBarView implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {


    /**
     * Keeps the layout from being inflated and bound twice.
     */
    private boolean injected = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier binder = new org.androidannotations.api.view.OnViewChangedNotifier();

    public SignInBarView_(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        injectDependencies();;
    }

    /**
     * Shared by both constructors so each path registers this view on binder and obtains the
     * presenter.
     */
    private void injectDependencies() {
        // binder is current only during this block; the previous notifier is restored afterwards.
        org.androidannotations.api.view.OnViewChangedNotifier old_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(binder);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        presenter = com.lanvilor.core.SignPromptImpl.obtain(getContext())
        ;
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(old_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        return (T) findViewById(id);
    }




    /**
     * Goes through the parent constructor marked for API 21, which uses the four-argument
     * FrameLayout constructor.
     */
    public SignInBarView_(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        injectDependencies();;
    }





    @Override
    public void onFinishInflate() {
        // On the first call only, inflates view_sign_in_bar and notifies binder, which runs
        // onViewChanged before the parent's onFinishInflate.
        if (!injected) {
            injected = true;
            inflate(getContext(), R.layout.view_sign_in_bar, this);
            binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }




    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews view) {
        // Assigned before the null check below. With no sign_in id, signInButton stays null and
        // onSignIn has no click route.
        this.signInButton = ((android.widget.Button) view.internalFindViewById(R.id.sign_in));
        android.widget.ImageView view_closeFrame = (android.widget.ImageView) view.internalFindViewById(R.id.closeFrame);
        
        if (view_closeFrame!= null) {
            view_closeFrame.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    SignInBarView_.this.dismissLater();
                }

            }
            );
        }
        
        if (signInButton!= null) {
            signInButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    SignInBarView_.this.onSignIn();
                }

            }
            );
        }
        
        {
            // Schedules a dismissal from binding time whenever the timeout is positive. This is
            // independent of the GONE to VISIBLE change that can schedule another one. Each
            // callback acts only if the bar is VISIBLE when it fires.
            long delay = PackageUtils.getAppProperties().signInBarTimeout().get();
            if (delay > 0) {
                postDelayed(() -> dismissIfVisible(this), delay);
            }
        }
    }

}
