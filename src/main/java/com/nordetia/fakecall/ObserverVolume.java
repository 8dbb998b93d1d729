package com.nordetia.fakecall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;

import java.util.Calendar;

/**
 * On a change notification, schedules a fake call broadcast if the notification stream volume is
 * at least 2 above vol_prev, its value when the observer was made.
 */
public class ObserverVolume extends ContentObserver {

	private static final String TAG = "OBSERVER_VOLUME";
	int vol_current = 2;
	private int vol_prev;
	/**
	 * Cleared once a call is scheduled, so each instance schedules at most once.
	 */
	private boolean run = true;
	
	private Context ctx;
	public ObserverVolume(Context context, Handler handler) {
		super(handler);
		ctx = context;
		vol_prev = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	}
	
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		
		if(run) {
			runApp();
		}
	}
	 
	@Override
	public void onChange(boolean selfChange) {
		// The two-argument overload already runs, so the block below only checks the volume again
		// when no call was scheduled.
		onChange(selfChange, null);
		
		if(run) {
			runApp();
		}
		
	}
	
	private void runApp() {
		AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		vol_current = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);					
			
		if(vol_current - vol_prev>=2) {
			run = false;
			
			alertMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(ctx, AlarmReceiver.class);
			intent.setAction("test2");
			intent.putExtra(AlarmReceiver.TYPE, AlarmReceiver.CALL);
			intent.putExtra(AlarmReceiver.VIBRATION, false);
			intent.putExtra(AlarmReceiver.SOUND, true);
			intent.putExtra(AlarmReceiver.NAME, "Private Number");
			intent.putExtra(AlarmReceiver.NUMBER, "Unknown");
		
			alertCal = Calendar.getInstance();
			// The alarm fires 5 seconds from now. RTC_WAKEUP wakes the device if it is asleep.
			alertCal.setTimeInMillis(System.currentTimeMillis() + 5000);
			// The request code comes from the current time, so each PendingIntent is distinct
			// rather than replacing an earlier one. The cast keeps only the low 32 bits.
			int id_t = (int) System.currentTimeMillis();
		
			alarmIntent = PendingIntent.getBroadcast(ctx, id_t, intent, 999);
		
			alertMgr.set(AlarmManager.RTC_WAKEUP, alertCal.getTimeInMillis(), alarmIntent);
					
		}		
	}
	
    private AlarmManager alertMgr;
	private PendingIntent alarmIntent;
	private Calendar alertCal;	
	
}
