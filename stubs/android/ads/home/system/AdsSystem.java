// Stand-in for the app's ad system (no ad service runs here): it does nothing.
package ads.home.system;

import android.app.Activity;

public class AdsSystem {

	public AdsSystem(Activity activity, boolean show) {
	}
}
