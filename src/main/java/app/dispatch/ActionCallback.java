/*
 * Lets one small object serve as a callback for several interfaces: animators, task chains, batch
 * operations and callables. The constructor stores a target and an integer kind. accept and
 * onChanged switch on kind to pick how the target and argument are cast and which static helper
 * gets them. call and onActionSelected always cast the target to one fixed type. Each kind must be
 * paired with a matching target type, because every cast is unchecked and a mismatch throws
 * ClassCastException.
 */
package app.dispatch;

import android.app.Activity;

import app.async.AsyncResult;
import app.async.Chain;
import animation.BarAnimator;
import app.sync.CloudSyncAdapter;
import app.tasks2.ResultHandler;
import app.tasks2.TargetCallback;
import app.tasks2.ValueCallable;

import callbacks.Invoker;

import com.lanvilor.CloudActivity;
import com.lanvilor.activities.authenticator.EmailEditActivity;
import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.types.KeyedValue;
import com.lanvilor.utils.ProgressDialogUtils;

import java.util.HashSet;
import java.util.Set;

public final class ActionCallback implements BarAnimator.BarListener, TargetCallback, Chain.Step,
        BatchOperation.BatchCallback, ValueCallable, Invoker.Supplier {
    public final int kind;
    public final Object target;

    @Override
    public Object call() {
        // Casts the target to KeyedValue and returns its toString form, so only KeyedValue targets
        // work here.
        return ((KeyedValue) this.target).toString();
    }

    @Override
    public void onActionSelected(BarAnimator barAnimator) {
        // The target must be a CloudActivity; the animator argument is not used.
        CloudActivity activity = (CloudActivity) this.target;
        activity.onEditActionFinish();
    }

    @Override
    public Object get() {
        // A library's own Callable lambda: Invoker.Supplier.get is called by no project code, and
        // no project code creates a kind of this class for it.
        throw new UnsupportedOperationException("get: library internal lambda, carried by the real library");
    }

    @Override
    public void accept(Object object) {
        // Kind 1 passes both objects to EmailEditActivity, and kind 2 gives the stored AsyncResult
        // to the handler passed in. Every other kind, including 0, shows progress with the target
        // as message text on the given activity.
        switch (this.kind) {
            case 1:
                EmailEditActivity.showKeyboardIfNotConnected((EmailEditActivity) this.target, (EmailEditActivity) object);
                return;
            case 2:
                AsyncResult result = (AsyncResult) this.target;
                ResultHandler handler = (ResultHandler) object;
                handler.handle(result);
                return;
            default:
                ProgressDialogUtils.showProgress((CharSequence) this.target, (Activity) object);
                return;
        }
    }

    @Override
    public void onChanged(HashSet set) {
        // Kind 3 adds two URIs built from the item's parent id. Kind 4 passes the stored set to
        // notifySyncFolders, and any other kind collects content URIs from the stored set into the
        // given one.
        switch (this.kind) {
            case 3:
                CloudItem item = (CloudItem) this.target;
                set.add(CloudContract.FolderUris.getFolderContentsUri(item.getParentId()));
                set.add(CloudContract.Folders.getSubfoldersUri(item.getParentId()));
                return;
            case 4:
                CloudSyncAdapter.notifySyncFolders((HashSet) this.target, set);
                return;
            default:
                CloudSyncAdapter.collectContentUris((Set) this.target, set);
                return;
        }
    }

    public ActionCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
