/*
 * Turns menu taps into app analytics events. trackMenuItem maps a menu id to a fixed label and
 * sends it with the caller's event string. trackMenuPreview first works out a screen string from
 * the hosting activity, the item's source and the menu id, then passes that string as the event to
 * trackMenuItem. The singleton is created lazily under the class lock.
 */
package app.actions;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.preview.DetailsPreviewFragment;
import app.preview.ToolbarHost;

import com.lanvilor.activities.Previewable;
import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.ArrayUtils;

public class MenuAnalytics {
    private static MenuAnalytics instance;

    public static synchronized MenuAnalytics getInstance() {
        if (instance == null) {
            instance = new MenuAnalytics();
        }
        return instance;
    }

    private MenuAnalytics() {
        super();
    }

    /**
     * An empty or null event string is dropped, so nothing is sent.
     */
    private void trackEvent(String event, String category) {
        if(!TextUtils.isEmpty(event)) {
            GoogleAnalyticsUtils.getInstance().trackAppEvent(event, category);
        }
    }

    /**
     * Ids not listed below send no event. menu_remove_from_library uses the same label as
     * menu_remove_from_device, and both upload ids share "Upload".
     */
    public void trackMenuItem(String event, int menuItemId) {
        if (menuItemId == R.id.menu_delete) {
            trackEvent(event, "Delete");
        } else if (menuItemId == R.id.menu_add_to_account) {
            trackEvent(event, "Menu - Add to account");
        } else if (menuItemId == R.id.menu_rename) {
            trackEvent(event, "Rename");
        } else if (menuItemId == R.id.menu_copy_move) {
            trackEvent(event, "Copy/Move");
        } else if (menuItemId == R.id.menu_share_link) {
            trackEvent(event, "Share link");
        } else if (menuItemId == R.id.menu_download) {
            trackEvent(event, "Download");
        } else if (menuItemId == R.id.menu_extract) {
            trackEvent(event, "Extract");
        } else if (menuItemId == R.id.menu_camera_upload) {
            trackEvent(event, "Upload - Camera");
        } else if(menuItemId == R.id.menu_remove_from_device) {
            trackEvent(event, "Remove from device");
        } else if(menuItemId == R.id.menu_remove_from_library) {
            trackEvent(event, "Remove from device");
        } else if (menuItemId == R.id.open_details) {
            trackEvent(event, "Menu - Details");
        } else if (menuItemId == R.id.menu_report_abuse) {
            trackEvent(event, "Menu - Report abuse");
        } else if (menuItemId == R.id.menu_books_settings) {
            trackEvent(event, "View settings");
        } else if (menuItemId == R.id.menu_books_chapters) {
            trackEvent(event, "Contents list");
        } else if (menuItemId == R.id.menu_upload){
            trackEvent(event, "Upload");
        } else if (menuItemId == R.id.menu_local_upload){
            trackEvent(event, "Upload");
        }
    }

    /**
     * The screen string is chosen in two branches: activities whose preview fragment is a
     * ToolbarHost, and all others. Example: a ToolbarHost preview that is not showing details,
     * with menu_delete, gives "File Preview", so trackEvent("File Preview", "Delete") is sent.
     */
    public void trackMenuPreview(FragmentActivity activity, ContentsCursor contentEntity, int menuItemId) {
        final boolean isPreviewable = (activity instanceof Previewable);
        // "Details" label from DetailsPreviewFragment
        final boolean showDetails = isPreviewable &&
                (((Previewable) activity).createFragment(false)) instanceof DetailsPreviewFragment;
        final boolean isGlobal = contentEntity.isGlobalNonUser();
        final boolean isLocal = contentEntity.isMediaSource();
        // isExist is true for any item that is not global-non-user, and for a global item only
        // when resolveFile returns a non-null result.
        final boolean isExist = !contentEntity.isGlobalNonUser() || (FileProcessor.resolveFile(contentEntity) != null);

        String category = "File Preview";
        // createFragment(false) is called once for each of these two checks on every tracked tap
        // from a Previewable activity.
        final boolean isPreviewableToolbarHost = isPreviewable &&
                (((Previewable) activity).createFragment(false)) instanceof ToolbarHost;
        // Outside a toolbar-host preview, open_details gives "Details" when the details fragment
        // is shown, otherwise "File Preview - Search" for global items or "Cloud Home". A download
        // gives "Search" when the item does not exist, and every other id gives "Cloud Home".
        if (!isPreviewableToolbarHost) {
            if (menuItemId == R.id.open_details) {
                if (showDetails) {
                    category = "Details";
                } else {
                    category = isGlobal ? "File Preview - Search" : "Cloud Home";
                }
            } else if (menuItemId == R.id.menu_download){
                if (!isExist) {
                    category = "Search";
                } else {
                    category = "Cloud Home";
                }
            } else {
                category = "Cloud Home";
            }
        } else {
            if (menuItemId == R.id.menu_add_to_account) {
                category = "File Preview - Search";
            } else if (ArrayUtils.contains(menuItemId, new Integer[]{
                    R.id.menu_copy_move,
                    R.id.menu_delete,
                    R.id.menu_rename,
            })) {
                category = showDetails ? "Details" : "File Preview";
            } else if (ArrayUtils.contains(menuItemId, new Integer[]{
                    R.id.menu_share_link,
                    R.id.menu_download,
                    R.id.open_details,
            })) {
                category = showDetails ? "Details" : isGlobal ? "File Preview - Search" : "File Preview";
            } else if (menuItemId == R.id.menu_remove_from_device) {
                category = "File Preview - Local";
            } else if(ArrayUtils.contains(menuItemId, new Integer[]{
                    R.id.menu_books_settings,
                    R.id.menu_books_chapters,
            })){
                // For book settings and chapters, a global item wins over a media-source item; for
                // example, a local, non-global item gives "File Preview - Local".
                category = isGlobal ? "File Preview - Search" : isLocal ? "File Preview - Local" : "File Preview";
            } else {
                category = "File Preview";
            }
        }
        // The computed screen string goes in the event slot, and the label for the menu id becomes
        // the second argument to trackAppEvent.
        trackMenuItem(category, menuItemId);
    }
}
