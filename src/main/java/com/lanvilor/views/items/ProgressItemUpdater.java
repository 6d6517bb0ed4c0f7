/*
 * Turns progress states and byte counts into calls on an IProgressItem view: bar and
 * overflow-button visibility, determinate or indeterminate mode, fill fraction and status or error
 * text. updateState handles each state and picks the text, and updateProgress switches to
 * determinate display once both byte counts are positive. Texts come from string resources through
 * PackageUtils. The waiting-for-Wi-Fi text replaces the queue or connection text whenever
 * ConnectivityChecker reports that wait.
 */
package com.lanvilor.views.items;

import com.lanvilor.app.R;
import com.lanvilor.sdk.upload.UploadDbHelper;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;

import network.ConnectivityChecker;

public class ProgressItemUpdater implements IProgressItem.ProgressItemMarker {

    /**
     * The class has no instance fields, so one shared object serves every item.
     */
    private static final IProgressItem.ProgressItemMarker instance = new ProgressItemUpdater();

    /**
     * Returns the text for the given resource id, except while ConnectivityChecker reports a wait
     * for Wi-Fi; then waiting_for_wifi replaces it, so queued and waiting-for-connection items
     * both read as waiting for Wi-Fi.
     */
    private static String getStatusText(int current) {
        if (ConnectivityChecker.isWaitingForWifi()) {
            current = R.string.waiting_for_wifi;
        }
        return PackageUtils.getString(current);
    }

    public static IProgressItem.ProgressItemMarker getInstance() {
        return instance;
    }

    /**
     * True only when the item has a presenter whose interaction listener reports isLoading(); a
     * missing presenter or listener gives false. The listener is cast to
     * ItemsView.ItemsViewInteractionListener, so a presenter reaching this point must supply that
     * type.
     */
    private static boolean canShowOverflow(final IProgressItem item) {
        final IItemsPresenter presenter = item.getItemsPresenter();
        final IItemsPresenter.OnItemInteractionListener listener = presenter != null ? presenter.getOnItemInteractionListener() : null;
        return listener != null && ((ItemsView.ItemsViewInteractionListener) listener).isLoading();
    }

    @Override
    public void updateState(final IProgressItem item, final IProgressItem.ProgressType type, final IProgressItem.ProgressState state, final boolean listviewReady) {
        if (item == null) {
            return;
        }

        // NONE, COMPLETED and CANCELED hide the bar and leave the overflow button to
        // canShowOverflow; every other handled state hides the overflow button and shows the bar.
        switch (state) {
            case NONE:
                item.setProgressVisible(false);
                item.setOverflowButtonVisible(canShowOverflow(item));
                break;
            case IN_QUEUE:
                item.setOverflowButtonVisible(false);
                item.setProgressVisible(true);
                item.setIndeterminate(true);
                switch (type) {
                    case DOWNLOADING:
                    case UPLOADING:
                        item.setAdvInfo(getStatusText(R.string.loading_in_queue));
                        break;
                    default:
                        item.setAdvInfo(null);
                        break;
                }
                break;
            // Leaves indeterminate mode and text as they are; updateProgress sets them from the
            // byte counts.
            case PROGRESS:
                item.setOverflowButtonVisible(false);
                item.setProgressVisible(true);
                break;
            case PAUSED:
                item.setOverflowButtonVisible(false);
                item.setProgressVisible(true);
                item.setIndeterminate(false);
                break;
            case COMPLETED:
                item.setProgressVisible(false);
                item.setOverflowButtonVisible(canShowOverflow(item));
                // A fraction of 1 fills the bar; CANCELED below resets it to 0.
                item.setProgressInfo(1.f);
                break;
            case CANCELED:
                item.setProgressVisible(false);
                item.setOverflowButtonVisible(canShowOverflow(item));
                item.setProgressInfo(0.f);
                break;
            case WAIT_FOR_CONNECT:
                item.setOverflowButtonVisible(false);
                item.setProgressVisible(true);
                item.setIndeterminate(true);
                item.setAdvInfo(getStatusText(R.string.waiting_for_connection));
                break;
            case ERROR:
                item.setOverflowButtonVisible(false);
                item.setProgressVisible(true);
                item.setIndeterminate(true);

                String errorMsg = null;
                // Error text is chosen only when listviewReady is false; otherwise errorMsg stays
                // null and the info line is cleared. Downloads get a fixed message; uploads show
                // the stored upload's own error message, or a fixed one when no upload matches the
                // item's source id.
                if (!listviewReady) {
                    int textSource = 0;
                        switch (type) {
                            case DOWNLOADING:
                                textSource = R.string.download_failed;
                                break;
                            case UPLOADING:
                                String key = item.getSourceId();
                                UploadInfo uploadInfo = ((UploadDbHelper) Api.getInstance().getUploadManager().getService().getUploadProvider()).getUploadByUploadId(key);
                                if (uploadInfo != null) {
                                    errorMsg = uploadInfo.getErrorInfo().getMessage();
                                } else {
                                    textSource = R.string.error_while_uploading;
                                }
                                break;
                            default:
                                break;
                        }
                        // textSource stays 0 when the upload record supplied the message or the
                        // type has no error text, so only a set resource id replaces errorMsg.
                        if (textSource > 0) {
                            errorMsg = PackageUtils.getString(textSource);
                        }
                }
                item.setAdvInfo(errorMsg);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateProgress(final IProgressItem item, final IProgressItem.ProgressType type, final long progress, final long total) {
        if (item == null) {
            return;
        }

        // Both counts must be positive: a transfer at 0 of 1000 bytes, or one with a total of 0,
        // still shows an indeterminate bar and, for downloads and uploads, the queue text.
        final boolean active = (total > 0 && progress > 0);
        if (active) {
            switch (type) {
                case DOWNLOADING:
                    item.setIndeterminate(false);
                    item.setSizeInfo(total);
                    // The percent is divided by 100 to get the 0..1 fraction setProgressInfo takes
                    // (1 means complete, as in updateState); 50 percent becomes 0.5.
                    item.setProgressInfo(ConvertUtils.percent(progress, total) / 100f);
                    break;
                case UPLOADING:
                    item.setIndeterminate(false);
                    item.setSizeInfo(total);
                    // Uploads show progress as a size-ratio text rather than a fill fraction.
                    item.setAdvInfo(ConvertUtils.formatSizeRatio(progress, total));
                    break;
                case ARCHIVE_PROCESS:
                    // Archive processing stays indeterminate even when both counts are positive.
                    item.setIndeterminate(true);
                    break;
                default:
                    break;
            }
        } else {
            item.setIndeterminate(true);
            switch (type) {
                case DOWNLOADING:
                case UPLOADING:
                    item.setAdvInfo(getStatusText(R.string.loading_in_queue));
                    break;
                case ARCHIVE_PROCESS:
                default:
                    break;
            }
        }
    }
}
