/*
 * Exercises the pattern lock end to end on a signed-in main screen driven by its
 * ActivityController. Patterns are drawn as real touch sequences on the screen's PatternView, and
 * finished settings activities have their result handed back to the main screen by hand. One test
 * sets a pattern, shows that an immediate return is not locked but a later one is, counts a wrong
 * unlock, and turns the lock off with the old pattern. The other starts from a stored hash and an
 * attempt count of 8 and checks that two more wrong patterns finish the lock screen and leave the
 * hash in the view preferences. The @After method resets the lock state and the account that both
 * tests change.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.lanvilor.app.LockScreenActivity_;
import com.lanvilor.app.LockSettingsActivity_;
import com.lanvilor.app.R;
import com.lanvilor.prefs.PrefsHolder;
import com.lanvilor.sdk.wrapper.utils.AccountAuthenticator;
import com.lanvilor.utils.UserUtils;

import java.time.Duration;
import java.util.Arrays;

import app.dispatch.RateLimiter;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The pattern passcode: set in Change settings, asked for on return, turned off with the old pattern. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * Cells are numbered 0..8 row by row, so this is the whole top row and then the right cell of
     * the middle row.
     */
    private static final int[] PATTERN = {0, 1, 2, 5};
    /**
     * The left column, which shares only its first cell with PATTERN.
     */
    private static final int[] WRONG = {0, 3, 6};

    /** The main screen under its controller, signed in (the lock is kept with the account). */
    private static ActivityController<CloudActivity_> signedInMainScreen() throws InterruptedException {
        // A stored auth token on the app's account is what makes the main screen start signed in.
        AccountAuthenticator.updateAuthToken(UserUtils.getOrCreateAccount(), "token");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The main screen is built from the intent the splash screen started, so it receives
        // whatever extras the splash passed on.
        ActivityController<CloudActivity_> main = Robolectric.buildActivity(CloudActivity_.class, AppStart.nextStarted(splash)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Draws the cells (0..8, row by row) on the activity's pattern view with the finger. */
    private static void draw(Activity activity, int... cells) {
        PatternView view = activity.findViewById(R.id.patternView);
        // Each cell is a third of the view; a cell is touched at its centre, so cell 5 (column 5 %
        // 3 = 2, row 5 / 3 = 1) lands at 2.5 widths across and 1.5 heights down.
        float cellWidth = view.getWidth() / 3f;
        float cellHeight = view.getHeight() / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // The first cell starts the gesture and every later one continues it, with event times
            // one millisecond apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action,
                    (cells[i] % 3 + 0.5f) * cellWidth, (cells[i] / 3 + 0.5f) * cellHeight, 0));
        }
        // The finger lifts on the last cell, which ends the pattern.
        int last = cells[cells.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + cells.length, MotionEvent.ACTION_UP,
                (last % 3 + 0.5f) * cellWidth, (last / 3 + 0.5f) * cellHeight, 0));
        // Running the looper three seconds ahead lets any delayed handling of the finished pattern
        // take place before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Taps the passcode row of Change settings and returns the LockSettingsActivity_ it starts. */
    private static LockSettingsActivity_ tapPasscodeRow(CloudActivity_ main, Fragment settings) throws InterruptedException {
        settings.getView().findViewById(R.id.itemSecurity).performClick();
        Intent started = AppStart.nextStarted(main);
        assertEquals(LockSettingsActivity_.class.getName(), started.getComponent().getClassName());
        // The started intent is built into a real activity so its pattern view can be drawn on.
        return Robolectric.buildActivity(LockSettingsActivity_.class, started).setup().get();
    }

    /** Hands the finished activity's result back to the main screen, as the system does. */
    private static void returnResult(CloudActivity_ main, Activity finished, Intent request) {
        ShadowActivity shadow = shadowOf(finished);
        // The activity must already be finishing, since its result is read from the shadow and
        // delivered as if it had closed.
        assertTrue(finished.isFinishing());
        shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Later tests start signed out and unlocked, whatever happened here. */
    @After
    public void signOut() {
        // Each reset is done even when a test fails part way, because the lock state and account
        // outlive a single test.
        UserUtils.setHash("");
        UserUtils.setLockEnabled(false);
        UserUtils.setUnlockAttemptCount(0);
        UserUtils.removeAccountAndNotify();
    }

    @Test
    public void patternIsSetAskedForOnReturnAndTurnedOffWithTheOldPattern() throws InterruptedException {
        ActivityController<CloudActivity_> controller = signedInMainScreen();
        CloudActivity_ main = controller.get();
        Fragment settings = SettingsTest.openFromSettings(main, R.id.changeSettingsView);

        LockSettingsActivity_ set = tapPasscodeRow(main, settings);
        // The same pattern is drawn twice, as entry and confirmation, before the settings screen
        // finishes.
        draw(set, PATTERN);
        draw(set, PATTERN);
        // The activity's own intent serves as the request whose result the main screen receives.
        returnResult(main, set, set.getIntent());
        assertTrue(UserUtils.isLockEnabled());

        // Returning straight away starts nothing, so the lock is not asked for on every resume.
        controller.pause().stop().restart().resume();
        assertNull(shadowOf(main).getNextStartedActivity());

        controller.pause().stop();
        // After a real 10.1-second wait the same return does start LockScreenActivity_; this
        // wall-clock sleep makes the test take at least that long.
        Thread.sleep(10_100);
        controller.restart().resume();
        Intent ask = AppStart.nextStarted(main);
        assertEquals(LockScreenActivity_.class.getName(), ask.getComponent().getClassName());
        LockScreenActivity_ lock = Robolectric.buildActivity(LockScreenActivity_.class, ask).setup().get();
        // A wrong pattern keeps the lock screen open and raises the stored attempt count to 1.
        draw(lock, WRONG);
        assertFalse(lock.isFinishing());
        assertEquals(1, UserUtils.getUnlockAttemptCount());
        // The right pattern finishes the lock screen and puts the count back to 0.
        draw(lock, PATTERN);
        assertTrue(lock.isFinishing());
        assertEquals(0, UserUtils.getUnlockAttemptCount());

        LockSettingsActivity_ off = tapPasscodeRow(main, settings);
        // Turning the lock off asks for the current pattern, and a wrong one leaves the screen
        // open.
        draw(off, WRONG);
        assertFalse(off.isFinishing());
        draw(off, PATTERN);
        returnResult(main, off, off.getIntent());
        assertFalse(UserUtils.isLockEnabled());
        // A hash that is null or empty both pass this check.
        assertEquals("", UserUtils.getHash() == null ? "" : UserUtils.getHash());
    }

    @Test
    public void theTenthWrongPatternSignsOutAndKeepsTheHashForTheNextSignIn() throws InterruptedException {
        ActivityController<CloudActivity_> controller = signedInMainScreen();
        // The hash is computed from two cells directly, so no settings screen is needed to set up
        // the lock.
        String hash = PatternUtils.patternToSha1String(Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(1, 1)));
        UserUtils.setHash(hash);
        UserUtils.setLockEnabled(true);
        // Starting at 8 means only two wrong patterns are drawn before the screen finishes.
        UserUtils.setUnlockAttemptCount(8);

        controller.pause().stop();
        // Where the first test sleeps, this one calls expire on the RateLimiter before resuming,
        // and the resume then starts the lock screen.
        RateLimiter.getInstance().expire();
        controller.restart().resume();
        Intent ask = AppStart.nextStarted(controller.get());
        // The lock screen is handed the stored attempt count through its intent extra.
        assertEquals(8, ask.getIntExtra("unlockAttemptCount", 0));
        LockScreenActivity_ lock = Robolectric.buildActivity(LockScreenActivity_.class, ask).setup().get();
        draw(lock, WRONG);
        assertFalse(lock.isFinishing());
        assertEquals(9, UserUtils.getUnlockAttemptCount());
        draw(lock, WRONG);
        assertTrue(lock.isFinishing());
        // Polls up to 40 times, 50 ms apart (about two seconds), until the logout hash is no
        // longer empty.
        for (int i = 0; i < 40 && PrefsHolder.getViewPrefs().hashForLogout().get().isEmpty(); i++) {
            Thread.sleep(50); // the app's preferences are written on a background thread
        }
        // The hash set before sign-out is kept under hashForLogout.
        assertEquals(hash, PrefsHolder.getViewPrefs().hashForLogout().get());
    }
}
