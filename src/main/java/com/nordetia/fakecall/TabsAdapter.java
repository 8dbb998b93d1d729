/*
 * Maps pager positions to freshly built fragments. The pager asks for one only when it has none
 * cached for that position.
 */
package com.nordetia.fakecall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the main screen, in tab order: Call, Sms and Tasks (position 2, where
 * StartActivity.sendTask looks it up).
 */
public class TabsAdapter extends FragmentPagerAdapter {

	public TabsAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new Call();
		case 1:
			return new Sms();
		// Any position past 1 yields Tasks; getCount keeps the pager to positions 0 to 2.
		default:
			return new Tasks();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
