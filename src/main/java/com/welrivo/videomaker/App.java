/*
 * Sets up process-wide state when the application starts: initializes storage utilities, publishes
 * this application as a static context, resets the song-loaded flag and download list, and creates
 * the app-open manager.
 */
package com.welrivo.videomaker;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.welrivo.videomaker.model.sound.Sound;
import com.welrivo.videomaker.utils.AppOpenManager;
import com.welrivo.videomaker.utils.StorageUtils;

import java.util.ArrayList;

public class App extends Application {

    public static ArrayList<Sound> downladingItems;
    private static AppOpenManager appOpenManager;
    public static Context context;
    public static boolean isSongsLoaded;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Application", "Application Called");
        StorageUtils.init(this);
        context = this;
        isSongsLoaded = false;
        downladingItems = new ArrayList<>();
        appOpenManager = new AppOpenManager(this);
    }

    /**
     * Returns null if called before onCreate has assigned the static context field.
     */
    public static Context getAppContext() {
        return context;
    }
}
