// Stand-in for the Google Mobile Ads SDK (not served by the registry): only the members the app calls.
// Ads are never fetched: loads fail with "No fill." unless a test calls AdFill.setFilled(true).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
