/*
 * Stand-in for the CWAC WakefulIntentService library, which no package registry serves: a small
 * working replacement with the members the app calls. sendWakefulWork takes a partial wake lock and
 * starts the service; the service runs doWakefulWork on its worker thread and then lets the lock go.
 */
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {

	private static PowerManager.WakeLock lock;

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	/** Takes the lock, a new one when none is held, and starts the service. */
	public static void sendWakefulWork(Context context, Class<?> service) {
		synchronized (WakefulIntentService.class) {
			if (lock == null || !lock.isHeld()) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
			}
			lock.acquire();
		}
		context.startService(new Intent(context, service));
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			synchronized (WakefulIntentService.class) {
				if (lock != null && lock.isHeld()) {
					lock.release();
				}
			}
		}
	}
}
