/*
 * Shows CrashReporter's crash message as a long toast on its own looper thread.
 */
package com.peltaren.mob.track;

import android.os.Looper;
import android.widget.Toast;

/**
 * Thread displaying a Toast
 */
final class ToastThread extends Thread {
	@Override
	public final void run() {
		Looper.prepare();
		Toast.makeText(CrashReporter.appContext, CrashReporter.crashMessage, Toast.LENGTH_LONG).show();

		// Blocks until the looper quits, which this class never requests.
		Looper.loop();
	}
}
