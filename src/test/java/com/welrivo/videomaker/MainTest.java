/*
 * Robolectric tests that drive the main screen from a host activity standing in for Unity. setUp
 * stores a country, two language ids and the set flag in the plugin's preferences, launches the
 * app, and waits for Unity's preview-screen message, so every test starts from a launched app.
 * Each test opens MainActivity through AndroidPlugin.CallMain, taps views in rows that row() lays
 * out, and checks the JSON Unity receives, files on disk, started intents and toasts. themes()
 * reads the theme grid's adapter directly, so names and counts are checked without binding rows.
 */
package com.welrivo.videomaker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdFill;
import com.welrivo.videomaker.activity.LanguageSelection;
import com.welrivo.videomaker.activity.MainActivity;
import com.welrivo.videomaker.activity.PreviewActivity;
import com.welrivo.videomaker.adapter.VideoAdapter;
import com.welrivo.videomaker.utils.AdmobLoadAds;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.welrivo.videomaker.utils.StorageUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.welrivo.videomaker.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Host activity from unity(); every AndroidPlugin call and every open or start uses it as the
     * starting context.
     */
    Activity unity;

    @Before
    public void setUp() throws Exception {
        unity = unity();
        // apply() updates the in-memory preferences at once, so LuanchApp on the next line already
        // sees the country, the two languages and the set flag.
        AndroidPlugin.sharedPreferences.edit().putString(AndroidPlugin.COUNTRY, "{\"country_id\":1}")
                .putString(AndroidPlugin.LANGUAGES, "[{\"country_lang_id\":1},{\"country_lang_id\":2}]")
                .putBoolean(AndroidPlugin.COUNTRY_LANGUAGE_SET, true).apply();
        AndroidPlugin.LuanchApp(unity);
        // Blocks until Unity has been sent this message; the tests treat that as the end of the
        // launch.
        waitForUnity("Main Camera / LoadPreviewAndroidScreen");
    }

    /**
     * CallMain asks the plugin for the main screen, then open returns the MainActivity that unity
     * started, so the two calls must stay in this order.
     */
    private MainActivity main() {
        AndroidPlugin.CallMain(unity);
        return open(unity, MainActivity.class);
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out. Fixing it at 1000
     * by 3000 px binds the rows the tests use; without this, findViewHolderForAdapterPosition
     * returns null and itemView throws.
     */
    private static View row(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 3000);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private static VideoAdapter themes(Activity main) {
        return (VideoAdapter) ((RecyclerView) main.findViewById(R.id.videos)).getAdapter();
    }

    /** Categories and their themes from the server, also with no size given; a category changes the grid, search narrows it, and a theme it shows can be chosen and is marked. */
    @Test
    public void browsesCategoriesAndSearchesThemes() throws Exception {
        // Strips every height field with a digit-string value from the stored video response, e.g.
        // "height":"1920", is removed whole; assertNotEquals proves at least one was there, so the
        // unsized case is really covered.
        SharedPreferences stored = StorageUtils.getInstance().getPreferences();
        String videos = stored.getString("videoApiResponse", "");
        String unsized = videos.replaceAll("\"height\":\"\\d+\",", "");
        assertNotEquals(videos, unsized);
        // commit() writes synchronously, so the screen opened next reads the edited response.
        stored.edit().putString("videoApiResponse", unsized).commit();
        MainActivity main = main();
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.categories)).getAdapter().getItemCount());
        assertEquals("BirthdayStars", themes(main).getItem(0).getThemeName());
        assertEquals(2, themes(main).getItemCount());

        // Row 1 of the category list switches the grid, so its first theme changes from
        // BirthdayStars to HeartGlow.
        row(main, R.id.categories, 1).findViewById(R.id.parent).performClick();
        assertEquals("HeartGlow", themes(main).getItem(0).getThemeName());
        // HeartGlow is tapped before searching, so the later assertions show that the last tapped
        // theme, RoseFrame, is the one sent to Unity.
        row(main, R.id.videos, 0).findViewById(R.id.imageView).performClick();
        ((EditText) main.findViewById(R.id.search)).setText("rose");
        assertEquals(1, themes(main).getItemCount());
        assertEquals("RoseFrame", themes(main).getItem(0).getThemeName());
        row(main, R.id.videos, 0).findViewById(R.id.imageView).performClick();
        assertEquals(View.VISIBLE, row(main, R.id.videos, 0).findViewById(R.id.selected).getVisibility());
        main.findViewById(R.id.use_theme).performClick();
        assertEquals("RoseFrame", new JSONObject(waitForUnity("SelectTheme / GetSelectedTheme")).getString("Theme_Name"));
    }

    /** A tapped theme plays in the preview, once the screen is back if it paused while the video prepared; one that can't be played says so. */
    @Test
    public void previewsTheTappedTheme() {
        AndroidPlugin.CallMain(unity);
        // start() returns the controller rather than the activity, so the test can pause and
        // resume the screen around the video's preparation.
        ActivityController<MainActivity> screen = start(unity, MainActivity.class);
        MainActivity main = screen.get();
        String url = themes(main).getItem(0).getVideoUrl();
        // MediaInfo(2000, 500) gives the shadow player a 2000 ms duration and a 500 ms preparation
        // delay for this URL; row 1's URL gets no info, which is what makes it unplayable later.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 500));
        row(main, R.id.videos, 0).findViewById(R.id.imageView).performClick();
        // idle() runs only work that is already due, so the 500 ms preparation is still pending
        // when the screen pauses.
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause();
        // One second of looper time lets preparation finish while the screen is paused; the play
        // button still showing proves playback waited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.play).getVisibility());
        screen.resume();
        waitFor(() -> main.findViewById(R.id.play).getVisibility() == View.GONE);

        row(main, R.id.videos, 1).findViewById(R.id.imageView).performClick();
        waitFor(() -> ShadowToast.showedToast("This preview can't be played!"));
    }

    /**
     * Sound and asset paths for a theme: the name is appended to the getter's folder with no
     * separator added.
     */
    private File[] themeFiles(Activity main, String theme) {
        return new File[]{new File(AndroidPlugin.GetSoundPath(main) + theme + ".mp3"), new File(AndroidPlugin.GetParticlePath(main) + theme + ".unity3d")};
    }

    /** A free theme downloads its sound and asset files, goes to Unity, and the screen closes. */
    @Test
    public void usesAFreeTheme() throws Exception {
        MainActivity main = main();
        row(main, R.id.videos, 0).findViewById(R.id.imageView).performClick();
        main.findViewById(R.id.use_theme).performClick();
        JSONObject theme = new JSONObject(waitForUnity("SelectTheme / GetSelectedTheme"));
        assertEquals("BirthdayStars", theme.getString("Theme_Name"));
        File[] files = themeFiles(main, "BirthdayStars");
        // Unity is told the same paths the files were written to, and both files are non-empty, so
        // the downloads had finished before the message was sent.
        assertEquals(files[0].getPath(), theme.getString("sound_path"));
        assertEquals(files[1].getPath(), theme.getString("particle_path"));
        assertTrue(files[0].length() > 0 && files[1].length() > 0);
        assertTrue(main.isFinishing());
    }

    /** A premium theme is downloaded only after a rewarded ad's reward; with no ad, nothing is, also when a free download ends meanwhile. */
    @Test
    public void premiumThemeNeedsARewardedAd() throws Exception {
        MainActivity main = main();
        // The free theme is chosen first and its download started; the premium choice then has to
        // fail without cancelling that download.
        row(main, R.id.videos, 0).findViewById(R.id.imageView).performClick();
        main.findViewById(R.id.use_theme).performClick();
        row(main, R.id.videos, 1).findViewById(R.id.imageView).performClick();
        main.findViewById(R.id.use_theme).performClick();
        waitFor(() -> ShadowToast.showedToast("No ad is ready yet, please try again later!"));
        // BirthdayStars still reaches Unity after the premium refusal, and no CakeParty file
        // exists.
        assertEquals("BirthdayStars", new JSONObject(waitForUnity("SelectTheme / GetSelectedTheme")).getString("Theme_Name"));
        for (File file : themeFiles(main, "CakeParty")) {
            assertFalse(file.exists());
        }

        // Once fills are on, a fresh main screen is opened, and the test waits until AdmobLoadAds
        // reports a rewarded ad ready before tapping the premium theme.
        AdFill.setFilled(true);
        MainActivity rewarded = main();
        waitFor(() -> AdmobLoadAds.getInstance().isrewardedready());
        row(rewarded, R.id.videos, 1).findViewById(R.id.imageView).performClick();
        rewarded.findViewById(R.id.use_theme).performClick();
        // Straight after the tap, no reward is recorded and no sound file exists, so the download
        // has not started at click time.
        assertFalse(AdmobLoadAds.adsreward);
        assertFalse(themeFiles(rewarded, "CakeParty")[0].exists());
        // Two SelectTheme messages in total: the earlier BirthdayStars one and now CakeParty.
        waitFor(() -> unityMessages().stream().filter(m -> m.startsWith("SelectTheme")).count() == 2);
        assertEquals("CakeParty", new JSONObject(waitForUnity("SelectTheme / GetSelectedTheme")).getString("Theme_Name"));
        assertTrue(themeFiles(rewarded, "CakeParty")[1].exists());
    }

    /** My creations: a tap opens the preview; a long press selects one, and select all and delete remove the files. */
    @Test
    public void myCreationsOpenAndDelete() throws Exception {
        // Two copies of one sample video in the creations folder give the list two rows to select
        // and delete.
        File[] made = {new File(AndroidPlugin.GetCreationPath(unity), "a.mp4"), new File(AndroidPlugin.GetCreationPath(unity), "b.mp4")};
        for (File file : made) {
            Files.copy(new File(MEDIA, "videos/RoseFrame.mp4").toPath(), file.toPath());
        }
        MainActivity main = main();
        main.findViewById(R.id.tab_creations).performClick();
        row(main, R.id.creations, 0).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is told it was opened from the main screen.
        assertTrue(preview.getBooleanExtra("fromMain", false));

        // Consumed, so no tap follows it to drop the file again.
        assertTrue(row(main, R.id.creations, 0).performLongClick());
        assertEquals(View.VISIBLE, main.findViewById(R.id.multi_select_bar).getVisibility());
        assertEquals("1 selected", ((android.widget.TextView) main.findViewById(R.id.selected_count)).getText().toString());
        // Select all widens the one long-pressed item to both, and delete then removes both files,
        // empties the list and hides the bar.
        main.findViewById(R.id.select_all).performClick();
        assertEquals("2 selected", ((android.widget.TextView) main.findViewById(R.id.selected_count)).getText().toString());
        main.findViewById(R.id.delete_selected).performClick();
        assertFalse(made[0].exists() || made[1].exists());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.creations)).getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.multi_select_bar).getVisibility());
    }

    /** Rate opens the rate dialog, share a chooser, and language the language screen from settings. */
    @Test
    public void rateShareAndLanguage() {
        MainActivity main = main();
        main.findViewById(R.id.rate_app).performClick();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.share_app).performClick();
        // Share starts a chooser rather than a specific app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.change_language).performClick();
        Intent language = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageSelection.class.getName(), language.getComponent().getClassName());
        assertTrue(language.getBooleanExtra("fromMain", false));
    }

    /** The quality chosen in settings is what Unity reads, and the screen shows it when opened again. */
    @Test
    public void qualityChoiceReachesUnity() {
        MainActivity main = main();
        Spinner quality = main.findViewById(R.id.quality);
        // The spinner starts at position 0 when nothing has been chosen before.
        assertEquals(0, quality.getSelectedItemPosition());
        quality.setSelection(2);
        // Idling the main looper lets pending work from setSelection run before the setting is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AndroidPlugin.GetQualitySetting());
        // A second main() builds a new screen whose spinner starts at the stored choice, 2.
        assertEquals(2, ((Spinner) main().findViewById(R.id.quality)).getSelectedItemPosition());
    }
}
