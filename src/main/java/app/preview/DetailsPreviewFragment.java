/*
 * Shows one file's name, size, date, folder and type on a details screen, plus ID3 rows for MP3
 * audio or EXIF rows for images that are not from a media source, and keeps a download progress
 * area in step with that file. updateUI reads the current cursor item and binds every view.
 * Download callbacks arrive through onProgressUpdate and onDownloadStateChanged. They are dropped
 * unless they name the shown file and it is not being exported, and are otherwise posted to the UI
 * thread through FragmentRunnable helpers such as DownloadStateUpdater. resetDownloadUi returns
 * the screen to idle and rebinds, and openFile either starts a download or hands off to
 * ProcessFileCallback.
 */
package app.preview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import app.actions.MenuAnalytics;
import app.download.manager.DownloadManagerWrapper;
import app.notification.message.BooleanCallback;

import com.lanvilor.SelectedItems;
import com.lanvilor.app.R;
import com.lanvilor.cache.CacheUtils;
import com.lanvilor.client.CloudFile;
import com.lanvilor.controllers.ExportFileController;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.CommonUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.IntentUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.ProgressActionButton;
import com.lanvilor.views.ToolbarWithActionMode;
import com.lanvilor.views.VirusBarView;
import com.lanvilor.views.items.ProgressStates;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows file details and download progress.
 */
public class DetailsPreviewFragment extends BaseDetailsFragment implements ContentsLogic.ResultListener {

    public static final int DEFAULT_STATE = 0;

    /**
     * Returned by getActionButton; updateUI makes it visible and lets ProgressStates bind its look
     * from the cursor item.
     */
    ProgressActionButton actionButton;

    /**
     * Remembers the owner id passed to setFileId, which updateUI compares to decide whether the
     * bar must be reset before rebinding.
     */
    VirusBarView virusBar;

    TextView fileNameView;

    TextView sizeView;

    TextView dateView;

    TextView pathView;

    TextView typeView;

    /**
     * Holds progressBar and progressText; showDownloadProgress shows it and hides openButton,
     * while resetDownloadUi and the STOPPED state do the reverse.
     */
    RelativeLayout progressLayout;

    ProgressBar progressBar;

    TextView progressText;

    /**
     * Disabled by onCancelClick so a second tap cannot send another cancel; showDownloadProgress
     * enables it again.
     */
    ImageView cancelButton;

    Button openButton;

    /**
     * Visible only when the item needs sync and has no cached export copy.
     */
    LinearLayout saveSection;

    ImageView offlineIcon;

    TextView localPathView;

    /**
     * Header for the extra tag block, shown only when at least one ID3 or EXIF row was filled.
     */
    TableRow extInfoRow;

    TextView extInfoTitle;

    ToolbarWithActionMode toolbar;

    /**
     * Pairs one table row and its title and value views with the text to put in them. The Activity
     * constructor looks the three views up by id and leaves both texts null. The copy constructor
     * reuses another row's views with new texts, which is how updateUI builds one filled row per
     * present field from the template rows in infoRows.
     */
    static class InfoRow {
        public TableRow row;
        public TextView titleView;
        public TextView valueView;
        public String title;
        public String value;

        public InfoRow(Activity activity, int rowId, int titleId, int valueId) {
            TableRow row = (TableRow) activity.findViewById(rowId);
            TextView title = (TextView) activity.findViewById(titleId);
            TextView value = (TextView) activity.findViewById(valueId);

            this.row = row;
            this.titleView = title;
            this.valueView = value;
            this.title = null;
            this.value = null;
        }

        public InfoRow(InfoRow infoRow, String title, String value) {
            this.row = infoRow.row;
            this.titleView = infoRow.titleView;
            this.valueView = infoRow.valueView;
            this.title = title;
            this.value = value;
        }
    }

    /**
     * Template rows read by position 0 to 8; each slot holds an ID3 field for MP3 files and an
     * EXIF field for images, in the same order as the ext_info_id3 and ext_info_exif string arrays
     * whose titles are paired with them.
     */
    ArrayList<InfoRow> infoRows = new ArrayList<InfoRow>();

    /**
     * Date-only format for the default locale, shared by all instances and passed to
     * CommonUtils.formatDateWithOffset.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance();

    @Override
    public ToolbarWithActionMode getToolbar() {
        return toolbar;
    }

    /**
     * Records the menu id for the Details screen, then runs the same ContentsLogic action a
     * download or export menu tap would run, so both paths end in one handler.
     */
    protected void downloadOrExport(final ContentsCursor item, final boolean isExport) {
        MenuAnalytics.getInstance().trackMenuItem("Details",
                isExport ? R.id.menu_export : R.id.menu_download);
        ContentsLogic.getInstance().handleMenuItem(getActivity(),
                isExport ? R.id.menu_export : R.id.menu_download,
                item);
    }

    public ProgressActionButton getActionButton() {
        return actionButton;
    }

    @Override
    public boolean isMenuEnabled() {
        return false;
    }

    /**
     * Null when no item is current; the resolved source id is the key that the download and export
     * callbacks are compared against.
     */
    private String getCurrentFileId() {
        ContentsCursor cursor = getCurrentCursor();
        return cursor != null ? cursor.getResolvedSourceId() : null;
    }

    private boolean isExporting(String fileId) {
        return ExportFileController.getInstance().isExporting(fileId);
    }

    /**
     * Every reset state is handled alike; the state value is not read.
     */
    public void onProgressReset(int downloadState) {
        resetDownloadUi();
    }

    /**
     * Progress for another file, or for a file being exported, is dropped so the bar follows only
     * this screen's own download. The view work is posted through FragmentRunnable so it runs on
     * the UI thread once the fragment is ready.
     */
    protected void onProgressUpdate(String fileId, final long downloadProgress, final long fileSize) {
        if (TextUtils.equals(getCurrentFileId(), fileId) && !isExporting(fileId)) {
            PackageUtils.runInUIThread(new PackageUtils.FragmentRunnable(DetailsPreviewFragment.this) {
                @Override
                public void onFragmentReady(Fragment fragment) {
                    showDownloadProgress(downloadProgress, fileSize);
                }
            });
        }
    }

    /**
     * Applies the same filter as onProgressUpdate; DownloadStateUpdater turns the state into view
     * changes on the UI thread.
     */
    protected void onDownloadStateChanged(String fileId, int downloadState) {
        if (TextUtils.equals(getCurrentFileId(), fileId) && !isExporting(fileId)) {
            PackageUtils.runInUIThread(new DownloadStateUpdater(this, this, downloadState));
        }
    }

    /**
     * Swaps the open button for the progress area. Zero bytes downloaded gives an empty ratio in
     * the message; otherwise ConvertUtils formats downloaded against total. The bar gets the
     * percentage, so 25 of 100 bytes sets it to 25. DownloadStateUpdater calls this with 0 and 100
     * to show an empty bar.
     */
    protected void showDownloadProgress(long downloadProgress, long fileSize) {
        ViewUtils.setVisible(openButton, false);
        cancelButton.setEnabled(true);
        ViewUtils.setVisible(progressLayout, true);

        String progress = downloadProgress > 0 ?
                ConvertUtils.formatSizeRatio(downloadProgress, fileSize) : "";
        ViewUtils.setText(progressText,
                PackageUtils.getAppContext().getString(R.string.downloading_progress_info, progress));

        // Leaves indeterminate mode so the percentage set next is actually drawn.
        progressBar.setIndeterminate(false);
        progressBar.setProgress(ConvertUtils.percent(downloadProgress, fileSize));
    }

    /**
     * Static so a caller holding only the fragment can invoke it. Nothing happens when no file id
     * is current. Otherwise it sends a cancel action for just that file, disables the cancel
     * button so the action is not sent twice, and puts the screen back in its idle state.
     */
    public static void onCancelClick(DetailsPreviewFragment fragment, View v) {
        String fileId = fragment.getCurrentFileId();
        if (!TextUtils.isEmpty(fileId)) {
            SelectedItems selectedItems = new SelectedItems();
            selectedItems.addFile(fileId);
            ContentsLogic.getInstance().handleMenuAction(fragment.getActivity(),
                    R.id.menu_cancel, fragment.getCurrentCursor(), selectedItems);
            fragment.cancelButton.setEnabled(false);

            fragment.resetDownloadUi();
        }
    }

    /**
     * Returns false without inflating while the activity is not attached or no toolbar is set;
     * updateUI calls this on every rebind.
     */
    @Override
    public boolean inflateDetailsMenu() {
        if (!ViewUtils.isAttached(getActivity()) || toolbar == null) {
            return false;
        }

        toolbar.inflateMenu(R.menu.details_menu);
        return true;
    }

    /**
     * Adds two events on top of the base tracking. The first picks its category by checking
     * isGlobalNonUser before the local source test. The second checks local first and sends the
     * lower-cased file extension as its label. A local item that is also global non-user therefore
     * counts as Search in the first event but Local in the second.
     */
    @Override
    public void trackPreviewView() {
        super.trackPreviewView();

        ContentsCursor cursor = getCurrentCursor();
        if (cursor != null) {
            String categoryId;

            if (cursor.isGlobalNonUser()) {
                categoryId = "File Preview - Search";
            } else {
                categoryId = SandboxUtils.isLocalSourceId(cursor.getSourceId())
                        ? "File Preview - Local"
                        : "File Preview";
            }
            GoogleAnalyticsUtils.getInstance()
                    .trackAppEvent(categoryId, "Type - Details");
            GoogleAnalyticsUtils.getInstance().sendEvent(
                    GoogleAnalyticsUtils.TrackerName.FILE_OPEN_TRACKER,
                    "Event",
                    SandboxUtils.isLocalSourceId(cursor.getSourceId()) ? "Local" :
                            cursor.isGlobalNonUser() ? "Cloud - Search" :
                                    "Cloud - Account",
                    LocalFileUtils.getExtension(cursor.getName())
                            .toLowerCase()
            );
        }
    }

    /**
     * Keeps the base result, but when an item is shown it moves share link, add to account and
     * download into the overflow, skipping any the menu lacks, and then lets setupMenuActions
     * adjust the rest. The casts require the menu to be an AppCompat MenuBuilder.
     */
    @Override
    protected boolean prepareOptionsMenu(Menu menu) {
        boolean result = super.prepareOptionsMenu(menu);

        if (getCurrentCursor() != null) {
            final MenuItem shareLinkItem = ((MenuBuilder) menu).findItem(R.id.menu_share_link);
            if (shareLinkItem != null) {
                shareLinkItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            final MenuItem addToAccountItem = ((MenuBuilder) menu).findItem(R.id.menu_add_to_account);
            if (addToAccountItem != null) {
                addToAccountItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            final MenuItem downloadItem = ((MenuBuilder) menu).findItem(R.id.menu_download);
            if (downloadItem != null) {
                downloadItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            setupMenuActions((MenuBuilder) menu);
        }

        return result;
    }

    /**
     * A tap that DoubleTapGuard rejects still counts as handled, so a rapid second back press is
     * swallowed instead of passed on; otherwise the navigator decides.
     */
    @Override
    public boolean handleBack() {
        if (!DoubleTapGuard.allowFragmentTap(this)) {
            return true;
        }

        return getNavigator().canHandleBack();
    }

    /**
     * Nothing on this screen reacts to a cleared selection.
     */
    @Override
    public void onSelectionCleared() {
    }

    /**
     * Rebinds every view from the current cursor item. It is the common end point for
     * updateContents, refreshViews, resetDownloadUi and several download states. It returns before
     * the view exists, and with no current item only the toolbar is refreshed.
     */
    @Override
    public void updateUI() {
        if (getView() == null) {
            return;
        }

        inflateDetailsMenu();
        refreshToolbar();

        ContentsCursor cursor = getCurrentCursor();
        if (cursor != null) {
            String fileName = cursor.getName();
            String sizeStr = String.valueOf(cursor.getSize());
            Date date = cursor.getModifiedDate();
            boolean isVirus = CloudFile.isInfected(cursor.getVirusScanResult());
            String path = cursor.getPath();
            String mimeType = cursor.getMimeType();
            String ownerId = cursor.getOwnerId();
            String fileExt = LocalFileUtils.getExtension(fileName);
            boolean isSearchResult = cursor.isGlobalNonUser();

            fileNameView.setText(fileName);
            // The one-argument setTextAppearance exists only from API 23; older versions need the
            // form that takes a context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fileNameView.setTextAppearance(isVirus ? R.style.txt_details_filename_virus : R.style.txt_details_filename);
            } else {
                fileNameView.setTextAppearance(getActivity(), isVirus ? R.style.txt_details_filename_virus : R.style.txt_details_filename);
            }
            sizeView.setText(ConvertUtils.formatFileSize(Long.valueOf(sizeStr)));
            dateView.setText(CommonUtils.formatDateWithOffset(date, DATE_FORMAT));

            // Shows the folder rather than the file: for /Music/a.mp3 the parent /Music loses its
            // leading separator and gains a trailing one, giving Music/.
            if (path != null) {
                String parentPath = new File(path).getParent();
                if (parentPath.startsWith(File.separator)) {
                    parentPath = parentPath.replaceFirst(File.separator, "");
                }
                if (!parentPath.endsWith(File.separator)) {
                    parentPath += File.separator;
                }
                pathView.setText(parentPath);
                pathView.setVisibility(View.VISIBLE);
            } else {
                pathView.setVisibility(View.GONE);
            }

            typeView.setText(fileExt.toUpperCase());
            // Only these two MIME types get ID3 rows; any other type goes on to the image check
            // further down.
            boolean mp3Mode = TextUtils.equals(mimeType, "audio/mpeg") || TextUtils.equals(mimeType, "audio/x-mpeg");

            // Fill extended info row
            boolean hasInfo = false;
            FileInfo.Id3Tag id3Tag = null;
            if (mp3Mode) {
                // The tag is stored as JSON in the id3_info column; Gson returns null for a null
                // string, which leaves hasInfo false.
                String idInfo = cursor.getString("id3_info");
                id3Tag = ConvertUtils.getGson().fromJson(idInfo, FileInfo.Id3Tag.class);
                if (id3Tag == null) {
                    hasInfo = false;
                } else {
                    int id3Bitrate = id3Tag.getBitrate();
                    int id3Samplerate = id3Tag.getSamplerate();
                    int id3Track = id3Tag.getTrack();
                    int id3Year = id3Tag.getYear();
                    String id3Genre = id3Tag.getGenre();
                    String id3Album = id3Tag.getAlbum();
                    String id3Artist = id3Tag.getArtist();
                    String id3Title = id3Tag.getTitle();
                    int id3Length = id3Tag.getLength();
                    float id3PrciseLength = id3Tag.getPreciseLength();
                    // One positive number or non-empty text is enough to build the block.
                    hasInfo = (id3Bitrate > 0
                            || id3Samplerate > 0
                            || id3Track > 0
                            || id3Year > 0
                            || !TextUtils.isEmpty(id3Genre)
                            || !TextUtils.isEmpty(id3Album)
                            || !TextUtils.isEmpty(id3Artist)
                            || !TextUtils.isEmpty(id3Title)
                            || id3Length > 0
                            || id3PrciseLength > 0);
                }
            }

            // Each present field is copied into its fixed slot with its title. Length uses the
            // integer value when it is positive and otherwise falls back to the float length
            // truncated by the cast, so a precise length of 183.7 is formatted as 183.
            if (hasInfo) {
                String[] info = getResources().getStringArray(R.array.ext_info_id3);
                ArrayList<InfoRow> filledRows = new ArrayList<InfoRow>();
                if (id3Tag.getBitrate() > 0) {
                    filledRows.add(new InfoRow(infoRows.get(0), info[0], String.valueOf(id3Tag.getBitrate())));
                }
                if (id3Tag.getSamplerate() > 0) {
                    filledRows.add(new InfoRow(infoRows.get(1), info[1], String.valueOf(id3Tag.getSamplerate())));
                }
                if (id3Tag.getTrack() > 0) {
                    filledRows.add(new InfoRow(infoRows.get(2), info[2], String.valueOf(id3Tag.getTrack())));
                }
                if (id3Tag.getYear() > 0) {
                    filledRows.add(new InfoRow(infoRows.get(3), info[3], String.valueOf(id3Tag.getYear())));
                }
                if (!TextUtils.isEmpty(id3Tag.getGenre())) {
                    filledRows.add(new InfoRow(infoRows.get(4), info[4], String.valueOf(id3Tag.getGenre())));
                }
                if (!TextUtils.isEmpty(id3Tag.getAlbum())) {
                    filledRows.add(new InfoRow(infoRows.get(5), info[5], String.valueOf(id3Tag.getAlbum())));
                }
                if (!TextUtils.isEmpty(id3Tag.getArtist())) {
                    filledRows.add(new InfoRow(infoRows.get(6), info[6], String.valueOf(id3Tag.getArtist())));
                }
                if (!TextUtils.isEmpty(id3Tag.getTitle())) {
                    filledRows.add(new InfoRow(infoRows.get(7), info[7], String.valueOf(id3Tag.getTitle())));
                }
                if (id3Tag.getLength() > 0) {
                    filledRows.add(new InfoRow(infoRows.get(8), info[8], ConvertUtils.formatDuration(id3Tag.getLength())));
                } else if (id3Tag.getPreciseLength() > 0) {
                    filledRows.add(new InfoRow(infoRows.get(8), info[8], ConvertUtils.formatDuration((int) id3Tag.getPreciseLength())));
                }

                for (int i = 0; i < filledRows.size(); i++) {
                    InfoRow row = filledRows.get(i);
                    row.titleView.setText(row.title);
                    row.valueView.setText(row.value);
                    row.row.setVisibility(View.VISIBLE);
                }

                extInfoTitle.setText(getResources().getString(R.string.id3_ext_title));
                extInfoRow.setVisibility(filledRows.size() > 0 ? View.VISIBLE : View.GONE);
            } else if (!mp3Mode) {
                boolean imgMode = MimeUtils.isImage(mimeType);
                imgMode = imgMode && !cursor.isMediaSource();
                if (imgMode) {
                    String exifInfo = cursor.getString("exif");
                    FileInfo.ExifData exif = ConvertUtils.getGson().fromJson(exifInfo, FileInfo.ExifData.class);
                    if (exif == null) {
                        hasInfo = false;
                    } else {
                        String model = exif.getModel();
                        String make = exif.getMake();
                        String dateTimeOriginal = exif.getDateTimeOriginal();
                        String width = exif.getWidth();
                        String height = exif.getHeight();
                        String gpsLatitude = exif.getLatitude();
                        String gpsLongitude = exif.getLongitude();
                        String gpsLatitudeRef = exif.getLatitudeRef();
                        String gpsLongitudeRef = exif.getLongitudeRef();
                        // True unless all nine EXIF strings are empty.
                        hasInfo = !(TextUtils.isEmpty(model)
                                && TextUtils.isEmpty(make)
                                && TextUtils.isEmpty(dateTimeOriginal)
                                && TextUtils.isEmpty(width)
                                && TextUtils.isEmpty(height)
                                && TextUtils.isEmpty(gpsLatitude)
                                && TextUtils.isEmpty(gpsLongitude)
                                && TextUtils.isEmpty(gpsLatitudeRef)
                                && TextUtils.isEmpty(gpsLongitudeRef));
                    }

                    if (hasInfo) {
                        String[] info = getResources().getStringArray(
                                R.array.ext_info_exif);

                        ArrayList<InfoRow> filledRows = new ArrayList<InfoRow>();
                        // Model, make, date, size and GPS values are shown as stored, without any
                        // formatting.
                        if (!TextUtils.isEmpty(exif.getModel())) {
                            filledRows.add(new InfoRow(infoRows.get(0), info[0], exif.getModel()));
                        }
                        if (!TextUtils.isEmpty(exif.getMake())) {
                            filledRows.add(new InfoRow(infoRows.get(1), info[1], exif.getMake()));
                        }
                        if (!TextUtils.isEmpty(exif.getDateTimeOriginal())) {
                            filledRows.add(new InfoRow(infoRows.get(2), info[2], exif.getDateTimeOriginal()));
                        }
                        if (!TextUtils.isEmpty(exif.getWidth())) {
                            filledRows.add(new InfoRow(infoRows.get(3), info[3], exif.getWidth()));
                        }
                        if (!TextUtils.isEmpty(exif.getHeight())) {
                            filledRows.add(new InfoRow(infoRows.get(4), info[4], exif.getHeight()));
                        }
                        if (!TextUtils.isEmpty(exif.getLatitude())) {
                            filledRows.add(new InfoRow(infoRows.get(5), info[5], exif.getLatitude()));
                        }
                        if (!TextUtils.isEmpty(exif.getLongitude())) {
                            filledRows.add(new InfoRow(infoRows.get(6), info[6], exif.getLongitude()));
                        }
                        if (!TextUtils.isEmpty(exif.getLatitudeRef())) {
                            filledRows.add(new InfoRow(infoRows.get(7), info[7], exif.getLatitudeRef()));
                        }
                        if (!TextUtils.isEmpty(exif.getLongitudeRef())) {
                            filledRows.add(new InfoRow(infoRows.get(8), info[8], exif.getLongitudeRef()));
                        }

                        for (int i = 0; i < filledRows.size(); i++) {
                            InfoRow row = filledRows.get(i);
                            row.titleView.setText(row.title);
                            row.valueView.setText(row.value);
                            row.row.setVisibility(View.VISIBLE);
                        }

                        extInfoTitle.setText(getResources().getString(
                                R.string.exif_ext_title));

                        extInfoRow.setVisibility(filledRows.size() > 0 ? View.VISIBLE
                                : View.GONE);
                    }
                }
            }

            // A bar still showing for a different owner id is cleared before it is bound to this
            // one.
            if (virusBar.isOwnerShown() && !TextUtils.equals(virusBar.getFileId(), ownerId)) {
                virusBar.reset();
            }

            // Global non-user items get the search place; otherwise an owner other than the
            // signed-in user means a shared file, and the user's own files get PLACE_NONE.
            virusBar.setPlace(isSearchResult ? VirusBarView.VirusBarPlace.PLACE_SEARCH : (!TextUtils.equals(ownerId, UserUtils.getId()) ? VirusBarView.VirusBarPlace.PLACE_SHARES : VirusBarView.VirusBarPlace.PLACE_NONE));
            virusBar.setVirusDetected(isVirus);
            virusBar.setFileId(ownerId);

            boolean isSynch = cursor.needsSync();

            // A cached export copy means the file is already on the device, so neither the save
            // label nor the save section is offered.
            boolean hasExportFile = CacheUtils.getExportFile(cursor.getSourceId(), cursor.getName(), false) != null;
            // For example, a global non-user item that needs no sync and has no export copy shows
            // the save label with the app name; every other item shows the open label.
            boolean showSave = isSearchResult && !isSynch && !hasExportFile;
            ViewUtils.setText(openButton, showSave ? getString(R.string.details_save, getString(R.string.app_base_name))
                    : getString(R.string.file_details_open));
            ViewUtils.setVisible(offlineIcon, isSynch);
            // Items that need sync show the offline icon and the folder of their local copy, or no
            // text when no local path is known. Otherwise a synchronized item that is not being
            // exported shows its download manager status, which can bring the progress area back
            // after a rebind.
            if (isSynch) {
                String localPath = cursor.getLocalPath();
                ViewUtils.setText(localPathView, !TextUtils.isEmpty(localPath) ? new File(localPath).getParent() : null);
            } else if (cursor.isSynchronized() && !isExporting(cursor.getResolvedSourceId())) {
                DownloadManagerWrapper.DownloadStatus status = DownloadManagerWrapper.getInstance().getDownloadStatus(cursor.getResolvedSourceId());
                showDownloadProgress(status.downloadedBytes, status.totalBytes);
            }
            ViewUtils.setVisible(saveSection, isSynch && !hasExportFile);

            // Read through the getter, so a subclass that overrides getActionButton decides which
            // button is bound here.
            ProgressActionButton actionButton = getActionButton();
            if (actionButton != null) {
                ViewUtils.setVisible(actionButton, true);
                ProgressStates.bindActionButton(actionButton, cursor);
            }
        }
    }

    /**
     * Prefers the item's local path and falls back to a cached export copy. A global non-user item
     * with neither is downloaded rather than opened. Otherwise a view intent built from the file
     * name and MIME type only checks that some installed activity can handle it. If none can, a
     * toast says so; if one can, ProcessFileCallback opens the fragment's current item on the UI
     * thread.
     */
    public static void openFile(DetailsPreviewFragment fragment, ContentsCursor item) {
        String filePath = item.getLocalPath();
        if (!LocalFileUtils.exists(filePath)) {
            File file = CacheUtils.getExportFile(item.getSourceId(), item.getName(), false);
            filePath = file != null ? file.getAbsolutePath() : null;
        }

        if (TextUtils.isEmpty(filePath) && item.isGlobalNonUser()) {
            fragment.downloadOrExport(item, false);
        } else {
            String fileName = item.getName();
            String mimeType = item.getMimeType();
            Intent intent = IntentUtils.createFileIntent(new File(fileName), mimeType);
            PackageManager packageManager = IntentUtils.getPackageManager2();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            if (list.isEmpty()) {
                ViewUtils.showToast(R.string.no_app_for_view_file);
            } else {
                PackageUtils.runInUIThread(new ProcessFileCallback(fragment, fragment));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.info("DetailsPreviewFragment", "onCreateView for " + this.toString());

        return inflater.inflate(R.layout.fragment_details_preview, container, false);
    }

    /**
     * Tells a hosting activity that implements BooleanCallback that the screen has stopped, always
     * with true.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() instanceof BooleanCallback) {
            ((BooleanCallback) getActivity()).onResult(true);
        }
    }

    /**
     * Shows the item now current in the cursor; the views are bound from it by updateUI.
     */
    protected void updateContents(ContentsCursor cursor, boolean refresh) {
        // Neither argument is read; the item shown comes from getCurrentCursor.
        updateUI();
    }

    /**
     * Binds the views again from the current item.
     */
    protected void refreshViews() {
        updateUI();
    }

    /**
     * Hides and zeroes the progress area, restores the open button with its open label, and clears
     * the ContentsLogic listener. The final updateUI can show progress again if the download
     * manager still reports a status for a synchronized item.
     */
    protected void resetDownloadUi() {
        ViewUtils.setVisible(progressLayout, false);
        ViewUtils.setText(openButton, R.string.file_details_open);
        ViewUtils.setVisible(openButton, true);
        progressBar.setProgress(0);
        ViewUtils.setText(progressText, "");
        ContentsLogic.getInstance().setListener(null);
        updateUI();
    }
}
