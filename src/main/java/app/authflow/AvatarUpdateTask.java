/*
 * Runs one of two background jobs through the Task lifecycle. The mode picks the job: signalling
 * authentication success to the authenticator activity, or refreshing a user's cached avatar. The
 * lifecycle hooks are empty, and errors reported to the task are rethrown unchecked.
 */
package app.authflow;

import app.tasks2.Task;

import android.support.v4.media.SafeTaskRunner;
import android.text.TextUtils;

import com.lanvilor.activities.authenticator.AuthenticatorActivity;
import com.lanvilor.cache.FileCache;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.UserUtils;

import java.io.IOException;

public final class AvatarUpdateTask
        implements Task {
    public final Object payload;
    public final int mode;

    public AvatarUpdateTask(Object payload, int mode){
        this.mode = mode;
        this.payload = payload;
    }


    /**
     * @see Task#safeExecute()
     */
    @Override
    public void safeExecute() {
        // Both modes hand this task to the same runner, so the mode only matters once run()
        // executes.
        switch (mode) {
            case 0: {
                SafeTaskRunner.execute(this);
                break;
            }
            default: SafeTaskRunner.execute(this);
        }
    }

    /**
     * @see Task#run()
     */
    @Override
    public final void run(){
        switch (mode) {
            case 0: {
                AuthenticatorActivity.onAuthSuccess((AuthenticatorActivity) payload);
                break;
            }
            default:
                // The payload is a user id here. It also names the avatar cache entry, built with
                // the USER_AVATAR file type.
                String userId = (String) payload;
                final String fileName = com.lanvilor.cache.FileCache.buildFileName(userId,
                        FileCache.CacheFileType.USER_AVATAR);
                com.lanvilor.cache.FileCache fc = com.lanvilor.cache.FileCache.getInstance();

                java.io.File file = fc.findFile(fileName, com.lanvilor.cache.FileCache.CacheType.USER);
                // An avatar is refreshed only when the user cache already holds a file for it.
                // With no cached file, nothing is downloaded.
                if (file != null) {
                    try {
                        // Downloaded beside the cached file and then put in its place: the cache drops
                        // an entry whose file it reads while empty.
                        java.io.File part = new java.io.File(file.getPath() + ".part");
                        Api.getInstance().getShareBuilder().downloadPicture(
                                com.lanvilor.sdk.apis.FilesRequestBuilder.ThumbnailSize.SMALL, part);
                        // If the rename fails, the IOException goes to the same catch block as a
                        // download failure, and the old cached file stays.
                        if (!part.renameTo(file)) {
                            throw new IOException("Can't replace " + file);
                        }
                        // The account-updated event fires only when the refreshed avatar belongs
                        // to the signed-in user.
                        if (TextUtils.equals(userId, UserUtils.getId())) {
                            UserUtils.sendAccountUpdatedEvent();
                        }
                    } catch (ForsharedSdkException | IOException e) {
                        // Failures are logged and swallowed, so run() returns normally even when
                        // the refresh fails.
                        Log.error("UpdateUserInfoService", e.getMessage(), e);
                    }
                }
        }
    }

    /**
     * @see Task#onBeforeStart()
     */
    @Override
    public void onBeforeStart() {

    }

    /**
     * @see Task#onFinished()
     */
    @Override
    public void onFinished() {

    }

    /**
     * @see Task#onComplete()
     */
    @Override
    public void onComplete() {

    }

    /**
     * @see Task#handleError(Throwable)
     */
    @Override
    public void handleError(Throwable err) {
        // Both modes wrap every reported error in a RuntimeException.
        switch (mode) {
            case 0: throw new RuntimeException(err);
            default: throw new RuntimeException(err);
        }
    }
}
