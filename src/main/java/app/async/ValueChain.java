/*
 * Fluent first-match switch over one value, created by Threads.newValueChain. whenEquals and
 * whenInstanceOf share one matched flag, so only the first successful test of either kind acts,
 * and every later call just returns the chain. A whenEquals match treats its argument as an
 * OpenRequest and may start an attachment copy.
 */
package app.async;

import app.dispatch.AttachmentCopyTask;
import app.dispatch.OpenRequest;

import android.net.Uri;

import com.lanvilor.CloudActivity;
import com.lanvilor.utils.ObjectUtils;
import com.lanvilor.utils.StringUtils;

class ValueChain<T> implements Chain<T>, Holder<T> {
    private final T value;
    private boolean matched = false;
    private final PassThroughBranch noMatchBranch = new PassThroughBranch();
    private final IntentOpenBranch matchBranch = new IntentOpenBranch();

    ValueChain(T value) {
        this.value = value;
    }

    @Override
    public T getValue() {
        return this.value;
    }

    @Override
    public Chain<T> whenEquals(T value, Argument arg) {
        Branch<T> branch;
        // Example: a chain on "a" with whenEquals("b", r1), then whenEquals("a", r2), then
        // whenEquals("a", r3) acts only on r2; r1 and r3 pass through unchanged.
        if (!this.matched && ObjectUtils.equalsSafe(value, this.value)) {
            this.matched = true;
            branch = matchBranch;
        } else {
            branch = noMatchBranch;
        }
        return branch.then(arg);
    }

    public <T1> Chain<T> whenInstanceOf(Class<T1> cls, Consumer<T1> consumer) {
        if (!matched && TypeMatcher.isInstance(this, cls)) {
            matched = true;
            consumer.accept((T1) this.value);
        }
        return this;
    }

    private class PassThroughBranch implements Branch<T> {
        @Override
        public Chain<T> then(Argument arg) {
            return ValueChain.this;
        }
    }

    private class IntentOpenBranch implements Branch<T> {
        @Override
        public Chain<T> then(Argument arg) {
            OpenRequest openRequest = (OpenRequest) arg;
            CloudActivity activity = openRequest.activity;
            String path = openRequest.path;
            // An empty path does nothing; otherwise the copy is scheduled on the background
            // executor 500 ms later.
            if (StringUtils.isNotEmpty(path)) {
                Uri uri = Uri.parse(path);
                Threads.scheduleDelayed(new AttachmentCopyTask(activity, uri, 0), 500L);
            }
            return ValueChain.this;
        }
    }
}
