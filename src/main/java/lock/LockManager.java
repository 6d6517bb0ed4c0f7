package lock;

import com.lanvilor.utils.UserUtils;

/**
 * The passcode lock of the signed-in account.
 */
public final class LockManager {
    private static final LockManager INSTANCE = new LockManager();

    private LockManager() {
    }

    public static LockManager getInstance() {
        return INSTANCE;
    }

    /**
     * Removes the passcode: no hash, not locked, no failed attempts counted.
     */
    public void reset() {
        UserUtils.setHash("");
        UserUtils.setLocked(false);
        UserUtils.setUnlockAttemptCount(0);
    }
}
