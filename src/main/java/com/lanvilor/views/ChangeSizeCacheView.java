/*
 * Turns a range bar into a cache-size picker whose ticks stand for powers of two megabytes, with a
 * marker showing how much cache is already used. setCacheSizes converts byte counts to megabytes
 * and sets the tick range from 0 up to log2 of the total, rounded up, and the allowed range up to
 * log2 of the maximum. As the right thumb moves, the range listener moves the used-size marker in
 * proportion to the selected size. isPositionAllowed keeps the thumb at or above the tick that
 * holds the used amount, and onDraw paints only the bar, the marker line and tick, and the right
 * thumb.
 */
package com.lanvilor.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.lanvilor.app.R;
import com.lanvilor.views.rangebar.RangeBar;

public class ChangeSizeCacheView extends RangeBar {

    public static final int MIN_LEVEL = 0;

    /**
     * Tick index holding the used size, rounded up to the next power of two; isPositionAllowed
     * uses it as the lowest reachable tick.
     */
    private int cacheLevelIndex;
    private long totalCacheMb;
    private Paint markerPaint;
    private Paint markerLinePaint;

    /**
     * X coordinate of the used-size marker; only the range listener writes it, so it stays 0 until
     * the first range change.
     */
    private float markerLinePosition;
    private double usedCacheMb;

    private RangeBar.RangeChangeListener rangeListener = new RangeBar.RangeChangeListener() {
        @Override
        public void onRangeChangeChanging(RangeBar view, int leftPinIndex, int rightPinIndex,
                String leftPinValue, String rightPinValue) {
            if (rightThumb != null) {
                // Place the used-size marker in proportion to the selected size.
                long selectedSizeMb = getSelectedSize();
                // With 0 MB used and 0 MB selected the division is 0/0, which gives NaN; that case
                // is mapped to 0 so the marker sits at the bar's left edge.
                double usedProgress = usedCacheMb / (double) selectedSizeMb;
                usedProgress = Double.isNaN(usedProgress) ? 0.0 : usedProgress;
                double origin = getBarLeft();
                // Example: 3 MB used of 8 MB selected gives 0.375, so the marker sits 37.5% of the
                // way from the bar's left edge to the right thumb.
                markerLinePosition = (float) (origin + (usedProgress * (rightThumb.getX() - getBarLeft())));
            }
        }

        @Override
        public void onRangeChangeChanged(RangeBar view, int leftPinIndex, int rightPinIndex,
                String leftPinValue, String rightPinValue) {
        }
    };

    public ChangeSizeCacheView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangeSizeCacheView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ChangeSizeCacheView, 0, 0);
        // The marker colour comes from the secondLineColor attribute and falls back to grey.
        int markerColor = a.getColor(R.styleable.ChangeSizeCacheView_secondLineColor, Color.GRAY);
        a.recycle();

        setRangeBarEnabled(false);

        Resources resources = getContext().getResources();

        markerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerLinePaint.setColor(markerColor);
        markerLinePaint.setStrokeWidth(lineWeight);
        markerLinePaint.setAntiAlias(true);

        // The marker paint copies the line paint's colour and anti-aliasing but draws a 1 dp
        // stroke for the vertical tick.
        markerPaint = new Paint(markerLinePaint);
        markerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                resources.getDisplayMetrics()));
        setRangeChangeListener(rangeListener);

        setFormatters(null, new com.facebook.login.CallbackGroup(this));
    }

    private long toLog2(double n) {
        // Truncates toward zero, so for n of at least 1 it is the floor of log2 n; for example
        // 1000 gives 9, because log2 1000 is about 9.97.
        return (long) (Math.log(n) / Math.log(2));
    }

    /**
     * Get selected size.
     */
    public long getSelectedSize() {
        // Example: tick value 3 gives 2^3 = 8 MB.
        long value = getRightValue();
        // A tick value v maps to 2^v MB. Value 0 maps to 1 MB.
        long result = value >= 0 ? (long) Math.pow(2, value) : 0;
        // The last tick reports the real total instead of a power of two; with a 1000 MB total,
        // tick 10 returns 1000 rather than 1024.
        if (rightIndex == tickCount - 1) {
            // latest
            result = totalCacheMb;
        }
        return result;
    }

    /**
     * Get used size in bytes.
     */
    public long getUsedSizeBytes() {
        // The used size is truncated to whole megabytes before shifting by 20 bits (times
        // 1048576), so 3.7 MB becomes 3145728 bytes.
        return ((long) usedCacheMb) << 20;
    }

    /**
     * Set cache sizes.
     */
    public void setCacheSizes(final long usedCacheBytes,
                              final long totalCacheBytes,
                              final long maxCacheCacheBytes) {

        // Float division keeps the fraction, so 1.5 MB used stays 1.5, while the total and maximum
        // below are truncated to whole megabytes by the 20-bit shift.
        usedCacheMb = (usedCacheBytes / 1024f / 1024f);
        totalCacheMb = ((long) (double) (totalCacheBytes >> 20));
        double maxCacheMb = ((long) (double) (maxCacheCacheBytes >> 20));
        // Used size is capped at the maximum, so the marker never passes the highest allowed tick.
        usedCacheMb = Math.min(usedCacheMb, maxCacheMb);

        // progress bar values
        int log2TotalCache = (int) toLog2(totalCacheMb);
        // pow2 = 2 pow(log2TotalCache)
        long pow2 = (long) Math.pow(2, log2TotalCache);
        // increase maximum progress if totalCache does not on power of 2
        int maxProgress = totalCacheMb > pow2 ? log2TotalCache + 1 : log2TotalCache;

        // used cache level
        int usedCacheLevel = (int) toLog2(usedCacheMb);
        // Example: 3 MB used gives a floor level of 1 (2 MB), and since 3 > 2 the index becomes 2
        // (the 4 MB tick); exactly 4 MB stays at 2.
        cacheLevelIndex = (int) (usedCacheMb > Math.pow(2, usedCacheLevel) ? usedCacheLevel + 1 :
                usedCacheLevel);
        // Example: a 1000 MB total has a floor level of 9 (512 MB), and 1000 > 512 gives 10 ticks
        // above 0; a 1024 MB total also ends at 10.
        setTickRange(MIN_LEVEL, maxProgress, 1.0f);

        // Example: a 600 MB maximum has level 9, and 600 > 512 raises the allowed top tick to 10.
        long maxCacheLevel = toLog2(maxCacheMb);
        // The upper allowed tick is log2 of the max size, rounded up as the ticks are, so a max
        // equal to the total reaches the last tick, which reports the total.
        setAllowedRange(0, maxCacheMb > Math.pow(2, maxCacheLevel) ? maxCacheLevel + 1 : maxCacheLevel, true);
    }

    // Positions below the used cache level are not allowed.
    @Override
    public boolean isPositionAllowed(float x) {
        // Example: index 2 on an 11-tick bar puts the lowest allowed x 20% of the bar length to
        // the right of its left edge.
        return x >= getBarLeft() + (cacheLevelIndex / (float) (tickCount - 1)) * getBarLength();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only the pieces drawn here appear; the thumb is drawn
        // last so it sits on top of both lines.
        bar.draw(canvas);
        connectingLine.draw(canvas, markerLinePosition, rightThumb);

        float markerHalfHeight = tickHeight;
        float centroid = getBarY();
        float startX = getBarLeft();
        canvas.drawLine(startX, centroid, markerLinePosition, centroid, markerLinePaint);
        // The vertical marker tick spans tickHeight above and below the bar's centre line.
        canvas.drawLine(markerLinePosition, centroid - markerHalfHeight,
                markerLinePosition, centroid + markerHalfHeight, markerPaint);
        rightThumb.applyState(thumbState);
        rightThumb.draw(canvas);
    }

}
