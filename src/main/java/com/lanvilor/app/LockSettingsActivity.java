/*
 * Lets the user set a lock pattern by drawing it twice, or turn the lock off by redrawing the
 * existing one, and returns the resulting hash to the caller. onCreate reads the previous hash,
 * the turn-off flag and an attempt count from the intent. onPatternDetected advances the stage and
 * posts resultRunnable through scheduleReset; the runnable later clears the view, retries or
 * finishes with a result. While turning off, updateStage maps NEED_SET_1ST to NEED_CONFIRM, so
 * every drawing is checked against the previous hash. patternView and hintView must be assigned
 * during setContentView, since onCreate uses them right after that call.
 */
package com.lanvilor.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvilor.utils.UserUtils;

import java.util.List;

import app.dispatch.RateLimiter;
import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

public class LockSettingsActivity extends AppCompatActivity implements PatternView.OnPatternListener {

    // instances
    PatternView patternView;

    TextView hintView;

    private enum Stage {
        NEED_SET_1ST,
        NEED_CONFIRM,
        RESULT_OK,
        RESULT_ERROR
    }

    private Stage stage;

    /**
     * Hash the confirmation is compared against: the caller's existing hash when turning off;
     * otherwise the hash of the first drawing, which replaces any value passed in.
     */
    String previousHash;

    boolean turningOff;

    /**
     * Failed confirmations, counted in NEED_CONFIRM; the count ends the screen only while turning
     * off.
     */
    int attemptCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_settings);

        Intent intent = getIntent();
        previousHash = intent.getStringExtra("prev_hash");
        // Turning off needs both a non-empty previous hash and the tryToOff extra; with only one
        // of them, the screen sets a new pattern instead.
        turningOff = !TextUtils.isEmpty(previousHash) && intent.getBooleanExtra("tryToOff", false);
        attemptCount = intent.getIntExtra("attempt_count", 0);

        // for action bar support
        ActionBar support = getSupportActionBar();
        if (support != null) {
            support.setDisplayHomeAsUpEnabled(true);
            support.setTitle(R.string.security_lock_title);
        }

        patternView.setDisplayMode(PatternView.DisplayMode.Correct);
        patternView.setOnPatternListener(this);

        // When turningOff is set, updateStage turns this into NEED_CONFIRM straight away.
        updateStage(Stage.NEED_SET_1ST);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes without calling setResult, so the caller receives the default canceled
            // result.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Every pause touches the RateLimiter, whether or not a pattern was saved.
        RateLimiter.getInstance().touch();
        super.onPause();
    }

    /**
     * Removes any earlier resultRunnable before posting, so at most one is pending on the view.
     */
    protected void scheduleReset(long delay) {
        patternView.removeCallbacks(resultRunnable);
        patternView.postDelayed(resultRunnable, delay);
    }

    protected void updateStage(Stage stage) {
        if (turningOff && stage == Stage.NEED_SET_1ST) {
            this.stage = Stage.NEED_CONFIRM;
        } else {
            this.stage = stage;
        }
        switch (this.stage) {
            case RESULT_OK:
                // RESULT_OK shows pattern_checked when turning off and pattern_confirmed when
                // setting a new pattern.
                hintView.setText(turningOff ? R.string.pattern_checked : R.string.pattern_confirmed);
                hintView.setTextColor(getResources().getColor(
                        R.color.txt_passlock_done));
                break;
            case RESULT_ERROR:
                hintView
                        .setText(R.string.error_pattern);
                hintView.setTextColor(getResources().getColor(R.color.txt_passlock_error));
                break;
            case NEED_CONFIRM:
                hintView.setText(turningOff ? R.string.draw_pattern_to_turn_off : R.string.confirm_pattern);
                hintView.setTextColor(getResources().getColor(
                        R.color.txt_passlock_default));
                break;
            case NEED_SET_1ST:
                hintView.setText(R.string.draw_pattern);
                hintView.setTextColor(getResources().getColor(
                        R.color.txt_passlock_default));
                break;
            default:
                break;
        }
    }

    private final Runnable resultRunnable = new Runnable()
    {
        @Override
        public void run() {
            // The switch reads stage once, so after the error branch calls updateStage, the
            // fall-through still lands on the NEED_CONFIRM block. That block is also reached
            // directly one second after the first drawing, to clear it for the second pass.
            switch (stage) {
                case RESULT_OK: {
                    RateLimiter.getInstance().touch();
                    // When setting, previousHash holds the newly confirmed hash; when turning off,
                    // it is the unchanged hash from the intent, returned with turned_off true.
                    setResult(RESULT_OK, new Intent()
                            .putExtra("hash", previousHash)
                            .putExtra("turned_off", turningOff));
                    finish();
                } break;

                case RESULT_ERROR: {
                    // Example: with attempt_count 9 passed in, one more miss makes it 10 and the
                    // screen closes with no result; while setting a pattern, misses never close
                    // it.
                    if (turningOff && attemptCount >= 10) {
                        finish();
                        break;
                    }
                    // Restarts from the first drawing, whose hash then overwrites previousHash;
                    // when turning off, updateStage turns this into NEED_CONFIRM instead.
                    updateStage(Stage.NEED_SET_1ST);
                }
                // falls through to clear the pattern and re-enable input
                case NEED_CONFIRM: {
                    patternView.clearPattern();
                    patternView.setEnabled(true);
                } break;
            }
        }
    };

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        switch (stage) {
            case NEED_SET_1ST:
                // The stage moves to NEED_CONFIRM and the first hash is kept. The runnable posted
                // for one second then only clears the drawing, because its NEED_CONFIRM case does
                // nothing else.
                updateStage(Stage.NEED_CONFIRM);
                previousHash = PatternUtils.patternToSha1String(pattern);
                patternView.setDisplayMode(PatternView.DisplayMode.Correct);
                patternView.setEnabled(false);
                scheduleReset(1000L);
                break;
            case NEED_CONFIRM:
                // A match resets the stored attempt count and finishes after one second; a miss
                // shows the error for two seconds and then restarts.
                if (TextUtils.equals(previousHash, PatternUtils.patternToSha1String(pattern))) {
                    UserUtils.setUnlockAttemptCount(0);
                    updateStage(Stage.RESULT_OK);
                    patternView.setDisplayMode(PatternView.DisplayMode.Correct);
                    patternView.setEnabled(false);
                    scheduleReset(1000L);
                } else {
                    // Pre-increment stores the new total, which resultRunnable then compares with
                    // 10 while turning off.
                    UserUtils.setUnlockAttemptCount(++attemptCount);
                    updateStage(Stage.RESULT_ERROR);
                    patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                    patternView.setEnabled(false);
                    scheduleReset(2000L);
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
