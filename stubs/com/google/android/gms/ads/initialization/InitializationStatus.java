// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): it only lets the app's code run.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
