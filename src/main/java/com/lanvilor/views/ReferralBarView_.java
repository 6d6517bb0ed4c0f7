/*
 * Subclass of ReferralBarView that supplies its presenter from PopupPromptImpl.obtain and fills
 * itself with view_referral_bar. It binds the closePopup view to close and btnGet to openInvite.
 * Construction registers this view on its private notifier. onFinishInflate inflates once and
 * notifies it, which calls onViewChanged to look up the views and attach click listeners. Unlike
 * the rating and sign-in bars, binding assigns no fields and runs no init method afterwards.
 */
package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lanvilor.app.R;

public final class ReferralBarView_ extends com.lanvilor.views.ReferralBarView implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {


    /**
     * Ensures inflation and binding happen at most once per instance.
     */
    private boolean injected = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier binder = new org.androidannotations.api.view.OnViewChangedNotifier();

    public ReferralBarView_(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Swaps binder in as the current notifier only while registering and obtaining the
        // presenter, then restores the previous one so other views are not bound to this listener.
        org.androidannotations.api.view.OnViewChangedNotifier old_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(binder);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        presenter = com.lanvilor.core.PopupPromptImpl.obtain(getContext())
        ;
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(old_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        return (T) findViewById(id);
    }





    @Override
    public void onFinishInflate() {
        // The first call inflates view_referral_bar into this view and notifies binder, which
        // calls onViewChanged below before the parent's onFinishInflate.
        if (!injected) {
            injected = true;
            inflate(getContext(), R.layout.view_referral_bar, this);
            binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }




    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews view) {
        android.view.ViewGroup view_firstFrame = (android.view.ViewGroup) view.internalFindViewById(R.id.firstFrame);
        android.view.View view_closePopup = view.internalFindViewById(R.id.closePopup);
        android.view.View view_btnGet = view.internalFindViewById(R.id.btnGet);
        
        // A missing button id simply leaves that action unreachable by click; no error is raised.
        if (view_closePopup!= null) {
            view_closePopup.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    ReferralBarView_.this.close();
                }

            }
            );
        }
        
        if (view_btnGet!= null) {
            view_btnGet.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    ReferralBarView_.this.openInvite();
                }

            }
            );
        }
        
    }

}
