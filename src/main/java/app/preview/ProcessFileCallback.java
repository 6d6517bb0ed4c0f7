/*
 * Opens the details screen's current item on the UI thread once the fragment is ready, passing
 * FileProcessor.readFile's result and true to OpenWithDialog.openOrShowDialog; with no current
 * item it does nothing.
 */
package app.preview;

import androidx.fragment.app.Fragment;

import app.dialogs.OpenWithDialog;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class ProcessFileCallback extends PackageUtils.FragmentRunnable {

    final DetailsPreviewFragment details;

    ProcessFileCallback(DetailsPreviewFragment details, Fragment fragment) {
        super(fragment);
        this.details = details;
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
        ContentsCursor cursor = details.getCurrentCursor();
        if (cursor != null) {
            OpenWithDialog.openOrShowDialog(details.getFragmentManager(),
                    FileProcessor.readFile(cursor),
                    true);
        }
    }
}
