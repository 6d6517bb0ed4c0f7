/*
 * Re-filters the service's playlist under the service lock, then stops and reports an unchanged
 * list when it ends up empty, refreshes the notification and reports a change when the current
 * item survives, and otherwise restarts through playOrStop.
 */
package com.lanvilor.core;

import android.text.TextUtils;

final class PlaylistRefresher implements Runnable {
	private MediaPlayerService service;

	PlaylistRefresher(MediaPlayerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// Locking on the service shares the monitor of its synchronized methods, so filtering and
		// the checks after it see one consistent playlist.
		synchronized (this.service) {
			String previousSource = this.service.playlist.getCurrentSource();
			this.service.populatePlayList();
			if (this.service.playlist.isEmpty()) {
				this.service.stop();
				this.service.notifyPlaylistChanged(false);
			} else if (TextUtils.equals(this.service.playlist.getCurrentSource(), previousSource)) {
				this.service.notificationManager.update(this.service.playlist.getCurrentCursor());
				this.service.notifyPlaylistChanged(true);
			} else {
				this.service.playOrStop();
			}
		}
	}
}
