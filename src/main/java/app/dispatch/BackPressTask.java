/*
 * Presses back on the target fragment's activity from onFragmentReady.
 * PreviewSwipeFragment.onBackClick posts it on the UI thread.
 */
package app.dispatch;

import androidx.fragment.app.Fragment;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class BackPressTask extends PackageUtils.FragmentRunnable {

    BackPressTask(PreviewSwipeFragment owner, Fragment target) {
        super(target);
    }

    @Override
    public void onFragmentReady(Fragment target) {
        target.getActivity().onBackPressed();
    }

}
