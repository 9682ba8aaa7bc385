package com.welrivo.videomaker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.android.gms.ads.AdFill;
import com.welrivo.videomaker.server.RetrofitClientInstance;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.welrivo.videomaker.utils.Util;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests: a device layout, the content stand-in on this machine, the
 * Unity activity that calls the bridge, and waits on the main looper for work on other threads.
 */
public class TestHost {
    public static final File MEDIA = new File("stubs/contentserver/media");
    private static ContentServer server;
    private static int port;

    /** Unity's activity, after setContext, on a device with empty external storage. */
    public static Activity unity() throws IOException {
        deleteAll(new File("/storage/emulated/0"));
        ShadowEnvironment.addExternalDir("/storage/emulated/0");
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        AdFill.setFilled(false);
        AndroidPlugin.AdsClicker = 0;
        startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidPlugin.setContext(activity);
        return activity;
    }

    public static void startServer() throws IOException {
        if (server == null) {
            server = ContentServer.start(port, new File("stubs/contentserver"));
            port = java.net.URI.create(server.baseUrl()).getPort();
            Util.BASE_URL = Util.BASE_SOUND_URL = server.baseUrl();
            answerOnMainThread();
        }
    }

    /** Builds the app's Retrofit clients as on a device: Retrofit answers on the main thread only on Android's VM, which it tells by this name. */
    public static void answerOnMainThread() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        RetrofitClientInstance.getRetrofitInstance();
        RetrofitClientInstance.getRetrofitSoundInstance();
        System.setProperty("java.vm.name", vm);
    }

    /** Stops the server; the next unity() starts it again on the same port. */
    public static void stopServer() {
        server.stop();
        server = null;
        ((okhttp3.OkHttpClient) RetrofitClientInstance.getRetrofitInstance().callFactory()).connectionPool().evictAll();
        ((okhttp3.OkHttpClient) RetrofitClientInstance.getRetrofitSoundInstance().callFactory()).connectionPool().evictAll();
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** What Unity received, each as "object / method / message". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static String waitForUnity(String objectAndMethod) {
        waitFor(() -> unityMessages().stream().anyMatch(m -> m.startsWith(objectAndMethod)));
        return unityMessages().stream().filter(m -> m.startsWith(objectAndMethod)).reduce((a, b) -> b).get()
                .substring(objectAndMethod.length() + 3);
    }

    /** Opens the activity that the given one started last. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /** Opens it as open() does, and hands over its lifecycle. */
    public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Adds a media file to the device through the MediaStore provider and copies the bytes to its path. */
    public static String addMedia(Activity activity, Uri collection, File source, String folder, long durationMillis) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, source.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        if (durationMillis > 0) {
            values.put(MediaStore.MediaColumns.DURATION, durationMillis);
        }
        Uri uri = activity.getContentResolver().insert(collection, values);
        try (android.database.Cursor c = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            Files.copy(source.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return file.getPath();
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
