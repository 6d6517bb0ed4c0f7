/*
 * Handles one progress notification for a preview once the target fragment is ready.
 * PreviewSwipeFragment.onProgressUpdate posts it on the UI thread. Ongoing states (in queue, in
 * progress, waiting to connect, paused) report the type, message and detail to ContentsLogic. Any
 * other state acts as an action-button click on the file under the owner's filtered cursor.
 */
package app.dispatch;

import androidx.fragment.app.Fragment;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.views.items.IProgressItem;

class ProgressEventTask extends PackageUtils.FragmentRunnable {

    final PreviewSwipeFragment owner;
    final IProgressItem.ProgressState state;
    final IProgressItem.ProgressType type;
    final String message;
    final String detail;

    ProgressEventTask(PreviewSwipeFragment owner, Fragment target, IProgressItem.ProgressState state, IProgressItem.ProgressType type, String message, String detail) {
        super(target);
        this.owner = owner;
        this.state = state;
        this.type = type;
        this.message = message;
        this.detail = detail;
    }

    @Override
    public void onFragmentReady(Fragment target) {
        switch (this.state) {
            case IN_QUEUE:
            case PROGRESS:
            case WAIT_FOR_CONNECT:
            case PAUSED:
                ContentsLogic.onProgress(this.type, this.message, this.detail);
                break;
            default:
                // Skipped when the owner has no positioned cursor, such as after onDestroyView or
                // when sourceId is empty.
                ContentsCursor cursor = this.owner.getFilteredCursor();
                if (cursor != null) {
                    ContentsLogic.onFabClick(this.owner.getActivity(), cursor);
                }
        }
    }

}
