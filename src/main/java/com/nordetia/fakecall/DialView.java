package com.nordetia.fakecall;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Screen shown once the fake call is answered. It shows the caller and a call timer that updates
 * every second.
 */
public class DialView extends Activity {
	
	private TextView name;
	private TextView time;
	private ImageView stop_button;	
	private ImageView photo;	
	
	private String s_photo;

	private String s_name;
	private String s_number;
	
	int notify;
	
	/**
	 * Set when the activity object is created, so the timer counts from when this screen opens.
	 */
	long startTime = System.currentTimeMillis();
	
	int i = 0;
	
	Handler handler;	
	AudioManager am;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  	
		
		setContentView(R.layout.dial_view);
		
		s_photo = getIntent().getStringExtra("PHOTO");
		s_name = getIntent().getStringExtra("NAME");
		s_number = getIntent().getStringExtra("NUMBER");
		notify = getIntent().getIntExtra("NOTIFY", 0);			
		
		initialize();
		
		// Starts the timer. The runnable reposts itself, so one post is enough.
		handler.post(r_time);
	}
	
	public void initialize() {
		handler = new Handler();
		
		name = (TextView)findViewById(R.id.t_name);
		time = (TextView)findViewById(R.id.t_time);
		
		photo = (ImageView)findViewById(R.id.photo);
		
		stop_button = (ImageView)findViewById(R.id.b_finish);
		
		stop_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreRinger();
				clearNotify();
				finish();
			}
		});
		
		name.setText(s_name + "\n" + s_number);

		Log.v("SPHOTO", "sphoto " + s_photo);

		// A null or empty photo string both fall back to the default drawable.
		if(s_photo!=null) {
			if(!s_photo.equals("")) {
				photo.setImageURI(Uri.parse(s_photo));
				photo.setScaleType(ScaleType.CENTER_CROP);				
			} else {
				Log.v("SPHOTO", "else");
				photo.setImageResource(R.drawable.photo_image);
				photo.setScaleType(ScaleType.CENTER_CROP);				
			}
		} else {
				photo.setImageResource(R.drawable.photo_image);
				photo.setScaleType(ScaleType.CENTER_CROP);				
		}
	}	

	final Runnable r_time = new Runnable() {
		public void run() {
			
			i++;
			
			// Elapsed milliseconds are formatted as a time of day in UTC, so no zone offset is
			// added. For example, 75000 ms shows as "01:15". Hours are not shown, so the display
			// wraps after 60 minutes.
			SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			time.setText(sdf.format(stoper()));
			
        	// Reposts itself every 1000 ms on the same handler.
        	handler.postDelayed(r_time, 1000);
        }
    };

	public long stoper() {
		// Milliseconds since startTime.
		return System.currentTimeMillis() - startTime;
	}	 
	
	/**
	 * Dialer sets the ringer to silent when the call is answered, so the mode it found before the
	 * call, from the RINGER extra, is set back here before closing. Without it, normal.
	 */
	public void restoreRinger() {
		am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(getIntent().getIntExtra("RINGER", AudioManager.RINGER_MODE_NORMAL));
	}

	@Override
	public void onBackPressed() {
		restoreRinger();
		super.onBackPressed();
	}

	/**
	 * Stops the timer, which would otherwise repost itself after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(r_time);
		super.onDestroy();
	}

	/**
	 * Cancels the notification whose id came in the NOTIFY extra. The default id is 0.
	 */
	public void clearNotify() {
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notify);	
	}
	
}
