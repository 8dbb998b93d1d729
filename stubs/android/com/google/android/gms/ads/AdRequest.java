// Stand-in for the ad service's request (no ad service runs here): it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		/**
		 * The device id is dropped here, whereas the Mobile Ads SDK builder records it so that
		 * device is served test ads.
		 */
		public Builder addTestDevice(String device) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
