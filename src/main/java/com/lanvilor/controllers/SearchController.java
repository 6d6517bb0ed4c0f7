/*
 * Decides which search tabs the running app variant shows and maps each tab to a server search
 * category. The constructor fixes the tab list once from PackageUtils variant checks, and the
 * lookup methods index into that array: getPageIdxByCategory finds a tab's position,
 * getSearchPageInfo returns the tab at a position, and getPagesCount gives the array length. Each
 * SearchCategory carries the SearchRequestBuilder.CategorySearch sent with a query.
 */
package com.lanvilor.controllers;

import com.lanvilor.app.R;
import com.lanvilor.sdk.apis.SearchRequestBuilder;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class SearchController {
    public static final String ANDROID_PROGRAM_EXTENSION = "apk";

    /**
     * Fixed at construction; it is an empty array when no variant check matches, and never null as
     * built here.
     */
    private final SearchPageInfo[] mSearchPages;

    /**
     * Pairs a tab's category with its display title.
     */
    public static class SearchPageInfo {

        private SearchCategory mSearchCategory;
        private String mTitle;

        public SearchPageInfo(SearchCategory searchCategory, String title) {
            mSearchCategory = searchCategory;
            mTitle = title;
        }

        /**
         * Resolves the string resource at construction, so the title keeps the text resolved at
         * that moment.
         */
        public SearchPageInfo(SearchCategory searchCategory, int titleResId) {
            this(searchCategory, PackageUtils.getString(titleResId));
        }

        public SearchCategory getSearchCategory() {
            return mSearchCategory;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    /**
     * Several tabs share a request category: FAVOURITES and MY_FILES both send USER, and DEFAULT
     * and ALL4SHARED both send NONE, so the request category alone cannot tell them apart.
     */
    public enum SearchCategory {
        DEFAULT(SearchRequestBuilder.CategorySearch.NONE),
        FAVOURITES(SearchRequestBuilder.CategorySearch.USER),
        MY_FILES(SearchRequestBuilder.CategorySearch.USER),
        ALL4SHARED(SearchRequestBuilder.CategorySearch.NONE),
        MUSIC(SearchRequestBuilder.CategorySearch.MUSIC),
        APPS(SearchRequestBuilder.CategorySearch.MOBILE),
        IMAGES(SearchRequestBuilder.CategorySearch.PHOTO),
        VIDEOS(SearchRequestBuilder.CategorySearch.VIDEO),
        BOOKS(SearchRequestBuilder.CategorySearch.BOOKS_OFFICE);

        private SearchRequestBuilder.CategorySearch categorySearch;

        SearchCategory(SearchRequestBuilder.CategorySearch categorySearch) {
            this.categorySearch = categorySearch;
        }

        public SearchRequestBuilder.CategorySearch getCategorySearch() {
            return categorySearch;
        }

        /**
         * DEFAULT has no case of its own and shares the default label with ALL4SHARED.
         */
        @Override
        public String toString() {
            switch (this) {
                case MY_FILES:
                    return "My files";
                case FAVOURITES:
                    return "Favourites";
                case MUSIC:
                    return "Music";
                case APPS:
                    return "Apps";
                case IMAGES:
                    return "Images";
                case VIDEOS:
                    return "Videos";
                case BOOKS:
                    return "Books";
                default:
                    return "All 4shared";
            }
        }
    }

    public SearchController() {
        mSearchPages = getSearchPages();
    }

    private SearchPageInfo[] create4SharedPages() {
        return new SearchPageInfo[]{
                new SearchPageInfo(SearchCategory.FAVOURITES, R.string.tabs_saved),
                new SearchPageInfo(SearchCategory.MY_FILES, R.string.tabs_my_files),
                new SearchPageInfo(SearchCategory.ALL4SHARED, R.string.tabs_all4shared),
                new SearchPageInfo(SearchCategory.MUSIC, R.string.tabs_music),
                new SearchPageInfo(SearchCategory.APPS, R.string.tabs_apps),
                new SearchPageInfo(SearchCategory.IMAGES, R.string.tabs_images),
                new SearchPageInfo(SearchCategory.VIDEOS, R.string.tabs_videos),
                new SearchPageInfo(SearchCategory.BOOKS, R.string.tabs_books)
        };
    }

    /**
     * The order differs from the full tab set: MY_FILES comes first here, matching the MY_FILES
     * default chosen by getDefaultSearchCategory.
     */
    private SearchPageInfo[] create4SyncPages() {
        return new SearchPageInfo[]{
                new SearchPageInfo(SearchCategory.MY_FILES, R.string.tabs_my_files),
                new SearchPageInfo(SearchCategory.FAVOURITES, R.string.tabs_saved)
        };
    }

    private SearchPageInfo[] create4sharedReaderPages() {
        return new SearchPageInfo[] {
                new SearchPageInfo(SearchCategory.BOOKS, R.string.tabs_books)
        };
    }

    /**
     * The checks run in order, so the first matching variant wins; when none matches there are
     * zero tabs.
     */
    private SearchPageInfo[] getSearchPages() {
        SearchPageInfo[] searchPageInfo;

        if (PackageUtils.is4shared()) {
            searchPageInfo = create4SharedPages();
        } else if (PackageUtils.is4Sync()) {
            searchPageInfo = create4SyncPages();
        } else if (PackageUtils.is4sharedReader()) {
            searchPageInfo = create4sharedReaderPages();
        } else {
            searchPageInfo = new SearchPageInfo[0];
        }

        return searchPageInfo;
    }

    public SearchCategory getDefaultSearchCategory() {
        SearchCategory searchCategory;

        if (PackageUtils.is4shared()) {
            searchCategory = SearchCategory.ALL4SHARED;
        } else {
            // SearchCategory.MY_FILES is first page for sync
            searchCategory = SearchCategory.MY_FILES;
        }

        return searchCategory;
    }

    /**
     * A linear scan returns the first matching position, or -1 when the category has no tab, e.g.
     * MUSIC in the two-tab list gives -1.
     */
    public int getPageIdxByCategory(SearchCategory category) {
        int idx = -1;

        if (mSearchPages != null && mSearchPages.length > 0) {
            for (int i = 0; i < mSearchPages.length; i++) {
                if (mSearchPages[i].mSearchCategory == category) {
                    idx = i;
                    break;
                }
            }
        }

        return idx;
    }

    public int getPagesCount() {
        return (mSearchPages != null ? mSearchPages.length : 0);
    }

    /**
     * Unlike the other lookups, this throws instead of returning a sentinel; with zero tabs, every
     * index throws.
     */
    public SearchPageInfo getSearchPageInfo(int idx) {
        if (idx < 0 || idx >= mSearchPages.length) {
            throw new IllegalArgumentException("No page for index: " + idx);
        }
        return mSearchPages[idx];
    }
}
