/*
 * Collapsing toolbar container that hosts a regular Toolbar and a second, normally hidden Toolbar
 * used as an action mode bar, both inflated from layout attributes and added as children. Titles
 * go to the regular toolbar instead of the collapsing title. startSupportActionMode binds a
 * callback, fills the bar's menu through one shared ActionMode object and shows the bar; a handled
 * item click, a navigation click or ActionMode.finish each end in finishActionMode, which hides
 * the bar and releases the callback. The container itself can also slide up out of view and back
 * in.
 */
package com.lanvilor.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.ViewUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ToolbarWithActionMode extends CollapsingToolbarLayout {
    private Toolbar toolbar;
    private View toolbarLayoutView;
    private Toolbar actionModeToolbar;
    /**
     * -1 means no menu inflated yet; inflateMenu compares against it to skip re-inflating the same
     * resource.
     */
    private int menuResId = -1;

    /**
     * Icon and start inset captured by setToolbar and restored by updateNavigationIcon(true).
     */
    private Drawable navigationIcon;
    private int savedContentInsetStart;
    private int actionBarPadding;

    private boolean titleEnabled = true;


    public ToolbarWithActionMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolbarWithActionMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Turns off CollapsingToolbarLayout's own collapsing title; the setTitle override below
        // puts titles on the inner toolbar instead.
        setTitleEnabled(false);

        actionBarPadding = context
                .getResources()
                .getDimensionPixelSize(R.dimen.pb_actionbar_padding);

        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ToolbarWithActionMode,
                defStyleAttr,
                0);

        try {
            final int toolbarLayoutId =
                    a.getResourceId(R.styleable.ToolbarWithActionMode_toolbarLayout, 0);
            // No 0 check happens here, so the toolbarLayout attribute must be set; inflating id 0
            // fails and is logged and rethrown below as RuntimeException.
            setToolbarLayout(toolbarLayoutId);
            final int actionModeToolbarLayoutId =
                    a.getResourceId(R.styleable.ToolbarWithActionMode_actionModeToolbarLayout, 0);
            setActionModeToolbarLayout(actionModeToolbarLayoutId);

            // The title is applied after setToolbarLayout because setTitle does nothing while
            // toolbar is null.
            int titleResId = R.styleable.ToolbarWithActionMode_toolbarTitle;
            if (a.hasValue(titleResId)) {
                setTitle(a.getString(titleResId));
            }
        } catch (Exception e) {
            Log.error("ToolbarWithActionMode", "Error applying provided attributes");
            throw new RuntimeException(e);
        } finally {
            a.recycle();
        }
    }

    /**
     * Returns true only when a callback exists and reports the item handled; a handled click also
     * ends the action mode, so one consumed action closes the bar.
     */
    public static boolean handleMenuItem(
            ToolbarWithActionMode toolbarWithActionMode, MenuItem item) {
        boolean handled = (toolbarWithActionMode.actionModeCallback != null)
                && toolbarWithActionMode.actionModeCallback.onActionItemClicked(
                        toolbarWithActionMode.actionMode, item);

        if (handled) {
            toolbarWithActionMode.finishActionMode();
        }
        return handled;
    }

    public static void onNavigationClick(
            ToolbarWithActionMode toolbarWithActionMode, View view) {
        toolbarWithActionMode.finishActionMode();
    }

    /**
     * Hides the bar, then calls onDestroyActionMode and nulls the callback, so a second call only
     * hides again and never notifies twice.
     */
    private void finishActionMode() {
        ViewUtils.setVisible(actionModeToolbar, false);

        if (actionModeCallback != null) {
            actionModeCallback.onDestroyActionMode(actionMode);
            actionModeCallback = null;
        }
    }

    private Animation createSlideInAnimation(
            final View view, long duration, float from, float to) {
        // Moves vertically only, from the from offset to the to offset in pixels; fillAfter keeps
        // the final position after it ends.
        final Animation anim = new TranslateAnimation(0, 0, from, to);

        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(duration);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Making the view visible at start lets a GONE view appear as soon as it starts
                // sliding.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    public void setActionModeToolbarLayout(int actionModeToolbarLayout) {
        // 0 means the attribute was not set; any existing action-mode toolbar is kept.
        if (actionModeToolbarLayout == 0) {
            // nothing to do with 0 id
            return;
        }

        View toolbarView = FrameLayout.inflate(getContext(), actionModeToolbarLayout, null);
        if (!(toolbarView instanceof Toolbar)) {
            throw new IllegalArgumentException(
                    "toolbarLayout must containt only Toolbar as root element");
        }
        if (actionModeToolbar != null) {
            removeView(actionModeToolbar);
        }
        actionModeToolbar = (Toolbar) toolbarView;
        if (actionModeToolbar != null) {
            addView(actionModeToolbar, generateDefaultLayoutParams());
            actionModeToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * With showArrow true, restores the icon and start inset saved by setToolbar; with false,
     * removes the icon and uses actionBarPadding as the start inset. Integer.MIN_VALUE is
     * Toolbar's undefined marker, so the end inset is left as it was.
     */
    public void updateNavigationIcon(boolean showArrow) {
        toolbar.setNavigationIcon(showArrow ? navigationIcon : null);
        toolbar.setContentInsetsRelative(showArrow ? savedContentInsetStart : actionBarPadding,
                Integer.MIN_VALUE);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (toolbar != null) {
            if (titleEnabled) {
                toolbar.setTitle(title);
            } else {
                toolbar.setTitle("");
            }
        }
    }

    public void setTitleRes(int title) {
        setTitle(PackageUtils.getString(title));
    }

    public void hideWithAnimation(long duration) {
        if (getVisibility() == View.VISIBLE) {
            // Slides up by the view's bottom coordinate, e.g. bottom 168 moves it from 0 to -168
            // px; HideOnAnimationEndListener sets it GONE at the end so it stops taking space.
            Animation anim = new TranslateAnimation(0, 0, 0, -getBottom());
            anim.setDuration(duration);
            anim.setFillAfter(true);
            anim.setAnimationListener(new HideOnAnimationEndListener(this, this));
            startAnimation(anim);
        }
    }

    public void showWithAnimation(long duration) {
        // Runs only when not VISIBLE; the slide-in listener makes the view visible at start and it
        // moves from -getBottom() back to 0.
        if (getVisibility() != View.VISIBLE) {
            Animation anim = createSlideInAnimation(this, duration, -getBottom(), 0);
            startAnimation(anim);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbar(Toolbar toolbar) {
        // A different toolbar resets menuResId so the next inflateMenu inflates even a previously
        // used id again.
        if (this.toolbar != toolbar) {
            this.toolbar = toolbar;
            this.menuResId = -1;
        }

        // Re-read on every call, including with the same toolbar; calling it after
        // updateNavigationIcon(false) would save a null icon and the padding inset as the values
        // to restore.
        navigationIcon = toolbar.getNavigationIcon();
        savedContentInsetStart = toolbar.getContentInsetStart();
    }

    public void setToolbarLayout(int toolbarLayoutId) {
        View toolbarView = FrameLayout.inflate(getContext(), toolbarLayoutId, null);
        // Accepts a Toolbar root, or any root containing a view with id toolbar; in both cases the
        // whole inflated view is added, replacing the previous one.
        if (toolbarView instanceof Toolbar) {
            if (toolbarLayoutView != null) {
                removeView(toolbarLayoutView);
            }
            toolbarLayoutView = toolbarView;
            setToolbar((Toolbar) toolbarView);
            addView(toolbarLayoutView, generateDefaultLayoutParams());
        } else if (toolbarView.findViewById(R.id.toolbar) != null) {
            Toolbar toolbar = (Toolbar) toolbarView.findViewById(R.id.toolbar);
            if (toolbarLayoutView != null) {
                removeView(toolbarLayoutView);
            }
            toolbarLayoutView = toolbarView;
            setToolbar(toolbar);
            addView(toolbarLayoutView, generateDefaultLayoutParams());
        } else {
            throw new IllegalArgumentException(
                    "toolbarLayout must contain only Toolbar as root element, but was:"
                            + toolbarView);
        }
    }

    public void inflateMenu(int menuResId) {
        // Skips when there is no toolbar or the same menu is already inflated; clearing first
        // keeps items from piling up across different menus, and the cast requires the toolbar's
        // menu to be a MenuBuilder.
        if (toolbar != null && this.menuResId != menuResId) {
            ((MenuBuilder) toolbar.getMenu()).clear();
            this.menuResId = menuResId;
            toolbar.inflateMenu(menuResId);
        }
    }

    private ActionMode.Callback actionModeCallback;
    /**
     * One ActionMode instance serves every session; title, subtitle and menu calls go straight to
     * actionModeToolbar, so that toolbar must exist before any of them.
     */
    private ActionMode actionMode = new ActionMode() {

        @Override
        public void finish() {
            finishActionMode();
        }

        @Override
        public View getCustomView() {
            return null;
        }

        @Override
        public Menu getMenu() {
            return actionModeToolbar.getMenu();
        }

        @Override
        public MenuInflater getMenuInflater() {
            // Requires the view's context to be an Activity; any other context type fails the
            // cast.
            return ((Activity) getContext()).getMenuInflater();
        }

        @Override
        public CharSequence getSubtitle() {
            return actionModeToolbar.getSubtitle();
        }

        @Override
        public CharSequence getTitle() {
            return actionModeToolbar.getTitle();
        }

        @Override
        public void invalidate() {
            if (actionModeCallback != null) {
                actionModeCallback.onPrepareActionMode(this, actionModeToolbar.getMenu());
            }
        }

        @Override
        public void setCustomView(View view) {
            actionModeToolbar.addView(view);
        }

        @Override
        public void setSubtitle(int resId) {
            actionModeToolbar.setSubtitle(actionModeToolbar.getContext().getText(resId));
        }

        @Override
        public void setSubtitle(CharSequence subtitle) {
            actionModeToolbar.setSubtitle(subtitle);
        }

        @Override
        public void setTitle(int resId) {
            actionModeToolbar.setTitle(actionModeToolbar.getContext().getText(resId));
        }

        @Override
        public void setTitle(CharSequence title) {
            actionModeToolbar.setTitle(title);
        }
    };

    public ActionMode startSupportActionMode(ActionMode.Callback actionModeCallback) {
        if (actionModeToolbar == null) {
            throw new IllegalStateException(
                    "You must set ActionModeToolbar before starting Action Mode!");
        }
        // A null callback is allowed: the bar is shown with an empty menu and item clicks return
        // false.
        this.actionModeCallback = actionModeCallback;

        actionModeToolbar.setNavigationOnClickListener(view -> onNavigationClick(this, view));

        actionModeToolbar.setOnMenuItemClickListener(item -> handleMenuItem(this, item));

        // Clearing first drops items from the previous session before onCreateActionMode fills the
        // menu; invalidate then runs onPrepareActionMode on it.
        actionMode.getMenu().clear();
        if (actionModeCallback != null) {
            actionModeCallback.onCreateActionMode(actionMode, actionMode.getMenu());
        }

        actionMode.invalidate();

        ViewUtils.setVisible(actionModeToolbar, true);

        return actionMode;
    }
}
