/*
 * Robolectric tests for the photo and video picker and for the crop screen, each reached by an
 * AndroidPlugin call from the Unity host activity. Media is added to MediaStore in named folders
 * with addMedia, and the strings it returns are the paths later compared with what Unity receives.
 * The picker field is shared by list() and row(), so each test opens the picker before using them.
 * crop() runs CallCrop, captures the uCrop intent in ucropIntent and can feed a real uCrop result
 * back; results are checked through Unity's JSON, started intents, image sizes and isFinishing.
 */
package com.welrivo.videomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrivo.videomaker.activity.CropActivity;
import com.welrivo.videomaker.activity.ImageVideoSelectionActivity;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.welrivo.videomaker.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    Activity unity;
    /**
     * Set by each test from open(); list() and row() read it.
     */
    ImageVideoSelectionActivity picker;
    /**
     * The intent CropActivity started uCrop with, stored by crop() so a test can inspect its input
     * file.
     */
    Intent ucropIntent;

    @Before
    public void setUp() throws Exception {
        unity = unity();
    }

    /**
     * Adds one small JPEG from the test media to MediaStore under the given folder and returns the
     * path string addMedia gives back.
     */
    private String image(String name, String folder) throws Exception {
        return addMedia(unity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new File(MEDIA, "thumbs/" + name + "_small.jpg"), folder, 0);
    }

    private RecyclerView list(int id) {
        RecyclerView rv = picker.findViewById(id);
        // measure(0, 0) passes UNSPECIFIED specs, then a fixed 1000 by 3000 layout binds the
        // visible rows so view holders exist.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    private View row(int id, int position) {
        return list(id).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Multiple: up to 3 taps, a 4th refused, one removed from the strip, done sends the rest. */
    @Test
    public void multiplePicksUpToMaxAndSendsThemToUnity() throws Exception {
        // Keeps the four added paths, so the end can prove each one was picked exactly once.
        Set<String> added = new HashSet<>();
        for (String name : new String[]{"CakeParty", "HeartGlow", "RoseFrame", "BirthdayStars"}) {
            added.add(image(name, "Pictures/"));
        }
        // The last argument, 3, is the picker's limit, so the fourth tap below is refused.
        AndroidPlugin.CallImagesAndVideo(unity, true, 9, 16, "", 3);
        picker = open(unity, ImageVideoSelectionActivity.class);
        // The folder "Pictures/" shows as one album named without its trailing slash.
        assertEquals("Pictures", ((TextView) row(R.id.albums, 0).findViewById(R.id.album_name)).getText().toString());
        assertEquals(4, list(R.id.gallery).getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            row(R.id.gallery, i).performClick();
        }
        assertEquals("Select only 3 photos", ShadowToast.getTextOfLatestToast());
        // Copied because selectedImages is a static list that the later taps change.
        List<String> picked = new ArrayList<>(ImageVideoSelectionActivity.selectedImages);
        assertEquals(3, picked.size());

        // Cancelling strip slot 0 removes the first pick: its gallery border hides and slot 2, now
        // empty, shows no cancel button.
        row(R.id.selected_list, 0).findViewById(R.id.cancel).performClick();
        assertEquals(View.GONE, row(R.id.gallery, 0).findViewById(R.id.border).getVisibility());
        assertEquals(View.GONE, row(R.id.selected_list, 2).findViewById(R.id.cancel).getVisibility());
        // The once-refused fourth photo now fits and fills slot 2.
        row(R.id.gallery, 3).performClick();
        String last = ImageVideoSelectionActivity.selectedImages.get(2);
        picker.findViewById(R.id.done).performClick();

        JSONArray sent = new JSONObject(waitForUnity("SelectImage / GetSelectedImages")).getJSONArray("images");
        // Unity gets the two remaining picks in their old order, then the new one.
        assertEquals(List.of(picked.get(1), picked.get(2), last), List.of(sent.getString(0), sent.getString(1), sent.getString(2)));
        picked.add(last);
        // The first three picks plus the later one equal the four added photos.
        assertEquals(added, new HashSet<>(picked));
        assertTrue(picker.isFinishing());
    }

    /** Single: a tapped photo goes to the crop. */
    @Test
    public void singleTapOpensCrop() throws Exception {
        String path = image("RoseFrame", "Pictures/");
        AndroidPlugin.CallSingleImagesAndVideo(unity, "/org.jpg");
        picker = open(unity, ImageVideoSelectionActivity.class);
        // In single mode a tap leaves the picker and starts the crop with the photo's path as
        // originalImage.
        row(R.id.gallery, 0).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("originalImage"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void tappedVideoGoesToUnity() throws Exception {
        String video = addMedia(unity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new File(MEDIA, "videos/HeartGlow.mp4"), "Movies/", 3000);
        AndroidPlugin.CallImagesAndVideo(unity, true, 9, 16, "", 3);
        picker = open(unity, ImageVideoSelectionActivity.class);
        // The videos tab lists only the one added video.
        picker.findViewById(R.id.tab_videos).performClick();
        assertEquals(1, list(R.id.gallery).getAdapter().getItemCount());
        row(R.id.gallery, 0).performClick();
        assertEquals(video, new JSONObject(waitForUnity("SelectImage / GetSelectedVideoPath")).getString("path"));
    }

    /** Albums are folders and a tapped album fills the grid; no count given means 6 slots. */
    @Test
    public void albumTapShowsItsFolderAndDefaultCountIsSix() throws Exception {
        image("CakeParty", "Pictures/");
        image("HeartGlow", "Pictures/");
        // A third image in another folder gives two albums, with two and one photos.
        image("RoseFrame", "DCIM/Camera/");
        AndroidPlugin.CallImagesAndVideo(unity, true, 9, 16, "", 0);
        picker = open(unity, ImageVideoSelectionActivity.class);
        // A count of 0 still yields six strip slots.
        assertEquals(6, list(R.id.selected_list).getAdapter().getItemCount());
        Set<String> names = new HashSet<>();
        // Album order is not fixed, so each tapped album's expected count is chosen by its name,
        // and "DCIM/Camera/" shows as "Camera".
        for (int i = 0; i < 2; i++) {
            String name = ((TextView) row(R.id.albums, i).findViewById(R.id.album_name)).getText().toString();
            names.add(name);
            row(R.id.albums, i).performClick();
            assertEquals(name.equals("Pictures") ? 2 : 1, list(R.id.gallery).getAdapter().getItemCount());
        }
        assertEquals(Set.of("Pictures", "Camera"), names);
    }

    /**
     * Writes a one-colour JPEG of w by h at quality 90 into the cache dir, named e.g.
     * "1200x900.jpg", and returns its path.
     */
    private String jpg(int w, int h) throws Exception {
        File file = new File(unity.getCacheDir(), w + "x" + h + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static BitmapFactory.Options size(String path) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes only the header, so outWidth and outHeight are set without loading pixels.
        o.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        return o;
    }

    /** CallCrop, once resized uCrop is started for result; with runUCrop its result goes back. */
    private CropActivity crop(String photo, boolean runUCrop) {
        AndroidPlugin.CallCrop(unity, photo);
        CropActivity crop = open(unity, CropActivity.class);
        // A one-element array lets the lambda keep the intent it popped; the wait ends only on one
        // whose request code is REQUEST_CROP.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(crop).getNextStartedActivityForResult()) != null
                && next[0].requestCode == UCrop.REQUEST_CROP);
        ucropIntent = next[0].intent;
        if (runUCrop) {
            // Runs a real uCrop activity on the captured intent and hands its result code and
            // intent to the crop screen as if uCrop had returned.
            UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, ucropIntent).setup().get();
            crop.onActivityResult(UCrop.REQUEST_CROP, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
        }
        return crop;
    }

    @Test
    public void cropSendsA9by16PhotoToUnity() throws Exception {
        String photo = jpg(1200, 900);
        CropActivity crop = crop(photo, true);
        JSONObject sent = new JSONObject(waitForUnity("SelectImage / GetSelectedImgPath"));
        assertEquals(photo, sent.getString("original"));
        File cropped = new File(sent.getString("cropped"));
        assertEquals(new File(AndroidPlugin.GetCroppedImagePath(unity)), cropped.getParentFile());
        BitmapFactory.Options o = size(cropped.getPath());
        // Width must be height × 9/16 within 1 px, e.g. a 1500 px height allows 843 or 844 px.
        assertEquals(o.outHeight * 9 / 16f, o.outWidth, 1);
        assertTrue(o.outWidth > 0 && o.outHeight <= 1500);
        assertTrue(crop.isFinishing());
    }

    /** A large photo reaches uCrop at most 2048 px long; a cancelled or failed crop sends nothing. */
    @Test
    public void cropResizesAndClosesSilentlyOnCancelOrError() throws Exception {
        CropActivity crop = crop(jpg(4400, 1100), false);
        // The input URI's path is read as a file, so uCrop is given a local copy.
        BitmapFactory.Options o = size(((Uri) ucropIntent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        // 4400 × 1100 is scaled so the long side is 2048, and the other side is 2048 × 1100 / 4400
        // = 512, within 1 px.
        assertEquals(2048, o.outWidth);
        assertEquals(512, o.outHeight, 1);
        crop.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());

        // A missing photo goes through real uCrop; the screen still closes, and Unity has received
        // no message at all.
        CropActivity missing = crop(unity.getCacheDir() + "/gone.jpg", true);
        assertTrue(missing.isFinishing());
        assertEquals("[]", unityMessages().toString());
    }
}
