// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): it only lets the app's code run.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}
	public void onAdFailedToLoad(LoadAdError error) {}
	public void onAdOpened() {}
	public void onAdClicked() {}
	public void onAdClosed() {}
}
