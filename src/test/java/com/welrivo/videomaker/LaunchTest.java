package com.welrivo.videomaker;

import android.app.Activity;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.welrivo.videomaker.activity.LanguageSelection;
import com.welrivo.videomaker.activity.MainActivity;
import com.welrivo.videomaker.model.video.Category;
import com.welrivo.videomaker.model.video.Video;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.welrivo.videomaker.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static com.welrivo.videomaker.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    Activity unity;

    @Before
    public void setUp() throws Exception {
        unity = unity();
    }

    /** First launch: the language screen with the server's countries; done saves and ends in Unity. */
    @Test
    public void firstLaunchChoosesCountryAndLanguages() {
        AndroidPlugin.LuanchApp(unity);
        waitFor(() -> shadowOf(unity).peekNextStartedActivity() != null);
        LanguageSelection screen = open(unity, LanguageSelection.class);
        Spinner countries = screen.findViewById(R.id.country_list);
        assertEquals(2, countries.getCount());
        assertEquals("India", countries.getItemAtPosition(0));

        RecyclerView languages = screen.findViewById(R.id.recyclerView);
        languages.measure(0, 0);
        languages.layout(0, 0, 1000, 1000);
        assertEquals(2, languages.getAdapter().getItemCount());
        // The only chosen language can't be dropped; a second one can be added.
        languages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent).performClick();
        assertEquals("You have to select atleast 1 language!", ShadowToast.getTextOfLatestToast());
        languages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.parent).performClick();
        screen.findViewById(R.id.done).performClick();

        assertEquals("Good Morning", waitForUnity("Main Camera / LoadPreviewAndroidScreen"));
        assertTrue(AndroidPlugin.sharedPreferences.getBoolean(AndroidPlugin.COUNTRY_LANGUAGE_SET, false));
        Set<String> languageIds = new HashSet<>();
        for (Category category : StorageUtils.getInstance().getVideos().getCategories()) {
            for (Video video : category.getVideos()) {
                languageIds.add(video.getCountryId() + ":" + video.getCountryLangId());
            }
        }
        assertEquals(Set.of("1:1", "1:2"), languageIds);
        assertTrue(screen.isFinishing());
    }

    private void saveChoice() {
        AndroidPlugin.sharedPreferences.edit().putString(AndroidPlugin.COUNTRY, "{\"country_id\":2}")
                .putString(AndroidPlugin.LANGUAGES, "[{\"country_lang_id\":3}]")
                .putBoolean(AndroidPlugin.COUNTRY_LANGUAGE_SET, true).apply();
    }

    /** A later launch fetches the saved country's videos at once, with no language screen. */
    @Test
    public void laterLaunchFetchesDirectly() {
        saveChoice();
        AndroidPlugin.LuanchApp(unity);
        waitForUnity("Main Camera / LoadPreviewAndroidScreen");
        assertNull(shadowOf(unity).getNextStartedActivity());
        Category only = StorageUtils.getInstance().getVideos().getCategories().get(0);
        assertEquals("FestaBolo", only.getVideos().get(0).getThemeName());
    }

    /** With the server down, the first launch and a later one both ask Unity for the no-internet dialog. */
    @Test
    public void serverDownAsksUnityForTheNoInternetDialog() {
        stopServer();
        AndroidPlugin.LuanchApp(unity);
        waitForUnity("Main Camera / ShowNoInternetDialog");
        saveChoice();
        AndroidPlugin.LuanchApp(unity);
        waitFor(() -> unityMessages().size() == 2);
        assertEquals("[Main Camera / ShowNoInternetDialog / Good Morning, Main Camera / ShowNoInternetDialog / Good Morning]", unityMessages().toString());
        // Unity may still open the themes screen: with no stored videos it has no categories.
        AndroidPlugin.CallMain(unity);
        assertEquals(0, ((RecyclerView) open(unity, MainActivity.class).findViewById(R.id.categories)).getAdapter().getItemCount());
    }

    /** From settings the refresh toasts and reopens the themes screen instead of telling Unity. */
    @Test
    public void refreshFromSettingsReopensMain() {
        saveChoice();
        AndroidPlugin.refreshApp(unity, true);
        waitFor(() -> "Data updated!".equals(ShadowToast.getTextOfLatestToast()));
        open(unity, MainActivity.class);
        assertTrue(unityMessages().isEmpty());
    }
}
