/*
 * Caches the video and sound API responses as Gson JSON strings in shared preferences and reads
 * them back. init must run before getInstance, which throws otherwise. Each init call replaces the
 * instance. The get methods return null when nothing has been stored.
 */
package com.welrivo.videomaker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrivo.videomaker.model.sound.SoundResponse;
import com.welrivo.videomaker.model.video.VideoResponse;

import java.lang.reflect.Type;

public class StorageUtils {
    private Context context;
    private SharedPreferences preferences;

    private static StorageUtils instance;

    private StorageUtils() {}

    public static void init(Context context) {
        instance = new StorageUtils();
        instance.context = context;
        // The static instance keeps this context until init runs again.
        instance.preferences = context.getSharedPreferences(Util.MySharedPref, Context.MODE_PRIVATE);
    }

    public static StorageUtils getInstance() {
        if (instance != null) {
            return instance;
        }
        else {
            throw new RuntimeException("Please initialize StorageUtils first");
        }
    }

    public void storeVideos(VideoResponse response) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("videoApiResponse", new Gson().toJson(response));
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // getVideos sees the new value immediately.
        editor.apply();
    }

    public void storeSounds(SoundResponse response) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("soundApiResponse", new Gson().toJson(response));
        editor.apply();
    }

    public VideoResponse getVideos() {
        VideoResponse response;
        Gson gson = new Gson();
        // A missing key yields null; a stored string is parsed back into the same type through a
        // TypeToken.
        String json = preferences.getString("videoApiResponse", null);
        if (json == null) {
            response = null;
        }
        else {
            Type type = new TypeToken<VideoResponse>(){}.getType();
            response = gson.fromJson(json, type);
        }
        return  response;
    }

    public SoundResponse getSounds() {
        SoundResponse response;
        Gson gson = new Gson();
        String json = preferences.getString("soundApiResponse", null);
        if (json == null) {
            response = null;
        }
        else {
            Type type = new TypeToken<SoundResponse>(){}.getType();
            response = gson.fromJson(json, type);
        }
        return response;
    }

    /**
     * Gives callers the same preferences file for other keys kept alongside the cached responses.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }
}
