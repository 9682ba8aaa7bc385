package com.welrivo.videomaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.welrivo.videomaker.activity.CropActivity;
import com.welrivo.videomaker.activity.LanguageSelection;
import com.welrivo.videomaker.utils.AndroidPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Unity's part against the content stand-in started on this machine: sets the context, sends
 * the ad ids, launches, and calls each screen of the bridge, printing each screen that opens and
 * each message Unity receives. Robolectric is the Android host, set up as the tests' TestHost does;
 * the device has external storage at /storage/emulated/0 with one photo and one song. Run it as
 * the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private Activity unity;
    private int printed = 0;

    @Test
    public void unityCallsTheBridge() throws Exception {
        ShadowEnvironment.addExternalDir("/storage/emulated/0");
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        TestHost.answerOnMainThread();
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        String photo = TestHost.addMedia(unity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(TestHost.MEDIA, "thumbs/RoseFrame_big.jpg"), "Pictures/", 0);
        TestHost.addMedia(unity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(TestHost.MEDIA, "sounds/SoftPiano.mp3"), "Music/", 32000);

        AndroidPlugin.setContext(unity);
        AndroidPlugin.UpdateAdsID("{\"banner\":\"banner-id\",\"full\":\"full-id\",\"video\":\"video-id\",\"appopen\":\"appopen-id\"}");
        AndroidPlugin.LuanchApp(unity);
        LanguageSelection language = (LanguageSelection) follow();
        System.out.println("The person taps Done on the language screen.");
        language.findViewById(R.id.done).performClick();
        follow();

        AndroidPlugin.CallMain(unity);
        follow();
        AndroidPlugin.CallSongs(unity, 15);
        follow();
        AndroidPlugin.CallImagesAndVideo(unity, true, 9, 16, "", 3);
        follow();
        AndroidPlugin.CallSingleImagesAndVideo(unity, "");
        follow();
        AndroidPlugin.CallCrop(unity, photo);
        CropActivity crop = (CropActivity) follow();
        Activity cropper = follow(crop);
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        follow();

        File video = new File(AndroidPlugin.GetCreationPath(unity), "made.mp4");
        Files.copy(new File(TestHost.MEDIA, "videos/RoseFrame.mp4").toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        new AndroidPlugin().playerscreen(new String[]{video.getPath(), "ads"});
        follow();
    }

    /** Lets the app's work finish, prints what Unity received, and opens the screen started last. */
    private Activity follow() {
        return follow(unity);
    }

    private Activity follow(Activity from) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity").subList(printed, ShadowLog.getLogsForTag("Unity").size())) {
            System.out.println("Unity receives: " + item.msg);
            printed++;
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        System.out.println("Screen opens: " + intent.getComponent().getShortClassName());
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
