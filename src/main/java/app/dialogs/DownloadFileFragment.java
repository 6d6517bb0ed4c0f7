/*
 * Base dialog, without a title and not cancelable, that shows one file's download or export
 * progress in a ListItemView. A subclass fills its package-visible fields, and
 * DownloadProgressTask reads them; onResume posts that task to the UI thread so the row matches
 * the download state.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.list.ListItemView;

public class DownloadFileFragment extends DialogFragment {

    public static final int NO_FLAGS = 0;

    /**
     * Package-private so the subclass can fill them from arguments and DownloadProgressTask can
     * read them; listItemView stays null until the subclass binds its view.
     */
    String sourceId;
    String name;
    String mimeType;
    boolean showDownloadProgress;
    boolean exportFilePreview;
    ListItemView listItemView;

    @Override
    public void onResume() {
        super.onResume();
        PackageUtils.runInUIThread(new DownloadProgressTask(this, this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.error("DownloadFileFragment", "Create dialog");

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close the dialog; it closes through dismissDialog.
        setCancelable(false);

        return inflater.inflate(R.layout.dialog_export_file, container);
    }

    public String getSourceId() {
        return sourceId;
    }

    public void dismissDialog() {
        Log.error("DownloadFileFragment", "Close dialog");
        // Allowing state loss lets the dialog close even after the host has saved its state, where
        // a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    public static void postProgressUpdate(final DownloadFileFragment fragment,
                                          final IProgressItem item,
                                          final IProgressItem.ProgressType type,
                                          final IProgressItem.ProgressState state,
                                          final String text,
                                          final String error) {
        PackageUtils.runInUIThread(new FileOperationCallback(fragment, fragment));
    }


}
