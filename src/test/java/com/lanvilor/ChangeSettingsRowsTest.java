/*
 * Opens change settings from the main screen, picks remove in the keep-or-remove dialog and checks
 * the row's text. It then sets the cache-limit bar with synthetic taps at its middle, end and
 * start. Each reopenedBar call starts the main screen again and opens the settings anew, so the
 * value it reads is the stored choice, not the state of one view. Sizes are in megabytes, and the
 * label must end with the platform's short file-size text for that size in bytes.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lanvilor.app.R;
import com.lanvilor.cache.CacheUtils;
import com.lanvilor.views.ChangeSizeCacheView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Change settings: the keep-or-remove row and the cache-limit bar show what was chosen, at once and after a restart. */
@RunWith(RobolectricTestRunner.class)
public class ChangeSettingsRowsTest {

    @Test
    public void keepOrRemoveRowAndCacheLimitShowTheChoice() throws InterruptedException {
        CloudActivity_ main = AppStart.mainScreen();
        Fragment settings = SettingsTest.openFromSettings(main, R.id.changeSettingsView);

        settings.getView().findViewById(R.id.itemKeepFile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag is the one the keep-or-remove dialog is shown under.
        DialogFragment dialog = (DialogFragment) settings.getParentFragmentManager().findFragmentByTag("dialogKeepRemove");
        ((CompoundButton) dialog.getView().findViewById(R.id.radioRemove)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Expected text is the remove string filled with the app's base name.
        assertEquals(main.getString(R.string.account_remove, main.getString(R.string.app_base_name)),
                ((TextView) settings.getView().findViewById(R.id.txtCurrentKeepRemove)).getText().toString());

        ChangeSizeCacheView bar = settings.getView().findViewById(R.id.changeSizeCache);
        long opened = bar.getSelectedSize();
        assertLabelShows(settings, opened);
        // A tap at the bar's middle must give a lower limit than the opening one.
        touch(bar, bar.getBarLeft() + bar.getBarLength() / 2);
        long lowered = bar.getSelectedSize();
        assertTrue(lowered < opened);

        ChangeSizeCacheView reopened = reopenedBar();
        assertEquals(lowered, reopened.getSelectedSize());
        touch(reopened, reopened.getBarLeft() + reopened.getBarLength());
        long raised = reopened.getSelectedSize();
        assertTrue(raised > opened);
        // the bar's end is the whole cache, whatever its size
        assertEquals(CacheUtils.getCurrentCacheSize() >> 20, raised);
        ChangeSizeCacheView lowest = reopenedBar();
        assertEquals(raised, lowest.getSelectedSize());
        // the bar's start is the smallest limit, 1 MB, and stays chosen
        touch(lowest, lowest.getBarLeft());
        assertEquals(1, lowest.getSelectedSize());
        assertEquals(1, reopenedBar().getSelectedSize());
    }

    private static ChangeSizeCacheView reopenedBar() throws InterruptedException {
        Fragment settings = SettingsTest.openFromSettings(AppStart.mainScreen(), R.id.changeSettingsView);
        ChangeSizeCacheView bar = settings.getView().findViewById(R.id.changeSizeCache);
        assertLabelShows(settings, bar.getSelectedSize());
        return bar;
    }

    private static void assertLabelShows(Fragment settings, long selectedMb) {
        String label = ((TextView) settings.getView().findViewById(R.id.cache_change_label)).getText().toString();
        // A left shift by 20 turns megabytes into bytes, e.g. 1 becomes 1048576, the unit
        // Formatter expects.
        String selected = Formatter.formatShortFileSize(settings.getContext(), selectedMb << 20);
        assertTrue(label + " shows " + selected, label.endsWith(selected));
    }

    /** A tap on the bar at x, as the finger puts the thumb there. */
    private static void touch(ChangeSizeCacheView bar, float x) {
        // uptimeMillis is the time base MotionEvent uses for its down and event times.
        long t = SystemClock.uptimeMillis();
        // Down and up at the same x on the bar's y, 10 ms apart, make one tap; the idle then runs
        // what the bar posts to the main looper.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getBarY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getBarY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
