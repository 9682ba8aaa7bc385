package com.welrivo.videomaker.utils;

import com.welrivo.videomaker.model.video.Language;

import java.util.List;

public class Util {
    /**
     * The content server on this machine. The system property "videomaker.server" points the app
     * at another one; both Retrofit instances read these once, when first built.
     */
    public static String BASE_URL = System.getProperty("videomaker.server", "http://127.0.0.1:8765/");
    public static String BASE_SOUND_URL = BASE_URL;
    public static final String MySharedPref = "MySharedPref";

    /**
     * The language ids joined by commas, e.g. "1,2", as the country_lang_id form field takes them.
     */
    public static String getLanguages(List<Language> languages) {
        StringBuilder ids = new StringBuilder();
        for (Language language : languages) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(language.getId());
        }
        return ids.toString();
    }

    /**
     * Milliseconds as "mm:ss", e.g. 75000 gives "01:15".
     */
    public static String getStringTime(long millis) {
        return getStringTime(millis / 1000, true);
    }

    /**
     * With inSeconds the time is whole seconds, otherwise milliseconds. Minutes are not wrapped
     * into hours, so 3700 s gives "61:40".
     */
    public static String getStringTime(long time, boolean inSeconds) {
        long seconds = inSeconds ? time : time / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Reads "mm:ss" or "hh:mm:ss" back into milliseconds, e.g. "00:20" gives 20000.
     */
    public static long getMillisFromString(String time) {
        long seconds = 0;
        for (String part : time.trim().split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000;
    }
}
