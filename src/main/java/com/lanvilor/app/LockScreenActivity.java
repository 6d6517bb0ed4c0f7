/*
 * Shows a pattern-lock screen that compares the SHA-1 string of a drawn pattern with a stored
 * hash. Depending on the result it either closes itself or, after repeated failures, logs the
 * account out. Each drawing goes to onPatternDetected, which sets the stage, counts misses and
 * posts resultRunnable; the runnable later acts on whatever stage is current when it runs. The
 * hash, the attempt count, both views and the first stage are filled in by the subclass during
 * onCreate, because the stage field starts out null. Leaving the screen without a successful
 * unlock re-arms the lock in onPause.
 */
package com.lanvilor.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvilor.prefs.PrefsHolder;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.UserUtils;

import java.util.List;

import app.dispatch.RateLimiter;
import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

public class LockScreenActivity extends AppCompatActivity implements PatternView.OnPatternListener {

    /**
     * Delay in milliseconds before resultRunnable runs after a correct pattern; zero still posts
     * it to the view's message queue rather than running it inline.
     */
    public static final int DEFAULT_VALUE = 0;
    // instances
    PatternView patternView;

    TextView hintView;

    String hash;

    /**
     * Failed attempts so far; it starts from the value handed in with the intent, and each new
     * total is passed to UserUtils.setUnlockAttemptCount.
     */
    int unlockAttemptCount;

    enum Stage {
        NEED_UNLOCK,
        RESULT_OK,
        RESULT_ERROR
    }

    private Stage stage;

    /**
     * Delay before a wrong pattern is cleared or the logout runs; the error hint and Wrong display
     * mode stay visible for this long.
     */
    private long unlockDelayMillis = 2000L;

    @Override
    public void onBackPressed() {
        // Back only sends the user to the home screen, and only when DoubleTapGuard lets the tap
        // through; otherwise the press is ignored, because super.onBackPressed is never called.
        if (DoubleTapGuard.allowActivityTap(this)) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating the layout triggers view binding in the subclass, so patternView, hintView and
        // the NEED_UNLOCK stage exist only after this call.
        setContentView(R.layout.activity_lock_screen);
        // for action bar support
        ActionBar support = getSupportActionBar();
        if (support != null) {
            support.setDisplayHomeAsUpEnabled(true);
            support.setTitle(R.string.security_lock_title);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the intent lets a later launch of the running screen supply a new hash and
        // count, which the subclass re-reads in setIntent.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back without the double-tap guard: it goes home instead of
        // finishing this screen.
        if (item.getItemId() == android.R.id.home) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Unless the pattern was accepted, pausing expires the RateLimiter state and calls
        // UserUtils.setLockInScreen(true); onResume sets it back to false while the screen is
        // visible.
        if (stage != Stage.RESULT_OK) {
            RateLimiter.getInstance().expire();
            UserUtils.setLockInScreen(true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        UserUtils.setLockInScreen(false);
    }

    /**
     * Stores the stage that resultRunnable and onPatternDetected later branch on, then sets the
     * matching hint text and colour.
     */
    protected void updateStage(Stage stage) {
        this.stage = stage;

        switch (stage) {
            case RESULT_OK:
                hintView.setText(R.string.pattern_checked);
                hintView.setTextColor(getResources().getColor(
                        R.color.txt_passlock_done));
                break;
            case RESULT_ERROR:
                hintView
                        .setText(R.string.pattern_unlock_failed);
                hintView.setTextColor(getResources().getColor(R.color.txt_passlock_error));
                break;
            case NEED_UNLOCK:
                hintView.setText(R.string.draw_pattern_to_unlock);
                hintView.setTextColor(getResources().getColor(
                        R.color.txt_passlock_default));
                break;
            default:
                break;
        }
    }

    /**
     * Runs after the delay posted by onPatternDetected. On success it touches the RateLimiter and
     * closes. On failure it either resets the view for another try or, once unlockAttemptCount
     * reaches 10, saves the hash and e-mail, removes the account on a background thread and
     * closes.
     */
    private final Runnable resultRunnable = new Runnable()
    {
        @Override
        public void run() {
            switch (stage) {
                case RESULT_OK: {
                    RateLimiter.getInstance().touch();
                    finish();
                } break;

                case RESULT_ERROR: {
                    // Example: the tenth miss raises the count from 9 to 10 in onPatternDetected,
                    // so this branch logs out instead of offering an eleventh try.
                    if (unlockAttemptCount >= 10) {
                        // The hash and e-mail are written to the view prefs before the account
                        // removal is started in the background.
                        PrefsHolder.getViewPrefs().hashForLogout().put(hash);
                        PrefsHolder.getViewPrefs().userEmailForLogout().put(UserUtils.getEmail());
                        RateLimiter.getInstance().touch();
                        PackageUtils.runInBackground(UserUtils::removeAccountAndNotify);
                        finish();
                    } else {
                        updateStage(Stage.NEED_UNLOCK);
                        // Clearing and re-enabling happen only here, so input stays blocked for
                        // the whole error delay.
                        patternView.clearPattern();
                        patternView.setEnabled(true);
                    }
                } break;
            }
        }
    };

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        // Only NEED_UNLOCK reacts; a pattern arriving in a result stage is ignored.
        switch (stage) {
            case NEED_UNLOCK:
                if (TextUtils.equals(hash, PatternUtils.patternToSha1String(pattern))) {
                    // A match resets the stored attempt count to 0 before the stage changes.
                    UserUtils.setUnlockAttemptCount(0);
                    updateStage(Stage.RESULT_OK);
                    patternView.setDisplayMode(PatternView.DisplayMode.Correct);
                    patternView.setEnabled(false);
                    // Removing any pending runnable first keeps at most one result callback queued
                    // on the view.
                    patternView.removeCallbacks(resultRunnable);
                    patternView.postDelayed(resultRunnable, DEFAULT_VALUE);
                } else {
                    // Pre-increment, so the new total (for example 3 after the third miss) is both
                    // stored and later checked against 10 in resultRunnable.
                    UserUtils.setUnlockAttemptCount(++unlockAttemptCount);
                    updateStage(Stage.RESULT_ERROR);
                    patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                    patternView.setEnabled(false);
                    patternView.removeCallbacks(resultRunnable);
                    patternView.postDelayed(resultRunnable, unlockDelayMillis);
                }
                break;
        }
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {
    }
}
