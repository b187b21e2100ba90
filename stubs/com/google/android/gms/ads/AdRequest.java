// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): it only lets the app's code run.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
