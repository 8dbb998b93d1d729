/*
 * Fragment where the user sets up a fake incoming call and schedules it. Name, number and photo
 * come from the text fields or from a contact picked through onActivityResult. Delay, repeats and
 * interval come from RepeatsDialog, and vibration and sound come from check boxes. Pressing create
 * copies all of these in getData and registers one RTC_WAKEUP alarm per repeat that broadcasts to
 * AlarmReceiver. Each scheduled alarm is also reported to the host activity through sendTask. The
 * third check box starts or stops TaskService and saves that choice so isServiceRun can restore
 * it.
 */
package com.nordetia.fakecall;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class Call extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "CALL_TEST";

	/**
	 * Request code that onActivityResult checks to recognise the contact picker's reply.
	 */
	private static final int CONTACT_RESULT = 111;

	/**
	 * Preference keys. ANDROID_VERSION is also written by AndroidDialog when a style is selected.
	 */
	public static final String BACKGROUND_SERVICE = "background_service";
	public static final String ANDROID_VERSION = "android_version";

	private ImageView call_img_pic;
	private TextView call_ed_txt_name;
	private TextView call_ed_txt_number;

	private ImageView call_btn_contact;
	private ImageView call_btn_times;
	private ImageView call_btn_create;
	private ImageView call_btn_android;

	private CheckBox call_checkbox_vibration;
	private CheckBox call_checkbox_sound;
	private CheckBox call_checkbox_volume;

	private RepeatsDialog dialog;
	private AndroidDialog dialog_android;
	InterstitialAd mInterstitialAd;

	// params
	private String param_name = "";
	private String param_number = "";
	private String param_photo_uri = "";
	private boolean param_vibration = false;
	private boolean param_sound = false;

	private int param_time_hour;
	private int param_time_min;
	private int param_time_sec;
	private int param_repeats;
	private long param_interval;

	private MyPreferences preference;

	private Calendar alertCal;
	private AlarmManager alertMgr;
	private PendingIntent alarmIntent;
	int id_t;
	private FragmentToActivity sendMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so mInterstitialAd already exists when onActivityResult checks
		// it.
		loadAdMobAd();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement FragmentToActivity. The cast fails at attach time
			// rather than when the first alarm is created.
			sendMsg = (FragmentToActivity) activity;
		} catch (ClassCastException ex) {
			throw new ClassCastException(activity.toString()
					+ " must implement sendTask()");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.layout_fragment_call, container,
				false);

		call_img_pic = (ImageView) view.findViewById(R.id.call_image_view_pic);
		call_ed_txt_name = (TextView) view
				.findViewById(R.id.call_ed_txt_name);
		call_ed_txt_number = (TextView) view
				.findViewById(R.id.call_ed_txt_number);

		call_btn_contact = (ImageView) view
				.findViewById(R.id.call_btn_contacts);
		call_btn_create = (ImageView) view.findViewById(R.id.call_btn_create);
		call_btn_times = (ImageView) view.findViewById(R.id.call_btn_times);
		call_btn_android = (ImageView) view
				.findViewById(R.id.call_btn_android);

		call_checkbox_vibration = (CheckBox) view
				.findViewById(R.id.call_checkbox_vibration);
		call_checkbox_sound = (CheckBox) view
				.findViewById(R.id.call_checkbox_sound);
		call_checkbox_volume = (CheckBox) view
				.findViewById(R.id.call_checkbox_volume);

		call_btn_contact.setOnClickListener(this);
		call_btn_times.setOnClickListener(this);
		call_btn_create.setOnClickListener(this);
		call_btn_android.setOnClickListener(this);

		call_checkbox_vibration.setOnCheckedChangeListener(this);
		call_checkbox_sound.setOnCheckedChangeListener(this);
		call_checkbox_volume.setOnCheckedChangeListener(this);

		// Both dialogs are created once per view and reused on every button press. getData reads
		// RepeatsDialog's current values when a call is created.
		dialog = new RepeatsDialog(getActivity());
		dialog_android = new AndroidDialog(getActivity());
		preference = new MyPreferences(getActivity());
		
		// Must run after the listeners are set. Checking the box fires onCheckedChanged, which
		// starts TaskService again and saves the preference again.
		isServiceRun();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (v.getId() == R.id.call_btn_contacts) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, CONTACT_RESULT);
		} else if (v.getId() == R.id.call_btn_android) {
			dialog_android.show();
		} else if (id == R.id.call_btn_create) {
			buildToast("Call Created");
			
			getData();

			// Every repeat uses this one Intent with action test. Only the request code differs
			// between the resulting PendingIntents.
			alertMgr = (AlarmManager) getActivity().getSystemService(
					Context.ALARM_SERVICE);
			Intent intent = new Intent(getActivity(), AlarmReceiver.class);
			
			intent.setAction("test");

			intent.putExtra(AlarmReceiver.TYPE, AlarmReceiver.CALL);

			intent.putExtra(AlarmReceiver.VIBRATION, param_vibration);
			intent.putExtra(AlarmReceiver.SOUND, param_sound);

			intent.putExtra(AlarmReceiver.NAME, param_name);
			intent.putExtra(AlarmReceiver.NUMBER, param_number);
			intent.putExtra(AlarmReceiver.PHOTO, param_photo_uri);

			alertCal = Calendar.getInstance();

			// Zero and one repeat both schedule a single alarm at now plus the delay. For example,
			// a delay of 0 h 1 min 30 s fires at now + 90000 ms.
			if (param_repeats == 0 || param_repeats == 1) {

				alertCal.setTimeInMillis(System.currentTimeMillis() + time(0));
				// The request code is the current millisecond time truncated to int. The same
				// value is passed as the id of the Task given to sendTask.
				id_t = (int) System.currentTimeMillis();

				alarmIntent = PendingIntent.getBroadcast(getActivity(), id_t,
						intent, 999);

				alertMgr.set(AlarmManager.RTC_WAKEUP,
						alertCal.getTimeInMillis(), alarmIntent);
				// The reported time is the alarm's hour:minute:second without zero padding, for
				// example 9:5:7.
				sendMsg.sendTask(new Task(id_t, "CALL", alertCal.get(Calendar.HOUR_OF_DAY) + ":" + alertCal.get(Calendar.MINUTE) + ":" + alertCal.get(Calendar.SECOND)));

			} else {
				// Repeat i fires at now + delay + i × interval. With a 10 s delay, 3 repeats and a
				// 60000 ms interval, the alarms land at +10 s, +70 s and +130 s.
				for (int i = 0; i < param_repeats; i++) {
					alertCal.setTimeInMillis(System.currentTimeMillis()
							+ time(i));
					// distinct request code per repeat, so alarms don't replace each other
					id_t = (int) System.currentTimeMillis() + i;
					alarmIntent = PendingIntent.getBroadcast(getActivity(),
							id_t, intent, 999);
					alertMgr.set(AlarmManager.RTC_WAKEUP,
							alertCal.getTimeInMillis(), alarmIntent);
					sendMsg.sendTask(new Task(id_t, "CALL", alertCal.get(Calendar.HOUR_OF_DAY) + ":"
							+ alertCal.get(Calendar.MINUTE) + ":"
							+ alertCal.get(Calendar.SECOND)));
				}

			}

		} else if (id == R.id.call_btn_times) {
			dialog.show();
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The vibration and sound fields are read again by getData on create. The volume box, by
		// contrast, takes effect immediately.
		int id = buttonView.getId();

		if (id == R.id.call_checkbox_vibration) {
			param_vibration = isChecked;
		} else if (id == R.id.call_checkbox_sound) {
			param_sound = isChecked;
		} else if (id == R.id.call_checkbox_volume) {
			if (isChecked) {
				getActivity().startService(
						new Intent(getActivity(), TaskService.class));
				// The saved flag lets isServiceRun tick the box again the next time the view is
				// created.
				preference.savePreference(BACKGROUND_SERVICE, true);
			} else {
				getActivity().stopService(
						new Intent(getActivity().getApplicationContext(),
								TaskService.class));
				preference.savePreference(BACKGROUND_SERVICE, false);
			}
		}
		Log.d(TAG, "vibration: " + param_vibration + " sound: " + param_sound);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// Cleared before the result check, so a cancelled or failed pick leaves no old photo URI.
		// Name and number keep their earlier values.
		param_photo_uri = "";
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case CONTACT_RESULT:
				Cursor c = null;
				try {
					// The picked contact's id is the last segment of its URI and selects that
					// contact's phone rows. Only the first row is read, so a contact with several
					// numbers gives its first one.
					Uri uri = data.getData();
					String id = uri.getLastPathSegment();

					c = getActivity().getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ "=?", new String[] { id }, null);

					if (c.moveToFirst()) {
						param_name = c
								.getString(c
										.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						param_number = c
								.getString(c
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						param_photo_uri = c
								.getString(c
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
						Log.d(TAG, "photo uri: " + param_photo_uri);
					}

				} catch (Exception e) {

				} finally {
					// The finally block updates the views even if the query threw, using whatever
					// values were set before the failure.
					Log.e("finally", "1");
					if (c != null) {
						c.close();
					}
					call_ed_txt_name.setText(param_name);
					call_ed_txt_number.setText(param_number);

					// A contact with no phone rows leaves param_number unchanged. The toast shows
					// only when that value is empty.
					if (param_number.length() == 0) {
						Toast.makeText(getActivity(), "No phone number",
								Toast.LENGTH_SHORT).show();
					}
					
					
					// A contact without a photo yields a null PHOTO_URI, and the bundled
					// placeholder is shown instead.
					if (param_photo_uri == null || param_photo_uri.equals("")) {
						call_img_pic.setImageResource(R.drawable.photo_image_mini);
					} else {
						call_img_pic.setImageURI(Uri.parse(param_photo_uri));
					}

					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
				}
				
			}
		}

	}

	private void loadAdMobAd() {
		Log.e("load", "admob");
		mInterstitialAd = new InterstitialAd(getActivity());
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Loading a new ad after each close means the next contact pick can show one
				// again.
				requestNewInterstitial();
			}
		});

		// Create ad request.
		requestNewInterstitial();

	}

	private void requestNewInterstitial() {
		Log.e("request", "admob");
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Converts the delay to milliseconds and adds i intervals. For example, 1 h 2 min 3 s with i =
	 * 0 gives 3600000 + 120000 + 3000 = 3723000 ms.
	 */
	private long time(long i) {
		return (param_time_hour * 3600000 + param_time_min * 60000
				+ param_time_sec * 1000)
				+ (param_interval * i);
	}

	/**
	 * Runs before scheduling, so name and number typed into the fields override the values from a
	 * contact pick.
	 */
	private void getData() {

		param_name = call_ed_txt_name.getText().toString();
		param_number = call_ed_txt_number.getText().toString();

		param_time_hour = dialog.getTime_hour();
		param_time_min = dialog.getTime_minute();
		param_time_sec = dialog.getTime_sec();

		param_repeats = dialog.getRepeats();
		param_interval = dialog.getInterval();

		param_vibration = call_checkbox_vibration.isChecked();
		param_sound = call_checkbox_sound.isChecked();

	}

	private void isServiceRun() {
		// Only ticks the box. Leaving it unticked when the flag is false triggers no listener.
		if (preference.loadPreferenceBoolean(BACKGROUND_SERVICE) == true)
			call_checkbox_volume.setChecked(true);
	}
	
	private void buildToast(String title){
		Log.d(TAG, "toastfsnkfnaknflsak");
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)getActivity().findViewById(R.id.custom_toast_main));
		ImageView img = (ImageView) layout.findViewById(R.id.custom_toast_img);
		TextView txt = (TextView) layout.findViewById(R.id.custom_toast_txt);
		txt.setText(title);
		
		Toast toast = new Toast(getActivity());
		// Stretches the toast across the screen width at the bottom, offset 10 px on each axis.
		toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.BOTTOM, 10, 10);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
}
