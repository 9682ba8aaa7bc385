// Stand-in for the Google Mobile Ads SDK (not served by the registry): only the members the app calls.
// Ads are never fetched: loads fail with "No fill." unless a test calls AdFill.setFilled(true).
package com.google.android.gms.ads;

/** Test-only switch; the app never calls it. */
public final class AdFill {
    private static volatile boolean filled;

    private AdFill() {
    }

    public static void setFilled(boolean value) {
        filled = value;
    }

    public static boolean isFilled() {
        return filled;
    }
}
