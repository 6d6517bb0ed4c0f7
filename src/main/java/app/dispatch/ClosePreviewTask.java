/*
 * Tells the owner's activity that its cursor changed. PreviewSwipeFragment.clearSelection posts it
 * on the UI thread when the refreshed cursor no longer yields a file to show.
 */
package app.dispatch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanvilor.activities.Previewable;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class ClosePreviewTask extends PackageUtils.FragmentRunnable {

    final PreviewSwipeFragment owner;

    ClosePreviewTask(PreviewSwipeFragment owner, Fragment target) {
        super(target);
        this.owner = owner;
    }

    @Override
    public void onFragmentReady(Fragment target) {
        FragmentActivity fragmentActivity = owner.getActivity();
        // Activities that are not Previewable are skipped. A null activity after detach also fails
        // instanceof, so nothing runs.
        if (fragmentActivity instanceof Previewable) {
            ((Previewable)fragmentActivity).onCursorChanged();
        }
    }

}
