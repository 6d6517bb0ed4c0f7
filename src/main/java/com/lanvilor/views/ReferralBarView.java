/*
 * Bar that offers the invite-friends screen. Both actions mark the popup as shown through the
 * presenter, log a Referral analytics event and animate the bar out in 200 ms through the stored
 * listener. ReferralBarView_ assigns presenter in its constructor, so a click needs that subclass.
 */
package com.lanvilor.views;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.lanvilor.app.InviteFriendsActivity_;

public class ReferralBarView extends FrameLayout {

    com.lanvilor.core.PopupPrompt presenter;

    private animation.BarAnimator.BarListener listener;

    public ReferralBarView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    void openInvite() {
        presenter.markPopupShown();
        com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils.getInstance().trackAppEvent("Referral", "Banner - Get");
        // Assumes the view was created with an Activity context; any other context throws
        // ClassCastException here.
        Activity activity = (Activity) getContext();
        Intent intent = new Intent(activity, InviteFriendsActivity_.class);
        intent.putExtra("input_focused", true);
        activity.startActivity(intent);
        // Starts the hide animation after launching the activity. listener is whatever setListener
        // last stored, or null.
        animation.BarAnimator.animateBar(ReferralBarView.this, false, 200, listener);
    }

    void close() {
        presenter.markPopupShown();
        com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils.getInstance().trackAppEvent("Referral", "Banner - Close");
        animation.BarAnimator.animateBar(ReferralBarView.this, false, 200, listener);
    }

    public void setListener(animation.BarAnimator.BarListener listener) {
        this.listener = listener;
    }
}
