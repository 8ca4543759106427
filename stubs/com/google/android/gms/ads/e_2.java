package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's ad request; there is no ad network, so it carries nothing.
 */
public class e_2 {

    public static class a {

        /** Marks a test device; without an ad network there is nothing to mark. */
        public a b(String testDeviceId) {
            return this;
        }

        public e_2 a() {
            return new e_2();
        }
    }
}
