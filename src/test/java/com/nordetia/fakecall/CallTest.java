/*
 * Tests the call tab end to end: contact picking, the repeats and style dialogs, scheduled alarms,
 * the dialer an alarm opens, the in-call screen and the volume-triggered service. Dialer tests
 * build that activity directly through dialer(). dialer() stores the style preference and
 * registers the ringtone with the media player shadow before setup. One test changes the default
 * time zone, which restoreZone puts back after each test.
 */
package com.nordetia.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class CallTest extends AppTest {

	/**
	 * Captured when the test instance is created, before any test changes the default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void pickedContactFillsTheFormAndOneWithoutNumberWarns() {
		// Contact 9 has no number, so the app shows a toast and fills nothing.
		pickContact(R.id.call_btn_contacts, 9);
		assertEquals("No phone number", ShadowToast.getTextOfLatestToast());

		pickContact(R.id.call_btn_contacts, 7);
		assertEquals("Ann", text(R.id.call_ed_txt_name));
		assertEquals("555123", text(R.id.call_ed_txt_number));
		// The photo view keeps its URI in the private field mUri, read through reflection since
		// ImageView has no getter for it.
		assertEquals(Uri.parse("content://com.android.contacts/contacts/7/photo"),
				ReflectionHelpers.getField(start.findViewById(R.id.call_image_view_pic), "mUri"));
		// Only the warning for contact 9 was toasted; a good pick shows none.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void timesDialogSetsDelayIntervalAndRepeats() {
		RepeatsDialog dialog = openTimes();
		// Spinner positions equal the values here. 1 minute and 30 seconds give a 90000 ms delay,
		// and 10 seconds of interval gives 10000 ms between repeats.
		spin(dialog, R.id.include_time, R.id.time_picker_spinner_minutes, 1);
		spin(dialog, R.id.include_time, R.id.time_picker_spinner_seconds, 30);
		spin(dialog, R.id.include_interval, R.id.time_picker_spinner_seconds, 10);
		// The counter starts at 0, so four plus clicks and one minus leave 3.
		for (int i = 0; i < 4; i++)
			dialog.findViewById(R.id.picker_btn_plus).performClick();
		dialog.findViewById(R.id.picker_btn_minus).performClick();
		assertEquals("3", ((TextView) dialog.findViewById(R.id.picker_ed_txt_value)).getText().toString());

		long now = System.currentTimeMillis();
		click(R.id.call_btn_create);
		List<ScheduledAlarm> alarms = alarms();
		assertEquals(3, alarms.size());
		for (int i = 0; i < 3; i++)
			assertAt(now + 90000 + i * 10000, alarms.get(i));
		// Each scheduled alarm gets its own row in the Tasks tab.
		assertEquals(3, tasks().getCount());
	}

	@Test
	public void withNoIntervalRepeatsAreFiveSecondsApartAndTheCounterStopsAtZero() {
		RepeatsDialog dialog = openTimes();
		// Minus at 0 keeps the counter at 0, and getRepeats agrees with the text.
		dialog.findViewById(R.id.picker_btn_minus).performClick();
		assertEquals("0", ((TextView) dialog.findViewById(R.id.picker_ed_txt_value)).getText().toString());
		assertEquals(0, dialog.getRepeats());
		dialog.findViewById(R.id.picker_btn_plus).performClick();
		dialog.findViewById(R.id.picker_btn_plus).performClick();

		long now = System.currentTimeMillis();
		click(R.id.call_btn_create);
		// With no delay set, the first call is due at once. Without an interval, each repeat
		// follows 5000 ms after the one before.
		assertAt(now, alarms().get(0));
		assertAt(now + 5000, alarms().get(1));
	}

	@Test
	public void aClearedRepeatCountStepsFromZeroAndATypedCountIsUsed() {
		RepeatsDialog dialog = openTimes();
		TextView value = (TextView) dialog.findViewById(R.id.picker_ed_txt_value);
		value.setText("");
		// Minus leaves an empty field as it is, while plus treats it as 0 and writes 1.
		dialog.findViewById(R.id.picker_btn_minus).performClick();
		assertEquals("", value.getText().toString());
		dialog.findViewById(R.id.picker_btn_plus).performClick();
		assertEquals("1", value.getText().toString());
		// A typed value, not only one reached by the buttons, sets the count read at create time.
		value.setText("3");
		click(R.id.call_btn_create);
		assertEquals(3, alarms().size());
	}

	@Test
	public void styleDialogStoresTheShownPage() {
		click(R.id.call_btn_android);
		AndroidDialog dialog = (AndroidDialog) ShadowDialog.getLatestDialog();
		TextView name = (TextView) dialog.findViewById(R.id.dialog_txt_android_version);
		// The title follows the page: page 0 is ICS Layout and page 1 is Android 3.0, the same
		// order as ImageAdapter's previews.
		assertEquals("ICS Layout", name.getText().toString());
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.dialog_android_pager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals("Android 3.0", name.getText().toString());
		dialog.findViewById(R.id.dialog_android_btn_select).performClick();
		// Select stores the current page index as the style and dismisses the dialog.
		assertEquals(1, (int) new MyPreferences(app).loadPreferenceInteger(Call.ANDROID_VERSION));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void createSchedulesTheFormsCallAndListsIt() {
		pickContact(R.id.call_btn_contacts, 7);
		((CheckBox) start.findViewById(R.id.call_checkbox_sound)).setChecked(true);
		((CheckBox) start.findViewById(R.id.call_checkbox_vibration)).setChecked(true);
		long now = System.currentTimeMillis();
		click(R.id.call_btn_create);

		// The confirmation is a toast with a custom view, so its text is read from
		// custom_toast_txt.
		assertEquals("Call Created", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.custom_toast_txt)).getText().toString());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(1, alarms().size());
		assertAt(now, alarm);
		Intent call = alarmIntent(alarm);
		// The alarm carries every form value the receiver needs to start the dialer.
		assertEquals(AlarmReceiver.CALL, call.getIntExtra(AlarmReceiver.TYPE, 0));
		assertEquals("Ann", call.getStringExtra(AlarmReceiver.NAME));
		assertEquals("555123", call.getStringExtra(AlarmReceiver.NUMBER));
		assertEquals("content://com.android.contacts/contacts/7/photo", call.getStringExtra(AlarmReceiver.PHOTO));
		assertTrue(call.getBooleanExtra(AlarmReceiver.SOUND, false));
		assertTrue(call.getBooleanExtra(AlarmReceiver.VIBRATION, false));

		// The row's time is rebuilt from the alarm's own trigger time in the local zone, so it
		// matches whatever second the create landed on.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		Task task = (Task) tasks().getItemAtPosition(0);
		assertEquals("CALL", task.getType());
		assertEquals(at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE) + ":" + at.get(Calendar.SECOND),
				task.getTime_run());
	}

	@Test
	public void firedAlarmStartsTheDialerAndPostsANotification() throws Exception {
		// Only a name is typed, so the blank number reaches the dialer as Private Number.
		type(R.id.call_ed_txt_name, "Ann");
		click(R.id.call_btn_create);
		fire(alarms().get(0));

		Intent dialer = shadowOf(app).getNextStartedActivity();
		assertEquals(Dialer.class.getName(), dialer.getComponent().getClassName());
		assertEquals("Ann", dialer.getStringExtra(AlarmReceiver.NAME));
		assertEquals("Private Number", dialer.getStringExtra(AlarmReceiver.NUMBER));
		// The notification is posted under the same random id the dialer receives, which is what
		// lets the dialer cancel it later.
		Notification posted = shadowOf(notifications()).getNotification(
				dialer.getIntExtra(AlarmReceiver.NOTIFICATION_RANDOM, -1));
		assertEquals("Ann Private Number", shadowOf(posted).getContentTitle().toString());
	}

	@Test
	public void dialerLayoutFollowsStyleAndPhoto() {
		// Style 0 with a photo URI gives a FrameLayout root. Style 0 with an empty photo gives a
		// LinearLayout with the thumb_typ_v2_big image. Style 1 gives a RelativeLayout.
		Dialer withPhoto = dialer(0, "content://com.android.contacts/contacts/7/photo", false).get();
		assertTrue(content(withPhoto) instanceof FrameLayout);
		assertEquals("Ann", ((TextView) withPhoto.findViewById(R.id.dialog_txt_name)).getText().toString());
		assertEquals("555123", ((TextView) withPhoto.findViewById(R.id.dialog_txt_number)).getText().toString());

		Dialer noPhoto = dialer(0, "", false).get();
		assertTrue(content(noPhoto) instanceof LinearLayout);
		assertEquals(R.drawable.thumb_typ_v2_big, shadowOf(((ImageView) noPhoto
				.findViewById(R.id.dialog_image_photo)).getDrawable()).getCreatedFromResId());

		new MyPreferences(app).savePreference(Call.ANDROID_VERSION, 1);
		assertTrue(content(dialer(1, null, false).get()) instanceof RelativeLayout);
	}

	@Test
	public void dialerRingsInALoopAndVibratesOnAndOff() {
		Dialer dialer = dialer(0, "", true).get();
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		// mp is read straight from the activity; with sound and vibration on, ringing starts
		// during setup.
		assertTrue(dialer.mp.isPlaying());
		// Each vibration pulse lasts 700 ms.
		assertEquals(700, shadowOf(vibrator).getMilliseconds());
		// By 1000 ms the first pulse has ended, and by 1500 ms a new one is running. The ringtone,
		// registered as 1000 ms long, still plays, so it loops.
		idle(1000);
		assertFalse(shadowOf(vibrator).isVibrating());
		idle(500);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertTrue(dialer.mp.isPlaying());
	}

	@Test
	public void answerStopsRingingAndOpensTheCallWithATimerUntilEnd() {
		// Asia/Kolkata is offset 5 h 30 min from UTC, so a timer that formatted elapsed time
		// through the local zone would not read 00:00.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		Dialer dialer = dialer(0, "", true).get();
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		// Posted under 42, the id handed to the dialer as NOTIFICATION_RANDOM, so its cancelling
		// can be checked when the call ends.
		notifications().notify(42, new Notification());
		// Answering stops sound and vibration, silences the ringer and hands over to DialView with
		// the caller's details.
		dialer.findViewById(R.id.dialoer_btn_start).performClick();

		assertFalse(dialer.mp.isPlaying());
		assertTrue(shadowOf(vibrator).isCancelled());
		AudioManager audio = app.getSystemService(AudioManager.class);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertTrue(dialer.isFinishing());

		ActivityController<DialView> screen = Robolectric.buildActivity(DialView.class,
				shadowOf(dialer).getNextStartedActivity()).setup();
		DialView call = screen.get();
		TextView time = (TextView) call.findViewById(R.id.t_time);
		assertEquals("Ann\n555123", ((TextView) call.findViewById(R.id.t_name)).getText().toString());
		assertEquals("00:00", time.getText().toString());
		// Moving startTime 65000 ms back makes the next once-a-second tick show 01:05, the minutes
		// and seconds of now minus startTime.
		call.startTime -= 65000;
		idle(1000);
		assertEquals("01:05", time.getText().toString());

		// Finishing restores the normal ringer and cancels the call's notification.
		call.findViewById(R.id.b_finish).performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertNull(shadowOf(notifications()).getNotification(42));
		assertTrue(call.isFinishing());
		// After destroy the ticks stop: a further 60000 ms shift would read 02:05, but the text
		// stays 01:05.
		screen.destroy();
		call.startTime -= 60000;
		idle(1000);
		assertEquals("01:05", time.getText().toString());
	}

	@Test
	public void theRingerModeFromBeforeTheCallComesBackAfterRejectBackOrTheAnsweredCall() {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// Vibrate is the mode to be restored; the ringing dialer first switches to normal.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Dialer reject = dialer(0, "", true).get();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		reject.findViewById(R.id.dialer_btn_stop).performClick();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

		// Back from the ringing dialer restores the saved mode too.
		dialer(0, "", true).get().onBackPressed();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

		Dialer answer = dialer(0, "", true).get();
		answer.findViewById(R.id.dialoer_btn_start).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		// The saved mode survives the hand-over to DialView, so leaving it by Back brings vibrate
		// back.
		Robolectric.buildActivity(DialView.class, shadowOf(answer).getNextStartedActivity()).setup().get()
				.onBackPressed();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}

	@Test
	public void rejectLeavesAMissedCallButBackLeavesNone() {
		Dialer dialer = dialer(0, "", true).get();
		// Reject stops the ringtone and leaves exactly one notification under the call's id: a
		// missed call naming the caller.
		dialer.findViewById(R.id.dialer_btn_stop).performClick();
		assertFalse(dialer.mp.isPlaying());
		Notification missed = shadowOf(notifications()).getNotification(42);
		assertEquals("Missed Call", shadowOf(missed).getContentTitle().toString());
		assertEquals("Ann", shadowOf(missed).getContentText().toString());
		assertEquals(1, shadowOf(notifications()).size());

		// Cleared first so the count below concerns the Back case alone.
		notifications().cancelAll();
		Dialer back = dialer(0, "", true).get();
		back.onBackPressed();
		assertFalse(back.mp.isPlaying());
		assertTrue(back.isFinishing());
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void volumeBoxRunsTheServiceWhoseFirstVolumeChangeFakesACall() {
		((CheckBox) start.findViewById(R.id.call_checkbox_volume)).setChecked(true);
		assertEquals(TaskService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(((CheckBox) start.findViewById(R.id.call_checkbox_volume)).isChecked());
		((CheckBox) start.findViewById(R.id.call_checkbox_volume)).setChecked(false);
		assertEquals(TaskService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Two start commands on one service instance still register a single observer on the
		// system settings URI.
		Robolectric.buildService(TaskService.class).create().startCommand(0, 1).startCommand(0, 2);
		assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
		app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 2, 0);
		long now = System.currentTimeMillis();
		// The first change schedules a call 5000 ms out named Private Number; the second adds no
		// alarm.
		changeSetting();
		changeSetting();
		assertEquals(1, alarms().size());
		assertAt(now + 5000, alarms().get(0));
		assertEquals("Private Number", alarmIntent(alarms().get(0)).getStringExtra(AlarmReceiver.NAME));
	}

	@Test
	public void aVolumeRiseBelowTwoFakesNoCallButALaterRiseOfTwoDoes() {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// 3 is the level when the service starts. 4 is a rise of one and schedules nothing; 5 is a
		// rise of two from 3 and schedules a call.
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 3, 0);
		Robolectric.buildService(TaskService.class).create().startCommand(0, 1);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 4, 0);
		changeSetting();
		assertTrue(alarms().isEmpty());
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		changeSetting();
		assertEquals(1, alarms().size());
	}

	private void changeSetting() {
		// Simulates the settings write a volume change causes; the observer on CONTENT_URI
		// receives it, and idle runs its callback.
		app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_notification"), null);
		idle(0);
	}

	private RepeatsDialog openTimes() {
		click(R.id.call_btn_times);
		return (RepeatsDialog) ShadowDialog.getLatestDialog();
	}

	private void spin(RepeatsDialog dialog, int include, int spinner, int position) {
		((Spinner) dialog.findViewById(include).findViewById(spinner)).setSelection(position);
		idle(0);
	}

	private ActivityController<Dialer> dialer(int style, String photo, boolean ring) {
		new MyPreferences(app).savePreference(Call.ANDROID_VERSION, style);
		// The player shadow needs media info for the default ringtone URI, here 1000 ms long with
		// no preparation delay, before it can prepare that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Fixed caller details with notification id 42; ring turns on sound and vibration
		// together.
		Intent intent = new Intent(app, Dialer.class).putExtra(AlarmReceiver.NAME, "Ann")
				.putExtra(AlarmReceiver.NUMBER, "555123").putExtra(AlarmReceiver.PHOTO, photo)
				.putExtra(AlarmReceiver.NOTIFICATION_RANDOM, 42)
				.putExtra(AlarmReceiver.SOUND, ring).putExtra(AlarmReceiver.VIBRATION, ring);
		return Robolectric.buildActivity(Dialer.class, intent).setup();
	}

	private static android.view.View content(Dialer dialer) {
		// The first child of the content frame is the root of the layout the dialer chose.
		return ((android.view.ViewGroup) dialer.findViewById(android.R.id.content)).getChildAt(0);
	}
}
