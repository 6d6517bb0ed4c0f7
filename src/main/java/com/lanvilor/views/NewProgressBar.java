/*
 * A download progress view that inflates its own bar, text and cancel icon after XML inflation,
 * applying an optional progress drawable, text colour and cancel image read from attributes.
 * Attributes are read in the constructors and applied in onFinishInflate, once the child views
 * exist. While attached, it listens on the local broadcast manager for download progress and
 * status broadcasts, turning progress into bar and text updates and statuses into waiting messages
 * or a reset.
 */
package com.lanvilor.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.ViewUtils;

import network.ConnectivityChecker;

/**
 * File download progress bar.
 */
public class NewProgressBar extends RelativeLayout {
	
	/**
	 * Default for every missing extra, so a broadcast without sizes or status reads 0.
	 */
	public static final int initialValue = 0;
	private ProgressBar progressBar;
	private TextView downloadingText;
	private ImageView cancelImageView;
	protected int progressDrawableRes;
	protected int downloadTextColor;
	protected int cancelImageSrc;
	
	//receiver for download
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		
		
		// Both actions carry the same extras; the status is read for every broadcast but only used
		// for status actions.
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String sourceId = intent.getStringExtra("source_id");
			
			long loadedSize = intent.getLongExtra("loaded_size", initialValue);
			long maxSize = intent.getLongExtra("max_size", initialValue);
			int downloadStatus = intent.getIntExtra("status", initialValue);
			
			if (intent.getAction().equals("download_progress")) {
				// TextUtils.equals with null is true only when sourceId is also null, so updates
				// apply only to broadcasts without a source_id extra.
				if (TextUtils.equals(null, sourceId)) {
					updateProgress(loadedSize, maxSize);
				}
			} else if (intent.getAction().equals("download_status")) {
				if (TextUtils.equals(null, sourceId)) {
					updateDownloadState(downloadStatus);
				}
			}
			
		}

	};
	
	/**
	 * Unset attributes read as -1, which onFinishInflate treats as keep the layout default.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NewProgressBarAttrs);
			progressDrawableRes = typedArray.getResourceId(R.styleable.NewProgressBarAttrs_progressDrawable, -1);
			// The default -1 collides with opaque white, so white cannot be set through this
			// attribute.
			downloadTextColor = typedArray.getColor(R.styleable.NewProgressBarAttrs_downloadTextColor, -1);
			cancelImageSrc = typedArray.getResourceId(R.styleable.NewProgressBarAttrs_cancelImageSrc, -1);
			typedArray.recycle();
		}
	}

	public NewProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public NewProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	/**
	 * An empty ratio is shown while nothing has been loaded, and the bar is switched to
	 * determinate before its progress is set.
	 */
	public void updateProgress(long loadedSize, long maxSize) {
		ViewUtils.setText(downloadingText, PackageUtils.getAppContext().getString(R.string.downloading_progress_info, (loadedSize > 0) ? ConvertUtils.formatSizeRatio(loadedSize, maxSize) : ""));
		progressBar.setIndeterminate(false);
		progressBar.setProgress(ConvertUtils.percent(loadedSize, maxSize));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!this.isInEditMode()) {
			final IntentFilter filter = new IntentFilter();
			filter.addAction("download_status");
			filter.addAction("download_progress");
			
			// Registration is skipped in the layout editor, where the local broadcast manager is
			// not used.
			PackageUtils.getLocalBroadcastManager().registerReceiver(downloadReceiver, filter);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters the receiver that onAttachedToWindow registered, so no broadcasts reach a
		// detached view.
		PackageUtils.getLocalBroadcastManager().unregisterReceiver(downloadReceiver);
		super.onDetachedFromWindow();
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflates the child views into this layout; the fields below must be found after this
		// call.
		RelativeLayout.inflate(getContext(), R.layout.view_apk_progress_bar, this);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBarUsedSpace);
		downloadingText = (TextView) findViewById(R.id.downloadingText);
		cancelImageView = (ImageView) findViewById(R.id.cancelDownload);
		
		//update custom params
		if (progressDrawableRes > -1) {
			// Only a resource id from the attribute replaces the layout's progress drawable.
			Drawable drawable = getResources().getDrawable(progressDrawableRes);
			if (drawable != null) {
				progressBar.setProgressDrawable(drawable);
			}
		}
		
		// -1 means the color attribute was not set; opaque colors are negative ints
		if (downloadTextColor != -1) {
			downloadingText.setTextColor(downloadTextColor);
		}
		
		// The cancel icon from the attribute replaces the layout's image only when a resource was
		// given.
		if (cancelImageSrc > -1 ) {
			Drawable drawable = getResources().getDrawable(cancelImageSrc);
			if (drawable != null) {
				cancelImageView.setImageDrawable(drawable);
			}
		}
	}
	
	/**
	 * Maps the integer status to a DownloadState; states not listed below leave the view
	 * unchanged.
	 */
	private void updateDownloadState(final int downloadState) {
		DownloadState downloadStatus = DownloadState.getDownloadState(downloadState);
		switch (downloadStatus) {
		case WAIT_FOR_CONNECT:
			// Wording depends on whether downloads wait for Wi-Fi only or for any connection.
			String waitingFor = PackageUtils.getString(ConnectivityChecker.isWifiOnly() ? R.string.waiting_for_wifi : R.string.waiting_for_connection);
			downloadingText.setText(waitingFor);
			break;
		case IN_QUEUE:
			// In Wi-Fi-only mode a queued download shows the Wi-Fi waiting text and stops here.
			if (ConnectivityChecker.isWifiOnly()) {
				downloadingText.setText(PackageUtils.getString(R.string.waiting_for_wifi));
				break;
			}
		// Queued downloads without the Wi-Fi-only limit fall through here, so both reset the bar
		// to 0 of 100 with an empty size text.
		case INIT:
			updateProgress(0, 100);
			break;
		}
	}
	
	
}
