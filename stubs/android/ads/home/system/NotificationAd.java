// Stand-in for the app's ad notifications (no ad service runs here): no alarm is set, none is shown.
package ads.home.system;

import android.content.Context;

public class NotificationAd {

	public void setAlarm(Context context, int minutes) {
	}
}
