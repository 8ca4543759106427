package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's ad request; there is no ad network, so it carries nothing.
 */
public class AdRequest {

    public static class Builder {

        /** Marks a test device; without an ad network there is nothing to mark. */
        public Builder addTestDevice(String testDeviceId) {
            // The id is dropped, whereas the SDK's builder keeps it.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
