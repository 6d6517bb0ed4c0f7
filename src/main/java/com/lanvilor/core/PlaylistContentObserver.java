/*
 * Content observer that, for every change on the registered playlist URI, hands a
 * PlaylistRefresher for the service to a background thread instead of refreshing on the handler's
 * thread.
 */
package com.lanvilor.core;

import android.database.ContentObserver;
import android.os.Handler;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

final class PlaylistContentObserver extends ContentObserver {
	private MediaPlayerService service;

	PlaylistContentObserver(MediaPlayerService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public final void onChange(boolean selfUpdate) {
		MediaPlayerService service = this.service;
		PackageUtils.runInBackground(new PlaylistRefresher(service));
	}
}
