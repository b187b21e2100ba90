// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): it only lets the app's code run.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

	/**
	 * Reports the initialisation as complete on the main thread's next turn.
	 */
	public static void initialize(Context context, final OnInitializationCompleteListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInitializationComplete(new InitializationStatus() {});
			}
		});
	}
}
