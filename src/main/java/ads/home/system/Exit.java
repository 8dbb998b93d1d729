/*
 * Shows a two-button prompt as its own activity. Either button finishes it. The rate button first
 * opens the app's store listing through a market: URI, then writes "show" as false to the
 * preferences file named by StartActivity.filename.
 */
package ads.home.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.nordetia.fakecall.R;
import com.nordetia.fakecall.StartActivity;

/**
 * Shown on Back from the main screen while "show" is true: asks the user to rate the app. Rating
 * clears "show", so later Backs open OtherApps instead.
 */
public class Exit extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit);

		findViewById(R.id.exit_btn_rate).setOnClickListener(this);
		findViewById(R.id.exit_btn_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.exit_btn_rate) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + getPackageName())));
			getSharedPreferences(StartActivity.filename, MODE_PRIVATE).edit()
					.putBoolean("show", false).commit();
		}
		// Reached from both buttons, so Close leaves the preferences untouched and the prompt
		// comes back on the next Back.
		finish();
	}
}
