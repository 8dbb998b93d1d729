/*
 * Builds fake SMS alarms: the sender name and number are typed in or picked from contacts, and the
 * delay, repeat count and interval come from RepeatsDialog. On a create tap, getData copies the
 * widgets and dialog into the param_ fields. time(i) turns them into an offset, and each offset
 * becomes an AlarmManager broadcast to AlarmReceiver with those values as extras. Each scheduled
 * alarm is then reported as a Task to the host activity through FragmentToActivity.sendTask.
 * onAttach requires the host activity to implement that interface, and onCreate starts loading the
 * interstitial ad that a create tap may show.
 */
package com.nordetia.fakecall;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

/**
 * Listens to its own buttons and checkboxes, branching on the view id in onClick and
 * onCheckedChanged.
 */
public class Sms extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "SMA_TEST";

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult; it only
	 * has to differ from other request codes this fragment uses.
	 */
	private static final int CONTACT_RESULT = 111;
	private ImageView sms_img_pic;
	private TextView sms_ed_txt_name;
	private TextView sms_ed_txt_number;
	private TextView sms_txt_message;
	private ImageView sms_btn_contact;
	private ImageView sms_btn_create;
	private ImageView sms_btn_time;
	private CheckBox sms_checkbox_vibration;
	private CheckBox sms_checkbox_sound;

	private FragmentToActivity sendMsg;

	/**
	 * Working copy of the form, refreshed by getData before every scheduling; a contact pick also
	 * writes param_name and param_number directly.
	 */
	private String param_name = "";
	private String param_number = "";
	private String param_msg = "";
	private int param_time_hour = 0;
	private int param_time_min = 0;
	private int param_time_sec = 0;
	private int param_repeats = 0;
	private long param_interval = 0;
	private boolean param_vibration = false;
	private boolean param_sound = false;

	/**
	 * Request code of the most recent PendingIntent, also used as the Task id; Tasks cancels an
	 * alarm by rebuilding the PendingIntent with this id.
	 */
	private int id;

	private RepeatsDialog dialog;

	// AlarmManager se usa para programar la ejecucion de una tarea futura
	private AlarmManager alertMgr;

	// PendingIntent se usa para referenciar a un intent futuro
	private PendingIntent alarmIntent;

	// Calendar ayuda a obtener informacion para almacenar la fecha y hora
	private Calendar alertCal;

	/**
	 * Creates the interstitial and reloads it after every close, so a later create tap can show a
	 * fresh ad.
	 */
	private void loadAdMobAd() {
		// Create the InterstitialAd and set the adUnitId.
		mInterstitialAd = new InterstitialAd(getActivity());
		mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Load the next interstitial.
				requestNewInterstitial();
			}
		});

		// Create ad request.
		requestNewInterstitial();
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				"SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();

		// Begin loading your interstitial.
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Set in onCreate, so onClick relies on onCreate having run before a create tap.
	 */
	InterstitialAd mInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadAdMobAd();

	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		try {
			// The cast fails at attach time, so the fragment is never shown without a host that
			// can receive sendTask calls.
			sendMsg = (FragmentToActivity) a;
		} catch (ClassCastException e) {
			throw new ClassCastException(a.toString()
					+ " must implement sendTask()");
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// Created anew with every view, so getData reads values from the dialog shown for the
		// current view.
		dialog = new RepeatsDialog(getActivity());

		View view = inflater.inflate(R.layout.layout_fragment_sms, container,
				false);

		sms_img_pic = (ImageView) view.findViewById(R.id.sms_image_view_pic);
		sms_ed_txt_name = (TextView) view.findViewById(R.id.sms_ed_txt_name);
		sms_ed_txt_number = (TextView) view
				.findViewById(R.id.sms_ed_txt_number);
		sms_txt_message = (TextView) view.findViewById(R.id.sms_txt_message);
		sms_btn_contact = (ImageView) view.findViewById(R.id.sms_btn_contacts);
		sms_btn_create = (ImageView) view.findViewById(R.id.sms_btn_create);
		sms_btn_time = (ImageView) view.findViewById(R.id.sms_btn_time);
		sms_checkbox_vibration = (CheckBox) view
				.findViewById(R.id.sms_checkbox_vibration);
		sms_checkbox_sound = (CheckBox) view
				.findViewById(R.id.sms_checkbox_sound);

		// All three buttons share onClick, which branches on the view id.
		sms_btn_contact.setOnClickListener(this);
		sms_btn_create.setOnClickListener(this);
		sms_btn_time.setOnClickListener(this);

		sms_checkbox_vibration.setOnCheckedChangeListener(this);
		sms_checkbox_sound.setOnCheckedChangeListener(this);

		return view;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sms_btn_contacts:
			Intent contactIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// The picked contact arrives in onActivityResult under CONTACT_RESULT.
			startActivityForResult(contactIntent, CONTACT_RESULT);
			break;
		case R.id.sms_btn_create:
			
			// If the ad has not loaded yet, no ad is shown and scheduling goes ahead anyway.
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();

			}
			
			// Must run before the extras are filled and time() is called, or the alarm would use
			// stale values.
			getData();

			alertMgr = (AlarmManager) getActivity().getSystemService(
					getActivity().ALARM_SERVICE);

			Intent intent = new Intent(getActivity(), AlarmReceiver.class);
			// PendingIntent matching ignores extras, so the class and the action here must be the
			// same ones Tasks.deleteAlarmManager rebuilds for the cancel to find this alarm.
			intent.setAction("test");
			intent.putExtra(AlarmReceiver.TYPE, AlarmReceiver.SMS);
			intent.putExtra(AlarmReceiver.VIBRATION, param_vibration);
			intent.putExtra(AlarmReceiver.SOUND, param_sound);
			intent.putExtra(AlarmReceiver.NAME, param_name);
			intent.putExtra(AlarmReceiver.NUMBER, param_number);
			intent.putExtra(AlarmReceiver.MSG,param_msg);

			// alertCal se utiliza para definir la hora de la alarma
			alertCal = Calendar.getInstance();

			// si es una llamada que se ejecutara una vez
			if (param_repeats == 0 || param_repeats == 1) {

				// A repeat count of 0 and a count of 1 both give a single alarm at time(0); with 0
				// h, 1 min and 30 s it fires 90000 ms from now.
				alertCal.setTimeInMillis(System.currentTimeMillis() + time(0));
				// The cast keeps the low 32 bits of the clock, giving each scheduling its own
				// request code and therefore its own PendingIntent.
				id = (int) System.currentTimeMillis();
				alarmIntent = PendingIntent.getBroadcast(getActivity(), id,
						intent, 0);
				// RTC_WAKEUP fires at that wall-clock time even if the device sleeps; the time
				// string in the Task is not zero-padded, so 9:05:07 reads 9:5:7.
				alertMgr.set(AlarmManager.RTC_WAKEUP,
						alertCal.getTimeInMillis(), alarmIntent);

				// Instanciar el objeto Task que se enviara a la otra
				// fragment
				sendMsg.sendTask(new Task(id, "SMS",
						(alertCal.get(Calendar.HOUR_OF_DAY) + ":"
								+ alertCal.get(Calendar.MINUTE) + ":" + alertCal
									.get(Calendar.SECOND))));

			} else { // sino es una sola llamada
				// With 3 repeats, a delay of 10 s and an interval of 60000 ms, the alarms fire at
				// 10 s, 70 s and 130 s from the tap.
				for (long i = 0; i < param_repeats; i++) {
					// The clock is read again on every pass, so each offset is measured from a
					// slightly later base.
					alertCal.setTimeInMillis(System.currentTimeMillis()
							+ time(i));
					// el indice evita que dos alarmas del mismo milisegundo
					// compartan el mismo PendingIntent
					id = (int) (System.currentTimeMillis() + i);
					alarmIntent = PendingIntent.getBroadcast(getActivity(), id,
							intent, 0);
					alertMgr.set(AlarmManager.RTC_WAKEUP,
							alertCal.getTimeInMillis(), alarmIntent);

					// Instanciar el objeto Task que se enviara a la otra
					// fragment
					sendMsg.sendTask(new Task(id, "SMS",
							(alertCal.get(Calendar.HOUR_OF_DAY) + ":"
									+ alertCal.get(Calendar.MINUTE) + ":" + alertCal
										.get(Calendar.SECOND))));
				}
			}

			break;
		case R.id.sms_btn_time:
			// Only shows the dialog; its values are read later, by getData on the next create tap.
			dialog.show();
			break;
		}
	}

	/**
	 * The hour, minute and second terms are computed in int and widened to long when
	 * param_interval * i is added; 1 h 2 min 3 s with a 5000 ms interval and i = 2 gives 3600000 +
	 * 120000 + 3000 + 10000 = 3733000.
	 */
	private long time(long i) {
		return ((param_time_hour) * 60 * 60 * 1000)
				+ ((param_time_min) * 60 * 1000) + ((param_time_sec) * 1000)
				+ (param_interval * i);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);

		// A cancelled pick skips everything, so the name, number and photo keep their previous
		// values.
		if (resCode == Activity.RESULT_OK) {

			switch (reqCode) {
			case CONTACT_RESULT:
				Cursor c = null;
				String photo_uri = "";
				try {
					// El URI del elemento seleccionado es devuelto en la variable
					Uri contactUri = data.getData();

					// obtener la id del contacto seleccionado (luego de que se
					// devuelva el URI)
					String lastPathSegment = contactUri.getLastPathSegment();

					// Selects the Phone rows whose CONTACT_ID equals the picked contact's id; a
					// contact with several numbers gives several rows and only the first is read.
					c = getActivity().getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ "=?", new String[] { lastPathSegment },
							null);

					if (c.moveToFirst()) {
						param_name = c
								.getString(c
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						param_number = c
								.getString(c
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						photo_uri = c
								.getString(c
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

					}

				} catch (Exception e) {
				} finally {
					// Runs whether or not the query threw, so the cursor is always closed and the
					// views always show whatever param_name and param_number now hold.
					if (c != null) {
						c.close();
					}

					sms_ed_txt_name.setText(param_name);
					sms_ed_txt_number.setText(param_number);
					param_number.length();

					// PHOTO_URI is null for contacts without a photo, and photo_uri stays empty
					// when no row matches; both select the placeholder image.
					if (photo_uri == null || photo_uri.equals("")) {
						sms_img_pic
								.setImageResource(R.drawable.photo_image_mini);
					} else {
						sms_img_pic.setImageURI(Uri.parse(photo_uri));
					}

				}
				break;
			default:
				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton,
	 * boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Updates the flags at once; getData reads isChecked again anyway before scheduling.
		switch (buttonView.getId()) {
		case R.id.sms_checkbox_vibration:
			param_vibration = isChecked;
			break;
		case R.id.sms_checkbox_sound:
			param_sound = isChecked;
			break;
		}
	}

	/**
	 * Must run after onCreateView, since it reads from the views and the dialog created there.
	 */
	private void getData() {
		param_name = sms_ed_txt_name.getText().toString();
		param_number = sms_ed_txt_number.getText().toString();
		param_msg = sms_txt_message.getText().toString();
		param_time_hour = dialog.getTime_hour();
		param_time_min = dialog.getTime_minute();
		param_time_sec = dialog.getTime_sec();
		param_repeats = dialog.getRepeats();
		param_interval = dialog.getInterval();
		param_vibration = sms_checkbox_vibration.isChecked();
		param_sound = sms_checkbox_sound.isChecked();
	}
}
