/*
 * Keeps each thumb as a tick index (leftIndex, rightIndex) plus a pixel x, and lays the ticks
 * evenly across the padded width. The setters change the tick values, the allowed window or the
 * thumb values, then call placeThumbs to move each thumb's x onto its tick. onTouchEvent picks a
 * thumb on ACTION_DOWN, and moveTo makes that thumb follow the finger, snaps its index to the
 * nearest tick and reports index changes to the listener. On release the thumb snaps back onto its
 * tick. pressedThumb is shared state: it decides which index a drag moves and which thumb and pin
 * onDraw paints as pressed.
 */
package com.lanvilor.views.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of ticks with one or two thumbs. The thumbs rest on ticks; the tick values run
 * from tickStart to tickEnd by tickInterval. In range mode both thumbs move, otherwise only the
 * right one does and the range starts at the first tick.
 */
public class RangeBar extends View {

    /** Told while a thumb is dragged (changing) and when it is released (changed). */
    public interface RangeChangeListener {
        /**
         * Called from moveTo each time a dragged thumb crosses onto another tick, and from
         * setThumbValues when notify is true.
         */
        void onRangeChangeChanging(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex,
                                   String leftThumbValue, String rightThumbValue);

        /**
         * Called once per drag, on ACTION_UP or ACTION_CANCEL, after the thumb has snapped onto
         * its tick.
         */
        void onRangeChangeChanged(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex,
                                  String leftThumbValue, String rightThumbValue);
    }

    /** Turns a thumb value into the text of its pin. */
    public interface Formatter {
        String format(String value);
    }

    protected static final int THUMB_NORMAL = 0;
    protected static final int THUMB_PRESSED = 1;

    /** The bar line with a mark on every tick. */
    protected final class Bar {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bar() {
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(barWeight);
        }

        public void draw(Canvas canvas) {
            float y = getBarY();
            float left = getBarLeft();
            float right = left + getBarLength();
            canvas.drawLine(left, y, right, y, paint);
            for (int i = 0; i < tickCount; i++) {
                float x = tickX(i);
                canvas.drawLine(x, y - tickHeight, x, y + tickHeight, paint);
            }
        }
    }

    /** The coloured line between the range start and the right thumb. */
    protected final class ConnectingLine {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ConnectingLine() {
            paint.setColor(0xFF2196F3);
            paint.setStrokeWidth(lineWeight);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        public void draw(Canvas canvas, float startX, Thumb endThumb) {
            float y = getBarY();
            canvas.drawLine(startX, y, endThumb.getX(), y, paint);
        }
    }

    /** A round thumb; it grows while pressed. */
    protected final class Thumb {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float x;
        private int state = THUMB_NORMAL;

        Thumb() {
            paint.setColor(0xFF2196F3);
        }

        public float getX() {
            return x;
        }

        void setX(float x) {
            this.x = x;
        }

        public void applyState(int thumbState) {
            state = thumbState;
        }

        boolean isInTarget(float touchX) {
            // Only the horizontal distance counts, so a touch anywhere in the view's height can
            // grab the thumb; with a 16px radius the target spans 32px on each side of x.
            return Math.abs(touchX - x) <= thumbRadius * 2;
        }

        public void draw(Canvas canvas) {
            // A pressed thumb is drawn 1.3 times larger, for example 16px becomes 20.8px.
            float radius = state == THUMB_PRESSED ? thumbRadius * 1.3f : thumbRadius;
            canvas.drawCircle(x, getBarY(), radius, paint);
        }
    }

    protected final float barWeight;
    protected final float lineWeight;
    protected final float tickHeight;
    protected final float thumbRadius;

    protected final Bar bar;
    protected final ConnectingLine connectingLine;
    protected final Thumb leftThumb;
    protected final Thumb rightThumb;
    protected int thumbState = THUMB_NORMAL;

    protected float tickStart = 0f;
    protected float tickEnd = 5f;
    protected float tickInterval = 1f;
    protected int tickCount = 6;
    protected int leftIndex = 0;
    protected int rightIndex = 5;
    private int minAllowedIndex = 0;
    /**
     * MAX_VALUE leaves no upper limit until setAllowedRange runs; clampIndex still caps every
     * index at tickCount - 1.
     */
    private int maxAllowedIndex = Integer.MAX_VALUE;

    private boolean rangeEnabled = true;
    private float pinRadius;
    private boolean temporaryPins;
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Formatter leftFormatter;
    private Formatter rightFormatter;
    private RangeChangeListener listener;
    /**
     * Null while no drag is under way; otherwise it is the thumb that moveTo moves and that onDraw
     * and drawPin treat as pressed.
     */
    private Thumb pressedThumb;

    public RangeBar(Context context) {
        this(context, null, 0);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        barWeight = dp(2);
        lineWeight = dp(4);
        tickHeight = dp(4);
        thumbRadius = dp(8);
        pinRadius = dp(14);
        pinPaint.setColor(Color.DKGRAY);
        pinPaint.setTextAlign(Paint.Align.CENTER);
        pinPaint.setTextSize(dp(12));
        // Bar and ConnectingLine read barWeight and lineWeight in their constructors, so they must
        // be created after those fields are set; created earlier they would see a stroke width of
        // 0.
        bar = new Bar();
        connectingLine = new ConnectingLine();
        leftThumb = new Thumb();
        rightThumb = new Thumb();
    }

    private float dp(float value) {
        // Converts density-independent units to pixels for the current display, for example 8 at
        // density 2.0 gives 16px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setRangeChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    public void setOnRangeChangeListener(RangeChangeListener listener) {
        setRangeChangeListener(listener);
    }

    /** With range off only the right thumb is shown and moved. */
    public void setRangeEnabled(boolean enabled) {
        rangeEnabled = enabled;
        if (!enabled) {
            leftIndex = 0;
        }
        invalidate();
    }

    public void setRangeBarEnabled(boolean enabled) {
        setRangeEnabled(enabled);
    }

    /** Radius of the value pins over the thumbs; 0 hides them. */
    public void setPinRadius(float radius) {
        pinRadius = radius;
        invalidate();
    }

    /** Temporary pins are shown only while a thumb is dragged. */
    public void setTemporaryPins(boolean temporary) {
        temporaryPins = temporary;
        invalidate();
    }

    public void setFormatters(Formatter left, Formatter right) {
        leftFormatter = left;
        rightFormatter = right;
        invalidate();
    }

    /** Sets the tick values; the thumbs keep their indexes within the new count. */
    public void setTickRange(float start, float end, float interval) {
        tickStart = start;
        tickEnd = end;
        // A zero or negative interval is replaced by 1, so the divisions here and in indexOf never
        // divide by zero.
        tickInterval = interval > 0 ? interval : 1f;
        // The last tick lies at or below end, for example 0 to 10 by 3 gives 4 ticks (0, 3, 6, 9).
        // An end below start still leaves one tick.
        tickCount = Math.max(1, (int) ((end - start) / tickInterval) + 1);
        leftIndex = Math.min(leftIndex, tickCount - 1);
        // Keeps left <= right and both within the new count. The allowed window is not applied
        // again here.
        rightIndex = Math.min(Math.max(rightIndex, leftIndex), tickCount - 1);
        placeThumbs();
        invalidate();
    }

    /**
     * Limits the thumbs to the ticks whose values lie between min and max. With clamp set, thumbs
     * outside are moved in.
     */
    public void setAllowedRange(long min, long max, boolean clamp) {
        // indexOf rounds to the nearest tick, for example start 0, interval 5 and min 7 give
        // round(1.4) = 1; an index below 0 becomes 0.
        minAllowedIndex = Math.max(0, indexOf(min));
        maxAllowedIndex = Math.min(tickCount - 1, indexOf(max));
        if (clamp) {
            // Without clamp the thumbs stay where they are, but later drags and setThumbValues
            // still go through clampIndex. Clamping does not tell the listener.
            leftIndex = Math.max(minAllowedIndex, Math.min(leftIndex, maxAllowedIndex));
            rightIndex = Math.max(minAllowedIndex, Math.min(rightIndex, maxAllowedIndex));
            placeThumbs();
            invalidate();
        }
    }

    /** Puts the thumbs on the ticks of the given values; notify tells the listener. */
    public void setThumbValues(double left, double right, boolean notify) {
        // With range off the left index is forced to 0, even when the allowed window starts
        // higher.
        leftIndex = rangeEnabled ? clampIndex(indexOf(left)) : 0;
        rightIndex = Math.max(leftIndex, clampIndex(indexOf(right)));
        placeThumbs();
        invalidate();
        if (notify && listener != null) {
            // Reports through the changing callback; onRangeChangeChanged is sent only when a drag
            // ends.
            listener.onRangeChangeChanging(this, leftIndex, rightIndex, valueText(leftIndex), valueText(rightIndex));
        }
    }

    public long getLeftValue() {
        // Rounds the tick value, for example start 0.5, interval 1 and index 2 give 2.5, which
        // becomes 3.
        return Math.round(valueAt(leftIndex));
    }

    public long getRightValue() {
        return Math.round(valueAt(rightIndex));
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    /** Whether a thumb may be dragged to x; subclasses block parts of the bar. */
    public boolean isPositionAllowed(float x) {
        return true;
    }

    public float getBarLeft() {
        // The bar is inset by two thumb radii on each side, so a thumb and its touch target fit at
        // the end ticks. With width 300px, no padding and a 16px radius, the bar starts at 32 and
        // is 236 long.
        return getPaddingLeft() + thumbRadius * 2;
    }

    public float getBarLength() {
        return Math.max(0f, getWidth() - getPaddingLeft() - getPaddingRight() - thumbRadius * 4);
    }

    public float getBarY() {
        // With pins on, the bar is centred in the height left below the pin area, which is one pin
        // diameter tall.
        float top = getPaddingTop() + (pinRadius > 0 ? pinRadius * 2 : 0);
        return top + (getHeight() - top - getPaddingBottom()) / 2f;
    }

    private int indexOf(double value) {
        // The result can fall outside 0..tickCount-1, so callers clamp it.
        return (int) Math.round((value - tickStart) / tickInterval);
    }

    private int clampIndex(int index) {
        int max = Math.min(tickCount - 1, maxAllowedIndex);
        // The lower bound is applied last, so if minAllowedIndex is greater than the upper limit,
        // minAllowedIndex wins.
        return Math.max(Math.max(0, minAllowedIndex), Math.min(index, max));
    }

    private float valueAt(int index) {
        return tickStart + index * tickInterval;
    }

    private String valueText(int index) {
        float value = valueAt(index);
        // Whole values are printed without decimals, for example 3.0 gives "3" and 2.5 gives
        // "2.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private float tickX(int index) {
        // With 6 ticks on a 236px bar starting at 32, ticks are 47.2px apart, so index 2 sits at
        // 126.4. A single tick sits at the bar start.
        return tickCount > 1 ? getBarLeft() + index * getBarLength() / (tickCount - 1) : getBarLeft();
    }

    private int nearestIndex(float x) {
        if (tickCount <= 1 || getBarLength() <= 0) {
            return 0;
        }
        // Inverts tickX. With the numbers above, x 150 gives (150 - 32) / 47.2 = 2.5, which
        // Math.round turns into 3. The early return of 0 avoids dividing by zero when the bar has
        // no length.
        return Math.round((x - getBarLeft()) / (getBarLength() / (tickCount - 1)));
    }

    private void placeThumbs() {
        leftThumb.setX(tickX(leftIndex));
        rightThumb.setX(tickX(rightIndex));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height needs room for a thumb (four radii) plus one pin diameter when pins are on,
        // plus padding. The width takes what the parent offers.
        int desired = (int) (thumbRadius * 4 + (pinRadius > 0 ? pinRadius * 2 : 0))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desired, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Tick positions depend on getWidth(), so thumbs placed before layout (at width 0) are
        // moved to their ticks here.
        placeThumbs();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bar.draw(canvas);
        // With range off the left thumb is hidden, so the line starts at the bar's left end.
        connectingLine.draw(canvas, rangeEnabled ? leftThumb.getX() : getBarLeft(), rightThumb);
        if (rangeEnabled) {
            // The pressed look comes from pressedThumb on every draw.
            leftThumb.applyState(pressedThumb == leftThumb ? THUMB_PRESSED : THUMB_NORMAL);
            leftThumb.draw(canvas);
            drawPin(canvas, leftThumb, leftIndex, leftFormatter);
        }
        rightThumb.applyState(pressedThumb == rightThumb ? THUMB_PRESSED : THUMB_NORMAL);
        rightThumb.draw(canvas);
        drawPin(canvas, rightThumb, rightIndex, rightFormatter);
    }

    private void drawPin(Canvas canvas, Thumb thumb, int index, Formatter formatter) {
        // No pin when pinRadius <= 0. With temporary pins, only the thumb being dragged gets one.
        if (pinRadius <= 0 || (temporaryPins && pressedThumb != thumb)) {
            return;
        }
        String text = valueText(index);
        if (formatter != null) {
            text = formatter.format(text);
        }
        // The text baseline sits above the thumb: the bar y minus the thumb radius minus half the
        // pin radius.
        canvas.drawText(text, thumb.getX(), getBarY() - thumbRadius - pinRadius / 2, pinPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When both thumbs are hit, as when they share a tick, a touch left of the right
                // thumb's x grabs the left thumb; a touch at or right of it grabs the right thumb.
                if (rangeEnabled && leftThumb.isInTarget(x)
                        && (!rightThumb.isInTarget(x) || x < rightThumb.getX())) {
                    pressedThumb = leftThumb;
                } else if (rightThumb.isInTarget(x) || !rangeEnabled) {
                    pressedThumb = rightThumb;
                } else {
                    // Returning false on ACTION_DOWN means the rest of this gesture is not
                    // delivered to the view.
                    return false;
                }
                thumbState = THUMB_PRESSED;
                // Keeps a scrolling parent from taking over the drag as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    moveTo(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    pressedThumb = null;
                    thumbState = THUMB_NORMAL;
                    // During a drag the thumb followed the finger freely; here it snaps onto the
                    // tick of its index.
                    placeThumbs();
                    invalidate();
                    if (listener != null) {
                        listener.onRangeChangeChanged(this, leftIndex, rightIndex,
                                valueText(leftIndex), valueText(rightIndex));
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void moveTo(float x) {
        float left = getBarLeft();
        // The finger position is clamped to the bar's ends before snapping.
        x = Math.max(left, Math.min(x, left + getBarLength()));
        // At a position a subclass blocks, the thumb keeps its last x and index.
        if (!isPositionAllowed(x)) {
            return;
        }
        int index = clampIndex(nearestIndex(x));
        if (pressedThumb == leftThumb) {
            // The left thumb cannot pass the right one. The right thumb is held at or above the
            // left one only in range mode.
            index = Math.min(index, rightIndex);
        } else if (rangeEnabled) {
            index = Math.max(index, leftIndex);
        }
        // The thumb's x follows the finger exactly while its index snaps to a tick.
        pressedThumb.setX(x);
        boolean changed;
        if (pressedThumb == leftThumb) {
            changed = index != leftIndex;
            leftIndex = index;
        } else {
            changed = index != rightIndex;
            rightIndex = index;
        }
        // Only a move onto another tick is reported, so small moves within one tick send nothing.
        if (changed && listener != null) {
            listener.onRangeChangeChanging(this, leftIndex, rightIndex, valueText(leftIndex), valueText(rightIndex));
        }
        invalidate();
    }
}
