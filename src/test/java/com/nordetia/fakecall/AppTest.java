/*
 * Shared base for the app's Robolectric tests. Before each test it registers a fake contacts
 * provider and builds the main screen. It then offers helpers that click views, answer the contact
 * picker, advance the main looper and inspect scheduled alarms and notifications. Helpers that
 * trigger work call idle(0), so tasks posted to the main looper run before the test asserts.
 */
package com.nordetia.fakecall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Drives the app as a user does: the main screen, its tabs' views, alarms firing. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The Robolectric application, used to reach system services and their shadows.
	 */
	Application app;
	StartActivity start;

	@Before
	public void openApp() {
		app = RuntimeEnvironment.getApplication();
		// Registered under the contacts authority so the app's queries for picked contacts reach
		// Contacts below.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	void click(int id) {
		start.findViewById(id).performClick();
		// Runs anything the click posted, such as dialogs or list updates, before returning.
		idle(0);
	}

	void type(int id, String text) {
		((TextView) start.findViewById(id)).setText(text);
	}

	String text(int id) {
		return ((TextView) start.findViewById(id)).getText().toString();
	}

	ListView tasks() {
		return (ListView) start.findViewById(android.R.id.list);
	}

	void idle(long ms) {
		// Advances the main looper by ms, running delayed tasks that fall due, e.g. timed
		// vibration steps. A value of 0 runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Answers the contact picker that the button opened with the given contact id. */
	void pickContact(int button, int contact) {
		click(button);
		// The click must have started an activity for result; reusing its intent routes the answer
		// back to that same request.
		Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
		shadowOf(start).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + contact)));
		idle(0);
	}

	List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	/** The app reads the wall clock: the alarm falls at expected, give or take the test's own run. */
	static void assertAt(long expected, ScheduledAlarm alarm) {
		// Positive when the alarm is later than expected. Anything from 0 to 1999 ms passes: an
		// alarm at expected+1500 passes, one at expected-1 fails.
		long late = alarm.triggerAtTime - expected;
		assertTrue("alarm " + late + " ms off", late >= 0 && late < 2000);
	}

	Intent alarmIntent(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	/** Fires the alarm as AlarmManager does, through the manifest's receiver. */
	void fire(ScheduledAlarm alarm) throws Exception {
		// Sending the stored PendingIntent delivers its broadcast, and idle(0) lets the receiver's
		// work run.
		alarm.operation.send();
		idle(0);
	}

	NotificationManager notifications() {
		return app.getSystemService(NotificationManager.class);
	}

	/** The phone's contacts: 7 with a number and a photo, 8 with a number only, 9 with no number. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI });
			if (args[0].equals("7"))
				c.addRow(new Object[] { "Ann", "555123", "content://com.android.contacts/contacts/7/photo" });
			if (args[0].equals("8"))
				c.addRow(new Object[] { "Bob", "555888", null });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Every photo URI opens the same project image, resolved against the directory the
			// tests run in.
			return ParcelFileDescriptor.open(new File("src/main/res/drawable/photo_image.png"),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() { return true; }

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
