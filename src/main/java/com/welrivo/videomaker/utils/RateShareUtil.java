/*
 * Decides when to prompt for a rating, shows the rating dialog, opens the store listing, and
 * shares the app's store link. The counters and the last-click time live in one private
 * preferences file, so they persist across launches. canShowRateDialog reads this state and the
 * button handlers write it. showRateDialog applies the gating rules first. showRateDialogForced
 * skips them and records no clicks.
 */
package com.welrivo.videomaker.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;

import com.welrivo.videomaker.R;

public class RateShareUtil {
    /**
     * 86,400,000 ms, which fits in int before being widened to long.
     */
    private final long DAY_IN_MILLI = 24 * 60 * 60 * 1000;
    private final String PREF_MASTER = "PREF_MASTER",
                        TRIGGER_RATE_APP = "TRIGGER_RATE_APP",
                        NEVER_ENABLED = "NEVER_ENABLED",
                        LATER_COUNT = "LATER_COUNT",
                        LATER_COUNT_CLOCK = "LATER_COUNT_CLOCK",
                        RATE_CLICK = "RATE_CLICK";
    /**
     * The rate_us layout must contain views with the rate and later IDs, or the listeners in
     * rateApp are set on null.
     */
    private int rateLayID = R.layout.rate_us;
    private int rateButton = R.id.rate;
    private int laterButton = R.id.later;

    private Activity activity;
    private SharedPreferences sharedPreferences;
    private static RateShareUtil rateDialogUtil;

    private RateShareUtil(Activity myActivity) {
        this.activity = myActivity;
        sharedPreferences = myActivity.getSharedPreferences(PREF_MASTER, Context.MODE_PRIVATE);
    }

    /**
     * Clears the cached instance on every call, so each call returns a new object bound to the
     * given activity.
     */
    public static RateShareUtil getInstance(Activity myActivity) {
        rateDialogUtil = null;
        if (rateDialogUtil == null) {
            rateDialogUtil = new RateShareUtil(myActivity);
        }
        return rateDialogUtil;
    }

    /**
     * Returns true only when the dialog was shown; the check itself may also bump the trigger
     * counter.
     */
    public boolean showRateDialog() {
        if(canShowRateDialog()) {
            rateApp(false);
            return true;
        }
        return false;
    }

    public void showRateDialogForced() {
        rateApp(true);
    }

    /**
     * Stamping the time starts the one-day wait that canShowRateDialog enforces.
     */
    private void laterClick() {
        int laterCount = sharedPreferences.getInt(LATER_COUNT, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LATER_COUNT, ++laterCount);
        editor.putLong(LATER_COUNT_CLOCK, System.currentTimeMillis());
        editor.apply();
    }

    private void rateClick() {
        int rateClick = sharedPreferences.getInt(RATE_CLICK, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(RATE_CLICK, ++rateClick);
        // A rate click resets the same clock as a later click, so the one-day wait follows either
        // button.
        editor.putLong(LATER_COUNT_CLOCK, System.currentTimeMillis());
        editor.apply();
    }

    private void neverClick() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(NEVER_ENABLED, true);
        editor.apply();
    }

    private void triggerRateApp() {
        int triggerCount = sharedPreferences.getInt(TRIGGER_RATE_APP, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TRIGGER_RATE_APP, ++triggerCount);
        editor.apply();
    }

    private int getLaterCount() {
        return sharedPreferences.getInt(LATER_COUNT, 0);
    }

    /**
     * Earliest time the dialog may reappear; with no stored click the base is 0, so any current
     * time passes.
     */
    private long getLaterCountClock() {
        return sharedPreferences.getLong(LATER_COUNT_CLOCK, 0) + DAY_IN_MILLI;
    }

    private int getRaterCount() {
        return sharedPreferences.getInt(RATE_CLICK, 0);
    }

    private int getTriggerCount() {
        return sharedPreferences.getInt(TRIGGER_RATE_APP, 0);
    }

    private boolean isNeverEnabled() {
        return sharedPreferences.getBoolean(NEVER_ENABLED, false);
    }

    /**
     * Trigger count acts as a warm-up. At count 0 it becomes 1 and the dialog shows. At counts 1
     * and 2 it becomes 2 and 3 and the method returns false. From 3 on the count stops growing,
     * and the dialog shows only if never is unset, rate clicks are under 2, later clicks are under
     * 3, and more than a day has passed since the last click.
     */
    private boolean canShowRateDialog() {

        if(getTriggerCount() == 0) {
            triggerRateApp();
            return true;
        }
        else if(getTriggerCount() > 2) {
            //when never not enabled, rate click count less than 2, later click count less than 3
            // and a day has passed since the last rate/later click, then show dialog
            if(!isNeverEnabled() && (getRaterCount() < 2) && (getLaterCount() < 3) && (System.currentTimeMillis()) > getLaterCountClock()) {
                return true;
            }
            else {
                return false;
            }
        }

        else {
            triggerRateApp();
            return false;
        }
    }

    /**
     * isVoluntarily true means the user asked for the dialog, so neither button updates the
     * counters or the clock.
     */
    private void rateApp(boolean isVoluntarily) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(rateLayID, null);
        View rateNow = dialogView.findViewById(rateButton);
        View rateLater = dialogView.findViewById(laterButton);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        // Not cancelable, so only one of the two buttons can close it.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        // Clears the default window background so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        rateNow.setOnClickListener(v -> {
            dialog.dismiss();
            if(!isVoluntarily) {
                rateClick();
            }
            redirectToStore();
        });
        rateLater.setOnClickListener(v -> {
            if(!isVoluntarily) {
                laterClick();
            }
            dialog.dismiss();
        });
    }

    private void redirectToStore() {
        // Tries the market: scheme first and falls back to the web listing if no app handles it.
        final Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY drops the store screen from the back stack once the user leaves it;
        // MULTIPLE_TASK with NEW_DOCUMENT opens it in a separate task.
        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            activity.startActivity(rateAppIntent);
        } catch (ActivityNotFoundException ex) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    public void shareApp() {
        String shareText = "Let me recommend you this application" + "\n\n";
        shareText = shareText + activity.getResources().getString(R.string.app_name)+ "\n\n";
        // The link uses the packagename string resource, not getPackageName as redirectToStore
        // does.
        shareText = shareText + "https://play.google.com/store/apps/details?id=" + activity.getResources().getString(R.string.packagename) + "\n\n";
        ShareCompat.IntentBuilder
                .from(activity)
                .setType("text/plain")
                .setChooserTitle(activity.getResources().getString(R.string.app_name))
                .setText(shareText)
                .startChooser();

    }
}
