/*
 * Shows a placeholder for a cloud file and drives the file through export, upload, download or
 * TXT-to-EPUB conversion until it can be opened. openCurrentFile hands the current cursor to
 * FilePreviewController, and its OpenFileCallback then does one of four things: navigates to a
 * reader, starts an export, triggers conversion through a loader, or offers to add the file to the
 * account. Download errors arrive over a local broadcast and upload progress through the listener
 * given to the controller, and every outcome ends in updatePlaceholder. onAttach registers the
 * receiver, the event bus and the controller, and onDetach removes them.
 */
package app.preview;

import app.async.Threads;
import permission.PermissionDispatcher;
import app.dispatch.PreviewSwipeFragment;
import app.download.DownloadTask;
import app.download.manager.DownloadManagerWrapper;
import app.download2.TaskError;
import events.BusProvider;
import listeners.AltActionClickListener;
import smartlock.PreviewProceedListener;

import android.app.Activity;
import androidx.core.content.res.ResourcesCompat;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.lanvilor.app.R;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.SourceItem;
import com.lanvilor.controllers.FilePreviewController;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.ResourceNotCreatedException;
import com.lanvilor.sdk.exceptions.ResourceNotFoundException;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.upload.UploadStatusUpdateReceiver;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.ToolbarWithActionMode;

public class FilePreviewFragment extends BasePreviewFragment implements
        LoaderManager.LoaderCallbacks {

    @Deprecated
    private final BroadcastReceiver downloadStatusReceiver;
    @Deprecated
    private boolean receiverRegistered;

    /**
     * Created in the constructor; ExportFileTask reads it directly from this package, and the TXT
     * loader receives it as a constructor argument.
     */
    FilePreviewController previewController;

    /**
     * Attached to the first placeholder button whenever updatePlaceholder runs with button layout
     * 1, as showAddToAccount does.
     */
    private View.OnClickListener button1Listener = new AltActionClickListener(this, 3);

    /**
     * Attached to the second placeholder button whenever updatePlaceholder runs with button layout
     * 2, as showGenerateRetry does.
     */
    private View.OnClickListener button2Listener = new com.artifex.mupdfdemo.k_2(this, 5);

    /**
     * Receives the controller's decision from openFile. Each branch either opens the cached file
     * or moves the placeholder on to the next step.
     */
    private final FilePreviewController.OpenFileCallback openFileCallback =
            new FilePreviewController.OpenFileCallback() {
                @Override
                public void onOpen(String cachedFileName, CloudFile sourceFile) {
                    int defaultValue = DEFAULT_VALUE;
                    // Navigation runs through runInUIThread as a FragmentRunnable bound to this
                    // fragment, with the cached file name passed on as the path to open.
                    PackageUtils.runInUIThread(new NavigateAfterExportTask(FilePreviewFragment.this,
                            FilePreviewFragment.this, sourceFile, cachedFileName));
                }

                @Override
                public void onOpenFileError(String cachedFileName) {
                    showCannotReadError();
                }

                @Override
                public void onExportFile(String fileId) {
                    // A plain export without forcing a download. The placeholder is left as it is.
                    exportFile(fileId, false);
                }

                @Override
                public void onStartGenerateFile(String fileId) {
                    // The spinner placeholder is shown first, then the export runs with
                    // forceDownload set to true.
                    showGenerating();
                    exportFile(fileId, true);
                }

                @Override
                public void convertToEpub() {
                    startEpubConversion(FilePreviewFragment.this);
                }

                @Override
                public void onNeedGenerateFile() {
                    // When the controller reports that a file must be generated, the user gets the
                    // add-to-account button rather than an automatic export.
                    showAddToAccount(FilePreviewFragment.this);
                }

            };
    ImageView placeholderIcon;
    TextView placeholderText;
    TextView progressText;
    Button placeholderButton1;
    Button placeholderButton2;
    ProgressBar progressBar;
    ImageView thumbnailView;
    View placeholderView;

    /**
     * Builds the upload progress listener and the preview proceed listener, passes both to a new
     * FilePreviewController, and builds the download status receiver. Nothing is registered until
     * onAttach.
     */
    public FilePreviewFragment() {
        super();

        PreviewProceedListener proceedListener = new PreviewProceedListener(this);
        
        UploadStatusUpdateReceiver.UpdateListener updateListener = new UploadStatusUpdateReceiver.UpdateListener() {
            @Override
            public void onUpdate(UploadInfo info) {
                // Upload events are matched by comparing the resolved source id with the upload's
                // cached file name, so progress for other files is ignored.
                if (TextUtils.equals(resolveSourceId(), info.getCachedFileName())) {
                    updateProgress(true, info.getProgress(), info.getSize());
                }
            }
        };

        this.receiverRegistered = false;
        this.downloadStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing status extra defaults to 0 before it is mapped to a DownloadState.
                DownloadState state = DownloadState.getDownloadState(intent.getIntExtra("status", 0));

                // Only ERROR and STOPPED are acted on; every other state leaves the placeholder as
                // it is.
                switch (state) {
                    case ERROR:
                    case STOPPED:
                        String sourceIdFromIntent = intent.getStringExtra("source_id");
                        String sourceId = resolveSourceId();
                        // Broadcasts for other files are dropped. The error extra is parsed only
                        // for a match, and the UI update is posted to the UI thread through
                        // DownloadStateTask.
                        if (TextUtils.equals(sourceId, sourceIdFromIntent)) {
                            TaskError error = TaskError.parse(intent.getStringExtra("error_info"));
                            PackageUtils.runInUIThread(new DownloadStateTask(FilePreviewFragment.this, getActivity(), state, error, sourceId));
                        }
                        break;
                }
            }
        };

        previewController = new FilePreviewController(updateListener, proceedListener);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Results from loaders with another id are ignored. Only the loader's Boolean.TRUE hides
        // the placeholder and opens the file; any other value, null included, shows the
        // cannot-read error.
        if (loader.getId() == getLoaderId()) {
            if (data == Boolean.TRUE) {
                updatePlaceholder(false, -1, -1, -1, -1, false);
                clearProgressText();
                openCurrentFile();
            } else {
                showCannotReadError();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {}

    /**
     * Returns the fragment's source id, but a cache key with a linked file found by FileProcessor
     * is swapped for that file's source id. With no link, the cache key itself is returned. Upload
     * and download events are matched against this value.
     */
    public String resolveSourceId() {
        String sourceId = getSourceId();
        if (SandboxUtils.isCacheKey(sourceId)) {
            SourceItem sourceItem = FileProcessor.findLinkedFile(sourceId);
            if (sourceItem != null) {
                sourceId = sourceItem.getSourceId();
            }
        }
        return sourceId;
    }

    /**
     * Casts a hash of the raw source id to int, which lets onCreateLoader and onLoadFinished
     * recognise this fragment's loader. It uses getSourceId, not resolveSourceId.
     */
    public int getLoaderId() {
        return (int) ConvertUtils.hashAll(getSourceId());
    }

    /**
     * PreviewFragmentWithViews calls this after binding the placeholder views, which starts the
     * open flow.
     */
    public void onFileReady() {
        openCurrentFile();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only this fragment's loader id is served, and only TXT files get a loader; any other id
        // or file type returns null. The loader reads the snapshot of the current cursor taken
        // here.
        if (id == getLoaderId()) {
            ContentsCursor cursor = getCurrentCursor().snapshot();
            FilePreviewController.FileType type = previewController.getFileType(cursor);
            switch (type) {
                case TXT:
                    return new TxtEpubLoader(getActivity(), previewController, cursor);
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Loading state: the second preview icon, the progress message and the spinner. Button layout
     * -1 hides both buttons.
     */
    static void showLoadingState(FilePreviewFragment input) {
        input.updatePlaceholder(true, R.drawable.placeholder_preview_2, R.string.placeholder_file_progress, -1,
                (0), true);
        input.clearProgressText();
    }

    /**
     * -1 for the icon and text hides them, and the default button layout hides both buttons, so
     * only the views behind the placeholder remain.
     */
    static void hidePlaceholder(FilePreviewFragment input) {
        input.updatePlaceholder(false, -1, -1, -1, -1, false);
        input.clearProgressText();
    }

    /**
     * Does nothing without a current cursor. The progress text is cleared first, then the
     * controller decides through openFileCallback what happens next.
     */
    final void openCurrentFile() {
        ContentsCursor cursor = getCurrentCursor();
        if (cursor != null) {
            clearProgressText();
            previewController.openFile(cursor, openFileCallback);
        }
    }

    static void startEpubConversion(FilePreviewFragment input) {
        input.showGenerating();
        // The TXT loader (onCreateLoader) does the conversion; it is restarted and forced to run,
        // and its result is handled in onLoadFinished.
        Threads.postIfNotNull(input, fragment -> LoaderManager.getInstance(fragment)
                .restartLoader(fragment.getLoaderId(), null, fragment).forceLoad());
    }

    /**
     * Error state with no spinner and no buttons.
     */
    final void showCannotReadError() {
        updatePlaceholder(true, R.drawable.placeholder_preview, R.string.placeholder_cannot_read_file, -1,
                (0), false);
        clearProgressText();
    }

    /**
     * Layout 2 shows only the second button, labelled retry and wired to button2Listener. The
     * message is the generating text, but without a spinner.
     */
    private void showGenerateRetry() {
        updatePlaceholder(true, R.drawable.placeholder_preview_2, R.string.placeholder_file_preview_generating, 2,
                R.string.placeholder_button_retry, false);
        clearProgressText();
    }

    /**
     * Same message as the retry state, but with the spinner on and both buttons hidden.
     */
    private void showGenerating() {
        updatePlaceholder(true, R.drawable.placeholder_preview_2, R.string.placeholder_file_preview_generating, -1,
                (0), true);
        clearProgressText();
    }

    final void showNoConnection() {
        updatePlaceholder(true, R.drawable.placehldrs_nointernet, R.string.placeholder_no_connection, -1,
                (0), false);
        clearProgressText();
    }

    /**
     * Posts a LoadExportFileTask to the main thread rather than exporting inline. forceDownload is
     * passed through unchanged.
     */
    private void exportFile(final String fileId, final boolean forceDownload) {
        Threads.postToMain(new LoadExportFileTask(this, fileId, forceDownload));
    }

    /**
     * Reacts to an upload status only for this fragment's raw source id, not the resolved one. On
     * completion it clears the ContentsLogic listener, shows the generating state, and exports the
     * file by its upload id; the export forces a download when the upload name's extension is a
     * doc type. On error, the cannot-read state appears only if isNeedShowError is set. Other
     * statuses are ignored.
     */
    public static void onUploadProceed(final FilePreviewFragment input,
                                             final UploadInfo uploadInfo,
                                             final boolean isNeedShowError) {
        if (TextUtils.equals(input.getSourceId(), uploadInfo.getCachedFileName())) {
            switch (uploadInfo.getStatus()) {
                case COMPLETED:
                    ContentsLogic.getInstance().setListener(null);
                    input.showGenerating();
                    input.exportFile(uploadInfo.getUploadId(),
                            FileTypes.isDocExtension(LocalFileUtils.getFileExtension(uploadInfo.getName())));
                    break;
                case ERROR:
                    if (isNeedShowError) {
                        input.showCannotReadError();
                        input.clearProgressText();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Needs a current cursor and a non-empty resolved id; otherwise the click does nothing. The
     * doc-extension test uses the cursor's name, not the id.
     */
    public static void onGenerateClick(FilePreviewFragment input, View view) {
        ContentsCursor cursor = input.getCurrentCursor();

        if (cursor != null) {
            String id = input.resolveSourceId();
            if (!TextUtils.isEmpty(id)) {
                input.showGenerating();
                input.exportFile(id, FileTypes.isDocExtension(LocalFileUtils.getFileExtension(cursor.getName())));
            }
        }
    }

    /**
     * The retry goes through PermissionDispatcher's background auth request, which receives a
     * PreviewRetryTask for this fragment.
     */
    public static void onRetryClick(FilePreviewFragment input, View view) {
        PermissionDispatcher.requestAuthInBackground(new PreviewRetryTask(input));
    }

    /**
     * Inflates the preview menu into the action-mode toolbar unless the parent is a
     * PreviewSwipeFragment that reports a sole preview. It returns whether a toolbar was there to
     * inflate into. In the sole-preview case it always returns false without inflating.
     */
    @Override
    public boolean isEmpty() {
        if (!((getParentFragment() instanceof PreviewSwipeFragment)
                && ((PreviewSwipeFragment) getParentFragment()).isSolePreview())) {
            ToolbarWithActionMode menu = getActionModeToolbar();
            boolean inflated = menu != null;
            if (inflated) {
                menu.inflateMenu(R.menu.preview_menu);
            }
            return inflated;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is inflated without attaching it to the container. The placeholder views are
        // bound from it later, in PreviewFragmentWithViews.
        View rootView = inflater.inflate(R.layout.fragment_reader_file_preview, container, false);
        rootView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.bg_main, null));
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The flag keeps repeated attaches from registering the receiver twice. onDetach unregisters it
        // and resets the flag.
        if (!this.receiverRegistered) {
            PackageUtils.getLocalBroadcastManager().registerReceiver(downloadStatusReceiver,
                    new IntentFilter("download_status"));
            this.receiverRegistered = true;
        }

        // The bus and the controller are registered on every attach, without the flag guard used
        // for the receiver.
        BusProvider.getBus().register(this);
        previewController.register();
    }

    @Override
    public void onDetach() {
        if (receiverRegistered) {
            PackageUtils.getLocalBroadcastManager().unregisterReceiver(downloadStatusReceiver);
            this.receiverRegistered = false;
        }

        // Listeners are dropped before super.onDetach, mirroring onAttach, where they are added after
        // super.
        BusProvider.getBus().unregister(this);
        previewController.unregister();
        super.onDetach();
    }

    /**
     * Hides the progress text. updateProgress still formats a ratio from 0 and 0.
     */
    private void clearProgressText() {
        updateProgress(false, 0, 0);
    }

    /**
     * Shows or hides the placeholder and sets up its icon, text, buttons and progress bar.
     *
     * @param showPlaceholder whether the placeholder and the thumbnail are shown
     * @param imageRes icon resource id, the icon is hidden if it is not positive
     * @param textRes text resource id, the text is hidden if it is not positive
     * @param buttonsLayoutRes 1 shows the first button, 2 the second one, any other value none
     * @param buttonTextRes button text resource id, the button is hidden if it is not positive
     * @param showProgress whether the progress bar is shown
     */
    protected void updatePlaceholder(boolean showPlaceholder,
                                     int imageRes, int textRes, int buttonsLayoutRes, int buttonTextRes, boolean showProgress) {
        Activity activity = getActivity();
        // A missing or finishing activity skips the whole update, so views keep their last state.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Placeholder and thumbnail always share visibility.
        ViewUtils.setVisible(placeholderView, showPlaceholder);
        ViewUtils.setVisible(thumbnailView, showPlaceholder);

        if (imageRes > 0) {
            placeholderIcon.setImageResource(imageRes);
            ViewUtils.setVisible(placeholderIcon, true);
        } else {
            ViewUtils.setVisible(placeholderIcon, false);
        }

        if (textRes > 0) {
            ViewUtils.setTextResource(placeholderText, textRes);
            ViewUtils.setVisible(placeholderText, true);
        } else {
            ViewUtils.setVisible(placeholderText, false);
        }

        ViewUtils.setVisible(progressBar, showProgress);
        // The spinner's indeterminate drawable is tinted on every call, whether or not it is
        // visible.
        progressBar.getIndeterminateDrawable().setColorFilter(PackageUtils.getAppContext().getResources().getColor(R.color.accent_blue),
                PorterDuff.Mode.MULTIPLY);

        // For example, showAddToAccount passes 1 with a button text, so only the first button
        // shows and gets button1Listener. Passing -1 with 0 falls to the default case and hides
        // both buttons.
        switch (buttonsLayoutRes) {
            case 1:
                if (buttonTextRes > 0) {
                    ViewUtils.setTextResource(placeholderButton1, buttonTextRes);
                    ViewUtils.setVisible(placeholderButton1, true);

                    placeholderButton1.setOnClickListener(button1Listener);
                } else {
                    ViewUtils.setVisible(placeholderButton1, false);
                }

                ViewUtils.setVisible(placeholderButton2, false);
                break;
            case 2:
                if (buttonTextRes > 0) {
                    ViewUtils.setTextResource(placeholderButton2, buttonTextRes);
                    ViewUtils.setVisible(placeholderButton2, true);

                    placeholderButton2.setOnClickListener(button2Listener);
                } else {
                    ViewUtils.setVisible(placeholderButton2, false);
                }

                ViewUtils.setVisible(placeholderButton1, false);
                break;
            default:
                //invisible all
                ViewUtils.setVisible(placeholderButton1, false);
                ViewUtils.setVisible(placeholderButton2, false);
        }
    }

    /**
     * Always rewrites the text as the formatted ratio in parentheses before setting its
     * visibility, so the text changes even while it is hidden.
     */
    protected void updateProgress(boolean showProgressText, long progress, long total) {
        ViewUtils.setText(progressText, String.format("(%s)", ConvertUtils.formatSizeRatio(progress, total)));
        ViewUtils.setVisible(progressText, showProgressText);
    }

    /**
     * Reads the error code stored in the task's extra params under ResourceNotCreatedException's
     * canonical name. It returns 0 for a null task, missing params, an empty value or a
     * non-numeric value, so none of these match the code 5 checked in handleDownloadState.
     */
    private int parseErrorCode(DownloadTask task) {
        int retVal = 0;
        if (task != null && task.getExtraParams() != null) {
            String errorCode = task.getExtraParams().get(ResourceNotCreatedException.class.getCanonicalName());
            if (!TextUtils.isEmpty(errorCode)) {
                try {
                    retVal = Integer.parseInt(errorCode);
                } catch (NumberFormatException ignored) { }
            }
        }

        return retVal;
    }

    /**
     * Layout 1 shows only the first button, labelled add to account, with no spinner.
     */
    static void showAddToAccount(final FilePreviewFragment input) {
        input.updatePlaceholder(true, R.drawable.placeholder_preview, R.string.placeholder_add_to_account, 1,
                R.string.placeholder_button_add_to_account, false);
        input.clearProgressText();
    }

    /**
     * Picks a placeholder from the download error's class name. In both ERROR and STOPPED, a
     * connection error shows the offline state and a not-found error shows cannot-read. A
     * not-created error shows retry only when the stored code is 5; otherwise the placeholder is
     * unchanged. STOPPED also shows cannot-read for an InterruptedException whose message is
     * Canceled. A STOPPED download with no error info shows retry, while ERROR with no info does
     * nothing.
     */
    static void handleDownloadState(FilePreviewFragment input, DownloadState state, TaskError errorInfo, String sourceId) {
        switch (state) {
            case ERROR:
                if (errorInfo != null) {
                    if (NotAllowedConnectionException.class.getCanonicalName().equals(errorInfo.getClassName())) {
                        input.showNoConnection();
                    } else if (ResourceNotFoundException.class.getCanonicalName().equals(errorInfo.getClassName())) {
                        input.showCannotReadError();
                    } else if (ResourceNotCreatedException.class.getCanonicalName().equals(errorInfo.getClassName())) {
                        // The download task is looked up by the resolved source id, so its stored
                        // code can be read.
                        DownloadTask downloadTask = DownloadManagerWrapper.getInstance().getDownloadInfoByName(sourceId);
                        if (input.parseErrorCode(downloadTask) == 5) {
                            input.showGenerateRetry();
                        }
                    }
                }
                break;
            case STOPPED:
                if (errorInfo != null) {
                    if (NotAllowedConnectionException.class.getCanonicalName().equals(errorInfo.getClassName())) {
                        input.showNoConnection();
                    } else if (ResourceNotFoundException.class.getCanonicalName().equals(errorInfo.getClassName())) {
                        input.showCannotReadError();
                    } else if (InterruptedException.class.getCanonicalName().equals(errorInfo.getClassName()) &&
                            errorInfo.getMessage().equals("Canceled")) {
                        input.showCannotReadError();
                    } else if (ResourceNotCreatedException.class.getCanonicalName().equals(errorInfo.getClassName())) {
                        DownloadTask downloadTask = DownloadManagerWrapper.getInstance().getDownloadInfoByName(sourceId);
                        if (input.parseErrorCode(downloadTask) == 5) {
                            input.showGenerateRetry();
                        }
                    }
                } else {
                    input.showGenerateRetry();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the controller and cursor passed in from onCreateLoader. Whatever loadInBackground
     * returns is the data handed to onLoadFinished.
     */
    private static class TxtEpubLoader extends AsyncTaskLoader {

        private ContentsCursor cursor;
        private FilePreviewController previewController;
        
        public TxtEpubLoader(Context context, FilePreviewController previewController,
                             ContentsCursor cursor) {
            super(context);
            this.previewController = previewController;
            this.cursor = cursor;
        }

        @Override
        public Object loadInBackground() {
            return previewController.convertTxtToEpub(cursor);
        }
    }

    public static final int DEFAULT_VALUE = 0;
}
