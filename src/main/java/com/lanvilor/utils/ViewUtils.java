package com.lanvilor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.async.Threads;

/**
 * View, screen and toast helpers shared by the screens. Every setter accepts a null view and does
 * nothing then, so callers may pass views that a layout variant does not have.
 */
public final class ViewUtils {

    /** Starting view state of the picker activities (nothing selected yet). */
    public static final int DEFAULT_STATE = 0;

    /** Marker read when the main activity sets up its views. */
    public static final int INIT_MARKER = 0;

    /** Smallest screen width, in dp, from which a device counts as a tablet (split layouts). */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    private ViewUtils() {
    }

    // ---------------------------------------------------------------- visibility

    public static void setVisible(View view, boolean visible) {
        setVisible(view, visible, false);
    }

    /**
     * @param keepSpace when hiding, makes the view INVISIBLE (it keeps its place in the layout)
     *                  instead of GONE.
     */
    public static void setVisible(View view, boolean visible, boolean keepSpace) {
        if (view == null) {
            return;
        }
        int visibility = visible ? View.VISIBLE : (keepSpace ? View.INVISIBLE : View.GONE);
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void visibleView(View view, boolean visible) {
        setVisible(view, visible);
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static boolean isShown(View view) {
        return view != null && view.isShown();
    }

    public static void setViewsEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewsEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public static boolean isSameView(View view, View other) {
        if (view == null || other == null) {
            return false;
        }
        return view == other || (view.getId() != View.NO_ID && view.getId() == other.getId());
    }

    // ---------------------------------------------------------------- lookup

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return parent != null ? (T) parent.findViewById(id) : null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return activity != null ? (T) activity.findViewById(id) : null;
    }

    public static <T extends View> T findViewById(View parent, int id) {
        return findView(parent, id);
    }

    public static <T extends View> T findViewById(Activity activity, int id) {
        return findView(activity, id);
    }

    // ---------------------------------------------------------------- text

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setText(TextView view, int resId) {
        if (view != null) {
            view.setText(resId);
        }
    }

    public static void setTextViewText(TextView view, CharSequence text) {
        setText(view, text);
    }

    public static void setTextViewText(TextView view, int resId) {
        setText(view, resId);
    }

    /**
     * A resId of 0 clears the text: callers pass 0 for a text they don't show.
     */
    public static void setTextRes(TextView view, int resId) {
        if (resId == 0) {
            setText(view, (CharSequence) null);
        } else {
            setText(view, resId);
        }
    }

    public static void setTextResource(TextView view, int resId) {
        setText(view, resId);
    }

    /** Sets the text (null as empty) and puts the cursor after it in an edit field. */
    public static void setTextSafely(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        CharSequence value = text != null ? text : "";
        view.setText(value);
        if (view instanceof EditText) {
            ((EditText) view).setSelection(value.length());
        }
    }

    /** Shows the text, or hides the view when the text is empty. */
    public static void setTextOrHide(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        setVisible(view, !TextUtils.isEmpty(text));
    }

    /** Renders the label's own text as HTML markup (bold and coloured parts). */
    @SuppressWarnings("deprecation")
    public static void applyTextStyle(TextView view) {
        if (view == null || TextUtils.isEmpty(view.getText())) {
            return;
        }
        view.setText(Html.fromHtml(view.getText().toString()));
    }

    /** Makes the text selectable for copying and its links clickable. */
    public static void prepareTextView(TextView view) {
        if (view == null) {
            return;
        }
        view.setTextIsSelectable(true);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setProgress(ProgressBar progressBar, int max, int progress, int secondaryProgress) {
        if (progressBar == null) {
            return;
        }
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(secondaryProgress);
    }

    // ---------------------------------------------------------------- drawables, resources

    public static Drawable loadDrawable(int resId) {
        return ContextCompat.getDrawable(AppContext.getApplication(), resId);
    }

    public static int getDimen(int resId) {
        return AppContext.getApplication().getResources().getDimensionPixelSize(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return getDimen(resId);
    }

    public static int dpToPx(int dp) {
        DisplayMetrics metrics = AppContext.getApplication().getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }

    /** Drops the drawables a view holds so that they can be freed with the screen. */
    public static void resetDrawables(View view) {
        if (view == null) {
            return;
        }
        view.setBackground(null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawables(null, null, null, null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                resetDrawables(group.getChildAt(i));
            }
        }
    }

    /** Stops the animations and pending work a detached view hierarchy still has. */
    public static void unbindView(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindView(group.getChildAt(i));
            }
        }
    }

    public static void cleanUp(View view) {
        unbindView(view);
    }

    // ---------------------------------------------------------------- menus

    public static boolean isMenuId(Menu menu, int id) {
        return menu != null && menu.findItem(id) != null;
    }

    public static void setMenuItemEnabled(Menu menu, int id, boolean enabled) {
        MenuItem item = menu != null ? menu.findItem(id) : null;
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    /**
     * Shows and enables the item, or hides and disables it.
     */
    public static void setMenuItemVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu != null ? menu.findItem(id) : null;
        if (item != null) {
            item.setVisible(visible);
            item.setEnabled(visible);
        }
    }

    public static boolean isMenuItemVisible(Menu menu, int id) {
        MenuItem item = menu != null ? menu.findItem(id) : null;
        return item != null && item.isVisible();
    }

    /** Shows the action bar title and the "up" arrow of an activity whose menu is being prepared. */
    public static void prepareOptionsMenu(Activity activity) {
        if (isActivityAlive(activity) && activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    // ---------------------------------------------------------------- toasts

    public static void showToast(int resId) {
        showToast(AppContext.getApplication().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text, int duration) {
        if (!TextUtils.isEmpty(text)) {
            Threads.runOrPost(new ToastTask(text.toString(), duration));
        }
    }

    public static void showMessage(CharSequence text, int duration) {
        showToast(text, duration);
    }

    public static void showToastMessage(CharSequence text, int duration) {
        showToast(text, duration);
    }

    public static void showToastText(CharSequence text, int duration) {
        showToast(text, duration);
    }

    // ---------------------------------------------------------------- activities

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isAlive(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isActivityReady(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isAttached(Activity activity) {
        return isActivityAlive(activity);
    }

    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity getActivity(View view) {
        return view != null ? getActivity(view.getContext()) : null;
    }

    public static Activity activityOf(View view) {
        return getActivity(view);
    }

    public static Context getContext(View view) {
        return view != null && view.getContext() != null ? view.getContext() : AppContext.getApplication();
    }

    /** Phones are kept in portrait; tablets follow the sensor. */
    public static void setupActivity(Activity activity) {
        if (isActivityAlive(activity) && isSmallScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Long animations and heavy work run only on devices that the system does not mark as low-RAM. */
    public static boolean isDeviceAllowLongProcessing(Activity activity) {
        if (!isActivityAlive(activity)) {
            return false;
        }
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return manager == null || !manager.isLowRamDevice();
    }

    public static boolean isFullscreen(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return true;
        }
        int uiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (uiFlags & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
    }

    public static boolean isFullscreenMode(Activity activity) {
        return isFullscreen(activity);
    }

    /**
     * Hides or shows the status and navigation bars of the activity; the listener (may be null)
     * gets the resulting visibility changes.
     */
    @SuppressWarnings("deprecation")
    public static void setSystemUiHidden(Activity activity, boolean hidden,
                                         View.OnSystemUiVisibilityChangeListener listener) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(listener);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (hidden) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /** Height of the navigation bar drawn over the content, in pixels (0 when there is none). */
    public static int getSystemInset(Context context) {
        Resources res = (context != null ? context : AppContext.getApplication()).getResources();
        String name = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "navigation_bar_width" : "navigation_bar_height";
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    // ---------------------------------------------------------------- screen

    public static Point getScreenSize() {
        DisplayMetrics metrics = AppContext.getApplication().getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isTablet(Context context) {
        Configuration config = (context != null ? context : AppContext.getApplication())
                .getResources().getConfiguration();
        return config.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public static boolean isTablet() {
        return isTablet(AppContext.getApplication());
    }

    public static boolean isLargeScreen() {
        return isTablet();
    }

    public static boolean isTabletLayout() {
        return isTablet();
    }

    public static boolean isSmallScreen() {
        return !isTablet();
    }

    /** A tablet held in landscape, where lists get wider rows. */
    public static boolean isWideLayout() {
        return isTablet() && AppContext.getApplication().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Pages scroll vertically in portrait and horizontally in landscape. */
    public static boolean isVerticalScrollMode() {
        return AppContext.getApplication().getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The item open beside the list is highlighted only where list and preview share the screen. */
    public static boolean isHighlightEnabled() {
        return isLargeScreen();
    }

    public static boolean shouldHighlightCurrentSource() {
        return isHighlightEnabled();
    }

    public static boolean shouldHighlightSource() {
        return isHighlightEnabled();
    }
}
