// Stand-in for the Google Mobile Ads SDK (not served by the registry): only the members the app calls.
// Ads are never fetched: loads fail with "No fill." unless a test calls AdFill.setFilled(true).
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
