/*
 * Robolectric tests for the video preview screen and for AndroidPlugin's folder getters and
 * videoComplete. preview() copies the sample video into the creations folder, calls playerscreen
 * with its path and "ads", opens the PreviewActivity that starts and idles the main looper so
 * startup work has run. Tests then check the played path, the shared content URI, the ad loader
 * shown on back, and the messages Unity receives.
 */
package com.welrivo.videomaker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.VideoView;

import com.google.android.gms.ads.AdFill;
import com.welrivo.videomaker.activity.PreviewActivity;
import com.welrivo.videomaker.utils.AndroidPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static com.welrivo.videomaker.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    Activity unity;
    /**
     * Path of the copied video, set by preview().
     */
    String video;

    @Before
    public void setUp() throws Exception {
        unity = unity();
    }

    private PreviewActivity preview() throws Exception {
        File file = new File(AndroidPlugin.GetCreationPath(unity), "RoseFrame.mp4");
        // REPLACE_EXISTING lets preview() run again over a file already copied.
        Files.copy(new File(MEDIA, "videos/RoseFrame.mp4").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        video = file.getPath();
        // The second element, "ads", is what enables the interstitial path on back.
        new AndroidPlugin().playerscreen(new String[]{video, "ads"});
        PreviewActivity preview = open(unity, PreviewActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }

    @Test
    public void previewPlaysAndSharesTheVideo() throws Exception {
        PreviewActivity preview = preview();
        assertEquals(video, shadowOf((VideoView) preview.findViewById(R.id.video)).getVideoPath());
        preview.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is a content URI rather than a file
        // path.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Querying that URI must return the file's own display name and byte size.
        try (Cursor c = preview.getContentResolver().query(stream, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("RoseFrame.mp4", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(video).length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** With "ads", back goes through the interstitial: loader, then the ad, then the screen closes. */
    @Test
    public void backShowsLoadedAdBeforeFinishing() throws Exception {
        AdFill.setFilled(true);
        PreviewActivity preview = preview();
        preview.findViewById(R.id.back).performClick();
        // Back first shows a progress dialog and keeps the screen open.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader instanceof ProgressDialog && loader.isShowing());
        assertFalse(preview.isFinishing());
        // After 1100 ms of looper time the loader is gone and the screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(loader.isShowing());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void pathGettersGiveFoldersAndVideoCompleteTellsUnity() {
        for (String path : new String[]{AndroidPlugin.GetSoundPath(unity), AndroidPlugin.GetSoundCropPath(unity),
                AndroidPlugin.GetCreationPath(unity), AndroidPlugin.GetMainVideoPath(), AndroidPlugin.getDirectoryDCIM(),
                AndroidPlugin.GetCroppedImagePath(unity), AndroidPlugin.GetCroppedVideoPath(unity),
                AndroidPlugin.GetCroppedVideoPath(), AndroidPlugin.GetCroppedPath(), AndroidPlugin.GetImagePath(),
                AndroidPlugin.GetParticlePath(unity), AndroidPlugin.GetVideoPath(unity), AndroidPlugin.GetFilePath()}) {
            // The path is the assertion message, so a failure names the folder that is not a
            // directory.
            assertTrue(path, new File(path).isDirectory());
        }
        // Another user's storage holds the app's media folder too.
        File user = new File(unity.getCacheDir(), "storage/emulated/10");
        // Points external storage at a per-user directory under the cache dir; the creation folder
        // must then sit in that storage's Android/media tree.
        ShadowEnvironment.reset();
        ShadowEnvironment.addExternalDir(user.getPath());
        ShadowEnvironment.setExternalStorageDirectory(user.toPath());
        assertTrue(AndroidPlugin.GetCreationPath(unity).startsWith(user.getPath() + "/Android/media/"));
        AndroidPlugin.videoComplete("x");
        // Unity receives "ads" here, not the "x" given to videoComplete.
        assertEquals("ads", waitForUnity("DIALOG / OnStopCapturing"));
    }
}
