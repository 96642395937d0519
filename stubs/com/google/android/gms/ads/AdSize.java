// Stand-in for the ad service's AdSize (the ad SDK is not served here): only the size the app names.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
