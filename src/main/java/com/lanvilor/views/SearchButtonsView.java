package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lanvilor.app.R;
import com.lanvilor.utils.ViewUtils;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.getbase.floatingactionbutton.ObservableScrollView;
import com.getbase.floatingactionbutton.TransparentRelativeLayout;
import com.google.android.material.snackbar.Snackbar;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * CoordinatorLayout attaches Behavior to this view by default, so no behavior attribute is needed
 * in the layout.
 */
@CoordinatorLayout.DefaultBehavior(SearchButtonsView.Behavior.class)
public class SearchButtonsView extends FrameLayout {

    /**
     * Menu with FAB
     */
    private FloatingActionsMenu menu;

    public SearchButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchButtonsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated first; the lookups below return null without it.
        inflate(context, R.layout.view_search_buttons, this);

        ObservableScrollView scrollMenu = findViewById(R.id.scrollMenu);
        menu = findViewById(R.id.search_menu);

        TransparentRelativeLayout layout = findViewById(R.id.parentLayout);
        // On tablets the parent layout aligns to the start edge instead of its layout gravity.
        if(ViewUtils.isTablet()) {
            layout.setGravity(Gravity.START);
        }
        menu.z(layout, scrollMenu);
    }

    public FloatingActionsMenu getMenu() {
        return menu;
    }

    public static class Behavior extends CoordinatorLayout.Behavior {
        private static final boolean enabled = true;

        static final Interpolator interpolator = new FastOutSlowInInterpolator();

        private float lastOffset;

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            // We depend on SnackbarLayouts
            return enabled && dependency instanceof Snackbar.SnackbarLayout;
        }

        /**
         * Moves the buttons out of the way of overlapping snackbars.
         */
        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            // Assumes the behavior is only attached to a SearchButtonsView; any other child throws
            // ClassCastException.
            final SearchButtonsView btns = (SearchButtonsView) child;
            if (dependency instanceof Snackbar.SnackbarLayout) {
                // If we have a dependency that is a Snackbar, update a translationY
                float translationY = 0F;

                // Scan through the dependencies of the buttons and find
                // the snackbars that overlap them
                final List<View> dependencies = parent.getDependencies(btns);
                // translationY starts at 0 and only moves through Math.min, so the buttons only
                // ever shift up. For example, a 48 px snackbar at translation 0 gives -48.
                for (int i = 0, z = dependencies.size(); i < z; i++) {
                    final View view = dependencies.get(i);
                    if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(btns, view)) {
                        // If the view is a snackbar overlapping the buttons,
                        // take the lowest translationY of them
                        translationY = Math.min(translationY, view.getTranslationY()
                                - view.getHeight());
                    }
                }

                // Cancels any running animation first, so it cannot overwrite the new offset. The
                // change is animated only when it equals a full snackbar height, as in 0 to -48
                // for a 48 px bar; during a partial slide the value is set directly.
                if (translationY != lastOffset) {
                    ViewPropertyAnimator.animate(btns).cancel();

                    // Animate only if the offset changed by the whole snackbar height
                    if (Math.abs(translationY - lastOffset) == dependency.getHeight()) {
                        ViewPropertyAnimator.animate(btns).translationY(translationY).setInterpolator(interpolator).setListener(null);
                    } else {
                        // Else, we'll just jump to the correct value
                        ViewHelper.setTranslationY(btns, translationY);
                    }
                    lastOffset = translationY;
                }
            }
            return false;
        }
    }
}
