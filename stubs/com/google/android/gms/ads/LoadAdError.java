// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): it only lets the app's code run.
package com.google.android.gms.ads;

public class LoadAdError {
	private final int code;

	public LoadAdError(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
