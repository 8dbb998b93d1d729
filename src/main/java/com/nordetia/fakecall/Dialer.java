/*
 * Shows an incoming-call screen over the lock screen, using the caller details and alert settings
 * from the launching intent, and ends by answer, reject or back. Answering stops the ringtone and
 * vibration, opens DialView with the same details, the notification id and the ringer mode saved
 * at start, and silences the ringer. Reject and back stop the alerts and set the saved mode back,
 * and reject also posts a missed-call notification.
 */
package com.nordetia.fakecall;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

public class Dialer extends Activity implements OnClickListener {

	private ImageView btn_start;
	private ImageView btn_stop;
	
	private TextView number;
	private TextView name;
	private ImageView image;
	
	private String s_name;
	private String s_number;	
	
	/**
	 * Both come from intent extras and default to false, so an intent without them shows a silent,
	 * still call screen.
	 */
	private boolean param_vibration;
	private boolean param_sound;	
	
	private static final String TAG = "DIALOER_TEST";

	MediaPlayer mp;
	private AudioManager am;
	/**
	 * The ringer mode found when the call came in, set back when it ends.
	 */
	private int ringer_mode;
	
	Vibrator vibrator;
	
	Handler handler;
	
	private NotificationCompat.Builder builder;
	/**
	 * random_notification is the missed-call notification id, 0 when the extra is absent;
	 * android_version is a stored preference that picks the layout.
	 */
	private int random_notification, android_version;
	
	private MyPreferences preference;
	
	public static final String VIBRATION = "fake_vibration";
	public static final String SOUND = "fake_sound";	
	
	String photo;
	
	protected void onCreate(Bundle savedInstanceState) {

	    // Window features must be requested before any content view is set, so this runs ahead of
	    // super.onCreate and setContentView; the flags let the screen turn on and show over the
	    // lock screen.
	    Window window = this.getWindow();
	    window.requestFeature(Window.FEATURE_NO_TITLE);
	    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
		
		handler = new Handler();

		preference = new MyPreferences(getApplicationContext());
		
		android_version = preference.loadPreferenceInteger("android_version");
		
		photo = getIntent().getStringExtra("fake_photo");
		
		super.onCreate(savedInstanceState);

		// Value 0 uses activity_dialer_v3 for a non-empty photo URI and activity_dialer4
		// otherwise; value 1 uses activity_dialer_v2. MyPreferences returns 0 for a key never
		// saved.
		if(android_version==0) {
			if(photo!=null) {
				if(!photo.equals("")) {
					setContentView(R.layout.activity_dialer_v3);
				} else {
					setContentView(R.layout.activity_dialer4);
				}
			} else {
				setContentView(R.layout.activity_dialer4);
			}
		} else {
			if(android_version==1) setContentView(R.layout.activity_dialer_v2);
		}
		
		image = (ImageView)findViewById(R.id.dialog_image_photo);		
		
		btn_start = (ImageView)findViewById(R.id.dialoer_btn_start);
		btn_stop = (ImageView)findViewById(R.id.dialer_btn_stop);
		
		number = (TextView)findViewById(R.id.dialog_txt_number);
		name = (TextView)findViewById(R.id.dialog_txt_name);
		
		btn_start.setOnClickListener(this);
		btn_stop.setOnClickListener(this);		
		
		param_vibration = getIntent().getBooleanExtra(VIBRATION, false);
		param_sound = getIntent().getBooleanExtra(SOUND, false);
		
		s_name = getIntent().getStringExtra("fake_name");
		s_number = getIntent().getStringExtra("fake_number");
		random_notification = getIntent().getIntExtra("notification_random", 0);		
		
		name.setText(s_name);
		number.setText(s_number);		
		
		Log.d("dialer", "photo: " + photo);
		// A null or empty photo string falls back to the bundled thumbnail; any other string is
		// parsed as a URI.
		if(photo!=null) {
			if(!photo.equals("")) {
				image.setImageURI(Uri.parse(photo));
				image.setScaleType(ScaleType.CENTER_CROP);
			} else {
				Log.d("dialer", "else");
				image.setImageResource(R.drawable.thumb_typ_v2_big);
				image.setScaleType(ScaleType.CENTER_CROP);
			}
		} else {
			image.setImageResource(R.drawable.thumb_typ_v2_big);
			image.setScaleType(ScaleType.CENTER_CROP);
		}
		
		// Read before the sound branch forces normal mode, so it keeps the user's own mode for
		// reject, back and DialView to set back.
		ringer_mode = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
		if(param_sound) {
			am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			// The ringer is forced to normal so the ringtone can be heard. Reject and back set the
			// earlier mode again.
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

	        mp = MediaPlayer.create(Dialer.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

			mp.start();
			
			// Restarting on completion loops the ringtone until a button or back stops it.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			   public void onCompletion(MediaPlayer mp){
			      mp.start();
			   }
			});
		}
		
		if(param_vibration == true) {
			handler.post(r_vibrate);
		}			

	}
	
	/**
	 * Vibrates 700 ms and reposts every 1400 ms, giving 700 ms on and 700 ms off, until its
	 * callbacks are removed.
	 */
	final Runnable r_vibrate = new Runnable() {
		public void run() {
	       	vibrator.vibrate(700);
	       	handler.postDelayed(r_vibrate, 1400);
	    }
	};	

	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.dialer_btn_stop:

				Log.d(TAG, "stop");
				
				// mp and am are set together only in the sound branch, so a non-null mp also means
				// am is set before the saved mode is restored.
				if(mp!=null) {
					mp.stop();
					mp.reset();
					mp.release();
					am.setRingerMode(ringer_mode);
				}
			
				// If posting the notification throws IllegalArgumentException, the vibration is
				// stopped and the screen finished here.
				try {
					rebuildNotify();
				} catch(java.lang.IllegalArgumentException e) {
					if(param_vibration == true) {
						handler.removeCallbacks(r_vibrate);
						vibrator.cancel();
					}
					finish();
				}
				
				if(param_vibration == true) {
					handler.removeCallbacks(r_vibrate);
					vibrator.cancel();
				}
				
				finish();
				
			break;
			
			case R.id.dialoer_btn_start:
				
				if(mp!=null) {
					mp.stop();
					mp.reset();
					mp.release();
				}				
				
				if(param_vibration == true) {
					handler.removeCallbacks(r_vibrate);
					vibrator.cancel();
				}				
				
				// These keys match the ones DialView reads; RINGER carries the mode saved at start
				// so DialView can restore it on close.
				Intent intent = new Intent(Dialer.this, DialView.class);
				intent.putExtra("PHOTO", photo);
				intent.putExtra("NAME", s_name);
				intent.putExtra("NUMBER", s_number);					
				intent.putExtra("NOTIFY", random_notification);					
				intent.putExtra("RINGER", ringer_mode);
				startActivity(intent);
				
		        // The ringer is silenced while the answered call is shown. DialView sets it back
		        // to the RINGER mode when that screen is closed.
		        am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);						
				finish();
				
			break;
			
		}

	}

	/**
	 * Posting under an id already shown replaces that notification instead of adding another.
	 */
	public void rebuildNotify() {
		Log.v(TAG, " fs" + random_notification);
		builder = new NotificationCompat.Builder(getApplicationContext());
		builder.setContentTitle("Missed Call");
		builder.setContentText(s_name);
		builder.setSmallIcon(android.R.drawable.sym_call_missed);
	   
		NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(random_notification, builder.build());		
	}	

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Same cleanup as reject, without the missed-call notification.
	 */
	@Override
	public void onBackPressed() {
		
		if(param_vibration == true) {
			handler.removeCallbacks(r_vibrate);
			vibrator.cancel();
		}
		
		if(mp!=null) {
			mp.stop();
			mp.reset();
			mp.release();
			am.setRingerMode(ringer_mode);
		}
		
		finish();
	}
	
}
