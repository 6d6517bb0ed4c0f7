/*
 * Handler bound to a given Looper, optionally with a message Callback.
 */
package app.ipc;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {

	public LooperHandler(Looper looper) {
		super(looper);
	}

	public LooperHandler(Looper looper, Handler.Callback callback) {
		super(looper, callback);
	}
}
