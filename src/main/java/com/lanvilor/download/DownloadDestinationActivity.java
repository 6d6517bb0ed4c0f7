/*
 * Lets the user browse directories and pick one as the download destination, returning its path as
 * the "path" extra with RESULT_OK. A single loader with id 0 lists the directory named by its
 * "dir" argument. onLoadFinished is where currentDir and the storage roots are updated from each
 * result, and it rebuilds the list from directories only. Row taps, the up button and folder
 * creation all navigate by restarting that loader with a new "dir". When several storage roots
 * exist, FileListLoader.rootDir is a top level above them where saving and adding folders are
 * hidden.
 */
package com.lanvilor.download;

import dialog.InputDialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lanvilor.app.DispatchClickListener;
import com.lanvilor.app.R;
import com.lanvilor.core.FileListLoader;
import com.lanvilor.sdk.wrapper.utils.StorageUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.utils.ConvertUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class DownloadDestinationActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<FileListLoader.FileListResult>,
        AdapterView.OnItemClickListener, View.OnClickListener, NewNameDialog.NameInputListener {

    /**
     * Backing rows for the SimpleAdapter, one map per directory; onLoadFinished clears and refills
     * this same list so the adapter keeps referring to it.
     */
    private ArrayList<Map<String, ?>> items = new ArrayList<>();
    /**
     * Paired by index with toViewIds: "name" feeds both the thumbnail and the first text line, and
     * "is_dir" feeds the thumbnail again. SimpleAdapter binds in this order, so a directory first
     * gets a MIME icon from its name and then the folder icon replaces it.
     */
    private static final String[] fromKeys = new String[] { "name", "is_dir", "name", "size" };
    private static final int[] toViewIds = new int[] { R.id.thumbnailImageView, R.id.thumbnailImageView,
            R.id.textView1, R.id.textView2 };

    private ListView listView;
    private Button saveButton;
    private SimpleAdapter adapter;
    private TextView pathView;

    private File currentDir;
    /**
     * Refreshed from each load result and before going up; whether its length exceeds one decides
     * if the rootDir level is used.
     */
    private String[] storageRoots = StorageUtils.getStoragePaths();

    private Parcelable listViewState;
    /**
     * The position is set only when restoring saved state; a restore needs both fields, and both
     * are cleared after the first load that applies them.
     */
    private Integer listViewPosition;

    private class FileItemViewBinder implements SimpleAdapter.ViewBinder {
        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            if (view.getId() == R.id.thumbnailImageView) {
                // A Boolean false leaves the icon from the earlier "name" binding untouched.
                if (data instanceof Boolean) {
                    if (data.equals(Boolean.TRUE)) {
                        ImageView imageView = (ImageView) view;
                        imageView.setImageResource(R.drawable.folder_private);
                    }
                } else {
                    String mimeType = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(LocalFileUtils.getExtension(textRepresentation));
                    ImageView imageView = (ImageView) view;
                    imageView.setImageResource(MimeUtils.getIconRes(mimeType,
                            textRepresentation));
                }
                return true;
            } else if (view.getId() == R.id.textView2) {
                // Rows get a null size because only directories are added, so this line is hidden;
                // a non-null value would be parsed from its string form and formatted.
                if (data != null) {
                    ((TextView) view).setText(ConvertUtils.formatFileSize(Long
                            .valueOf(textRepresentation).longValue()));
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                return true;
            }

            return false;
        }

    }

    /**
     * Title is a storage heading at rootDir, an internal-storage heading at the external storage
     * directory, the folder's own name elsewhere, and empty before the first load.
     */
    private void updateTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (currentDir != null) {
            if (currentDir.equals(FileListLoader.rootDir)) {
                actionBar.setTitle(R.string.filesystem_path_storage_title);
            } else if (currentDir.equals(Environment.getExternalStorageDirectory())) {
                actionBar.setTitle(R.string.filesystem_path_internal_storage_title) ;

            } else {
                actionBar.setTitle(currentDir.getName());
            }
        } else {
            actionBar.setTitle("");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filesystem_layout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(R.drawable.menu_4_collections_filesystem);

        this.listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        View emptyText = findViewById(android.R.id.empty);
        listView.setEmptyView(emptyText);

        this.adapter = new SimpleAdapter(this, items, R.layout.filesystem_list_item, fromKeys, toViewIds);
        adapter.setViewBinder(new FileItemViewBinder());
        listView.setAdapter(adapter);

        pathView = findViewById(R.id.textViewFilesystemPath);

        saveButton = findViewById(R.id.buttonAction);
        saveButton.setText(R.string.menu_download_destination_setup_save_here);
        saveButton.setOnClickListener(this);

        String path;
        // After recreation the last directory is reopened; getInt yields 0 if no position was
        // saved.
        if (savedInstanceState != null) {
            listViewState = savedInstanceState.getParcelable("list_view_state");
            listViewPosition = savedInstanceState.getInt("list_view_position_state");
            path = savedInstanceState.getString("state_current_dir");
        } else {
            // With several storage roots browsing starts at rootDir above them; with one it starts
            // directly at external storage.
            if (storageRoots.length > 1) {
                path = FileListLoader.rootDir.getPath();
            } else {
                path = Environment.getExternalStorageDirectory().getPath();
            }
        }

        Bundle args = new Bundle();
        args.putString("dir", path);
        // initLoader reuses an existing loader with id 0 after recreation, so these args matter
        // only when the loader is first created.
        LoaderManager.getInstance(this).initLoader(0, args, this);

        // currentDir is still null at this point, so this sets an empty title until the load
        // finishes.
        updateTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        if (listView != null) {
            state.putParcelable("list_view_state", listView.onSaveInstanceState());
            state.putInt("list_view_position_state", listView.getFirstVisiblePosition());
        }
        if (currentDir != null) {
            state.putString("state_current_dir", currentDir.getPath());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.download_destination_menu, menu);
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_add_dir);
        // The add-folder item is hidden before the first load and at rootDir when several storages
        // exist; it is shown in every other directory.
        if (currentDir != null) {
            if (storageRoots.length > 1) {
                if (currentDir.equals(FileListLoader.rootDir)) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                }
            } else {
                item.setVisible(true);
            }
        } else {
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {

            File rootPath = null;
            if (currentDir != null) {
                // Storage roots are re-read here, so a volume mounted or removed since the last
                // load changes where up closes the activity.
                storageRoots = StorageUtils.getStoragePaths();
                if (storageRoots.length > 1) {
                    if (currentDir.equals(FileListLoader.rootDir)) {
                        finish();
                        return true;
                    }
                } else {
                    rootPath = Environment.getExternalStorageDirectory();
                    if (currentDir.equals(rootPath)) {
                        finish();
                        return true;
                    }

                }
            } else {
                finish();
                return true;
            }

            if (currentDir != null) {
                File dir = currentDir;
                boolean isRoot = false;
                // From any storage root, up goes to rootDir instead of the root's parent. For
                // example, with roots A and B, being in B goes to rootDir, while being in B/Music
                // goes to B.
                for (String item2 : storageRoots) {
                    if (dir.getPath().equals(item2)) {
                        isRoot = true;
                    }
                }

                dir = isRoot ? FileListLoader.rootDir : dir.getParentFile();

                // A null parent or one that no longer exists sends the browser back to rootDir.
                if (dir == null || !dir.exists()) {
                    storageRoots = StorageUtils.getStoragePaths();
                    dir = FileListLoader.rootDir;

                }

                Bundle args = new Bundle();
                args.putString("dir", dir.getPath());
                LoaderManager.getInstance(this).restartLoader(0, args, this);
                // currentDir still holds the old directory here; onLoadFinished sets the right
                // title once the new listing arrives.
                updateTitle();
            }

            // Re-checks the add-folder item for the current state; onLoadFinished does this again
            // after the new load.
            supportInvalidateOptionsMenu();
            return true;
        }
        if (itemId == R.id.menu_add_dir) {
            String title = getString(R.string.dialog_new_folder_title);
            String message = getString(R.string.download_destination_setup_add_dir);

            // The entered name comes back through onUserNewNameInputed, which this activity
            // implements as NewNameDialog.NameInputListener.
            InputDialog dialog = new NewNameDialog();
            dialog.createDialog(this, title, message,
                    new DispatchClickListener(this, dialog, 1)).show();

            return false;
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Loader<FileListLoader.FileListResult> onCreateLoader(
            int id, Bundle args) {
        switch (id) {
        case 0:
            String dir = args.getString("dir");
            // The loader delivers a FileListResult typed as Object.
            return (Loader) new FileListLoader(this, dir);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<FileListLoader.FileListResult> id, FileListLoader.FileListResult data) {
        List<File> files = data.getFiles();
        this.storageRoots = data.getStorageRoots();
        currentDir = data.getDirectory();

        // At rootDir both the path line and the save button are hidden, so a destination can only
        // be chosen inside a real directory.
        if (currentDir.getPath().equals(FileListLoader.rootDir.getPath())) {
            pathView.setVisibility(View.GONE);
        } else {
            pathView.setVisibility(View.VISIBLE);
        }
        pathView.setText(currentDir.getPath());
        saveButton.setVisibility(currentDir.getPath().equals(FileListLoader.rootDir.getPath()) ?
                View.GONE : View.VISIBLE);

        items.clear();
        if (files.size() != 0) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    continue;
                }

                // Загружаем в список только папки
                Map<String, Object> item = new HashMap<>();
                item.put("is_dir", file.isDirectory());
                item.put("path", file.getAbsolutePath());
                item.put("name", file.getName());
                // Always null here, since only directories pass the check above; the binder then
                // hides the size line.
                item.put("size", file.isDirectory() ? null : String.valueOf(file.length()));

                items.add(item);
            }
        }

        adapter.notifyDataSetChanged();
        updateTitle();
        supportInvalidateOptionsMenu();

        // Restores scrolling once after recreation; clearing both fields keeps later loads from
        // jumping back to that position.
        if (listViewState != null && listViewPosition != null) {
            listView.onRestoreInstanceState(listViewState);
            listView.setSelectionFromTop(listViewPosition, 0);

            listViewState = null;
            listViewPosition = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<FileListLoader.FileListResult> id) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // SimpleAdapter returns the map from items at this position.
        @SuppressWarnings("unchecked")
        Map<String, Object> item = (Map<String, Object>) adapter.getItem(position);

        // Only directory rows navigate; currentDir changes when the load finishes, not here.
        if ((Boolean) item.get("is_dir")) {
            Bundle args = new Bundle();
            args.putString("dir", (String) item.get("path"));
            LoaderManager.getInstance(this).restartLoader(0, args, this);
        }
    }

    @Override
    public void onUserNewNameInputed(String name) {
        if (currentDir != null) {
            // If a file or folder with this name already exists, nothing happens. An empty name
            // gives currentDir's own path, which exists, so that case also does nothing.
            File newDir = new File(currentDir.getAbsolutePath() + File.separator + name);
            if (!newDir.exists()) {
                // mkdir creates only the last path level, so it fails if currentDir itself has
                // been removed.
                boolean created = newDir.mkdir();
                if (created) {
                    Bundle args = new Bundle();
                    // On success the browser moves into the new folder.
                    args.putString("dir", newDir.getPath());
                    LoaderManager.getInstance(this).restartLoader(0, args, this);
                } else {
                    ViewUtils.showToast(R.string.create_directory_failure);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no current directory the activity closes with no result set, which the caller
        // receives as RESULT_CANCELED.
        if (currentDir != null) {
            setResult(RESULT_OK, new Intent().putExtra("path",
                    currentDir.getPath()));
        }

        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Kept for a later restore, but it is applied only if a saved position from recreation is
        // also present.
        listViewState = listView.onSaveInstanceState();
    }

}
