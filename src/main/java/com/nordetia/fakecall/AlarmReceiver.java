/*
 * Fires a scheduled fake event. onReceive reads the event type and its options from the broadcast
 * extras and holds a screen-waking wake lock while it acts. It then either launches the Dialer
 * screen for a call or writes a message into the SMS inbox. Both paths end in buildNotification,
 * which posts a notification whose text and tap target depend on the type. The param fields are
 * set afresh in each onReceive and only carry values between the helper methods of that one call.
 * random_notification serves both as the notification id and as an extra passed to Dialer.
 */
package com.nordetia.fakecall;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "TASK_RECEIVER_TEST";

	/**
	 * Values of the TYPE extra. Any other value, including the default 0, makes onReceive only
	 * take and release the wake lock.
	 */
	public static final int CALL = 1;
	public static final int SMS = 2;
	
	/**
	 * Extra keys shared with Call, which schedules the broadcast, and with Dialer, which receives
	 * the call extras, so renaming one affects both ends.
	 */
	public static final String TYPE = "fake_type";
	public static final String VIBRATION = "fake_vibration";
	public static final String SOUND = "fake_sound";
	
	public static final String NAME = "fake_name";
	public static final String NUMBER = "fake_number";
	public static final String MSG = "fake_msg";
	
	public static final String PHOTO = "fake_photo";
	public static final String TIME_HOUR = "fake_time_hour";
	public static final String TIME_MIN = "fake_time_min";
	public static final String TIME_SEC = "fake_time_sec";
	public static final String REPEATS = "fake_repeats";
	public static final String INTERVAL = "fake_interval";
	public static final String NOTIFICATION_RANDOM = "notification_random";
	// params
	private int param_type = 0;
	private boolean param_vibration = false;
	private boolean param_sound = false;

	private String param_name = "";
	private String param_number = "";
	private String param_msg = "";
	private String param_photo_uri = "";

	private Calendar alertCal;
	private AlarmManager alertMgr;
	private PendingIntent alarmIntent;
	private NotificationCompat.Builder builder;
	private Intent intent;
	private Context ctx;
	private int type;
	int random_notification;
    private PowerManager.WakeLock wakeLock;
    private PowerManager pm;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.ctx = context;
		// The id lies in 0..99, so two events can draw the same id, and the later notification
		// then replaces the earlier one.
		random_notification = new Random().nextInt(100);
	
		pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // These flags turn the screen on when the lock is acquired and keep it on briefly after
        // release, so the event shows on a sleeping device.
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP 
                | PowerManager.FULL_WAKE_LOCK 
                | PowerManager.ON_AFTER_RELEASE, "wake_lock");
		
		type = intent.getIntExtra(TYPE, 0);
		param_vibration = intent.getBooleanExtra(VIBRATION, false);
		param_sound = intent.getBooleanExtra(SOUND, false);

		// getStringExtra returns null when an extra is absent. sendCall and sendSms call equals on
		// these values, so the sender has to supply NUMBER, and MSG for SMS.
		param_number = intent.getStringExtra(NUMBER);
		param_name = intent.getStringExtra(NAME);
		
		wakeLock.acquire();
	
		if (type == CALL) {
			param_photo_uri = intent.getStringExtra(PHOTO);
			sendCall();
		} else if (type == SMS) {
			param_msg = intent.getStringExtra(MSG);
			sendSms();

		}
		
		// The lock is released as soon as the activity start or the inbox insert returns, not when
		// the Dialer screen closes.
		if (wakeLock != null)
        {
            wakeLock.release();
            wakeLock = null;
        }
		
		Log.d("Reciver", "run vibration: " + param_vibration + " sound: " + param_sound);
	}

	private void sendCall() {

		// An empty number, for example from a contact picked without one, is shown as a label
		// instead.
		if (param_number.equals("")) {
			param_number = "Private Number";
		}

		Log.v("PHOT NULL?", "photo " + param_photo_uri);
		
		intent = new Intent(ctx.getApplicationContext(), Dialer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra(PHOTO, param_photo_uri);
		intent.putExtra(NAME, param_name);
		intent.putExtra(NUMBER, param_number);
		intent.putExtra(NOTIFICATION_RANDOM, random_notification);
		intent.putExtra(SOUND, param_sound);
		intent.putExtra(VIBRATION, param_vibration);
					
		// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
		ctx.startActivity(intent);
		buildNotification();
	}

	private void sendSms() {

		if (param_number.equals("")) {
			param_number = "555012345";
		}

		if (param_msg.equals("")) {
			param_msg = "Test message!";
		}

		// The row goes straight into the inbox through the SMS content provider. Its address and
		// body columns make the message appear as received from param_number.
		ContentValues values = new ContentValues();
		values.put("address", param_number); // sender's phone number
		values.put("body", param_msg); // sms message
		values.put("status", 0);
		ctx.getContentResolver().insert(Uri.parse("content://sms/inbox"),
				values);

		buildNotification();
	}


	public void buildNotification() {
		builder = new NotificationCompat.Builder(ctx);
			
		if (checkVersion()) {
			// For SMS a tap opens the system messaging app. For a call it opens StartActivity,
			// replacing the Dialer intent left in the field by sendCall.
			if (type == SMS) {
				builder.setContentTitle(param_name + " " + param_number);
				builder.setContentText(param_msg);
				builder.setSmallIcon(android.R.drawable.ic_dialog_email);

				intent = new Intent(Intent.ACTION_MAIN);
				intent.setType("vnd.android-dir/mms-sms");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else if (type == CALL) {
				builder.setContentTitle(param_name + " " + param_number);
				builder.setSmallIcon(android.R.drawable.sym_action_call);
				intent = new Intent(ctx, StartActivity.class);				
			}
		}
		
		// Sound and vibration are applied only to SMS notifications. For calls, both settings are
		// handed to Dialer as extras instead.
		if(param_sound == true){
			if(type == SMS){
				Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				builder.setSound(notificationSound);
			} 
		}

		if(param_vibration == true){
			if(type == SMS){
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
		}

		// With request code 0 and FLAG_UPDATE_CURRENT, every notification with the same target
		// intent shares one PendingIntent, whose extras are replaced by the latest ones.
		PendingIntent pending = PendingIntent.getActivity(ctx, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pending);

		NotificationManager notificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(random_notification, builder.build());
	}

	/**
	 * Returns true on any SDK level at or above ECLAIR_MR1.
	 */
	private boolean checkVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1
				|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

}
