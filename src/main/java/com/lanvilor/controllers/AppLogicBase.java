/*
 * Opens a preview for the item under a contents cursor. It stops early on a closed or empty
 * cursor, or when a reader build's cached item has no local file. Otherwise it either reuses an
 * open swipe preview by selecting the item, or builds a new preview fragment from the cursor's id,
 * MIME type and flags, shows it and refreshes the host.
 */
package com.lanvilor.controllers;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.dispatch.PreviewFragment;
import app.dispatch.PreviewSwipeFragment;
import app.preview.ContentsListHost;
import app.preview.ToolbarHost;

import com.lanvilor.activities.Previewable;
import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.ViewUtils;

public class AppLogicBase implements IAppLogic {

    @Override
    public void onInit(final AppPropsController appPropsController) {
        // noop
    }

    @Override
    public void openPreview(Previewable previewable, ContentsCursor cursor, Bundle args) {
        // There is nothing to preview without rows, so it returns before any fragment work and
        // leaves the host's progress state alone.
        if (cursor.isClosed() || cursor.getCount() == 0) {
            return;
        }

        // Only reader builds make this check: a source id that is a cache key but has no local
        // file gets a toast instead of a preview.
        if (PackageUtils.is4sharedReader() && SandboxUtils.isCacheKey(cursor.getSourceId())
                && !cursor.localFileExists()) {
            ViewUtils.showToast(R.string.book_not_found_on_storage);
            return;
        }

        String sourceId = cursor.getSourceId();
        Fragment fragment = previewable.createFragment(true);
        // When the host already shows a swipe preview that accepts this id, selecting it is enough
        // and no new fragment is built.
        if ((fragment instanceof PreviewSwipeFragment) && ((ToolbarHost) fragment).selectItem(sourceId)) {
            previewable.dismissProgress();
            return;
        }

        String mimeType = cursor.getMimeType();
        boolean fromSearch = cursor.isGlobalNonUser();
        // A null args bundle means sole_file_preview is false.
        boolean soleFilePreview = args != null && args.getBoolean("sole_file_preview", false);
        PreviewFragment.Builder builder = new PreviewFragment.Builder();
        builder.arg("file_source_id", sourceId);
        builder.arg("file_mime_type", mimeType);
        builder.arg("from_search", fromSearch);
        builder.arg("sole_file_preview", soleFilePreview);

        previewable.showFragment(builder.build());
        previewable.dismissProgress();
        // This is read after the preview is shown; if the current fragment hosts a contents list,
        // its search query is set to the source id.
        Fragment currentFragment = previewable.getCurrentFragment();
        if (currentFragment instanceof ContentsListHost) {
            ((ContentsListHost) currentFragment).setSearchQuery(sourceId);
        }
        previewable.updateUI();
    }
}
