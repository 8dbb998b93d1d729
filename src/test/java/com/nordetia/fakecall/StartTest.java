/*
 * Robolectric tests that check the app's first screens. The package's launch intent must resolve
 * to StartActivity. Its action bar must offer Call, SMS and Tasks tabs, and those tabs must drive
 * the ViewPager. FakeInfo must set a single TextView holding the info string as its content view.
 */
package com.nordetia.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensThreeTabsWithTasksAtItsTag() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.nordetia.fakecall");
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, so the tabs, the
		// pager and its fragments exist before anything is checked.
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();

		ActionBar bar = start.getSupportActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Call", bar.getTabAt(0).getText());
		assertEquals("SMS", bar.getTabAt(1).getText());
		assertEquals("Tasks", bar.getTabAt(2).getText());
		bar.selectTab(bar.getTabAt(2));
		assertEquals(2, ((ViewPager) start.findViewById(R.id.main_frame)).getCurrentItem());
		// FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", so
		// this finds the fragment that the pager built for position 2 after the tab was selected.
		assertTrue(start.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.main_frame + ":2") instanceof Tasks);
	}

	@Test
	public void fakeInfoShowsItsLayout() {
		Activity info = Robolectric.setupActivity(FakeInfo.class);
		assertEquals(info.getString(R.string.info),
				((TextView) shadowOf(info).getContentView()).getText().toString());
	}
}
