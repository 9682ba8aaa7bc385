package com.welrivo.videomaker;

import android.app.Activity;
import android.view.View;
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
}
