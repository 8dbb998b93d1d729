// Stand-in for the ad service's listener (no ad service runs here): callbacks that do nothing
// unless the app overrides them.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
