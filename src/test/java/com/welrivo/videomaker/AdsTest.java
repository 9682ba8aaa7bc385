/*
 * Robolectric tests of three ad placements: the song screen's banner id, the interstitial on back
 * from the offline search screen, and the app-open ad when the process returns to the foreground.
 * Each test starts from the Unity host activity given by TestHost with a saved country and
 * language choice. Ad fill and ad ids are set per test through AdFill and
 * AndroidPlugin.UpdateAdsID.
 */
package com.welrivo.videomaker;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdFill;
import com.google.android.gms.ads.AdView;
import com.welrivo.videomaker.activity.SearchOfflineSongActivity;
import com.welrivo.videomaker.activity.SongSelectActivity;
import com.welrivo.videomaker.utils.AndroidPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static com.welrivo.videomaker.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    Activity unity;

    @Before
    public void setUp() throws Exception {
        unity = unity();
        // The choice is stored as JSON under the keys the Country and Language models read.
        AndroidPlugin.sharedPreferences.edit().putString(AndroidPlugin.COUNTRY, "{\"country_id\":1}")
                .putString(AndroidPlugin.LANGUAGES, "[{\"country_lang_id\":1}]").apply();
    }

    private String banner() {
        AndroidPlugin.CallSongs(unity, 15);
        RelativeLayout ads = open(unity, SongSelectActivity.class).findViewById(R.id.adMobView);
        // The banner is the first child of the adMobView container, and its unit id shows which id
        // the screen used.
        return ((AdView) ads.getChildAt(0)).getAdUnitId();
    }

    /** Ad ids from Unity are saved only all together; the song screen's banner uses the saved one. */
    @Test
    public void bannerUsesTheIdsUnitySaved() {
        AndroidPlugin.UpdateAdsID("{\"banner\":\"b1\",\"full\":\"f1\",\"video\":\"v1\"}");
        // This update lacks the appopen key, so the screen falls back to the bannerid resource.
        assertFalse(AndroidPlugin.sharedPreferences.contains("banner"));
        assertEquals(unity.getString(R.string.bannerid), banner());

        AndroidPlugin.UpdateAdsID("{\"banner\":\"b1\",\"full\":\"f1\",\"video\":\"v1\",\"appopen\":\"a1\"}");
        assertEquals("b1", banner());
    }

    private SearchOfflineSongActivity search() {
        return Robolectric.buildActivity(SearchOfflineSongActivity.class).setup().get();
    }

    /** Back from a search screen: at once with no ad; after one shown and dismissed ad, also when pressed twice; then skipped. */
    @Test
    public void backFromSearchGoesThroughTheInterstitial() {
        SearchOfflineSongActivity screen = search();
        // Before AdFill is set filled, one back press finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        AdFill.setFilled(true);
        screen = search();
        // Idling runs the work the new screen posted before back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.onBackPressed();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A second of looper time lets the dialog close and the finish go through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, AndroidPlugin.AdsClicker);

        screen = search();
        shadowOf(Looper.getMainLooper()).idle();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The next search screen finishes on the first press, and AdsClicker is back to 0.
        assertEquals(0, AndroidPlugin.AdsClicker);
    }

    /** What the process lifecycle tells its observers when the app goes to the foreground or leaves it. */
    private static void process(Lifecycle.Event event) {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(event);
        // Idling delivers the observers' callbacks before the test reads the log.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Coming to the foreground loads an app-open ad with the "appopen" id, and coming back shows it. */
    @Test
    public void foregroundShowsTheAppOpenAd() {
        AdFill.setFilled(true);
        AndroidPlugin.UpdateAdsID("{\"banner\":\"b1\",\"full\":\"f1\",\"video\":\"v1\",\"appopen\":\"a1\"}");
        process(Lifecycle.Event.ON_START);
        // The first ON_START finds no loaded ad, so AppOpenManager only fetches one and logs
        // nothing.
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").isEmpty());
        process(Lifecycle.Event.ON_STOP);
        process(Lifecycle.Event.ON_START);
        // After stop and start, the ad loaded earlier is shown and its log line written.
        assertEquals("Showing the app-open ad.", ShadowLog.getLogsForTag("AppOpenManager").get(0).msg);
    }
}
