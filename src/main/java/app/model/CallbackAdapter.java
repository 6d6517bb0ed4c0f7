/*
 * Implements many callback interfaces in one class; each method casts the stored target to the
 * type it needs and forwards to a static helper or to the target itself. The kind field chooses a
 * branch only in accept and create, and every other method ignores it. Two methods, onComplete and
 * get, only throw. Callers must pair each target with the interface method that will be invoked,
 * because a mismatched target fails with a ClassCastException at the cast.
 */
package app.model;

import app.dialogs.DownloadFileFragment;
import app.dialogs.SortDialog;
import com.facebook.appevents.internal.FileDownloadTask;
import app.tasks2.Producer;
import app.tasks2.Result;
import app.tasks2.TargetCallback;

import callbacks.Invoker;

import com.lanvilor.CloudActivity;
import com.lanvilor.activities.authenticator.SetPasswordEditActivity;
import com.lanvilor.ads.AdsTrackerManager;
import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.views.items.IProgressItem;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.util.HashSet;

public final class CallbackAdapter implements
        FileDownloadTask.Callback,
        TargetCallback,
        Producer,
        IProgressItem.ProgressListener,
        SortDialog.SortOrderListener,
        BatchOperation.BatchCallback,
        Invoker.Supplier,
        Continuation,
        ComponentFactory
{
    /**
     * Chooses the branch in accept and create; 1 in accept and 0 in create are the explicit cases.
     */
    public final int kind;
    public final Object target;

    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onComplete(final File file) {
        // Facebook SDK ML model-download callback (ModelManager's own lambda: loads the model file and
        // hands it to its package-private ModelManager.TaskHandler); no project code creates it.
        throw new UnsupportedOperationException("onComplete: Facebook SDK internal lambda, carried by the real Facebook SDK");
    }

    /**
     * Expects a CloudItem target and adds the URIs for its parent folder's contents and subfolders
     * to the caller's set; a URI already in the set is not added twice.
     */
    @Override
    public void onChanged(HashSet urisToNotify) {
        CloudItem item = (CloudItem) target;
        int marker = CloudItemRepository.DEFAULT_VALUE;
        urisToNotify.add(CloudContract.FolderUris.getFolderContentsUri(item.getParentId()));
        urisToNotify.add(CloudContract.Folders.getSubfoldersUri(item.getParentId()));
    }

    /**
     * Copies a finished task's outcome into the TaskCompletionSource target: the result on
     * success, the exception otherwise. A failed task with no exception, such as a cancelled one,
     * leaves the source unset; the continuation itself yields null.
     */
    @Override
    public Object then(Task task) {
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) target;
        if (task.isSuccessful()) {
            taskCompletionSource.setResult(task.getResult());
        } else if (task.getException() != null) {
            taskCompletionSource.setException(task.getException());
        }
        return null;
    }

    /**
     * Kind 1 runs the referrer setup; every other kind, including 0, runs validateAndLogin, with
     * target and argument cast to the same activity type.
     */
    @Override
    public void accept(Object argument) {
        switch (kind){
        default:
            SetPasswordEditActivity.validateAndLogin((SetPasswordEditActivity) target, (SetPasswordEditActivity)argument);
            return;

        case 1:
            CloudActivity.initReferrer((CloudActivity) target, (CloudActivity) argument);
            break;
        }
    }

    @Override
    public Object get() {
        // A library's own Callable lambda (Invoker.Supplier.get is called by no project code).
        throw new UnsupportedOperationException("get: library internal lambda, carried by the real library");
    }

    /**
     * Passes the producer's result straight to the tracker's init-event handler, along with the
     * target.
     */
    @Override
    public void produce(Result result) {
        AdsTrackerManager.handleInitEvent((AdsTrackerManager)target, result);
    }

    /**
     * Forwards every progress field unchanged to the fragment's update helper.
     */
    @Override
    public void onProgressChanged(IProgressItem item,
                                  IProgressItem.ProgressType type, IProgressItem.ProgressState state, String reason, String errorMessage) {
        DownloadFileFragment.postProgressUpdate((DownloadFileFragment)target, item, type, state, reason, errorMessage);
    }

    /**
     * Kind 0 hands back the stored target as a ready-made component instance; any other kind
     * builds the heart-beat controller through its own factory with the same container.
     */
    @Override
    public Object create(ComponentContainer container) {
        switch (kind) {
            case 0:
                return target;
            default:
                // firebase-common's heart-beat controller factory, through its public component.
                return DefaultHeartBeatController.component().getFactory().create(container);
        }
    }
}
