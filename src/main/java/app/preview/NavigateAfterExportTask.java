package app.preview;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.dispatch.PreviewSwipeFragment;

import com.lanvilor.CloudActivity;
import com.lanvilor.app.R;
import com.lanvilor.client.CloudFile;
import com.lanvilor.controllers.ExportFileController;
import com.lanvilor.controllers.NavigationItem;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.SandboxUtils;

/**
 * Runs once the fragment is ready. It hides the export dialog, then either opens the library tab
 * or replaces this preview with a book fragment.
 */
class NavigateAfterExportTask extends PackageUtils.FragmentRunnable {
    final FilePreviewFragment previewFragment;
    final CloudFile sourceFile;
    final String filePath;


    NavigateAfterExportTask(FilePreviewFragment previewFragment, Fragment fragment, CloudFile sourceFile, String filePath) {
        super(fragment);
        this.previewFragment = previewFragment;
        this.sourceFile = sourceFile;
        this.filePath = filePath;
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
        ExportFileController.hideDialog();
        // The preview was opened from a cache key, but the exported file has a real source id. So
        // the library tab is opened with that id instead of showing the book here.
        if (SandboxUtils.isCacheKey(previewFragment.getSourceId()) &&
                !SandboxUtils.isCacheKey(sourceFile.getSourceId())) {
            Bundle args = new Bundle();
            args.putString("source_id", sourceFile.getSourceId());
            CloudActivity activity = (CloudActivity) previewFragment.F();
            activity.selectNavItem(new NavigationItem(NavigationItem.Tab.READER_MY_LIBRARY), args);
        } else {
            Bundle bookArgument = new Bundle();
            bookArgument.putString("file_path", filePath);

            int defaultValue = BroadcastBookFragment.DEFAULT_VALUE;
            BookPreviewFragment f = new BroadcastBookFragment.Builder()
                    .build();

            // The book keeps the preview's source id and receives the cached path as "file_path".
            f.setSourceId(previewFragment.getSourceId());
            f.c1(bookArgument);
            androidx.fragment.app.D_2 transaction = previewFragment.N().h();
            transaction.m(R.id.previewFragment, f, null);
            transaction.h();

            // The swipe parent must be told that the page was replaced.
            if (previewFragment.P() instanceof PreviewSwipeFragment) {
                ((PreviewSwipeFragment) previewFragment.P()).setPreviewPage(f);
            }
        }
    }
}
