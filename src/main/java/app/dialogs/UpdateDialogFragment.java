/*
 * Offers an app update and carries it through to installation. showUpdateDialogIfNeeded decides
 * from app properties, stored preferences and the installed version whether to show the dialog.
 * updateButtons then shows one of three states: Update now, a progress bar while downloading, or
 * Install once the file exists in the update directory. Update now queues an in-app download,
 * opens a URL or opens the store page, and progress and completion return through
 * onDownloadProgress and onDownloadComplete. With forceShow set, the dialog cannot be cancelled
 * and dismissing it finishes the activity.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvilor.app.R;
import com.lanvilor.app.TaggedClickListener;
import com.lanvilor.prefs.PropertiesPrefs;
import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.download.core.DownloadType;
import com.lanvilor.sdk.wrapper.utils.DownloadEvents;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.IntentUtils;
import com.lanvilor.utils.ViewUtils;

import java.io.File;
import java.util.Arrays;

import app.download.manager.DownloadManagerWrapper;
import downloads.DownloadRequest;
import text.MessageBuilder;
import app.download.DownloadTask;
import text.TextFormatter;

public class UpdateDialogFragment extends DialogFragment {
    public static final int DEFAULT_FLAGS = 0;
    GoogleAnalyticsUtils analytics;
    private ImageView cancelButton;
    private Button confirmButton;
    /**
     * Id of the download this dialog follows. It is stored under PREF_DOWNLOAD_FILE_SOURCE_ID so a
     * new instance can keep following it, and cleared when that download completes.
     */
    private String downloadSourceId;
    /**
     * When true, the dialog stays non-cancelable, hides the cancel button and finishes the
     * activity on dismiss.
     */
    boolean forceShow;
    private ProgressBar progressBar;
    /**
     * sourceId, url and updateVersion come from arguments. sourceId selects an in-app download,
     * url selects an external link, and updateVersion names the file in the update directory.
     */
    String sourceId;
    String updateVersion;
    String url;

    /**
     * Queues a forced download of sourceId into the update directory, then records the id in the
     * field and in preferences before reporting the start. Any exception restores the buttons
     * through updateButtons and shows the exception's message.
     */
    public static void startDownload(UpdateDialogFragment updateDialogFragment, Context context) {
        try {
            String path = getUpdateDirectory(context);
            DownloadRequest request = new DownloadRequest(updateDialogFragment.sourceId, updateDialogFragment.updateVersion, path, DownloadType.TYPE_4SHARED);
            request.setForceDownload(true);
            DownloadManagerWrapper.getInstance().queueDownload(request);
            updateDialogFragment.downloadSourceId = updateDialogFragment.sourceId;
            PackageUtils.getDefaultSharedPreferences().edit().putString("PREF_DOWNLOAD_FILE_SOURCE_ID", updateDialogFragment.downloadSourceId).apply();
            DownloadEvents.onStarted(request.getDownloadId());
        } catch (Exception e) {
            String message = e.getMessage();
            updateDialogFragment.updateButtons();
            ViewUtils.showMessage(message, Toast.LENGTH_LONG);
        }
    }

    /**
     * Asks the system to open the downloaded file as an Android package. The path is the update
     * directory plus the version string, e.g. <dir>/2.5.0 for version 2.5.0.
     */
    public static void onInstallClick(UpdateDialogFragment updateDialogFragment, Context context, String version, View view) {
        updateDialogFragment.analytics.trackAppEventWithDimension(updateDialogFragment.getActivity().getClass().getName(), "Update", "Install");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(getUpdateFilePath(context, version))), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateDialogFragment.startActivity(intent);
    }

    /**
     * With no network, only a toast is shown and the dialog stays as it was. Otherwise the dialog
     * is locked and the buttons give way to the progress bar, and then one source is used in this
     * order: an in-app download by sourceId, the url, or the store page.
     */
    public static void onUpdateNowClick(UpdateDialogFragment updateDialogFragment, Context context, View view) {
        if (!ConnectionHelper.isNetworkAvailable(false)) {
            ViewUtils.showToast(R.string.placeholder_no_connection);
        } else {
            updateDialogFragment.analytics.trackAppEventWithDimension(updateDialogFragment.getActivity().getClass().getName(), "Update", "Update now");
            updateDialogFragment.setCancelable(false);
            updateDialogFragment.confirmButton.setVisibility(View.INVISIBLE);
            updateDialogFragment.cancelButton.setVisibility(View.INVISIBLE);
            updateDialogFragment.progressBar.setVisibility(View.VISIBLE);
            try {
                if (!TextUtils.isEmpty(updateDialogFragment.sourceId)) {
                    // Runs through runInUIThread. startDownload handles its own errors, so they do
                    // not reach the catch below.
                    PackageUtils.runInUIThread(() -> startDownload(updateDialogFragment, context));
                } else if (!TextUtils.isEmpty(updateDialogFragment.url)) {
                    // On the url and store paths the progress bar stays up; when the user returns,
                    // onResume calls updateButtons, which restores the buttons.
                    IntentUtils.startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(updateDialogFragment.url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    Uri uri = Uri.parse("market://details?id=com.example.files");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        IntentUtils.startIntent(intent);
                    } catch (ActivityNotFoundException e) {
                        IntentUtils.startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.files")));
                    }
                }
            } catch (Exception e) {
                String message = e.getMessage();
                // A failure on any path puts the buttons back before the message is shown.
                updateDialogFragment.updateButtons();
                ViewUtils.showMessage(message, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Builds <external storage>/<app_root_dir>/.updates/<app_name> from string resources.
     * Downloads are saved here, and getUpdateFilePath appends the version to this path.
     */
    public static String getUpdateDirectory(Context context) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + context.getString(R.string.app_root_dir) + File.separator + ".updates" + File.separator + context.getString(R.string.app_name);
    }

    private static String getUpdateFilePath(Context context, String version) {
        return TextFormatter.appendAll(new StringBuilder().append(getUpdateDirectory(context)), File.separator, version);
    }

    private boolean isDownloading() {
        return !TextUtils.isEmpty(this.downloadSourceId) && DownloadManagerWrapper.getInstance().isDownloadFinished(this.downloadSourceId);
    }

    /**
     * Shows nothing when the UpdateApplicationDialog tag is already present, updates are disabled,
     * the version is empty, or the installed version is not older. A still-running earlier
     * download shows the dialog at once. Otherwise the daily limit applies.
     */
    public static void showUpdateDialogIfNeeded(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag("UpdateApplicationDialog") == null) {
            PropertiesPrefs appProperties = PackageUtils.getAppProperties();
            boolean updateAvailable = appProperties.updateEnable().getOr(Boolean.FALSE);
            String version = appProperties.updateFileVersion().getOr(null);
            if (updateAvailable && !TextUtils.isEmpty(version)) {
                String updateUrl = appProperties.updateFileUrl().getOr(null);
                String updateSourceId = appProperties.updateFileId().getOr(null);
                boolean force = appProperties.updateForce().getOr(Boolean.FALSE);
                // Goes on only when comparing the installed version with the advertised one gives
                // a negative result.
                if (PackageUtils.versionCompare(PackageUtils.getVersionNumber(), version).intValue() < 0) {
                    SharedPreferences defaultSharedPreferences = PackageUtils.getDefaultSharedPreferences();
                    boolean downloaded = false;
                    String downloadSourceId = defaultSharedPreferences.getString("PREF_DOWNLOAD_FILE_SOURCE_ID", null);
                    if (!TextUtils.isEmpty(downloadSourceId)) {
                        DownloadTask downloadTask = DownloadManagerWrapper.getInstance().getDownloadInfoByName(downloadSourceId);
                        // A missing, stopped or completed task ends the tracking, so the stored id
                        // is blanked. Only a completed task whose final file still exists counts
                        // as downloaded.
                        if (downloadTask == null || downloadTask.isStopped() || downloadTask.getState() == DownloadState.COMPLETED) {
                            defaultSharedPreferences.edit().putString("PREF_DOWNLOAD_FILE_SOURCE_ID", "").apply();
                            if (downloadTask != null && downloadTask.getState() == DownloadState.COMPLETED && downloadTask.getFinalFile().exists()) {
                                downloaded = true;
                            }
                        } else {
                            // The earlier download is still running, so the dialog is shown
                            // immediately, skipping the daily limit.
                            defaultSharedPreferences.edit().putLong("PREF_LAST_UPDATE_DIALOG_SHOW_TIMESTAMP", System.currentTimeMillis()).apply();
                            UpdateDialog.UpdateDialogBuilder builder = new UpdateDialog.UpdateDialogBuilder().forceShow(force);
                            builder.updateVersion(version);
                            builder.url(updateUrl);
                            builder.sourceId(updateSourceId);
                            builder.build().show(fragmentManager, "UpdateApplicationDialog");
                            return;
                        }
                    }
                    // Unless forced or already downloaded, the dialog is shown at most once a day
                    if (!force && !downloaded && defaultSharedPreferences.getLong("PREF_LAST_UPDATE_DIALOG_SHOW_TIMESTAMP", 0) > System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) {
                        return;
                    }
                    defaultSharedPreferences.edit().putLong("PREF_LAST_UPDATE_DIALOG_SHOW_TIMESTAMP", System.currentTimeMillis()).apply();
                    UpdateDialog.UpdateDialogBuilder builder = new UpdateDialog.UpdateDialogBuilder().forceShow(force);
                    builder.updateVersion(version);
                    builder.url(updateUrl);
                    builder.sourceId(updateSourceId);
                    UpdateDialogFragment dialog = builder.build();
                    // Checked again before adding. commitAllowingStateLoss lets the add go through
                    // even after the activity's state was saved, at the cost of losing the dialog
                    // if that state is restored.
                    if (fragmentManager.findFragmentByTag("UpdateApplicationDialog") == null) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(dialog, "UpdateApplicationDialog");
                        transaction.commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * Refreshes the buttons each time the fragment resumes, e.g. after returning from the
     * installer, browser or store, so the state matches the file and the download.
     */
    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        updateButtons();
    }

    /**
     * Reacts only to the download this dialog follows. It drops the id from the field and from
     * preferences, then lets updateButtons show Install once the file exists.
     */
    protected void onDownloadComplete(String id) {
        if (TextUtils.equals(this.downloadSourceId, id)) {
            this.downloadSourceId = null;
            // The field is already null here, so this stores null, which removes the key.
            PackageUtils.getDefaultSharedPreferences().edit().putString("PREF_DOWNLOAD_FILE_SOURCE_ID", this.downloadSourceId).apply();
            Log.info("UpdateApplicationDialog", "Update downloaded");
            updateButtons();
        }
    }

    /**
     * Shows determinate percent progress for the followed download, but only while the bar exists
     * and is visible.
     */
    protected void onDownloadProgress(String id, long loaded, long total) {
        if (TextUtils.equals(this.downloadSourceId, id)) {
            ProgressBar bar = this.progressBar;
            if (bar != null && bar.getVisibility() == View.VISIBLE) {
                this.progressBar.setIndeterminate(false);
                this.progressBar.setMax(100);
                if (total > 0) {
                    // Percent = loaded × 100 / total in long arithmetic, so 2,500,000 of
                    // 10,000,000 bytes gives 25. A total of 0 or less shows 0.
                    this.progressBar.setProgress((int) ((loaded * 100) / total));
                } else {
                    this.progressBar.setProgress(0);
                }
            }
        }
    }

    /**
     * Recomputes the dialog from scratch: it hides the bar, shows the confirm button, sets
     * cancelability from forceShow, then applies one of three states. It needs the views from
     * onCreateView and returns early once the fragment is detached from its activity.
     */
    protected void updateButtons() {
        if (getActivity() == null) {
            return;
        }
        Context applicationContext = getActivity().getApplicationContext();
        String version = this.updateVersion;
        boolean fileExists;
        if (isDownloading()) {
            fileExists = false;
        } else {
            // The directory listing is only logged; a missing directory lists as null and is
            // logged as "Content: null".
            String updateFilePath = getUpdateFilePath(applicationContext, version);
            Log.info("UpdateApplicationDialog", TextFormatter.join("Looking at ", updateFilePath));
            String updateDirectory = getUpdateDirectory(getActivity());
            StringBuilder content = MessageBuilder.start("Content: ");
            content.append(Arrays.toString(new File(updateDirectory).list()));
            Log.info("UpdateApplicationDialog", content.toString());
            fileExists = new File(updateFilePath).exists();
        }
        this.progressBar.setVisibility(View.INVISIBLE);
        this.confirmButton.setVisibility(View.VISIBLE);
        // Resetting first means no state left by an earlier call or by onUpdateNowClick carries
        // over.
        setCancelable(!this.forceShow);
        if (fileExists) {
            this.cancelButton.setVisibility(this.forceShow ? View.INVISIBLE : View.VISIBLE);
            this.confirmButton.setText(R.string.install);
            this.confirmButton.setOnClickListener(view -> onInstallClick(this, applicationContext, version, view));
        } else if (isDownloading()) {
            // While the download runs, the dialog cannot be cancelled and only the progress bar
            // shows, even when forceShow is false.
            setCancelable(false);
            this.confirmButton.setVisibility(View.INVISIBLE);
            this.cancelButton.setVisibility(View.INVISIBLE);
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.cancelButton.setVisibility(this.forceShow ? View.INVISIBLE : View.VISIBLE);
            this.confirmButton.setText(R.string.placeholder_button_update_now);
            this.confirmButton.setOnClickListener(view -> onUpdateNowClick(this, applicationContext, view));
        }
    }

    @Override // androidx.fragment.app.DialogFragment, android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        // Finishes the activity when forced; in every case the portrait lock set in
        // onActivityCreated is released.
        Activity activity = getActivity();
        if (activity != null) {
            if (this.forceShow) {
                activity.finish();
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onDismiss(dialogInterface);
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Logs a View event each time the view is created, including recreations.
        this.analytics.trackAppEventWithDimension(getActivity().getClass().getName(), "Update", "View");
        View root = layoutInflater.inflate(R.layout.dialog_update, viewGroup);
        this.cancelButton = (ImageView) root.findViewById(R.id.cancelButton);
        this.progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        this.confirmButton = (Button) root.findViewById(R.id.confirmButton);
        TextView textView = (TextView) root.findViewById(R.id.descriptionTextView);
        this.cancelButton.setOnClickListener(new TaggedClickListener(this, 3));
        // Restores a download started by an earlier instance before the first updateButtons call,
        // so the dialog shows progress instead of Update now.
        this.downloadSourceId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("PREF_DOWNLOAD_FILE_SOURCE_ID", null);
        updateButtons();
        // Back key closes the dialog unless an update is being downloaded
        getDialog().setOnKeyListener((dialogInterface, keyCode, event) -> {
            boolean handled;
            // dismiss() ignores setCancelable, so the back key also closes a forced dialog, and
            // onDismiss then finishes the activity.
            if (keyCode == KeyEvent.KEYCODE_BACK && !isDownloading()) {
                dismiss();
                handled = true;
            } else {
                handled = false;
            }
            return handled;
        });
        textView.setText(getResources().getString(R.string.new_version_available_tip2, getResources().getString(R.string.app_name)));
        return root;
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        // Creates a full-screen, title-less dialog with a transparent window. The RelativeLayout
        // is only a placeholder, because DialogFragment puts the view from onCreateView into the
        // dialog.
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(relativeLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
