/*
 * Robolectric tests for the song picker and its online and offline search screens, each opened by
 * AndroidPlugin.CallSongs with the length Unity needs in seconds. The online page has a tab per
 * server category and hides sounds shorter than that length; the device page lists MediaStore
 * audio the same way, and the fetched list is stored so later pickers build tabs without the
 * server. Playback uses the shadow media player, so every file that must play is registered with
 * playable(). Done must write a cut mp3 that is byte-identical to the one CheapSoundFile writes
 * for the same frame range, or, for audio that can't be cut, show an error and send nothing.
 */
package com.welrivo.videomaker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.RangeSlider;
import com.google.android.material.tabs.TabLayout;
import com.welrivo.videomaker.activity.SearchOfflineSongActivity;
import com.welrivo.videomaker.activity.SearchSongActivity;
import com.welrivo.videomaker.activity.SongSelectActivity;
import com.welrivo.videomaker.audiotrimmer.CheapSoundFile;
import com.welrivo.videomaker.audiotrimmer.Util;
import com.welrivo.videomaker.fragments.OfflineSongFragment;
import com.welrivo.videomaker.fragments.OnlineSongFragment;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.welrivo.videomaker.utils.StorageUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
import static com.welrivo.videomaker.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongsTest {
    Activity unity;

    @Before
    public void setUp() throws Exception {
        unity = unity();
        AndroidPlugin.sharedPreferences.edit().putString(AndroidPlugin.COUNTRY, "{\"country_id\":1}")
                .putString(AndroidPlugin.LANGUAGES, "[{\"country_lang_id\":1},{\"country_lang_id\":2}]").commit();
    }

    private SongSelectActivity picker(int duration) {
        AndroidPlugin.CallSongs(unity, duration);
        SongSelectActivity picker = open(unity, SongSelectActivity.class);
        // Waits for the app-wide flag that the song list has been loaded, so the tabs exist before
        // a test reads them.
        waitFor(() -> App.isSongsLoaded);
        return picker;
    }

    private static <T extends Fragment> T page(SongSelectActivity picker, Class<T> type) {
        // The first fragment of that type on the picker; get() throws if there is none.
        return type.cast(picker.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** The list of the online page's tab at index. */
    private static RecyclerView tab(SongSelectActivity picker, int index) {
        ViewPager pager = page(picker, OnlineSongFragment.class).requireView().findViewById(R.id.viewPager);
        Fragment songs = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return songs.requireView().findViewById(R.id.recyclerView);
    }

    /** The list of the picker's device page, once its songs are read. */
    private static RecyclerView deviceSongs(SongSelectActivity picker) {
        // Switches to the device page; its list gets an adapter only after the device songs are
        // read, hence the wait.
        picker.findViewById(R.id.offline_songs).performClick();
        RecyclerView list = page(picker, OfflineSongFragment.class).requireView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Song names joined by commas in list order, e.g. "ShortBeat,SunnyWalk"; every row is bound,
     * so all rows must fit the 3000 px layout.
     */
    private static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((TextView) row(list, i).findViewById(R.id.song_name)).getText());
        }
        return names.toString();
    }

    /** Copies a server sound as if downloaded; the player knows it. */
    private static String downloaded(Activity activity, String name, int millis) throws Exception {
        // Files.copy without REPLACE_EXISTING fails if the sound is already there.
        File file = new File(AndroidPlugin.GetSoundPath(activity) + name + ".mp3");
        Files.copy(new File(MEDIA, "sounds/" + name + ".mp3").toPath(), file.toPath());
        return playable(file.getPath(), millis);
    }

    private static String playable(String path, int millis) {
        // MediaInfo(millis, 0): that duration, with no preparation delay, so playback can start at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return path;
    }

    /** Playing past the range end pauses and rewinds to the range start. */
    private static void assertStopsAtRangeEnd(MediaPlayer player, RangeSlider slider) {
        assertTrue(player.isPlaying());
        // Idles one second past the range length, e.g. 16 s for 0..15, so the range end has been
        // reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds((long) (slider.getValues().get(1) - slider.getValues().get(0)) + 1));
        assertFalse(player.isPlaying());
        // The position is in ms, e.g. a start of 10f must give 10000.
        assertEquals(slider.getValues().get(0) * 1000, player.getCurrentPosition(), 0);
    }

    /** Done: Unity gets a new mp3 holding exactly the source's frames from..to seconds. */
    private static void assertDoneTrims(Activity screen, String source, int from, int to) throws Exception {
        screen.findViewById(R.id.music_done).performClick();
        String path = new JSONObject(waitForUnity("SelectMusic / GetSelectedMusicPath")).getString("path");
        // The cut file is new and written under the sound crop folder, never over the source.
        assertTrue(path, path.startsWith(AndroidPlugin.GetSoundCropPath(screen)));
        CheapSoundFile sound = CheapSoundFile.create(source, null);
        // Seconds become frames with the source's own sample rate and samples per frame, so the
        // expected file covers exactly the same frames.
        int start = Util.secondsToFrames(from, sound.getSampleRate(), sound.getSamplesPerFrame());
        int end = Util.secondsToFrames(to, sound.getSampleRate(), sound.getSamplesPerFrame());
        File expected = new File(screen.getCacheDir(), "range.mp3");
        sound.WriteFile(expected, start, end - start);
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(new File(path).toPath()));
        assertTrue(screen.isFinishing());
    }

    /** Unity asks for 15 s: a tab per server category, without the shorter sounds. */
    @Test
    public void categoriesListOnlySoundsLongEnoughAndAreCached() {
        // With 15 s asked for, each of the two tabs holds only its one sound that is long enough.
        SongSelectActivity picker = picker(15);
        TabLayout tabs = picker.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Trending", tabs.getTabAt(0).getText());
        assertEquals("Romantic", tabs.getTabAt(1).getText());
        assertEquals("SunnyWalk", names(tab(picker, 0)));
        assertEquals("SoftPiano", names(tab(picker, 1)));

        // Loaded once: a second picker builds its tabs from the stored list, without the server.
        stopServer();
        AndroidPlugin.CallSongs(unity, 10);
        SongSelectActivity again = open(unity, SongSelectActivity.class);
        assertEquals("ShortBeat,SunnyWalk", names(tab(again, 0)));
    }

    /** A category whose sounds are all too short gets no tab, and the tabs keep their own titles. */
    @Test
    public void categoryWithoutLongSoundsIsDropped() {
        // At 25 s the Trending category has nothing long enough, so only Romantic remains as tab
        // 0.
        SongSelectActivity picker = picker(25);
        TabLayout tabs = picker.findViewById(R.id.tabLayout);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Romantic", tabs.getTabAt(0).getText());
        assertEquals("SoftPiano", names(tab(picker, 0)));
    }

    /** A picker closed before the list arrives still stores it; a recreated picker rebuilds its tabs; leaving releases the player. */
    @Test
    public void pickerOutlivesItsLifecycle() throws Exception {
        AndroidPlugin.CallSongs(unity, 15);
        // The picker is destroyed at once, yet the load still finishes and sets the flag.
        start(unity, SongSelectActivity.class).pause().stop().destroy();
        waitFor(() -> App.isSongsLoaded);

        AndroidPlugin.CallSongs(unity, 15);
        // recreate() rebuilds the activity, and the new instance must build its tabs again.
        ActivityController<SongSelectActivity> picker = start(unity, SongSelectActivity.class).recreate();
        assertEquals("SunnyWalk", names(tab(picker.get(), 0)));
        downloaded(picker.get(), "SoftPiano", 32053);
        row(tab(picker.get(), 1), 0).performClick();
        // The player is kept before destroy so its state can be read after; END is the shadow
        // state after release().
        MediaPlayer player = picker.get().mediaPlayer;
        picker.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** A sound not on the device downloads with progress; then taps play, pause and resume it. */
    @Test
    public void soundDownloadsThenPlaysAndPauses() throws Exception {
        SongSelectActivity picker = picker(15);
        RecyclerView list = tab(picker, 0);
        row(list, 0).performClick();
        // A sound not on the device shows its downloading view after the tap.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.downloadingView).getVisibility());
        // The download has ended when no item is left in the app's set of downloading items.
        waitFor(() -> App.downladingItems.isEmpty());
        File file = new File(AndroidPlugin.GetSoundPath(picker) + "SunnyWalk.mp3");
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "sounds/SunnyWalk.mp3").toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.downloadingView).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.download_icon).getVisibility());

        // Registered only after the download, when the file's path exists.
        playable(file.getPath(), 20062);
        row(list, 0).performClick();
        assertTrue(picker.mediaPlayer.isPlaying());
        // Taps on the same row then pause and resume the same player.
        row(list, 0).performClick();
        assertFalse(picker.mediaPlayer.isPlaying());
        row(list, 0).performClick();
        assertTrue(picker.mediaPlayer.isPlaying());
    }

    /** A new song gets the range 0..15 s; done cuts the chosen range into a new mp3 for Unity. */
    @Test
    public void doneTrimsTheRangeForUnity() throws Exception {
        SongSelectActivity picker = picker(15);
        String song = downloaded(picker, "SoftPiano", 32053);
        row(tab(picker, 1), 0).performClick();
        RangeSlider slider = picker.findViewById(R.id.slider);
        // A new song's range starts at 0..the requested 15 s.
        assertEquals(List.of(0f, 15f), slider.getValues());
        // 32053 ms gives a slider end of 32, whole seconds.
        assertEquals(32f, slider.getValueTo(), 0);
        assertStopsAtRangeEnd(picker.mediaPlayer, slider);
        slider.setValues(10f, 25f);
        assertDoneTrims(picker, song, 10, 25);
    }

    /** The device's audio of at least 15 s plays; its search is the offline one, which trims and closes the picker too. */
    @Test
    public void deviceSongTrimsAndSearchesOffline() throws Exception {
        File dir = new File(MEDIA, "sounds");
        // Two device files, 32053 and 8072 ms; only the longer one is listed, shown with its
        // extension.
        String song = playable(addMedia(unity, EXTERNAL_CONTENT_URI, new File(dir, "SoftPiano.mp3"), "Music/", 32053), 32053);
        addMedia(unity, EXTERNAL_CONTENT_URI, new File(dir, "QuickChime.mp3"), "Music/", 8072);
        SongSelectActivity picker = picker(15);
        RecyclerView list = deviceSongs(picker);
        assertEquals("SoftPiano.mp3", names(list));

        row(list, 0).performClick();
        assertTrue(picker.mediaPlayer.isPlaying());
        // The search opened from the device page is the offline one.
        picker.findViewById(R.id.search).performClick();
        SearchOfflineSongActivity search = open(picker, SearchOfflineSongActivity.class);
        RecyclerView found = search.findViewById(R.id.recycler_view);
        waitFor(() -> found.getAdapter() != null);
        row(found, 0).performClick();
        assertStopsAtRangeEnd(search.mediaPlayer, search.findViewById(R.id.slider));
        assertDoneTrims(search, song, 0, 15);
        // Done in the search screen closes the picker behind it too.
        assertTrue(picker.isFinishing());
    }

    /** A sound the server answers 404 for fails with a toast and leaves no file, in its tab and in search. */
    @Test
    public void missingSoundFailsItsDownload() {
        // A first picker loads and stores the list, which is then edited so SunnyWalk's entry
        // points at a file the server lacks.
        picker(15).finish();
        SharedPreferences stored = StorageUtils.getInstance().getPreferences();
        stored.edit().putString("soundApiResponse", stored.getString("soundApiResponse", "").replace("SunnyWalk.mp3", "Missing.mp3")).commit();
        AndroidPlugin.CallSongs(unity, 15);
        SongSelectActivity picker = open(unity, SongSelectActivity.class);
        File file = new File(AndroidPlugin.GetSoundPath(picker) + "SunnyWalk.mp3");
        row(tab(picker, 0), 0).performClick();
        waitFor(() -> App.downladingItems.isEmpty());
        assertTrue(ShadowToast.showedToast("Download Failed!"));
        assertFalse(file.exists());

        // Cleared so the search check can't pass on the first toast.
        ShadowToast.reset();
        picker.findViewById(R.id.search).performClick();
        RecyclerView list = open(picker, SearchSongActivity.class).findViewById(R.id.recycler_view);
        // Row 1 of the search list is SunnyWalk, as names are listed SoftPiano first.
        row(list, 1).performClick();
        waitFor(() -> App.downladingItems.isEmpty());
        assertTrue(ShadowToast.showedToast("Download Failed!"));
        assertFalse(file.exists());
    }

    /** Search filters by name and refuses an empty query; there a sound downloads, rewinds to the range start (in ms) at the range end, and trims. */
    @Test
    public void searchFiltersDownloadsRewindsAndTrims() throws Exception {
        SongSelectActivity picker = picker(15);
        picker.findViewById(R.id.search).performClick();
        SearchSongActivity search = open(picker, SearchSongActivity.class);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        assertEquals("SoftPiano,SunnyWalk", names(list));
        EditText query = search.findViewById(R.id.search);
        // The filter ignores case: "WALK" keeps only SunnyWalk.
        query.setText("WALK");
        assertEquals("SunnyWalk", names(list));
        query.setText("");
        assertEquals("SoftPiano,SunnyWalk", names(list));
        // Searching with an empty query is refused with a toast instead of running.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Search can't be empty!", ShadowToast.getTextOfLatestToast());

        row(list, 0).performClick();
        waitFor(() -> App.downladingItems.isEmpty());
        String song = playable(AndroidPlugin.GetSoundPath(search) + "SoftPiano.mp3", 32053);
        row(list, 0).performClick();
        assertTrue(search.mediaPlayer.isPlaying());
        RangeSlider slider = search.findViewById(R.id.slider);
        // A 5..20 s range, then 21 s of looper time passes its end.
        slider.setValues(5f, 20f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(search.mediaPlayer.isPlaying());
        assertEquals(5000, search.mediaPlayer.getCurrentPosition());
        assertDoneTrims(search, song, 5, 20);
        assertTrue(picker.isFinishing());
    }

    /** Done on a song that can't be cut says so and sends nothing: a device m4a in the picker and its search, a damaged download in the online search. */
    @Test
    public void songThatCantBeCutStaysOnItsScreen() throws Exception {
        File voice = new File(unity.getCacheDir(), "Voice.m4a");
        // The file holds a short text string, not MPEG audio, so it plays in the shadow player but
        // cannot be cut.
        Files.write(voice.toPath(), "....ftypM4A not mpeg audio".getBytes());
        playable(addMedia(unity, EXTERNAL_CONTENT_URI, voice, "Music/", 20000), 20000);
        SongSelectActivity picker = picker(15);
        RecyclerView list = deviceSongs(picker);
        row(list, 0).performClick();
        assertDoneFails(picker);

        picker.findViewById(R.id.search).performClick();
        SearchOfflineSongActivity offline = open(picker, SearchOfflineSongActivity.class);
        RecyclerView found = offline.findViewById(R.id.recycler_view);
        waitFor(() -> found.getAdapter() != null);
        row(found, 0).performClick();
        assertDoneFails(offline);

        // Switching to the online page first makes the search button open the online search.
        picker.findViewById(R.id.online_songs).performClick();
        // Overwrites SoftPiano.mp3 with 4096 zero bytes yet registers it as playable: a damaged
        // download.
        Files.write(new File(playable(AndroidPlugin.GetSoundPath(picker) + "SoftPiano.mp3", 32053)).toPath(), new byte[4096]);
        picker.findViewById(R.id.search).performClick();
        SearchSongActivity online = open(picker, SearchSongActivity.class);
        row(online.findViewById(R.id.recycler_view), 0).performClick();
        assertDoneFails(online);
        assertFalse(picker.isFinishing());
    }

    /**
     * Toasts are cleared first so only this screen's error counts; no SelectMusic message may
     * exist, and the screen must stay open.
     */
    private static void assertDoneFails(Activity screen) {
        ShadowToast.reset();
        screen.findViewById(R.id.music_done).performClick();
        waitFor(() -> ShadowToast.showedToast("Error cropping song!"));
        assertFalse(unityMessages().stream().anyMatch(m -> m.startsWith("SelectMusic")));
        assertFalse(screen.isFinishing());
    }
}
