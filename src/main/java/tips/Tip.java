/*
 * Shows a tip with an icon and text in a PopupWindow, with an arrow pointing at an anchor view.
 * attachTo stores the anchor, adds global-layout listeners on the anchor and on the tip, and posts
 * showAt. Each later layout pass calls updatePosition, which recomputes the spot through
 * computePosition and moves the popup only when the point changed. The popup's touch interceptor
 * and dismiss listener call back into the static helpers. When a TipSession is set as the
 * interceptor, dismissal and a hidden anchor are reported back to TipsManager through it.
 */
package tips;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.Log;

public class Tip {

    /**
     * Marker type: computePosition and onDismiss cast any interceptor that is set to TipSession.
     */
    interface TipInterceptor {}

    private final PopupWindow popup;

    private final int screenWidth;
    /**
     * The half sizes decide which side of the screen the anchor's center lies on, and so which way
     * the tip opens.
     */
    private final int halfScreenWidth;
    private final int halfScreenHeight;

    /**
     * Configured width, used as the popup's base width and in place of the tip layout's width
     * while that layout is still unmeasured.
     */
    private final int tipWidth;
    private final int tipPadding;
    private final int arrowWidth;
    private final int arrowHeight;
    private final int screenPadding;

    private final View tipView;
    private final View tipLayout;

    private final ImageView icon;
    private final TextView text;

    private final View topArrow;
    private final View bottomArrow;
    private final View leftArrow;
    private final View rightArrow;

    /**
     * Width passed to popup.update; computePosition widens it by arrowHeight when a side arrow is
     * used.
     */
    private int currentWidth;
    private long lastShownTime;
    /**
     * Null until the first update, so the first computed point is always applied.
     */
    private Point lastPoint;
    private TipInterceptor interceptor;
    private View targetView;

    /**
     * Kept in a field so onDismiss can remove this exact listener from the anchor.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (targetView != null) {
                updatePosition(targetView);
            }
        }
    };

    public Tip(Activity fromActivity) {
        final Context app = fromActivity.getApplicationContext();
        tipWidth = app.getResources().getDimensionPixelSize(R.dimen.tip_width);
        tipPadding = app.getResources().getDimensionPixelSize(R.dimen.tip_padding);
        arrowWidth = app.getResources().getDimensionPixelSize(R.dimen.tip_arrow_width_horizontal);
        arrowHeight = app.getResources().getDimensionPixelSize(R.dimen.tip_arrow_height_horizontal);
        screenPadding = app.getResources().getDimensionPixelSize(R.dimen.tip_screen_padding);
        currentWidth = tipWidth;

        tipView = View.inflate(fromActivity, R.layout.tip, null);
        tipLayout = tipView.findViewById(R.id.tip_layout);

        icon = tipLayout.findViewById(R.id.icon);
        text = tipLayout.findViewById(R.id.text);

        topArrow = tipView.findViewById(R.id.tip_top_arrow);
        bottomArrow = tipView.findViewById(R.id.tip_bottom_arrow);
        leftArrow = tipView.findViewById(R.id.tip_left_arrow);
        rightArrow = tipView.findViewById(R.id.tip_right_arrow);

        WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        halfScreenWidth = screenWidth / 2;
        halfScreenHeight = displayMetrics.heightPixels / 2;

        popup = new PopupWindow(tipView, currentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setClippingEnabled(false);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        // Runs onDismiss on every dismissal, whether it comes from a touch, from dismiss() or from
        // a hidden anchor.
        popup.setOnDismissListener(() -> onDismiss(this));
        popup.setTouchInterceptor(new TipTouchListener(this));
    }

    /**
     * A touch within 800 ms of showing is ignored and a later one dismisses the tip. Example:
     * shown at t=1000, a touch at 1500 does nothing, and a touch at 1900 dismisses it because 1900
     * > 1800. The touch is always reported as handled.
     */
    public static boolean dismissIfExpired(final Tip tip, final View v, final MotionEvent event) {
        if (System.currentTimeMillis() > tip.lastShownTime + 800/*ms*/) {
            tip.popup.dismiss();
        }
        return true;
    }

    /**
     * When computePosition returns null (anchor hidden), the tip is not shown and lastShownTime is
     * left unchanged.
     */
    public static void showAt(Tip tip, View anchorView) {
        Point position = tip.computePosition(anchorView);
        if (position != null) {
            tip.popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, position.x, position.y);
            tip.lastShownTime = System.currentTimeMillis();
        }
    }

    /**
     * Clearing targetView stops the field listener from repositioning the tip. Removing the tip
     * from the session's list, which is the same list TipsManager keeps for the activity, lets
     * showNextTip create a new tip there.
     */
    public static void onDismiss(Tip tip) {
        if (tip.targetView != null) {
            tip.targetView.getViewTreeObserver().removeGlobalOnLayoutListener(tip.layoutListener);
            tip.targetView = null;
        }
        if (tip.interceptor != null) {
            final TipSession session = (TipSession) tip.interceptor;
            session.tips.remove(session.tip);
        }
    }

    /**
     * Puts the tip above or below the anchor when its center leaves room for the arrow plus
     * padding on both sides, and otherwise beside it. It also selects the visible arrow, its
     * margin and the animation. It returns null only for a hidden anchor.
     */
    private Point computePosition(View anchorView) {
        if (!anchorView.isShown()) {
            Log.warn("Tip", "Target view became hidden");
            // The provider goes back into pendingProviders, so a non-repeatable tip removed in
            // showNextTip can be offered again later.
            if(interceptor != null) {
                final TipSession session = (TipSession) interceptor;
                session.manager.pendingProviders.add(session.provider);
                popup.dismiss();
            }
            return null;
        }
        Point viewPosition = new Point();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        int ambitX = location[0] + anchorView.getMeasuredWidth() / 2;
        int ambitY = location[1] + anchorView.getMeasuredHeight() / 2;

        // Before the first layout the measured width is 0, so the configured width stands in.
        int tipWidth = (tipLayout.getMeasuredWidth() == 0) ? this.tipWidth : tipLayout.getMeasuredWidth();
        int tipHeight = tipLayout.getMeasuredHeight();

        int targetLeft = location[0];
        int targetTop = location[1];

        // Example: screenWidth 1080, screenPadding 16, tipPadding 24, arrowWidth 20, center x 950.
        // Then 950+24+10=984 ≤ 1064 and 950−34=916 ≥ 16, so the tip goes above or below the
        // anchor.
        boolean fitsHorizontal = (ambitX + tipPadding + arrowWidth / 2 <= screenWidth - screenPadding && ambitX - tipPadding - arrowWidth / 2 >= screenPadding);
        if (fitsHorizontal) {
            boolean isBottom = ambitY > halfScreenHeight;
            boolean isRight = ambitX > halfScreenWidth;
            int offsetX = 0;
            currentWidth = this.tipWidth;
            if (isRight) {
                // On the right half the tip's right part sits over the anchor. Example: with
                // tipWidth 600 and center 950, x=950−600+24+10=384. offsetX=16−384 is negative, so
                // no shift is applied.
                viewPosition.x = ambitX - tipWidth + tipPadding + arrowWidth / 2;
                offsetX = screenPadding - viewPosition.x;
                if (offsetX > 0) {
                    viewPosition.x += offsetX;
                }
            } else {
                // Example: center 500 and tipWidth 600 give x=466. offsetX=466+600−1064=2, so x
                // becomes 464 and the arrow's left margin grows by 2 to keep pointing at the
                // center.
                viewPosition.x = ambitX - tipPadding - arrowWidth / 2;
                offsetX = viewPosition.x + tipWidth - (screenWidth - screenPadding);
                if (offsetX > 0) {
                    viewPosition.x -= offsetX;
                }
            }
            // In the lower half of the screen the tip goes above the anchor, showing the bottom
            // arrow; otherwise it goes below, showing the top arrow.
            if (isBottom) {
                viewPosition.y = targetTop - arrowHeight - tipHeight;
                applyAnimation(isRight ? R.style.Tip_Animation_Top_Left : R.style.Tip_Animation_Top_Right);
            } else {
                viewPosition.y = targetTop + anchorView.getMeasuredHeight();
                applyAnimation(isRight ? R.style.Tip_Animation_Bottom_Left : R.style.Tip_Animation_Bottom_Right);
            }
            // The arrow is moved inward by the amount the tip was shifted, so it stays over the
            // anchor's center.
            int arrowOffset = Math.max(0, offsetX);
            View arrowToUse = isBottom ? bottomArrow : topArrow;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowToUse.getLayoutParams();
            if (isRight) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.rightMargin = tipPadding + arrowOffset;
            } else {
                // The right-alignment rule is cleared, because the same layout params may still
                // carry it from an earlier right-side placement.
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lp.leftMargin  = tipPadding + arrowOffset;
            }
            arrowToUse.setLayoutParams(lp);
            topArrow.setVisibility(View.GONE);
            bottomArrow.setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            arrowToUse.setVisibility(View.VISIBLE);
        } else {
            // The side placement fails only when there is no room on the left and the tip would
            // also overflow on the right.
            boolean fitsVertical = !(targetLeft <= screenPadding + tipWidth + arrowHeight
                    && targetLeft + anchorView.getMeasuredWidth() + tipWidth + arrowHeight + screenPadding >= screenWidth);
            if (fitsVertical) {
                boolean isRight = ambitX > halfScreenWidth;
                if (isRight) {
                    viewPosition.x = targetLeft - arrowHeight - tipWidth;
                } else {
                    viewPosition.x = targetLeft + anchorView.getMeasuredWidth();
                }
                applyAnimation(isRight ? R.style.Tip_Animation_Left : R.style.Tip_Animation_Right);
                // The tip is centered vertically on the anchor's center.
                viewPosition.y = ambitY - tipHeight / 2;
                View arrowToUse = isRight ? rightArrow : leftArrow;
                topArrow.setVisibility(View.GONE);
                bottomArrow.setVisibility(View.GONE);
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
                arrowToUse.setVisibility(View.VISIBLE);
                // The side arrow adds arrowHeight to the tip's width, so the popup is widened to
                // hold it.
                currentWidth = tipWidth + arrowHeight;
            } else {
                // In this case viewPosition keeps its default coordinates.
                Log.error("Tip", "Cannot locate tip on screen");
            }
        }
        return viewPosition;
    }

    private void updatePosition(View anchorView) {
        Point position = computePosition(anchorView);
        if (position == null) {
            return;
        }
        int x = position.x;
        int y = position.y;

        // This skips a popup update when a layout pass yields the same point as the last applied
        // one.
        if (position.equals(lastPoint)) {
            return;
        }
        lastPoint = position;

        Log.info("Tip", "Showing tip at: " + position);
        // A height of -1 tells PopupWindow.update to keep the current height.
        popup.update(x, y, currentWidth, -1);
    }

    private void applyAnimation(int animResId) {
        // The style only changes while the popup is hidden, so a popup that is already showing
        // keeps the animation chosen when it was shown.
        if (!popup.isShowing()) {
            popup.setAnimationStyle(animResId);
        }
    }

    public void dismiss() {
        popup.dismiss();
    }

    public Tip setIcon(int drawableResourceId) {
        icon.setImageResource(drawableResourceId);
        return this;
    }

    public void setInterceptor(TipInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public Tip attachTo(final View anchorView) {
        targetView = anchorView;
        // The anchor's listener follows anchor moves. The tip's own listener reacts once the tip
        // is measured, because its height feeds the vertical placement.
        targetView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        tipView.getViewTreeObserver().addOnGlobalLayoutListener(() -> Tip.this.updatePosition(anchorView));
        // Posting defers the first show to a later pass on the anchor's queue instead of running
        // it inside attachTo.
        anchorView.post(() -> Tip.showAt(Tip.this, anchorView));
        return this;
    }

    public Tip setText(int text) {
        this.text.setText(text);
        return this;
    }

    @Override
    public String toString() {
        return "Tip{" +
                "textTextView=" + text.getText().toString() +
                ", targetView=" + targetView +
                '}';
    }
}
