/*
 * Subclass of RatingBarView that gets its presenter from RatingPromptImpl.obtain while it is
 * constructed, and after inflation pulls in view_rating_bar and wires it up. The constructor
 * registers this view as the listener on its own notifier. onFinishInflate inflates the layout
 * once and fires that notifier. onViewChanged then assigns ratingBar, firstFrame and secondFrame
 * and hooks the three buttons to onCloseRating, onCloseSecondFrame and onRateClick. It calls
 * initViews only after those assignments.
 */
package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lanvilor.app.R;

public final class RatingBarView_ extends com.lanvilor.views.RatingBarView implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {


    /**
     * Guards onFinishInflate so the layout is inflated and bound at most once, even if the
     * framework calls it again.
     */
    private boolean injected = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier binder = new org.androidannotations.api.view.OnViewChangedNotifier();

    public RatingBarView_(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Makes binder the current notifier so the registration below lands on it. The previous
        // notifier is restored right after, so views built around this one keep their own.
        org.androidannotations.api.view.OnViewChangedNotifier old_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(binder);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        presenter = com.lanvilor.core.RatingPromptImpl.obtain(getContext())
        ;
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(old_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Unchecked cast where the caller picks T. A wrong type only fails as a ClassCastException
        // where the result is used.
        return (T) findViewById(id);
    }





    @Override
    public void onFinishInflate() {
        if (!injected) {
            injected = true;
            inflate(getContext(), R.layout.view_rating_bar, this);
            binder.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs after binding, so by then the inflated children,
        // fields and listeners are already in place.
        super.onFinishInflate();
    }





    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews view) {
        // Fields are assigned without a null check, so a layout lacking one of these ids leaves
        // that field null for initViews.
        this.ratingBar = ((android.widget.RatingBar) view.internalFindViewById(R.id.ratingBarControl));
        this.firstFrame = ((android.widget.RelativeLayout) view.internalFindViewById(R.id.firstFrame));
        this.secondFrame = ((android.widget.RelativeLayout) view.internalFindViewById(R.id.secondFrame));
        android.view.View view_closeRating = view.internalFindViewById(R.id.closeRating);
        android.view.View view_closeRatingSecondFrame = view.internalFindViewById(R.id.closeRatingSecondFrame);
        android.view.View view_btnRate = view.internalFindViewById(R.id.btnRate);
        
        // Each button is optional. If its id is missing, no listener is set and that handler
        // cannot be reached by a click.
        if (view_closeRating!= null) {
            view_closeRating.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    RatingBarView_.this.onCloseRating();
                }

            }
            );
        }
        
        if (view_closeRatingSecondFrame!= null) {
            view_closeRatingSecondFrame.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    RatingBarView_.this.onCloseSecondFrame();
                }

            }
            );
        }
        
        if (view_btnRate!= null) {
            view_btnRate.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    RatingBarView_.this.onRateClick();
                }

            }
            );
        }
        
        // Runs last so it sees the fields assigned above.
        initViews();
    }

}
