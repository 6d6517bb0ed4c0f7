/*
 * Holds the reader's display helpers: a handler that turns volume key releases into up or down
 * callbacks with a long-press flag, a setter that applies a 0 to 100 brightness or -1 to an
 * activity's window, and per-style background colors and color filters. The colors are read from
 * app resources once, when the class loads, and every call shares them.
 */
package com.lanvilor.views.booksettings;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class BookDisplayUtils {

    public static final int defaultBrightness = 0;

    public interface VolumeKeyListener {

        void onVolumeUpKey(boolean isLongPress);

        void onVolumeDownKey(boolean isLongPress);
    }

    /**
     * Wraps a VolumeKeyListener; with a null listener the volume keys are still consumed but
     * nothing is reported.
     */
    public static class VolumeKeyHandler {

        private VolumeKeyListener listener;

        public VolumeKeyHandler(VolumeKeyListener listener) {
            this.listener = listener;
        }

        /**
         * Returns true for both press and release of the two volume keys, so a caller can treat
         * them as handled, and false for any other key; only the release reaches the listener.
         */
        public boolean handleKeyEvent(KeyEvent event) {
            final int action = event.getAction();
            final int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    if (action == KeyEvent.ACTION_UP && listener != null) {
                        // A key held longer than the system long-press timeout counts as a long
                        // press, since event time minus down time is the hold duration.
                        boolean isLongPress = (event.getEventTime() - event.getDownTime())
                                > ViewConfiguration.getLongPressTimeout();
                        listener.onVolumeUpKey(isLongPress);
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    if (action == KeyEvent.ACTION_UP && listener != null) {
                        boolean isLongPress = (event.getEventTime() - event.getDownTime())
                                > ViewConfiguration.getLongPressTimeout();
                        listener.onVolumeDownKey(isLongPress);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    // value is a percentage, -1 restores the system brightness
    public static int setScreenBrightness(FragmentActivity activity, int value) {
        WindowManager.LayoutParams layout;
        // Converts the window's current value to the same scale: 0.5 reads as 50, while -1 stays
        // -1.
        float screenBrightness = activity.getWindow().getAttributes().screenBrightness;
        int brightness = ((int) screenBrightness != -1)
                ? (int) (screenBrightness * 100) : (int) screenBrightness;
        // Writes the window only when the level differs, e.g. value 30 against 50 sets
        // screenBrightness to 0.3; the value passed in is returned either way.
        if (brightness != value) {
            layout = activity.getWindow().getAttributes();
            layout.screenBrightness = (value == -1 ? -1 : ((float)value / 100));
            activity.getWindow().setAttributes(layout);
        }
        return value;
    }

    private static int blackColor =
            PackageUtils.getResources().getColor(R.color.black);

    private static int orangeColor =
            PackageUtils.getResources()
                    .getColor(R.color.orange02_50);

    private static int transparentColor =
            PackageUtils.getResources().getColor(R.color.transparent);

    /**
     * Each color channel becomes 255 minus itself and alpha is kept, so red 200 turns into 55.
     */
    private static float[] invertColorMatrix = new float[] {
            -1f, 0f, 0f, 0f, 255f,  // Red color
            0f, -1f, 0f, 0f, 255f,  // Green color
            0f, 0f, -1f, 0f, 255f,  // Blue color
            0f, 0f, 0f,  1f, 0f
    };

    public static int getBackgroundColor(BookTextStyle style) {
        switch (style) {
            case INVERT:
                return blackColor;
            case SEPIA:
                return orangeColor;
            default:
                return transparentColor;
        }
    }

    /**
     * SEPIA multiplies every pixel by the shared orange tint, while NORMAL gets no filter at all.
     */
    public static ColorFilter getColorFilter(BookTextStyle style) {
        switch (style) {
            case INVERT:
                return new ColorMatrixColorFilter(invertColorMatrix);
            case SEPIA:
                return new PorterDuffColorFilter(orangeColor, PorterDuff.Mode.MULTIPLY);
            default:
                return null;
        }
    }
}
