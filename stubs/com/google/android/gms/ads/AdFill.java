// Stand-in for the Google Mobile Ads SDK (not served by the registry): only the members the app calls.
// Ads are never fetched: loads fail with "No fill." unless a test calls AdFill.setFilled(true).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** Whether loads fill: a test-only switch the app never calls, and the load and show the ad classes share. */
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

    /** Hands a load's outcome to the main thread, as the SDK does: the new ad, or "No fill.". */
    public static <T> void deliver(Supplier<T> ad, Consumer<T> loaded, Consumer<LoadAdError> failed) {
        boolean fill = filled;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                loaded.accept(ad.get());
            } else {
                failed.accept(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    /** Shows a full-screen ad on the main thread: shown, then the reward if there is one, then dismissed. */
    public static void show(FullScreenContentCallback callback, Runnable reward) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (reward != null) {
                reward.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
