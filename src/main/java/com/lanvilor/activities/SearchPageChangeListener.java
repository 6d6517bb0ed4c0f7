/*
 * Keeps ViewPager pages in step with the search. When the activity reports isShouldPopBackStack,
 * the selected page reruns the current text, which is stored in the static
 * SearchActivity.searchQuery, and then refreshSearch is called. Starting or stopping a scroll
 * hides the active fragment's menu and dismisses the shared snackbar.
 */
package com.lanvilor.activities;

import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import app.ui.SnackbarHelper;

import com.lanvilor.fragments.ISearchFragment;

class SearchPageChangeListener implements ViewPager.OnPageChangeListener {
    final SearchActivity activity;
    SearchPageChangeListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int state) {
        if (this.activity.isShouldPopBackStack()) {
            String text = this.activity.searchEditText.getText().toString();
            ISearchFragment fragment = this.activity.pagerAdapter.getExistingFragment(null, state);
            // With empty text the page is not searched and the stored query keeps its old value,
            // but refreshSearch still runs.
            if (!TextUtils.isEmpty(text)) {
                SearchActivity.searchQuery = text;
                fragment.search(text);
            }

            this.activity.refreshSearch();
        }

        // finishPageChange runs on every selection, whether or not the search branch ran.
        this.activity.finishPageChange();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        ISearchFragment fragment = this.activity.getActiveFragment();
        if (fragment != null) {
            fragment.hideMenu();
        }

        SnackbarHelper.getSharedInstance().dismiss();
    }
}
