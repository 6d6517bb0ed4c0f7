/*
 * Tracks exports of cloud files into the local export cache and reports how each one ends. One
 * shared controller keeps an entry per source id in a concurrent map. export() registers the entry
 * and checks the network, then startLoad() either finds the download already finished or hands the
 * file to a background ExportFilesRunnable. exportCloudFile() queues the download and listens for
 * "download_status" broadcasts for that id. Starting and progress statuses drive the progress
 * dialog, while a completed or stopped status goes to a handler that, on the UI thread, drops the
 * entry, closes the dialog, calls the caller's callback and sends a local broadcast.
 */
package com.lanvilor.controllers;

import text.MessageBuilder;

import app.actions.ExportFilesRunnable;
import app.dialogs.DownloadFileFragment;
import app.dialogs.ExportFilePreviewFragment;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvilor.activities.BaseActivity;
import com.lanvilor.app.R;
import com.lanvilor.cache.CacheUtils;
import com.lanvilor.cache.FileCache;
import com.lanvilor.client.CloudFile;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.download.core.DownloadType;
import com.lanvilor.sdk.wrapper.utils.FileUtils;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.ViewUtils;

import app.download.manager.DownloadManagerWrapper;
import app.download.manager.FileDownloadInfo;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unused")
public class ExportFileController {

	/**
	 * Local broadcast actions sent when an export ends; each intent carries the file's source id
	 * under EXTRA_SOURCE_ID.
	 */
	public static final String ACTION_EXPORT_COMPLETE = "action_export_complete";
	public static final String ACTION_EXPORT_ERROR = "action_export_error";
	public static final String ACTION_EXPORT_CANCELLED = "action_export_cancelled";
	public static final String EXTRA_SOURCE_ID = "source_id";

	private static final String TAG = "ExportFileController";

	private static ExportFileController mInstance = null;

	/**
	 * Keyed by CloudFile source id, one entry per export in flight; a second export() for the same
	 * id replaces the entry. It is written from the caller's thread and from background and
	 * UI-thread runnables, hence the concurrent map.
	 */
	private final ConcurrentHashMap<String, ExportFileInfo> sExportFileInfoMap = new ConcurrentHashMap<>();

	/**
	 * Null when there is no current activity; every caller here checks for null before use.
	 */
	@Nullable
	public static FragmentManager getFragmentManager() {
		FragmentActivity activity = BaseActivity.getCurrentActivity();
		return activity != null ? activity.getSupportFragmentManager() : null;
	}

	/**
	 * Lazily creates the single instance; the second null check inside the lock stops a thread
	 * that waited on the lock from creating another.
	 */
	public static ExportFileController getInstance() {
		if (mInstance == null) {
			synchronized (ExportFileController.class) {
				if (mInstance == null) {
					mInstance = new ExportFileController();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Dismisses the shared "DownloadFileFragment" only if it shows this export's source id, so a
	 * dialog opened for another file stays up.
	 */
	private static void hideDialog(ExportFileInfo exportFileInfo) {
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			DownloadFileFragment fragment = (DownloadFileFragment) fragmentManager
					.findFragmentByTag("DownloadFileFragment");

			if (fragment != null) {
				if (TextUtils.equals(fragment.getSourceId(),
						exportFileInfo.cloudFile.getSourceId())) {
					fragment.dismissDialog();
				}
			}
		}
	}

	/**
	 * True while a download for this source id is queued, running, paused or waiting (not once it
	 * has completed). export() then skips starting a new load.
	 */
	private static boolean isExportStarted(@NonNull ExportFileInfo exportFileInfo) {

		// Returns the download manager's isDownloadFinished result for the file's source id; when
		// true, export() starts nothing and keeps the entry it just registered.
		DownloadManagerWrapper downloadManagerWrapper = DownloadManagerWrapper.getInstance();

		return downloadManagerWrapper.isDownloadFinished(exportFileInfo.cloudFile.getSourceId());
	}

	private void onExportCancelled(@NonNull final ExportFileInfo exportFileInfo) {
		PackageUtils.runInUIThread(new Runnable() {
			@Override
			public void run() {
				// The entry is removed before the callback and broadcast run, so isExporting()
				// already returns false when listeners react.
				sExportFileInfoMap.remove(exportFileInfo.cloudFile.getSourceId());

				hideDialog(exportFileInfo);
				if (exportFileInfo.exportFileCallback != null) {
					exportFileInfo.exportFileCallback.exportCancelled();
				}
				Intent intent = new Intent(ACTION_EXPORT_CANCELLED);
				intent.putExtra(EXTRA_SOURCE_ID, exportFileInfo.cloudFile.getSourceId());

				PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);
			}
		});
	}

	/**
	 * Runs on the UI thread through runInUIThreadThrottle with a 200 ms delay and a key built from
	 * the source id, so calls for different files are keyed apart.
	 */
	private static void showDialog(@NonNull final ExportFileInfo exportFileInfo) {
		PackageUtils.runInUIThreadThrottle(new Runnable() {
			@Override
			public void run() {
				FragmentManager fragmentManager = getFragmentManager();
				if (fragmentManager != null) {

					CloudFile cloudFile = exportFileInfo.cloudFile;
					boolean isExportPreview = exportFileInfo.isExportPreview;
					boolean showDownloadProgress = exportFileInfo.showDownloadProgress;

					String sourceId = cloudFile.getSourceId();

					DownloadManagerWrapper downloadManagerWrapper = DownloadManagerWrapper.getInstance();
					DownloadFileFragment fragment = null;

					boolean isFinished = downloadManagerWrapper.isDownloadFinished(sourceId);
					// The dialog is considered for remote files, or for local ones whose download
					// has finished; for example, a local file that is still downloading gets show
					// == false and its dialog is hidden.
					boolean show = isFinished || !cloudFile.isLocalFile();

					if (show) {
						Log.debug("DownloadFileFragment", "show");

						// Committing a transaction after the state is saved throws
						// IllegalStateException, so nothing is added then, and the null fragment
						// leads to hideDialog below.
						if (!fragmentManager.isStateSaved()) {
							fragment = (DownloadFileFragment) fragmentManager
									.findFragmentByTag("DownloadFileFragment");

							// An existing fragment under the tag is reused as is, even if it was
							// built for another file.
							if (fragment == null) {
								ExportFilePreviewFragment.ExportFilePreviewFragmentBuilder builder = new ExportFilePreviewFragment.ExportFilePreviewFragmentBuilder();
								builder.setSourceId(cloudFile.getSourceId());
								builder.setName(cloudFile.getName());
								builder.setMimeType(cloudFile.getMimeType());
								builder.setShowDownloadProgress(showDownloadProgress);
								builder.setExportFilePreview(isExportPreview);

								fragment = builder.build();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.add(fragment, "DownloadFileFragment");
								fragmentTransaction.commit();
							}
						}
					}
					// Reached when the dialog must not show, state was saved, or show was false;
					// any matching dialog is closed instead.
					if (fragment == null) {
						hideDialog(exportFileInfo);
					}
				}
			}
		}, MessageBuilder.create("ExportFileController.showDialog.").append(exportFileInfo.cloudFile.getSourceId()).toString(), 200L);
	}

	/**
	 * Shorthand that shows download progress, leaves showIfReady off and passes no callback.
	 */
	public void export(@NonNull ContentsCursor contentsCursor, boolean isPreview) {
		export(contentsCursor, true, isPreview, false, null);
	}

	/**
	 * Queues a hidden download of the file into its export path and turns the download statuses
	 * for its source id into controller events. If CacheUtils returns no export file, nothing is
	 * queued and no receiver is registered.
	 */
	public void exportCloudFile(final CloudFile cloudFile, boolean isPreview, boolean previewOnly) {
		final String sourceId = cloudFile.getSourceId();

		File file = CacheUtils.getExportFile(sourceId, cloudFile.getName(), true);
		if (file != null) {

			// previewOnly only matters when isPreview is true: (false, any) gives TYPE_4SHARED,
			// (true, true) gives TYPE_4SHARED_PREVIEW_ONLY, and (true, false) gives
			// TYPE_4SHARED_PREVIEW.
			DownloadType downloadType = DownloadType.TYPE_4SHARED;
			if (isPreview) {
				if (previewOnly) {
					downloadType = DownloadType.TYPE_4SHARED_PREVIEW_ONLY;
				} else {
					downloadType = DownloadType.TYPE_4SHARED_PREVIEW;
				}
			}
			final FileDownloadInfo downloadInfo = new FileDownloadInfo(sourceId, file.getName(), file.getParent(), downloadType);
			File previewFile = CacheUtils.getPreviewFile(cloudFile, isPreview);
			// The analytics event is sent only when a preview copy already exists in the cache.
			if (previewFile != null) {
				GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.FILE_OPERATION_TRACKER,
						"File operation",
						"Download - Copy from cache",
						FileUtils.getUpperExtension(cloudFile.getName()));
			}

			// The cached preview file, which may be null, is handed to the download as its cache
			// file.
			downloadInfo.setCacheFile(previewFile);
			downloadInfo.setHidden(true);


			// The receiver is registered before queueDownload, so statuses broadcast as soon as
			// the download is queued can still reach it.
			PackageUtils.runOnReceivedOnce(null, "download_status", new PackageUtils.ReceiverRunnable() {
				@Override
				public void run() {
					Intent intent = getIntent();
					// Statuses for other source ids are ignored, and a missing status extra reads
					// as 0.
					if (intent != null && TextUtils.equals(intent.getStringExtra("source_id"), sourceId)) {

						final String fileName = intent.getStringExtra("filename");
						int status = intent.getIntExtra("status", 0);
						switch (DownloadState.getDownloadState(status)) {
							case COMPLETED: {
								// Only the completed and stopped cases call setReceived; starting
								// and progress statuses leave the receiver listening.
								setReceived();

								PackageUtils.runInBackground(new Runnable() {
									@Override
									public void run() {
										FileCache.getInstance().refresh(fileName, FileCache.CacheType.EXPORT);
										onExportComplete(sourceId);
									}
								});
								break;
							}
							case STOPPED: {
								setReceived();

								PackageUtils.runInBackground(new Runnable() {
									@Override
									public void run() {
										// A stopped download drops its cached export file, then
										// ends as a cancel or an error depending on the entry's
										// flag; with no entry, nothing is reported.
										FileCache.getInstance().remove(fileName, FileCache.CacheType.EXPORT);

										ExportFileInfo exportFileInfo = sExportFileInfoMap.get(sourceId);
										if (exportFileInfo != null) {
											// isCancelling is set by prepareToCancel(), which only
											// marks the entry and does not stop the download
											// itself.
											if (exportFileInfo.isCancelling) {
												onExportCancelled(exportFileInfo);
											} else {
												onExportError(exportFileInfo);
											}
										}
									}
								});
								break;
							}
							// Queued, initialising and waiting-for-connection statuses count as
							// starting; downloading and ready count as progress.
							case IN_QUEUE:
							case INIT:
							case WAIT_FOR_CONNECT: {
								onExportStarting(sourceId);
								break;
							}
							case DOWNLOADING:
							case READY: {
								onExportProgress(sourceId);
								break;
							}
						}
					}
				}
			});

			final DownloadManagerWrapper downloadManagerWrapper = DownloadManagerWrapper.getInstance();
			downloadManagerWrapper.queueDownload(downloadInfo);

			FileUtils.getExtension(downloadInfo.getFileName());
		}
	}

	/**
	 * volatile, so a write from one thread is seen by reads on other threads.
	 */
	private volatile boolean exportFinished = false;

	/**
	 * Told by the export dialog when it has closed on a finished, stopped or cancelled export. It
	 * may be told more than once for one export.
	 */
	public void setExportFinished() {
		exportFinished = true;
	}

	public boolean isExportFinished() {
		return exportFinished;
	}

	/**
	 * True from export() registering the entry until a completed, error or cancelled handler
	 * removes it, or until export() drops it after a failed start.
	 */
	public boolean isExporting(String sourceId) {

		return sExportFileInfoMap.get(sourceId) != null;
	}

	/**
	 * Does nothing if no export is registered for the id.
	 */
	public void prepareToCancel(String sourceId) {

		ExportFileInfo exportFileInfo = sExportFileInfoMap.get(sourceId);

		if (exportFileInfo != null) {
			exportFileInfo.isCancelling = true;
		}
	}

	/**
	 * Reads the cursor's current row into a CloudFile and delegates.
	 */
	public boolean startLoad(@NonNull final ContentsCursor contentsCursor, boolean isPreview) {

		CloudFile cloudFile = FileProcessor.readFile(contentsCursor);

		return startLoad(cloudFile, isPreview);
	}

	public void export(@NonNull final ContentsCursor contentsCursor, boolean showDownloadProgress,
									boolean isPreview, boolean showIfReady, ExportFileCallback exportFileCallback) {
		CloudFile cloudFile = FileProcessor.readFile(contentsCursor);

		export(cloudFile, showDownloadProgress, isPreview, showIfReady, exportFileCallback, false);
	}

	/**
	 * Each of these id-based lookups does nothing when the export is no longer registered, for
	 * example after it already ended.
	 */
	private void onExportComplete(String sourceId) {
		ExportFileInfo exportFileInfo = sExportFileInfoMap.get(sourceId);

		if (exportFileInfo != null) {
			onExportComplete(exportFileInfo);
		}
	}

	private void onExportError(String sourceId) {
		ExportFileInfo exportFileInfo = sExportFileInfoMap.get(sourceId);

		if (exportFileInfo != null) {
			onExportError(exportFileInfo);
		}
	}

	/**
	 * Progress opens the dialog whenever the export asked for progress; starting statuses also
	 * need showIfReady.
	 */
	private void onExportProgress(String sourceId) {
		ExportFileInfo exportFileInfo = sExportFileInfoMap.get(sourceId);

		if (exportFileInfo != null && exportFileInfo.showDownloadProgress) {
			showDialog(exportFileInfo);
		}
	}

	private void onExportStarting(String sourceId) {
		ExportFileInfo exportFileInfo = sExportFileInfoMap.get(sourceId);

		if (exportFileInfo != null && exportFileInfo.showDownloadProgress && exportFileInfo.showIfReady) {
			showDialog(exportFileInfo);
		}
	}

	/**
	 * Runs on the UI thread after a 500 ms delay, and sends its broadcast through
	 * sendLocalBroadcast rather than the broadcast manager used by the error and cancel paths.
	 */
	private void onExportComplete(@NonNull final ExportFileInfo exportFileInfo) {
		PackageUtils.runInUIThread(new Runnable() {
			@Override
			public void run() {
				sExportFileInfoMap.remove(exportFileInfo.cloudFile.getSourceId());

				hideDialog(exportFileInfo);
				if (exportFileInfo.exportFileCallback != null) {
					exportFileInfo.exportFileCallback.exportCompleted();
				}
				Intent intent = new Intent(ACTION_EXPORT_COMPLETE);
				intent.putExtra(EXTRA_SOURCE_ID, exportFileInfo.cloudFile.getSourceId());

				PackageUtils.sendLocalBroadcast(intent);
			}
		}, 500L);
	}

	/**
	 * Package-private; it reports an error the same way a cancel is reported, but calls
	 * exportError and sends ACTION_EXPORT_ERROR.
	 */
	void onExportError(@NonNull final ExportFileInfo exportFileInfo) {
		PackageUtils.runInUIThread(new Runnable() {
			@Override
			public void run() {
				sExportFileInfoMap.remove(exportFileInfo.cloudFile.getSourceId());

				hideDialog(exportFileInfo);
				if (exportFileInfo.exportFileCallback != null) {
					exportFileInfo.exportFileCallback.exportError();
				}
				Intent intent = new Intent(ACTION_EXPORT_ERROR);
				intent.putExtra(EXTRA_SOURCE_ID, exportFileInfo.cloudFile.getSourceId());

				PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);
			}
		});
	}

	/**
	 * Returns true when the download has already finished or a background export was started, and
	 * false only when no export file path can be obtained.
	 */
	public boolean startLoad(@NonNull final CloudFile cloudFile, boolean isPreview) {

		String sourceId = cloudFile.getSourceId();

		// A cache-key source id with a non-empty source link is swapped for the link, and the link
		// is then used for both the finished check and the export path.
		if (SandboxUtils.isCacheKey(sourceId) && !TextUtils.isEmpty(cloudFile.getSourceLink())) {
			sourceId = cloudFile.getSourceLink();
		}

		DownloadManagerWrapper downloadManagerWrapper = DownloadManagerWrapper.getInstance();

		if (downloadManagerWrapper.isDownloadFinished(sourceId)) {
			return true;
		} else {
			String name = cloudFile.getName();
			String mimeType = cloudFile.getMimeType();

			File file = CacheUtils.getExportFile(sourceId, name, true);
			if (file != null) {
				// For example, isPreview false with a streamable mime type gives showPreview true,
				// while the runnable still receives isPreview false.
				boolean showPreview = isPreview || MimeUtils.isStreamable(mimeType);
				CloudFile[] cloudFiles = {cloudFile};
				PackageUtils.runInBackground(new ExportFilesRunnable(cloudFiles, showPreview, isPreview));
				return true;
			}
		}

		return false;
	}

	public void export(@NonNull final CloudFile cloudFile, boolean showDownloadProgress,
									boolean isPreview, boolean showIfReady, ExportFileCallback exportFileCallback) {
		export(cloudFile, showDownloadProgress, isPreview, showIfReady, exportFileCallback, false);
	}

	/**
	 * The entry is registered before any check. With no network, or when no export file can be
	 * obtained, it is removed here. While a download of the file runs, its statuses report to the
	 * entry.
	 */
	public void export(@NonNull final CloudFile cloudFile, boolean showDownloadProgress,
									boolean isPreview, boolean showIfReady, ExportFileCallback exportFileCallback, boolean isExportPreview) {

		ExportFileInfo exportFileInfo = new ExportFileInfo();
		exportFileInfo.cloudFile = cloudFile;
		exportFileInfo.showIfReady = showIfReady;
		exportFileInfo.showDownloadProgress = showDownloadProgress;
		exportFileInfo.exportFileCallback = exportFileCallback;
		exportFileInfo.isExportPreview = isExportPreview;
		exportFileInfo.isCancelling = false;

		// The map key is always the file's own source id, even when startLoad switches to the
		// source link.
		sExportFileInfoMap.put(cloudFile.getSourceId(), exportFileInfo);

		// When the download is already finished, the entry stays registered, no load starts and
		// the callback is not called.
		if (!isExportStarted(exportFileInfo)) {

			if (ConnectionHelper.isNetworkAvailable(false)) {
				boolean isStarted = startLoad(cloudFile, isPreview);
				if (isStarted && exportFileCallback != null) {
					exportFileCallback.exportStarted();
				}
				if (!isStarted) {
					// The two-argument remove drops the entry only if it is still this one, so an
					// entry that a newer export() for the same id put in the meantime survives.
					sExportFileInfoMap.remove(cloudFile.getSourceId(), exportFileInfo);
				}

			} else {
				sExportFileInfoMap.remove(cloudFile.getSourceId(), exportFileInfo);
				if (exportFileCallback != null) {
					exportFileCallback.noInternetConnection();
				}
			}
		}
	}

	/**
	 * Caller hooks: export() calls noInternetConnection and exportStarted directly, while
	 * completed, cancelled and error arrive later on the UI thread.
	 */
	public static interface ExportFileCallback {
		void noInternetConnection();

		void noPermissions();

		void exportStarted();

		void exportCompleted();

		void exportCancelled();

		void exportError();
	}

	/**
	 * No-op defaults for callers that override only some hooks; only the missing-connection case
	 * shows a toast.
	 */
	public static class BaseExportFileCallback implements ExportFileCallback {
		@Override
		public void noInternetConnection() {
			ViewUtils.showToast(R.string.no_connection);
		}

		@Override
		public void noPermissions() {
		}

		@Override
		public void exportStarted() {
		}

		@Override
		public void exportCompleted() {
		}

		@Override
		public void exportCancelled() {
		}

		@Override
		public void exportError() {
		}
	}

	/**
	 * Per-export settings stored in the map; the private constructor means only this controller
	 * creates entries.
	 */
	static class ExportFileInfo {

		CloudFile cloudFile;
		boolean showIfReady;
		boolean showDownloadProgress;
		ExportFileCallback exportFileCallback;
		boolean isExportPreview;
		boolean isCancelling;

		private ExportFileInfo() {
		}
	}

	/**
	 * Dismisses the shared dialog whatever source id it shows.
	 */
	public static void hideDialog() {
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			DownloadFileFragment fragment = (DownloadFileFragment) fragmentManager
					.findFragmentByTag("DownloadFileFragment");

			if (fragment != null) {
				fragment.dismissDialog();
			}
		}
	}
}
