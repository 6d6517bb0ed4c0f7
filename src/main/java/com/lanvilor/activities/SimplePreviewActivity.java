/*
 * Shows a single file, or the media in its parent folder, in a PreviewSwipeFragment fed by a
 * cursor loader. onCreate takes the file id, MIME type, search flag, parent id and sort order from
 * intent extras, except fields already set by a subclass. It then starts loader 1, for the file
 * alone, or loader 2, for parent-folder items of the same media kind. onLoadFinished wraps the
 * cursor as a ContentsCursor and closes the activity when it is empty. Preview-host methods that
 * do not apply here either do nothing or throw IllegalStateException.
 */
package com.lanvilor.activities;

import app.adapters.ContentCursorLoader;
import app.dispatch.PreviewFragment;
import app.dispatch.PreviewSwipeFragment;
import text.TextFormatter;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MimeUtils;

/**
 * Activity for preview
 */

@Deprecated
public class SimplePreviewActivity extends LockingActivity
    implements LoaderManager.LoaderCallbacks<Cursor>, Previewable {

  protected String fileSourceId;

  protected String fileMimeType;

  protected Boolean fromSearch;

  protected String parentSourceId;

  protected String sortOrder;

  @Override
  public Toolbar getToolbar() {
    throw new IllegalStateException("Must not be called");
  }

  @Override
  public String getSubtitle() {
    // Relies on the preview fragment being attached; onCreate adds it under the tag
    // getPreviewFragment looks up.
    return getPreviewFragment().getSourceId();
  }

  @Override
  public boolean isPreviewable() {
    return false;
  }

  @Override
  public void setCallback(Callback2 callback) {
    //do nothing
  }

  public PreviewSwipeFragment getPreviewFragment() {
    return (PreviewSwipeFragment) getSupportFragmentManager().findFragmentByTag("PreviewSwipeFragment");
  }

  @Override
  public void showDetails(String text) {
    throw new IllegalStateException("Must not be called");
  }

  @Override
  public void showCursor(ContentsCursor folder) {
    throw new IllegalStateException("Must not be called");
  }

  @Override
  public void showCursorWithState(ContentsCursor folder, Bundle viewState) {
    throw new IllegalStateException("Must not be called");
  }

  int position = -1;

  private ContentsCursor contentsCursor;

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    if (this.contentsCursor != data) {
      // The cursor is wrapped and position reset to -1, so no item is selected until the fragment
      // picks one.
      this.contentsCursor = new ContentsCursor(data);
      position = -1;
    }
    if ((data == null) || !data.moveToFirst()) {
      // A null or empty result closes the preview, since there is nothing left to show.
      finish();
    } else {
      getPreviewFragment().clearSelection();
    }
  }

  private Uri contentUri;

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    switch (id) {
      case 1:
        // Search specified file ID
        contentUri = CloudContract.Files2.getSearchOrFolderUri(
                fromSearch, fileSourceId);
        return new ContentCursorLoader(this, contentUri, null, null, null, null);
      case 2:
        // Load the parent folder contents matching the file's media kind
        contentUri = CloudContract.FolderUris.getFolderContentsUri(parentSourceId);

        // The selection is the state filter joined with a mime_type condition: audio files match
        // other audio, and any other kind matches images and videos together.
        String selection = TextFormatter.appendAll(
                new StringBuilder(), CloudContract.stateFilter, " AND ");
        selection = MimeUtils.isAudio(fileMimeType)
                ? TextFormatter.concat(selection, "mime_type like 'audio/%'")
                : TextFormatter.concat(selection, "(mime_type like 'image/%' or mime_type like 'video/%')");

        Log.debug("SimplePreviewActivity", "Loading with uri: " + contentUri);
        Log.debug("SimplePreviewActivity", "Loading with sort order: " + sortOrder);
        Log.debug("SimplePreviewActivity", TextFormatter.concat("Loading with selection: ", selection));

        return new ContentCursorLoader(this, contentUri, null, selection, null, sortOrder);
    }
    // Unknown loader ids get no loader.
    return null;
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Do nothing...
  }

  @Override
  public Fragment getCurrentFragment() {
    return null;
  }

  @Override
  public Fragment createFragment(boolean baseOnly) {
    return null;
  }

  @Override
  public void showFragment(Fragment fragment) {
  }

  @Override
  public void updateUI() {
  }

  @Override
  public void setFullscreen(boolean fullscreen) {
  }

  @Override
  public void setLoading(boolean visible) {
  }

  @Override
  public boolean isReady() {
    return false;
  }

  @Override
  public ContentsCursor getCursor() {
    return this.contentsCursor;
  }

  @Override
  public void onCursorChanged() {
    // Any change to the cursor closes the preview instead of reloading it.
    finish();
  }

  @Override
  public void clearSelection() {
    throw new IllegalStateException("Must not be called");
  }

  @Override
  public void showTitle(String name) {
    PreviewSwipeFragment fragment = getPreviewFragment();
    if (fragment != null) {
      // The title is forwarded as a selection by name, and ignored when the fragment is not
      // attached.
      fragment.selectItem(name);
    }
  }

  @Override
  public void dismissProgress() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fragment);
    // The intent must carry extras; with none, the reads below throw a NullPointerException.
    Bundle extras = getIntent().getExtras();

    // A field is filled from extras only while null, so values a subclass restored from saved
    // state take priority.
    if (this.fileSourceId == null) {
      this.fileSourceId = extras.getString("file_source_id");
    }

    if (this.fileMimeType == null) {
      this.fileMimeType = extras.getString("file_mime_type");
    }

    if (this.fromSearch == null) {
      this.fromSearch = extras.getBoolean("from_search", false);
    }

    if (this.parentSourceId == null) {
      this.parentSourceId = extras.getString("parent_source_id");
    }

    // Sort order is always read from the intent, unlike the fields above.
    this.sortOrder = extras.getString("sort_order");

    // The fragment is added only on first creation; after recreation the fragment manager already
    // holds it under the same tag.
    if (savedInstanceState == null) {
      final PreviewFragment.Builder builder = new PreviewFragment.Builder();
      builder.arg("file_source_id", this.fileSourceId);
      builder.arg("file_mime_type", this.fileMimeType);
      builder.arg("from_search", (boolean) this.fromSearch);
      final PreviewSwipeFragment fragment = builder.build();
      final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.replace(R.id.fragment, fragment, "PreviewSwipeFragment");
      fragmentTransaction.commit();
    }

    boolean useSingleMode;
    final LoaderManager loaderManager = LoaderManager.getInstance(this);
    // Single mode applies when an id is present and the type is missing or not image, video, audio
    // or text. For example, application/pdf loads only that file through loader 1.
    useSingleMode = this.fileSourceId != null && (this.fileMimeType == null ||
            !(MimeUtils.isImage(this.fileMimeType) || MimeUtils.isVideo(this.fileMimeType)
                    || MimeUtils.isAudio(this.fileMimeType) || MimeUtils.isText(this.fileMimeType)));

    if (useSingleMode) {
      // Not a previewable type, show the file by fileSourceId only
      this.parentSourceId = null;
      loaderManager.initLoader(1, null, this);
      return;
    }

    // Folder mode needs a parent id and a preview not opened from search; an image/jpeg file
    // opened from a folder ends up here.
    if (this.parentSourceId != null && !this.fromSearch) {
      // The parent folder is known, load its matching files

      loaderManager.initLoader(2, null, this);
    } else {
      // If smth is wrong, show the file by fileSourceId only

      if (this.fileSourceId == null) {
        // Thrown when the fallback single-file load has no id to query.
        throw new IllegalArgumentException("File ID or File source ID should be present");
      }

      loaderManager.initLoader(1, null, this);
    }
  }

  @Override
  public boolean isSearchExpanded() {
    return true;
  }
}
