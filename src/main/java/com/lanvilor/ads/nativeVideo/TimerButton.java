/*
 * Shows a countdown over a small preview thumbnail and tells one listener when the time runs out.
 * onFinishInflate inflates the child layout and finds the image and text views, so startTimer may
 * only be called after inflation. startTimer replaces any running countdown, resets the shared
 * cancelled flag and starts a new timer that ticks once a second. stopTimer raises that flag and
 * cancels the timer, and it also runs on detach, which drops the listener as well.
 */
package com.lanvilor.ads.nativeVideo;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanvilor.app.R;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.views.ThumbnailView;

import java.util.concurrent.atomic.AtomicBoolean;

public class TimerButton extends RelativeLayout {
    private CountDownTimer timer;
    private ThumbnailView previewImage;
    AppCompatTextView timerText;

    FinishListener listener;
    /**
     * Shared between stopTimer and the running timer's onTick, and reset to false each time a new
     * countdown starts.
     */
    AtomicBoolean cancelled = new AtomicBoolean();

    public TimerButton(Context context) {
        super(context);
    }

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimerButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inflate(getContext(), R.layout.ad_timer_button, this);

        previewImage = (ThumbnailView) findViewById(R.id.image_preview);
        timerText = (AppCompatTextView) findViewById(R.id.timer_text);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is cleared before the timer is stopped, so no finish callback reaches an
        // owner once this view has left the window.
        listener = null;
        stopTimer();
        super.onDetachedFromWindow();
    }

    public final void startTimer(final long milliseconds, final String previewUrl) {

        if (!TextUtils.isEmpty(previewUrl)) {
            previewImage.setThumbnail(previewUrl, FilesRequestBuilder.ThumbnailSize.XSMALL, 0, true);
        }

        // Cancels any countdown still running, so two timers never write into the same text view.
        stopTimer();

        cancelled.set(false);
        timer = new CountDownTimer(milliseconds, 1000) {
            public void onTick(long millisUntilFinished) {
                // ticks that arrive after the timer was stopped are ignored
                if (!cancelled.get()) {
                    String timerPrefix = getResources().getString(R.string.ad_video_timer_text);
                    // Integer division truncates the remaining time, so 4999 ms left is shown as
                    // the prefix followed by 4.
                    timerText.setText(timerPrefix + " " + (millisUntilFinished / 1000));
                }
            }

            public final void onFinish() {
                // The listener is read when the countdown ends, so setListener works whether it is
                // called before or after startTimer.
                if (listener != null) {
                    listener.onTimerFinished();
                }
            }
        }.start();
    }

    public final void setListener(FinishListener listener) {
        this.listener = listener;
    }

    private void stopTimer() {
        if (timer != null) {
            cancelled.set(true);
            timer.cancel();
            timer = null;
        }
    }

    public interface FinishListener {
        void onTimerFinished();
    }
}
