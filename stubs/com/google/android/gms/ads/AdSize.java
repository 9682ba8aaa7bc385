// Stand-in for the Google Mobile Ads SDK (not served by the registry): only the members the app calls.
// Ads are never fetched: loads fail with "No fill." unless a test calls AdFill.setFilled(true).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
