package com.nordetia.fakecall;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

public class TaskService extends IntentService {

	private static final String TAG = "TASK_SERVICE_TEST";
	private ObserverVolume observer;

	public TaskService() {
		super("TaskService");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Registers the volume observer on all system settings, descendant URIs included, in place
		// of the one from an earlier start.
		if (observer != null)
			getApplicationContext().getContentResolver()
					.unregisterContentObserver(observer);
		observer = new ObserverVolume(getApplicationContext(), new Handler());
		getApplicationContext().getContentResolver()
				.registerContentObserver(Settings.System.CONTENT_URI, true,
						observer);
		// The IntentService implementation is not called here, so onHandleIntent never receives
		// intents and the sticky service keeps running, restarted if killed.
		return START_STICKY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the observer from the latest start is still registered.
		if (observer != null)
			getApplicationContext().getContentResolver()
					.unregisterContentObserver(observer);
	}
}
