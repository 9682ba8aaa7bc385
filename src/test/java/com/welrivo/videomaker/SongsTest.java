package com.welrivo.videomaker;

import android.app.Activity;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.RangeSlider;
import com.google.android.material.tabs.TabLayout;
import com.welrivo.videomaker.activity.SearchOfflineSongActivity;
import com.welrivo.videomaker.activity.SearchSongActivity;
import com.welrivo.videomaker.activity.SongSelectActivity;
import com.welrivo.videomaker.audiotrimmer.CheapSoundFile;
import com.welrivo.videomaker.fragments.OfflineSongFragment;
import com.welrivo.videomaker.fragments.OnlineSongFragment;
import com.welrivo.videomaker.utils.AndroidPlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.welrivo.videomaker.TestHost.*;
import static com.welrivo.videomaker.audiotrimmer.Util.secondsToFrames;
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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(32000, 0));
    }

    /** Unity asks for 15 s: one tab per server category, without the sounds shorter than that. */
    @Test
    public void onlineTabsListOnlyLongEnoughSounds() {
        SongSelectActivity screen = songs(15);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Trending", tabs.getTabAt(0).getText());
        assertEquals("Romantic", tabs.getTabAt(1).getText());
        assertEquals(List.of("SunnyWalk"), names(online(screen, 0)));
        assertEquals(List.of("SoftPiano"), names(online(screen, 1)));
    }

    /** The sounds load once; a later screen builds its tabs from them at once, skipping categories left empty. */
    @Test
    public void laterScreenUsesLoadedSoundsAndTitlesMatchTabs() {
        songs(15);
        AndroidPlugin.CallSongs(unity, 25);
        SongSelectActivity screen = open(unity, SongSelectActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(1, tabs.getTabCount());
        assertEquals(List.of("SoftPiano"), names(online(screen, 0)));
        assertEquals("Romantic", tabs.getTabAt(0).getText());
    }

    /** A tap on a sound not on the device downloads it with progress; then taps play, pause and resume it. */
    @Test
    public void soundDownloadsThenPlaysAndPauses() throws Exception {
        SongSelectActivity screen = songs(15);
        RecyclerView list = online(screen, 0);
        row(list, 0).performClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.downloadingView).getVisibility());
        downloaded(screen, "SunnyWalk");
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.download_icon).getVisibility());
        assertNull(screen.mediaPlayer);

        row(list, 0).performClick();
        assertTrue(screen.mediaPlayer.isPlaying());
        assertEquals("SunnyWalk", ((TextView) screen.findViewById(R.id.playing_song_name)).getText().toString());
        row(list, 0).performClick();
        assertFalse(screen.mediaPlayer.isPlaying());
        row(list, 0).performClick();
        assertTrue(screen.mediaPlayer.isPlaying());
    }

    /** Done cuts the slider's range, 0..15 s for a new song, into a new mp3 and hands its path to Unity. */
    @Test
    public void doneTrimsTheRangeAndSendsItsPath() throws Exception {
        SongSelectActivity screen = songs(15);
        RecyclerView list = online(screen, 0);
        row(list, 0).performClick();
        File file = downloaded(screen, "SunnyWalk");
        row(list, 0).performClick();

        String path = done(screen);
        assertTrue(path.startsWith(AndroidPlugin.GetSoundCropPath(screen)));
        assertTrimmed(file, path, 0, 15);
        assertTrue(screen.isFinishing());
    }

    /** The device's own audio of at least 15 s is listed, plays and trims the same way; search there opens the offline search. */
    @Test
    public void offlineSongPlaysAndTrims() throws Exception {
        File piano = new File(addMedia(unity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new File(MEDIA, "sounds/SoftPiano.mp3"), "Music/", 32000));
        addMedia(unity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(MEDIA, "sounds/QuickChime.mp3"), "Music/", 8000);
        SongSelectActivity screen = songs(15);
        screen.findViewById(R.id.offline_songs).performClick();
        RecyclerView list = fragment(screen, OfflineSongFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("SoftPiano.mp3"), names(list));

        screen.search.performClick();
        assertEquals(SearchOfflineSongActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        row(list, 0).performClick();
        assertTrue(screen.mediaPlayer.isPlaying());
        assertTrimmed(piano, done(screen), 0, 15);
    }

    /** Search lists the loaded sounds of at least 15 s by name, filters as one types, and refuses an empty query. */
    @Test
    public void searchFiltersAndRefusesEmptyQuery() {
        SearchSongActivity search = search();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        assertEquals(List.of("SoftPiano", "SunnyWalk"), names(list));
        EditText query = search.findViewById(R.id.search);
        query.setText("sUnNy");
        assertEquals(List.of("SunnyWalk"), names(list));
        query.setText("");
        assertEquals(2, names(list).size());
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Search can't be empty!", ShadowToast.getTextOfLatestToast());
    }

    /** In search a sound downloads and plays; done trims the chosen range and closes both screens. */
    @Test
    public void searchDownloadsPlaysAndTrimsRange() throws Exception {
        SearchSongActivity search = playingInSearch();
        ((RangeSlider) search.findViewById(R.id.slider)).setValues(10f, 25f);
        String path = done(search);
        assertTrimmed(new File(AndroidPlugin.GetSoundPath(search), "SoftPiano.mp3"), path, 10, 25);
        assertTrue(search.isFinishing());
        assertTrue(SongSelectActivity.SongSelectinstance.isFinishing());
    }

    /** Playback that reaches the range end pauses and goes back to the range start, in milliseconds. */
    @Test
    public void rangeEndRewindsToRangeStart() throws Exception {
        SearchSongActivity search = playingInSearch();
        ((RangeSlider) search.findViewById(R.id.slider)).setValues(10f, 25f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        assertFalse(search.mediaPlayer.isPlaying());
        assertEquals(10000, search.mediaPlayer.getCurrentPosition());
    }

    private SongSelectActivity songs(int duration) {
        AndroidPlugin.CallSongs(unity, duration);
        SongSelectActivity screen = open(unity, SongSelectActivity.class);
        waitFor(() -> App.isSongsLoaded);
        return screen;
    }

    private SearchSongActivity search() {
        SongSelectActivity screen = songs(15);
        screen.search.performClick();
        return open(screen, SearchSongActivity.class);
    }

    private SearchSongActivity playingInSearch() throws Exception {
        SearchSongActivity search = search();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        row(list, 0).performClick();
        downloaded(search, "SoftPiano");
        row(list, 0).performClick();
        assertTrue(search.mediaPlayer.isPlaying());
        return search;
    }

    private static File downloaded(Activity screen, String name) throws Exception {
        waitFor(() -> App.downladingItems.isEmpty());
        File file = new File(AndroidPlugin.GetSoundPath(screen) + name + ".mp3");
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "sounds/" + name + ".mp3").toPath()), Files.readAllBytes(file.toPath()));
        return file;
    }

    private static String done(Activity screen) throws Exception {
        screen.findViewById(R.id.music_done).performClick();
        return new JSONObject(waitForUnity("SelectMusic / GetSelectedMusicPath")).getString("path");
    }

    /** The output holds exactly the source's frames from start to end seconds. */
    private static void assertTrimmed(File source, String output, int start, int end) throws Exception {
        CheapSoundFile sound = CheapSoundFile.create(source.getPath(), null);
        int rate = sound.getSampleRate(), spf = sound.getSamplesPerFrame();
        File expected = File.createTempFile("range", ".mp3");
        sound.WriteFile(expected, secondsToFrames(start, rate, spf), secondsToFrames(end, rate, spf) - secondsToFrames(start, rate, spf));
        assertTrue(expected.length() > 0 && expected.length() < source.length());
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(new File(output).toPath()));
    }

    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    private static RecyclerView online(SongSelectActivity screen, int tab) {
        Fragment songs = fragment(screen, OnlineSongFragment.class).getChildFragmentManager().getFragments().get(tab);
        return songs.getView().findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.song_name)).getText().toString());
        }
        return names;
    }
}
