/*
 * Runs after the controller reports an opened file and decides where the user goes next. A preview
 * opened for a cache key whose exported file has a real source id switches the activity to the
 * reader library tab with that source id. Otherwise the preview is replaced by a
 * BookPreviewFragment built by BroadcastBookFragment.Builder, which reads the cached file path. A
 * PreviewSwipeFragment parent is then told about the new page.
 */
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
        // Any export dialog is hidden before navigating, on either branch.
        ExportFileController.hideDialog();
        if (SandboxUtils.isCacheKey(previewFragment.getSourceId()) &&
                !SandboxUtils.isCacheKey(sourceFile.getSourceId())) {
            Bundle args = new Bundle();
            args.putString("source_id", sourceFile.getSourceId());
            // The host activity must be a CloudActivity here, because of the cast.
            CloudActivity activity = (CloudActivity) previewFragment.getActivity();
            activity.selectNavItem(new NavigationItem(NavigationItem.Tab.READER_MY_LIBRARY), args);
        } else {
            Bundle bookArgument = new Bundle();
            bookArgument.putString("file_path", filePath);

            int defaultValue = BroadcastBookFragment.DEFAULT_FLAGS2;
            BookPreviewFragment f = new BroadcastBookFragment.Builder()
                    .build();

            // The new page keeps the original source id, cache key or not, while its arguments
            // carry the cached file path.
            f.setSourceId(previewFragment.getSourceId());
            f.setArguments(bookArgument);
            androidx.fragment.app.FragmentTransaction transaction = previewFragment.getParentFragmentManager().beginTransaction();
            transaction.replace(R.id.previewFragment, f, null);
            // commitAllowingStateLoss lets the replace go through even after state has been saved,
            // though such a change can be lost on restore.
            transaction.commitAllowingStateLoss();

            if (previewFragment.getParentFragment() instanceof PreviewSwipeFragment) {
                ((PreviewSwipeFragment) previewFragment.getParentFragment()).setPreviewPage(f);
            }
        }
    }
}
