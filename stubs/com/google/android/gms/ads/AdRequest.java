// Stand-in for the ad service's AdRequest (the ad SDK is not served here): a request with no options.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * No setters here; the SDK's Builder also takes options such as keywords.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
