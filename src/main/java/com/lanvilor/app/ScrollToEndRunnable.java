/*
 * Scrolls a tutorial fragment's scroll view to its end, but only while the fragment's activity is
 * alive, the scroll view exists and no result has been set.
 */
package com.lanvilor.app;

import com.lanvilor.utils.ViewUtils;

public final class ScrollToEndRunnable implements Runnable {
    public final TutorialFragment fragment;

    public ScrollToEndRunnable(TutorialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        TutorialFragment tutorialFragment = this.fragment;
        int i = TutorialFragment.DEFAULT_FLAG;
        if (ViewUtils.isActivityAlive(tutorialFragment.getActivity()) && tutorialFragment.scrollView != null && !tutorialFragment.resultSet) {
            // 130 is View.FOCUS_DOWN, so fullScroll jumps to the bottom of the content.
            tutorialFragment.scrollView.fullScroll(130);
        }
    }
}
