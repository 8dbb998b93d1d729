/*
 * Tests the SMS tab and the shared Tasks list: contact picking, one alarm per repeat, the inbox
 * write and notification when an alarm fires, and cancelling by long press. Alarms and tasks pile
 * up within a test, so indexes into alarms() and the list count include earlier creates.
 */
package com.nordetia.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;

public class SmsTest extends AppTest {

	@Test
	public void pickedContactFillsTheFormAndACancelledPickChangesNothing() {
		pickContact(R.id.sms_btn_contacts, 7);
		assertEquals("Ann", text(R.id.sms_ed_txt_name));
		assertEquals("555123", text(R.id.sms_ed_txt_number));

		// Contact 8 has no photo, so the small placeholder image is shown.
		pickContact(R.id.sms_btn_contacts, 8);
		assertEquals("Bob", text(R.id.sms_ed_txt_name));
		ImageView photo = (ImageView) start.findViewById(R.id.sms_image_view_pic);
		assertEquals(R.drawable.photo_image_mini, shadowOf(photo.getDrawable()).getCreatedFromResId());

		// A cancelled pick with no data leaves the fields from the previous pick.
		click(R.id.sms_btn_contacts);
		shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertEquals("Bob", text(R.id.sms_ed_txt_name));
		assertEquals("555888", text(R.id.sms_ed_txt_number));
	}

	@Test
	public void createSchedulesOneSmsPerRepeatAndListsEach() {
		type(R.id.sms_ed_txt_name, "Ann");
		type(R.id.sms_ed_txt_number, "555123");
		type(R.id.sms_txt_message, "Hi");
		((CheckBox) start.findViewById(R.id.sms_checkbox_sound)).setChecked(true);
		// One plus click sets the count to 1, and a count of 1 schedules a single alarm due at
		// once.
		click(R.id.sms_btn_time);
		TextView repeats = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.picker_ed_txt_value);
		ShadowDialog.getLatestDialog().findViewById(R.id.picker_btn_plus).performClick();
		long now = System.currentTimeMillis();
		click(R.id.sms_btn_create);
		assertEquals(1, alarms().size());
		assertAt(now, alarms().get(0));
		Intent sms = alarmIntent(alarms().get(0));
		assertEquals(AlarmReceiver.SMS, sms.getIntExtra(AlarmReceiver.TYPE, 0));
		assertEquals("Ann", sms.getStringExtra(AlarmReceiver.NAME));
		assertEquals("555123", sms.getStringExtra(AlarmReceiver.NUMBER));
		assertEquals("Hi", sms.getStringExtra(AlarmReceiver.MSG));
		assertTrue(sms.getBooleanExtra(AlarmReceiver.SOUND, false));
		// Only sound was checked, so vibration is false although the default read here is true.
		assertFalse(sms.getBooleanExtra(AlarmReceiver.VIBRATION, true));

		// The same dialog is reused: 3 minus one gives 2, so this create adds two alarms to the
		// one already scheduled.
		repeats.setText("3");
		ShadowDialog.getLatestDialog().findViewById(R.id.picker_btn_minus).performClick();
		// Keeps the two creates at different clock readings.
		sleep();
		now = System.currentTimeMillis();
		click(R.id.sms_btn_create);
		assertEquals(3, alarms().size());
		// Index 2 is the second new alarm, 5000 ms after the first since no interval was set.
		assertAt(now + 5000, alarms().get(2));
		assertEquals(3, tasks().getCount());
		assertEquals("SMS", ((Task) tasks().getItemAtPosition(2)).getType());
	}

	@Test
	public void firedSmsIsWrittenToTheInboxAndNotifiedWithSoundAndVibration() throws Exception {
		// Number and message are left blank, so the fired SMS uses 555012345 and Test message!
		// instead.
		type(R.id.sms_ed_txt_name, "Ann");
		((CheckBox) start.findViewById(R.id.sms_checkbox_sound)).setChecked(true);
		((CheckBox) start.findViewById(R.id.sms_checkbox_vibration)).setChecked(true);
		click(R.id.sms_btn_create);
		fire(alarms().get(0));

		List<InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
		// The message is written to the SMS inbox provider as well as notified.
		assertEquals("content://sms/inbox", inserts.get(0).getUri().toString());
		ContentValues values = inserts.get(0).getContentValues();
		assertEquals("555012345", values.getAsString("address"));
		assertEquals("Test message!", values.getAsString("body"));

		Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Ann 555012345", shadowOf(posted).getContentTitle().toString());
		assertEquals("Test message!", shadowOf(posted).getContentText().toString());
		// Sound adds the default notification sound, and vibration adds the default-vibrate flag.
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, posted.sound);
		assertEquals(Notification.DEFAULT_VIBRATE, posted.defaults & Notification.DEFAULT_VIBRATE);
	}

	@Test
	public void quietSmsNotificationHasNoSoundOrVibration() throws Exception {
		type(R.id.sms_txt_message, "Hi");
		click(R.id.sms_btn_create);
		fire(alarms().get(0));
		Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Hi", shadowOf(posted).getContentText().toString());
		// With both boxes unchecked, neither is set.
		assertNull(posted.sound);
		assertEquals(0, posted.defaults & Notification.DEFAULT_VIBRATE);
	}

	@Test
	public void tasksListRowsAndALongPressCancelsThatAlarmOnly() {
		// Creates a call, an SMS and a call again, with pauses so each create reads a later clock.
		click(R.id.call_btn_create);
		sleep();
		click(R.id.sms_btn_create);
		sleep();
		click(R.id.call_btn_create);
		ListView list = tasks();
		assertEquals(3, list.getCount());
		TextView type = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_row_txt_type);
		assertEquals("CALL", type.getText().toString());
		// Rows pick their icon by type: the call symbol for CALL and the email icon for SMS.
		assertIcon(android.R.drawable.sym_action_call, list, 0);
		assertIcon(android.R.drawable.ic_dialog_email, list, 1);
		// The date column shows time_run unchanged.
		assertEquals(((Task) list.getItemAtPosition(1)).getTime_run(), ((TextView) list.getAdapter()
				.getView(1, null, list).findViewById(R.id.list_row_txt_date)).getText().toString());

		List<ScheduledAlarm> before = alarms();
		// Each long press removes row 0 and cancels its alarm. The first removes the first call,
		// the second the SMS that moved up, leaving the last call and its alarm.
		longPress(list, 0);
		longPress(list, 0);
		assertEquals(1, list.getCount());
		assertEquals("CALL", ((Task) list.getItemAtPosition(0)).getType());
		assertEquals(1, alarms().size());
		assertEquals(before.get(2).operation, alarms().get(0).operation);

		((TaskAdapter) list.getAdapter()).add(new Task(1, new String("SMS"), "1:2:3"));
		assertIcon(android.R.drawable.ic_dialog_email, list, 1);
	}

	private static void longPress(ListView list, int position) {
		// Invokes the listener directly, passing the position as the id as well, the way a long
		// press would.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	private static void assertIcon(int icon, ListView list, int position) {
		// A fresh row view is built each time, so the icon comes from the row's data and not from
		// a recycled view.
		ImageView img = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.list_row_img_icon);
		assertEquals(icon, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
