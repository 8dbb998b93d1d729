/*
 * Shows the fake_info layout as a screen with no behaviour of its own.
 */
package com.nordetia.fakecall;

import android.app.Activity;
import android.os.Bundle;

public class FakeInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fake_info);
		
	}

}
