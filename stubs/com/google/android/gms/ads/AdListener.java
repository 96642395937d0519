// Stand-in for the ad service's AdListener (the ad SDK is not served here): told when an ad has loaded.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded here; the SDK's AdListener also has others, such as onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
