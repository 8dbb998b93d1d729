/*
 * Hosts three ViewPager pages under action-bar tabs and keeps the selected tab and the visible
 * page in step in both directions. It relays each Task from the scheduling fragments to the page
 * at position 2, found by its fragment tag, and drops the Task when that page is not present. At
 * startup it sets up the ad helpers and shows the first interstitial that loads. The back key
 * starts either Exit or a class loaded by name, chosen by a shared-preferences flag, and then
 * finishes.
 */
package com.nordetia.fakecall;

import ads.home.system.AdsSystem;
import ads.home.system.Exit;
import ads.home.system.NotificationAd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Host activity with three tabs (Call, SMS, Tasks) over a ViewPager; it also relays scheduled
 * Tasks from Call and Sms to the Tasks fragment.
 */
public class StartActivity extends ActionBarActivity implements ActionBar.TabListener,
		View.OnClickListener, FragmentToActivity {

	private static final String TAG = "FAKE_CALL_SMS_TEST";
	private ViewPager pager;
	private ActionBar actionBar;
	private TabsAdapter tabs;
	/**
	 * Order fixes tab positions 0 to 2, which must match the pager's page positions.
	 */
	private String[] tabs_name = new String[3];

	private void loadAdMobAd() {
		// Create the InterstitialAd and set the adUnitId.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

		// onAdClosed queues the next ad, and onAdLoaded auto-shows only while firstAd is still
		// true.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Load the next interstitial.
				requestNewInterstitial();

			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Cleared after the first show, so ads reloaded after a close wait until they are
				// shown elsewhere.
				if (firstAd) {
					mInterstitialAd.show();
					firstAd = false;
				}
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

	InterstitialAd mInterstitialAd;
	/**
	 * Counts onPause calls for the log; onKeyDown declares a local Intent also named i.
	 */
	int i = 0;
	private Boolean firstAd = true;

	private void ads() {

		loadAdMobAd();

		// The AdsSystem reference is not kept after this method returns.
		AdsSystem ads = new AdsSystem(this, false);
		NotificationAd noti = new NotificationAd();

		noti.setAlarm(getBaseContext(), 20);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fake_call_sms_main);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		tabs_name[0] = getResources().getString(R.string.call);
		tabs_name[1] = getResources().getString(R.string.sms);
		tabs_name[2] = getResources().getString(R.string.tasks);

		pager = (ViewPager) findViewById(R.id.main_frame);
		actionBar = getSupportActionBar();
		tabs = new TabsAdapter(getSupportFragmentManager());

		pager.setAdapter(tabs);
		// Keeps the Tasks page alive while Call is shown, so sendTask finds it.
		pager.setOffscreenPageLimit(2);

		actionBar.setHomeButtonEnabled(false);
		// Mostrar en forma de tabs
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Tabs are added in tabs_name order, so a tab index equals its page index, which
		// onTabSelected and onPageSelected rely on.
		for (String tab_name : tabs_name) {
			actionBar.addTab(actionBar.newTab().setText(tab_name)
					.setTabListener(this));
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Selecting the tab calls onTabSelected, which sets the pager to the page already
				// shown.
				actionBar.setSelectedNavigationItem(arg0);
			}
		});

		ads();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {

		super.onPause();
		Log.e("onPause", Integer.toString(i));
		i++;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v7.app.ActionBar.TabListener#onTabReselected(android.support.v7.app.ActionBar.Tab, android.support.v4.app.FragmentTransaction)
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v7.app.ActionBar.TabListener#onTabSelected(android.support.v7.app.ActionBar.Tab, android.support.v4.app.FragmentTransaction)
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		pager.setCurrentItem(tab.getPosition());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v7.app.ActionBar.TabListener#onTabUnselected(android.support.v7.app.ActionBar.Tab, android.support.v4.app.FragmentTransaction)
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	public static String filename = "MySharedData";
	SharedPreferences SomeData;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			SomeData = getSharedPreferences(filename, MODE_PRIVATE);
			// Defaults to true when the key "show" is absent, so Exit is started until false is
			// stored under that key.
			boolean DataResult = SomeData.getBoolean("show", true);

			Intent goRate;
			if (DataResult) {
				goRate = new Intent(getBaseContext(), Exit.class);
				startActivity(goRate);
			}

			if (!DataResult) {

				try {

					// Looked up by name at run time; if the class is absent, the stack trace is
					// printed and the activity still finishes.
					Class<? extends Object> gotoClass = Class
							.forName("ads.home.system.OtherApps");
					Intent i = new Intent(this, gotoClass);
					startActivity(i);

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			}

			// Finishes after either branch and consumes the back key; every other key returns
			// false and is treated as unhandled.
			finish();

			return true;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.nordetia.fakecall.FragmentToActivity#sendTask(com.nordetia.fakecall.Task)
	 */
	@Override
	public Task sendTask(Task t) {
		// Position 2 is the Tasks page, and the cast assumes the fragment under that tag is a
		// Tasks.
		Fragment f = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.main_frame + ":2");

		if (f != null)
			((Tasks) f).receiveTask(t);
		else
			Log.d(TAG, "fragment not found");

		return t;
	}
}
