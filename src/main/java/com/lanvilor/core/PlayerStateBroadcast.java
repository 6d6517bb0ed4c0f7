/*
 * Runnable that sends the given player state as the int extra state in a local state_changed
 * broadcast, which MediaPlayerReceiver listens for.
 */
package com.lanvilor.core;

import android.content.Intent;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

final class PlayerStateBroadcast implements Runnable {
	private int state;

	PlayerStateBroadcast(MediaPlayerService service, int state) {
		this.state = state;
	}

	@Override
	public final void run() {
		Intent intent = new Intent("state_changed");
		intent.putExtra("state", this.state);
		PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);
	}
}
