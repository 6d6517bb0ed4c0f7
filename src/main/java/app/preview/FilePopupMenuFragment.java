/*
 * Builds the per-item popup menu for search results. It inflates the cloud file menu, hides
 * rename, copy/move and delete, and lets FileListFragment set up the download item from the cursor
 * row at the tapped position.
 */
package app.preview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanvilor.FileListFragment;
import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.fragments.SearchFragment;

public class FilePopupMenuFragment extends SearchFragment {


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateItemMenu(int position, Menu menu) {
        // Return if no activity
        Activity activity = getActivity();
        // Without an attached activity there is no menu inflater, so the menu is left empty.
        if (activity == null) {
            return;
        }
        android.view.MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.cloud_file_popup_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_rename);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        menuItem = menu.findItem(R.id.menu_copy_move);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        menuItem = menu.findItem(R.id.menu_delete);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        // Every findItem result is null-checked, so the menu resource may lack any of these items.
        // The download item is set up only when the cursor exists and can move to the given
        // position; otherwise it stays as inflated.
        menuItem = menu.findItem(R.id.menu_download);
        if (menuItem != null) {
            ContentsCursor cursor = getCursor();
            if (cursor != null) {
                if (cursor.moveToPosition(position)) {
                    FileListFragment.setDownloadMenuItem(menuItem, cursor);
                }
            }
        }
    }
}
