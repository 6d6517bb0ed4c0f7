/*
 * Decides which app opens a cloud file. openOrShowDialog tries the app saved in OpenWithPrefs for
 * the file's resolved MIME type first, then the single app able to open it. Failing both, it shows
 * this dialog listing the candidate apps. A missing local copy triggers an export, after which the
 * method calls itself again. In the dialog, setupViews wires the list and two buttons once a
 * subclass has bound them. Both buttons pass the checked app to launchWith on a background thread,
 * and "always" also stores it as the MIME type's default. launchWith finds the file by sourceId
 * and posts an OpenFileTask.
 */
package app.dialogs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lanvilor.app.R;
import com.lanvilor.cache.CacheUtils;
import com.lanvilor.client.CloudFile;
import com.lanvilor.controllers.ExportFileController;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.prefs.OpenWithPrefs;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.IntentUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.ViewUtils;

import java.io.File;
import java.util.List;

public class OpenWithDialog extends DialogFragment {
    public static final int DEFAULT_FLAGS = 0;
    /**
     * Key that launchWith uses to find the file again through FileProcessor after the dialog is
     * gone.
     */
    String sourceId;
    String name;
    String mimeType;
    /** The activity the dialog was shown in, kept for launchWith: once dismissed, the dialog has none. */
    android.app.Activity host;
    boolean excludeCurrentApp;
    ListView listView;
    Button alwaysButton;
    Button justOnceButton;
    /**
     * -1 means no row is checked. updateButtons keeps it in step with the list so a saved value
     * can be restored in setupViews.
     */
    int checkedPosition = -1;

    public static void openOrShowDialog(final FragmentManager fm, final CloudFile cloudFile,
                                        final boolean excludeCurrentApp) {
        final String name = cloudFile.getName();
        final String mimeType = cloudFile.getMimeType();
        // A null result means no usable local copy exists, which selects the export branch below.
        final File localFile = resolveLocalFile(cloudFile);
        final boolean hasLocal = localFile != null;

        // determine the configured default app
        ComponentName app = OpenWithPrefs.getComponent(MimeUtils.resolveMimeType(mimeType, name));
        // The saved default wins. The installed apps are queried only when no component is stored
        // for this MIME type.
        if (app == null) {
            // fall back to the only app able to open the file
            List<ResolveInfo> activities = IntentUtils.queryActivities(name, mimeType, excludeCurrentApp);
            // Exactly one match counts as the default. Zero or several matches leave app null, so
            // the dialog is shown instead.
            if (activities.size() == 1) {
                app = new ComponentName(activities.get(0).activityInfo.packageName,
                        activities.get(0).activityInfo.name);
            }
        }

        if (app != null) {
            if (hasLocal) {
                try {
                    Intent target = IntentUtils.createFileIntent(new File(localFile.getAbsolutePath()), mimeType);
                    target.setComponent(app);
                    IntentUtils.startIntent(target);

                    GoogleAnalyticsUtils.getInstance()
                            .trackAppEvent("Details",
                                    "Open with - " + app);
                } catch (Exception e) {
                    Log.error("OpenWithDialog", e.getMessage(), e);
                    ViewUtils.showToast(e.getMessage(), Toast.LENGTH_LONG);
                }
            } else {
                ExportFileController.getInstance().export(cloudFile, true, false, false,
                        new ExportFileController.BaseExportFileCallback() {
                            @Override
                            public void exportCompleted() {
                                // Re-entering the method lets the second pass find the exported
                                // copy through resolveLocalFile and open it directly.
                                openOrShowDialog(fm, cloudFile, excludeCurrentApp);
                            }
                        });
            }
        } else {
            // show dialog
            new BoundOpenWithDialog.Builder()
                    .setSourceId(cloudFile.getSourceId())
                    .setName(cloudFile.getName())
                    .setMimeType(cloudFile.getMimeType())
                    .setExcludeCurrentApp(excludeCurrentApp)
                    .build().show(fm, "OpenWithDialog");
        }
    }

    /**
     * Prefers the file's own local path when it is non-empty and passes LocalFileUtils.isValidFile
     * with Long.MAX_VALUE as the limit. Otherwise it falls back to CacheUtils.getExportFile for
     * the source id and name. Callers treat a null result as "export first".
     */
    static File resolveLocalFile(CloudFile cloudFile) {
        File localFile = null;
        String localPath = cloudFile.getLocalPath();
        if (!TextUtils.isEmpty(localPath)) {
            localFile = new File(localPath);
        }

        if (localFile == null || !LocalFileUtils.isValidFile(localFile, Long.MAX_VALUE)) {
            localFile = CacheUtils.getExportFile(cloudFile.getSourceId(),
                    cloudFile.getName(), false);
        }
        return localFile;
    }

    /**
     * Drops the dialog's title bar before inflating. BoundOpenWithDialog replaces this method so
     * it can keep the root view for lookups.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_open_with, container);
    }

    /**
     * listView and both buttons must already be bound. A restored checkedPosition is applied
     * before updateButtons, so the buttons start enabled to match the restored selection.
     */
    public void setupViews() {
        listView.setAdapter(new AppListAdapter());
        // Each tap re-reads the checked row rather than using the tapped position.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            updateButtons();
        });

        if (checkedPosition >= 0) {
            this.listView.setItemChecked(checkedPosition, true);
        }
        this.alwaysButton.setOnClickListener((view) -> {
            openSelectedApp(true);
        });

        this.justOnceButton.setOnClickListener((view) -> {
            openSelectedApp(false);
        });

        updateButtons();
    }

    /** The "always" button's click, as the shared click listeners call it. */
    public static void handleSecondaryClick(OpenWithDialog dialog, View view) {
        dialog.openSelectedApp(true);
    }

    /** The "just once" button's click, as the shared click listeners call it. */
    public static void handleViewActionClick(OpenWithDialog dialog, View view) {
        dialog.openSelectedApp(false);
    }

    /**
     * Reads the row from the list, not the field. The buttons are enabled only while a row is
     * checked, which is what makes the adapter lookup valid.
     */
    private void openSelectedApp(boolean setDefault) {
        final int checkedPosition = this.listView.getCheckedItemPosition();
        ResolveInfo item = (ResolveInfo) this.listView.getAdapter().getItem(checkedPosition);
        ComponentName app = new ComponentName(item.activityInfo.packageName, item.activityInfo.name);
        if (setDefault) {
            // Uses the same resolved-MIME-type key that openOrShowDialog reads, so the next open
            // of such a file skips the dialog.
            OpenWithPrefs.setComponent(MimeUtils.resolveMimeType(mimeType, name), app);
        }

        CharSequence appLabel = item.loadLabel(this.getActivity().getPackageManager());
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Details",
                "Open with - " + appLabel);

        host = getActivity();
        // The launch is scheduled before dismiss. launchWith reads the file by sourceId and the
        // activity from host, both of which outlast the dismissal.
        PackageUtils.runInBackground(() -> launchWith(this, app));
        this.dismiss();
    }

    /**
     * ListView reports -1 when nothing is checked. For example, with no tap yet, checkedPosition
     * becomes -1 and both buttons are disabled. After a tap on row 2 it becomes 2 and both are
     * enabled.
     */
    private void updateButtons() {
        this.checkedPosition = this.listView.getCheckedItemPosition();
        boolean buttonsEnabled = this.checkedPosition >= 0;

        this.justOnceButton.setEnabled(buttonsEnabled);
        this.alwaysButton.setEnabled(buttonsEnabled);
    }

    /**
     * If FileProcessor finds no file for the sourceId, nothing is opened and no message is shown.
     */
    public static void launchWith(final OpenWithDialog fragment, ComponentName componentName) {
        final CloudFile item = FileProcessor.findBySourceId(fragment.sourceId);
        if (item != null) {
            PackageUtils.runInUIThread(new OpenFileTask(fragment, fragment.host, item, componentName));
        }
    }

    /**
     * Queries the candidate apps once, at construction, with the same arguments openOrShowDialog
     * uses. The list then stays fixed and item ids are simply positions.
     */
    private class AppListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<ResolveInfo> apps;
        private final PackageManager pm;

        AppListAdapter() {
            apps = IntentUtils.queryActivities(name, mimeType, excludeCurrentApp);
            inflater = LayoutInflater.from(getActivity());
            pm = getActivity().getPackageManager();
        }

        @Override
        public int getCount() {
            return this.apps.size();
        }

        @Override
        public Object getItem(int position) {
            return this.apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates a new row only when convertView
            // is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_app, null);
            }

            ResolveInfo resolveInfo = this.apps.get(position);

            ImageView icon = ViewUtils.findView((ViewGroup) convertView, R.id.icon);
            icon.setImageDrawable(resolveInfo.loadIcon(pm));

            TextView app = ViewUtils.findView((ViewGroup) convertView, R.id.title);
            app.setText(resolveInfo.loadLabel(pm));

            return convertView;
        }
    }
}
