// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): it only lets the app's code run.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
	public void onInitializationComplete(InitializationStatus status);
}
