package com.lanvilor.core;

import android.database.ContentObserver;
import android.os.Handler;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Posts the refilter off the handler's thread, since it lists folders and checks files.
 */
final class MediaPlayerService$1 extends ContentObserver {
	private MediaPlayerService service;

	MediaPlayerService$1(MediaPlayerService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public final void onChange(boolean selfUpdate) {
		MediaPlayerService service = this.service;
		PackageUtils.runInBackground(new MediaPlayerService$9(service));
	}
}
