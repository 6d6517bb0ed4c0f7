/*
 * Carries one snapshot of upload counts to the UI thread and applies it to the host's cancellable
 * progress bar, hiding the bar when nothing is pending. UploadingFragment.refreshUploadCounts
 * builds it on a background thread and hands it to PackageUtils.runInUIThread.
 */
package app.preview;

import androidx.fragment.app.Fragment;

import com.lanvilor.CloudActivity;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.views.CancellableProgressBar;
import com.lanvilor.views.items.ProgressStates;

class ProgressUpdater extends PackageUtils.FragmentRunnable {

    final UploadingFragment owner;
    final int              total;
    final int              done;

    ProgressUpdater(UploadingFragment owner, Fragment fragment, int total, int done) {
        super(fragment);

        this.owner = owner;
        this.total = total;
        this.done = done;
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
        CloudActivity activity = (CloudActivity) fragment.getActivity();

        // Example: total 5 with done 3 shows the bar at 3 of 5, while total 0, or 4 of 4, hides
        // it.
        if (total <= 0 || done == total) {
            ProgressStates.hideProgressBar(activity);
        } else {
            CancellableProgressBar progressBar = ProgressStates.showProgressBar(activity, owner.progressListener);
            if (progressBar != null) {
                progressBar.setProgressValue(done, total);
            }
        }
    }
}
