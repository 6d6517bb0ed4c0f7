/*
 * Maps each placeholder Flow to the image, texts and action buttons that a PlaceholderActionView
 * shows, and defines the Flow and ButtonFlow enums those views use. applyFlow picks the resources
 * for a flow, hands them to configure or configureWithResId, and returns the same view. A lazily
 * created singleton is exposed through getInstance. Both enums convert from int by ordinal, so the
 * order of their constants decides that mapping.
 */
package com.lanvilor.views.placeholders;

import com.lanvilor.app.R;
import com.lanvilor.utils.ResourceUtils;

public class PlaceholdersController {
    protected static PlaceholdersController instance;

    protected PlaceholdersController() {
    }

    /**
     * The lock is taken only while no instance exists, and the second null check stops two threads
     * that both passed the first check from each creating one.
     */
    public static PlaceholdersController getInstance() {
        if (instance == null) {
            synchronized (PlaceholdersController.class) {
                if (instance == null) {
                    instance = new PlaceholdersController();
                }
            }
        }
        return instance;
    }

    public static PlaceholderActionView applyFlow(PlaceholderActionView view, Flow flow) {
        PlaceholdersController controller = getInstance();
        // Flow.NONE has no case, so for it the view is returned unchanged.
        switch (flow) {
            case MY_4SHARED:
                // The button flows fill the buttons in order, so UPLOAD_FILE becomes button 1 and
                // SEARCH_FILES becomes button 2.
                view.configure(flow, R.drawable.image_placeholder_app_2, R.string.placeholder_text_my_files_big,
                        ResourceUtils.getString2(R.string.placeholder_text_my_files_small), ButtonFlow.UPLOAD_FILE,
                        ButtonFlow.SEARCH_FILES);
                break;
            case SHARED_WITH_ME:
                // The small text is a format string whose placeholder is filled with the app name.
                view.configure(flow, R.drawable.image_placehldrs_sharedwme, R.string.placeholder_text_shared_with_me_big,
                        String.format(ResourceUtils.getString2(R.string.placeholder_text_shared_with_me_small), ResourceUtils.getString2(R.string.app_name)),
                        ButtonFlow.SHARE_FILE, ButtonFlow.SEARCH_FILES);
                break;
            case SAVED:
                view.configureWithResId(flow, R.drawable.image_placeholder_downloaded, R.string.placeholder_text_saved_big,
                        R.string.placeholder_text_saved_small, ButtonFlow.SAVE_FILES);
                break;
            case FEED:
                view.configureWithResId(flow, R.drawable.image_placehldrs_feed, R.string.placeholder_text_my_feed_big,
                        R.string.placeholder_text_my_feed_small, ButtonFlow.SEARCH_FILES);
                break;
            case NO_CONNECTION:
                // A list holding only NONE hides all four buttons, and with no buttons the image
                // always shows.
                view.configureWithResId(flow, R.drawable.image_placehldrs_nointernet,
                        R.string.placeholder_no_connection, R.string.placeholder_no_connection_additional, ButtonFlow.NONE);
                break;
            case EMPTY_LIBRARY:
                // These flows pass 0 as the big-text id and give their whole message as the small
                // text.
                view.configureWithResId(flow, R.drawable.image_placehldrs_library, 0,
                        R.string.placeholder_empty_library, ButtonFlow.ALLOW_ACCESS);
                break;
            case EMPTY_FOLDER:
                view.configureWithResId(flow, R.drawable.image_placehldrs_copymove, 0,
                        R.string.placeholder_empty_folder, ButtonFlow.NONE);
                break;
            case NO_OTHER_FOLDERS:
                view.configureWithResId(flow, R.drawable.image_placehldrs_copymove, 0,
                        R.string.placeholder_no_other_folders, ButtonFlow.NONE);
                break;
            case BEFORE_SEARCH:
                view.configureWithResId(flow, R.drawable.image_placehldrs_search_noresults,
                        R.string.placeholder_search, R.string.placeholder_search_additional, ButtonFlow.NONE);
                break;
            case EMPTY_SEARCH:
                view.configureWithResId(flow, R.drawable.image_placehldrs_search_notfound,
                        R.string.placeholder_search_not_found, R.string.placeholder_search_not_found_additional,
                        ButtonFlow.NONE);
                break;
            case EMPTY_DOWNLOADED:
                view.configureWithResId(flow, R.drawable.image_placeholder_downloaded,
                        R.string.placeholder_downloaded, R.string.placeholder_downloaded_additional,
                        ButtonFlow.NONE);
                break;
            case EMPTY_TRASH:
                view.configureWithResId(flow, R.drawable.image_placehldrs_recyclebin_empty, 0,
                        R.string.placeholder_recycle_bin, ButtonFlow.NONE);
                break;
        }
        return view;
    }

    public enum Flow {
        NONE,
        MY_4SHARED,
        SHARED_WITH_ME,
        SAVED,
        FEED,
        NO_CONNECTION,
        EMPTY_LIBRARY,
        EMPTY_FOLDER,
        NO_OTHER_FOLDERS,
        BEFORE_SEARCH,
        EMPTY_SEARCH,
        EMPTY_DOWNLOADED,
        EMPTY_TRASH;

        /**
         * Looks up by ordinal, e.g. 3 gives SAVED; a negative or too-large value gives NONE
         * instead of throwing.
         */
        public static Flow fromInt(int val) {
            for (Flow item : values()) {
                if (item.ordinal() == val) {
                    return item;
                }
            }
            return NONE;
        }
    }

    public enum ButtonFlow {
        /**
         * The value is the second analytics field sent on a click; NONE has none, and
         * onButtonClick returns before reading it.
         */
        NONE(null),
        UPLOAD_FILE("Upload file"),
        SHARE_FILE("Share file"),
        SEARCH_FILES("Search files"),
        SAVE_FILES("Save files"),
        ALLOW_ACCESS("Allow access");

        private String value;

        public String getValue() {
            return value;
        }

        ButtonFlow(String value1) {
            value = value1;
        }

        /**
         * Works like Flow.fromInt: 0 gives NONE, 5 gives ALLOW_ACCESS, and anything outside 0..5
         * gives NONE.
         */
        public static ButtonFlow fromInt(int val) {
            for (ButtonFlow item : values()) {
                if (item.ordinal() == val) {
                    return item;
                }
            }
            return NONE;
        }
    }
}
