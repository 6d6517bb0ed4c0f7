/*
 * Turns a tap on a floating-menu item into a search screen for the matching category. onItemClick
 * maps the item position to a SearchController category and posts runSearchClick to the main
 * looper. That method logs the category as an analytics event and then starts the search activity
 * with the category and the search box flag set.
 */
package com.lanvilor.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanvilor.activities.SearchActivity_;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsTracker;

public class ForSharedListener implements FabItemClickListener {

        private Activity context;

        public ForSharedListener(Activity context) {
            this.context = context;
        }

        /**
         * Positions 0 to 6 map to the categories in menu order; any other position throws
         * IllegalStateException before anything is posted.
         */
        @Override
        public void onItemClick(int position) {
            final SearchController.SearchCategory category;
            switch (position) {
                case 0:
                    category = SearchController.SearchCategory.ALL4SHARED;
                    break;
                case 1:
                    category = SearchController.SearchCategory.BOOKS;
                    break;
                case 2:
                    category = SearchController.SearchCategory.IMAGES;
                    break;
                case 3:
                    category = SearchController.SearchCategory.VIDEOS;
                    break;
                case 4:
                    category = SearchController.SearchCategory.APPS;
                    break;
                case 5:
                    category = SearchController.SearchCategory.MUSIC;
                    break;
                case 6:
                    category = SearchController.SearchCategory.MY_FILES;
                    break;
                default:
                    throw new IllegalStateException("unknown index for FAB click");
            }
            // Posting to the main looper makes the analytics call and startActivity run on the
            // main thread after the click handler has returned.
            new Handler(Looper.getMainLooper()).post(() -> runSearchClick(this, category));
    }

    /**
     * Opens the search screen on the category, with the search box shown.
     */
    static void runSearchClick(ForSharedListener listener, SearchController.SearchCategory category) {
        final Activity context = listener.context;
        GoogleAnalyticsTracker.getInstance(context).trackAppEvent("Search button",
                category.toString());
        // The extras use the keys "category" and "show_search_box"; the enum is passed as a
        // Serializable value.
        context.startActivity(new Intent(context, SearchActivity_.class)
                .putExtra("category", category)
                .putExtra("show_search_box", true));
    }
}
