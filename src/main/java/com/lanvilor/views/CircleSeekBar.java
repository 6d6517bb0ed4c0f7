/*
 * Circular seek bar that maps a thumb's angle along an arc to an integer progress from 0 to
 * maxProgress. onMeasure and onSizeChanged set the track radius, then updatePaths turns progress
 * into a thumb angle and rebuilds the arc paths and thumb position. setThumbAngle goes the other
 * way, from angle to progress. Paths are built around the origin and onDraw translates the canvas
 * to the view centre. Touch handling finds the thumb or a point on the track, then follows the
 * drag and uses the previous angle and the wrappedAround direction flag to detect jumps across the
 * ends of the arc, pinning progress to 0 or maxProgress while lockEnabled is set. Progress,
 * colours and the two flags are saved to and restored from a Bundle.
 */
package com.lanvilor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvilor.app.R;

public class CircleSeekBar extends View {

    /**
     * Pixels per dp, used to scale the default dimensions and the 48 dp touch target.
     */
    protected final float density;

    protected Paint trackPaint;
    protected Paint progressPaint;
    protected Paint secondProgressPaint;
    protected Paint thumbPaint;

    protected float trackWidth;
    protected float thumbRadius;
    protected float thumbBorderWidth;
    protected float startAngle;
    protected float endAngle;

    /**
     * Degrees the track covers clockwise from startAngle, kept in (0, 360].
     */
    protected float arcSweep;
    /**
     * Clockwise degrees from startAngle to the thumb, in [0, 360).
     */
    protected float progressAngle;
    protected float secondProgressAngle;
    protected RectF arcBounds = new RectF();

    protected Path trackPath;
    protected Path progressPath;
    protected Path secondProgressPath;

    /**
     * Absolute thumb angle in [0, 360), measured like Canvas arcs: clockwise from the positive x
     * axis, so 270 is the top.
     */
    protected float thumbAngle;
    protected float minThumbAngle;
    /**
     * The two radii always receive the same value, half the square side minus room for stroke,
     * thumb and border.
     */
    protected float trackRadiusX;
    protected float trackRadiusY;

    /**
     * Touch angle relative to start from the previous event; comparing it with the current angle
     * detects jumps across the start of the arc.
     */
    protected float lastTouchAngle;
    protected float touchAngle;
    /**
     * Counterclockwise distance from the start to the finger; used to release the zero pin.
     */
    protected float touchAngleComplement;
    /**
     * Clockwise distance from endAngle to the finger; used to release the maximum pin.
     */
    protected float endTouchAngle;

    protected int thumbColor = 0xff00cccc;
    protected int trackColor = 0xff444444;
    protected int progressColor = 0xff00ffff;
    protected int secondProgressColor = 0x80ffffff;

    protected int maxProgress = 100;
    protected int progress = 0;

    /**
     * When false, drag moves beyond the outer touch band are ignored.
     */
    protected boolean moveOutsideCircle;
    /**
     * The code pins progress to 0 when reachedEndLimit is set and to maxProgress when
     * reachedStartLimit is set, provided lockEnabled is true.
     */
    protected boolean reachedEndLimit = true;
    protected boolean reachedStartLimit = false;

    protected boolean isDragging = false;
    /**
     * Set true after a clockwise step and false after a small counterclockwise step, so it records
     * the last drag direction.
     */
    protected boolean wrappedAround;
    protected boolean lockEnabled = true;

    /**
     * Thumb centre relative to the view centre, written by updatePaths.
     */
    protected float[] thumbPosition = new float[2];
    protected float[] secondThumbPosition = new float[2];

    protected boolean touchEnabled = true;

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = getResources().getDisplayMetrics().density;
        initAttributes(attrs, 0);
    }

    public CircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        density = getResources().getDisplayMetrics().density;
        initAttributes(attrs, defStyle);
    }

    /**
     * Example: start 270 and thumb 30 give -240, which wraps to 120 clockwise degrees of progress.
     */
    protected void updateAngles() {
        progressAngle = thumbAngle - startAngle;

        if (progressAngle < 0) {
            progressAngle += 360;
        }
    }

    /**
     * Reads sizes (defaults 8 dp thumb, 2.5 dp border, 5 dp track), colours, flags and angles,
     * then builds the paints. Angles are wrapped into [0, 360), so -90 becomes (-90 + 360) % 360 =
     * 270.
     */
    protected void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray attributesArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.CircleSeekBar, defStyle, 0);

        thumbRadius = attributesArray.getDimension(
                R.styleable.CircleSeekBar_thumb_radius, density * 8);
        thumbBorderWidth = attributesArray.getDimension(
                R.styleable.CircleSeekBar_thumb_border_width, density * 2.5f);
        trackWidth = attributesArray.getDimension(
                R.styleable.CircleSeekBar_track_width, density * 5);

        thumbColor = attributesArray.getColor(R.styleable.CircleSeekBar_thumb_color, thumbColor);
        trackColor = attributesArray.getColor(R.styleable.CircleSeekBar_track_color, trackColor);
        progressColor = attributesArray.getColor(R.styleable.CircleSeekBar_progress_color, progressColor);
        secondProgressColor = attributesArray.getColor(R.styleable.CircleSeekBar_second_progress_color, secondProgressColor);

        moveOutsideCircle = attributesArray.getBoolean(R.styleable.CircleSeekBar_move_outside_circle, true);
        lockEnabled = attributesArray.getBoolean(R.styleable.CircleSeekBar_lock_enabled, true);

        startAngle = attributesArray.getFloat(R.styleable.CircleSeekBar_start_angle, 270);
        startAngle = (startAngle % 360 + 360) % 360;
        endAngle = attributesArray.getFloat(R.styleable.CircleSeekBar_end_angle, 270);
        endAngle = (endAngle % 360 + 360) % 360;

        // With the defaults both angles are 270, so endAngle becomes 269.9 and the arc sweeps
        // 359.9 degrees instead of collapsing to nothing.
        if (startAngle == endAngle) {
            // Keep the start and end angles distinct.
            endAngle -= 0.1f;
        }

        attributesArray.recycle();

        initPaints();
    }

    /**
     * All three arc paints stroke at the track width; the thumb paint fills.
     */
    protected void initPaints() {
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setDither(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(trackWidth);
        trackPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(trackWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        secondProgressPaint = new Paint();
        secondProgressPaint.setAntiAlias(true);
        secondProgressPaint.setDither(true);
        secondProgressPaint.setColor(secondProgressColor);
        secondProgressPaint.setStrokeWidth(trackWidth);
        secondProgressPaint.setStyle(Paint.Style.STROKE);


        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setDither(true);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStrokeWidth(thumbRadius);
    }

    protected void updatePaths() {
        // Example: start 270 and end 90 give (360 - 180) % 360 = 180, a half circle from the top
        // clockwise through the right side to the bottom.
        arcSweep = (360 - (startAngle - endAngle)) % 360;
        if (arcSweep <= 0) {
            arcSweep = 360;
        }

        // Example: progress 25 of 100 on a 180 degree sweep starting at 270 gives 45 + 270 = 315.
        thumbAngle = ((float) progress / maxProgress * arcSweep + startAngle);
        thumbAngle = thumbAngle % 360;

        minThumbAngle = ((float) 0 / maxProgress * arcSweep + startAngle);
        minThumbAngle = minThumbAngle % 360;

        updateAngles();

        secondProgressAngle = minThumbAngle - startAngle;
        if (secondProgressAngle < 0) {
            secondProgressAngle += 360;
        }

        // Bounds are centred on the origin because onDraw translates the canvas to the view centre
        // before drawing.
        arcBounds.set(-trackRadiusX, -trackRadiusY, trackRadiusX, trackRadiusY);

        trackPath = new Path();
        trackPath.addArc(arcBounds, startAngle, arcSweep);

        progressPath = new Path();
        progressPath.addArc(arcBounds, startAngle, progressAngle);

        secondProgressPath = new Path();
        secondProgressPath.addArc(arcBounds, startAngle, secondProgressAngle);

        // The thumb sits at the end of the progress arc; at 0 progress that path is empty,
        // getPosTan returns false, and the start of the track is used instead.
        PathMeasure measure = new PathMeasure(progressPath, false);
        if (!measure.getPosTan(measure.getLength(), thumbPosition, null)) {
            measure = new PathMeasure(trackPath, false);
            measure.getPosTan(0, thumbPosition, null);
        }

        measure = new PathMeasure(secondProgressPath, false);
        if (!measure.getPosTan(measure.getLength(), secondThumbPosition, null)) {
            measure = new PathMeasure(trackPath, false);
            measure.getPosTan(0, secondThumbPosition, null);
        }
    }

    /**
     * Only progress is recomputed here, so callers must run updatePaths to move the drawn thumb.
     * Example: 45 degrees of progress on a 180 degree sweep with max 100 rounds to 25.
     */
    protected void setThumbAngle(float angle) {
        thumbAngle = angle;

        updateAngles();
        progress = Math.round(maxProgress * progressAngle / arcSweep);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division centres the origin in the view, matching the origin-centred paths.
        canvas.translate(getWidth() / 2, getHeight() / 2);

        canvas.drawPath(trackPath, trackPaint);
        canvas.drawPath(secondProgressPath, secondProgressPaint);
        canvas.drawPath(progressPath, progressPaint);

        canvas.drawCircle(thumbPosition[0], thumbPosition[1], thumbRadius, thumbPaint);
        canvas.drawCircle(thumbPosition[0], thumbPosition[1], thumbRadius, thumbPaint);

        // While dragging, a larger filled circle (radius plus border width) enlarges the thumb.
        if (isDragging) {
            canvas.drawCircle(thumbPosition[0], thumbPosition[1], thumbRadius + thumbBorderWidth, thumbPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is a square sized by the smaller dimension. Example: 300 px at density 2 gives
        // 150 - 10 - 16 - 7.5 = 116.5 px of track radius.
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = Math.min(w, h);

        setMeasuredDimension(size, size);

        trackRadiusY = size / 2.f - trackWidth - thumbRadius - thumbBorderWidth * 1.5f;
        trackRadiusX = size / 2.f - trackWidth - thumbRadius - thumbBorderWidth * 1.5f;

        updatePaths();
    }

    /**
     * The state is cast to Bundle, so it must come from onSaveInstanceState, and the keys here
     * must match the keys there; paints and paths are rebuilt because colours and progress may
     * have changed.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("PARENT");
        super.onRestoreInstanceState(superState);

        maxProgress = bundle.getInt("MAX");
        progress = bundle.getInt("PROGRESS");

        trackColor = bundle.getInt("mTrackColor");
        progressColor = bundle.getInt("mProgressColor");
        secondProgressColor = bundle.getInt("mSecondProgressColor");
        thumbColor = bundle.getInt("mThumbColor");

        lockEnabled = bundle.getBoolean("lockEnabled");

        touchEnabled = bundle.getBoolean("isTouchEnabled");

        initPaints();
        updatePaths();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Touch and drag state are not saved, so a restored view starts out not dragging.
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("PARENT", superState);
        state.putInt("MAX", maxProgress);
        state.putInt("PROGRESS", progress);

        state.putInt("mTrackColor", trackColor);
        state.putInt("mProgressColor", progressColor);
        state.putInt("mSecondProgressColor", secondProgressColor);
        state.putInt("mThumbColor", thumbColor);

        state.putBoolean("lockEnabled", lockEnabled);

        state.putBoolean("isTouchEnabled", touchEnabled);

        return state;
    }

    /**
     * Same square size and radius as onMeasure, then the paths are rebuilt for the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int size = Math.min(w, h);

        setMeasuredDimension(size, size);

        trackRadiusY = size / 2.f - trackWidth - thumbRadius - thumbBorderWidth * 1.5f;
        trackRadiusX = size / 2.f - trackWidth - thumbRadius - thumbBorderWidth * 1.5f;

        updatePaths();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }

        // Touch coordinates are made relative to the view centre, the same frame the paths use.
        float xPosition = event.getX() - getWidth() / 2;
        float yPosition = event.getY() - getHeight() / 2;

        // arcBounds is centred on the origin, so dist is the finger's distance from the circle
        // centre.
        float xx = arcBounds.centerX() - xPosition;
        float yy = arcBounds.centerY() - yPosition;

        float dist = (float) Math.sqrt(Math.pow(xx, 2) + Math.pow(yy, 2));

        // We use a larger touch distance if the track is thinner than 48 dp
        float minimumTouchTarget = 48 * density;
        // The touch band is at least 48 dp wide. Example: at density 2 a 10 px track gives a half
        // width of 48 px, so with a 116.5 px radius touches from 68.5 to 164.5 px count.
        float touchTargetHalf = trackWidth < minimumTouchTarget ?
                minimumTouchTarget / 2 : trackWidth / 2;
        float touchUpperBounds = Math.max(trackRadiusY, trackRadiusX) + touchTargetHalf;
        float touchLowerBounds = Math.min(trackRadiusY, trackRadiusX) - touchTargetHalf;

        // atan2 with y pointing down gives clockwise degrees, matching Canvas arcs, and negative
        // results are wrapped into [0, 360).
        float newTouchAngle = (float) (Math.atan2(yPosition, xPosition) / Math.PI * 180 % 360);
        newTouchAngle = newTouchAngle < 0 ? newTouchAngle + 360 : newTouchAngle;

        // Example: with start 270, a touch at 0 degrees (right of centre) gives -270, wrapped to
        // 90 degrees along the arc.
        touchAngle = newTouchAngle - startAngle;
        touchAngle = touchAngle < 0 ? touchAngle + 360 : touchAngle;

        touchAngleComplement = 360 - touchAngle;

        endTouchAngle = newTouchAngle - endAngle;
        endTouchAngle = endTouchAngle < 0 ? endTouchAngle + 360 : endTouchAngle;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The angle the thumb radius spans at the track radius; 16 px at 116.5 px is 16 *
                // 180 / (pi * 116.5), about 7.9 degrees.
                final float threshold = (float) (thumbRadius * 180 / (Math.PI * Math.max(trackRadiusY, trackRadiusX)));
                // The difference is checked both ways round, so touches just before or just after
                // the thumb both grab it.
                float angleDiff = newTouchAngle - thumbAngle;
                angleDiff = angleDiff < 0 ? angleDiff + 360 : angleDiff;

                if (dist >= touchLowerBounds && dist <= touchUpperBounds &&
                        ((angleDiff <= threshold || 360 - angleDiff <= threshold))) {
                    // User has grabbed the thumb on the track. Allow the user to drag the thumb around.
                    setThumbAngle(thumbAngle);
                    // Starting values for a fresh drag: any pin from an earlier gesture is cleared
                    // and wrappedAround starts true.
                    lastTouchAngle = touchAngle;
                    wrappedAround = true;
                    updatePaths();
                    invalidate();
                    isDragging = true;
                    reachedStartLimit = false;
                    reachedEndLimit = false;
                } else if (touchAngle > arcSweep) {
                    // User has grabbed the track outside the bounds of the arc. Ignore.
                    isDragging = false;
                    // Returning false on ACTION_DOWN declines the gesture, so this view gets no
                    // more events from it.
                    return false;
                } else if (dist >= touchLowerBounds && dist <= touchUpperBounds) {
                    // User has grabbed the track. Move the thumb to that point.
                    setThumbAngle(newTouchAngle);
                    lastTouchAngle = touchAngle;
                    wrappedAround = true;
                    updatePaths();
                    invalidate();
                    isDragging = true;
                    reachedStartLimit = false;
                    reachedEndLimit = false;
                } else {
                    isDragging = false;
                    return false;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (!isDragging) {
                    return false;
                }

                // Detect whether the user has reached the minimum or maximum progress value.
                if (lastTouchAngle < touchAngle) {
                    // A jump of more than 180 degrees in one step means the finger crossed the
                    // start. For example, last 10 and now 350 means it moved counterclockwise past
                    // the start, which pins progress to 0.
                    if (touchAngle - lastTouchAngle > 180 && !wrappedAround) {
                        reachedEndLimit = true;
                        reachedStartLimit = false;
                    } else {
                        wrappedAround = true;
                    }
                } else {
                    // For example, last 350 and now 10 means the finger moved clockwise across the
                    // start, which pins progress to maxProgress.
                    if (lastTouchAngle - touchAngle > 180 && wrappedAround) {
                        reachedStartLimit = true;
                        reachedEndLimit = false;
                    } else {
                        wrappedAround = false;
                    }
                }

                // A pin set in an earlier step is released when the direction reverses: clockwise
                // motion releases the zero pin, counterclockwise motion releases the maximum pin.
                if (reachedEndLimit && wrappedAround) {
                    reachedEndLimit = false;
                }
                if (reachedStartLimit && !wrappedAround) {
                    reachedStartLimit = false;
                }
                // The zero pin is also released once the finger is more than 90 degrees
                // counterclockwise of the start, that is, touchAngle below 270.
                if (reachedEndLimit && !wrappedAround && touchAngleComplement > 90) {
                    reachedEndLimit = false;
                }
                // The maximum pin is also released once the finger is more than 90 degrees
                // clockwise past endAngle.
                if (reachedStartLimit && wrappedAround && endTouchAngle > 90) {
                    reachedStartLimit = false;
                }
                // Moving clockwise from inside the arc into the gap beyond the sweep (for example
                // last 170, now 190 on a 180 degree sweep) pins progress to the maximum.
                if (!reachedStartLimit && touchAngle > arcSweep && wrappedAround && lastTouchAngle < arcSweep) {
                    reachedStartLimit = true;
                }

                // lastTouchAngle is still updated while pinned, so the next step measures its jump
                // from the current finger position.
                if (reachedEndLimit && lockEnabled) {
                    progress = 0;
                    updatePaths();
                    invalidate();
                    lastTouchAngle = touchAngle;
                    break;
                } else if (reachedStartLimit && lockEnabled) {
                    progress = maxProgress;
                    updatePaths();
                    invalidate();
                    lastTouchAngle = touchAngle;
                    break;
                }

                // Here lastTouchAngle is not updated, so the next accepted move is compared with
                // the last position inside the band.
                if (!moveOutsideCircle && dist > touchUpperBounds) {
                    break;
                }

                // Touches in the gap beyond the sweep leave the thumb where it is, but the paths
                // are still rebuilt and redrawn.
                if (!(touchAngle > arcSweep)) {
                    setThumbAngle(newTouchAngle);
                }

                updatePaths();
                invalidate();
                lastTouchAngle = touchAngle;
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                isDragging = false;
                invalidate();
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (!isDragging) {
                    return false;
                }

                isDragging = false;
                invalidate();
            }
            break;
        }

        // During a drag the parent is asked not to intercept, so a scrolling container cannot take
        // the gesture away.
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return true;
    }
}
