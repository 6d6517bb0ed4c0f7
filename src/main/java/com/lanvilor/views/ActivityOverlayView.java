/*
 * Overlay layout that inflates its own content and then hands the background view to the menu of
 * the search buttons. Inflation has to come first because both views are looked up among the
 * inflated children, so the layout must contain both ids.
 */
package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lanvilor.app.R;

public class ActivityOverlayView extends CoordinatorLayout {

    private SearchButtonsView searchButtons;
    private View backgroundView;

    public ActivityOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_activity_overlay, this);

        searchButtons = (SearchButtonsView)findViewById(R.id.search_buttons);
        backgroundView = findViewById(R.id.viewBk);

        searchButtons.getMenu().attachBackground(backgroundView);
    }
}
