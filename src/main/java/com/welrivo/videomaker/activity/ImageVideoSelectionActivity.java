/*
 * Lets the user pick photos or a video from the device's media store, grouped by folder, and
 * delivers the choice either to Unity or to the crop screen. onCreate reads the selection mode and
 * count from the intent, builds the image and video album maps once, and opens the image tab. This
 * activity is passed as the callback to the album, gallery and selected-strip adapters, and
 * refreshAlbum and refreshVideoAlbum rebuild the gallery for an album position. The static
 * selectedImages list is handed to SelectedImageAdapter and is cleared on each create. Results
 * leave through sendToUnity, which finishes the screen only when Unity is connected.
 */
package com.welrivo.videomaker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrivo.videomaker.R;
import com.welrivo.videomaker.adapter.AlbumAdapter;
import com.welrivo.videomaker.adapter.ImageAdapter;
import com.welrivo.videomaker.adapter.SelectedImageAdapter;
import com.welrivo.videomaker.adapter.VideoSelAdapter;
import com.welrivo.videomaker.interfaces.AlbumCallback;
import com.welrivo.videomaker.interfaces.ImagesCallback;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's photos and videos by album. In MULTIPLE mode up to MAX_COUNT photos are collected
 * and done sends them to Unity; in SINGLE mode a photo goes on to the crop. A video goes to Unity
 * as it is tapped.
 */
public class ImageVideoSelectionActivity extends AppCompatActivity implements AlbumCallback, ImagesCallback {
    /**
     * Passed to AlbumAdapter so it knows which tab it lists; this screen builds album maps only
     * for IMAGE and VIDEO.
     */
    public enum Type {IMAGE, VIDEO, BACKGROUND}

    public enum SelectionMode {SINGLE, MULTIPLE}

    /**
     * Static, so it is reachable without a reference to this screen; done serializes it as a JSON
     * array in the order the paths were added.
     */
    public static ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * Static, and overwritten on every create from the MAX_COUNT extra, which defaults to 1.
     */
    public static int MAX_COUNT = 1;

    SelectionMode selectionMode;
    RecyclerView albums, gallery, selectedList;
    View tabImages, tabVideos;
    SelectedImageAdapter selectedImageAdapter;
    ImageAdapter imageAdapter;
    LinkedHashMap<String, ArrayList<String>> imageAlbums, videoAlbums;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_video_selection);
        // Null when the extra is missing; then the selected strip and its adapter are not set up,
        // just as in SINGLE mode.
        selectionMode = (SelectionMode) getIntent().getSerializableExtra("imageSelectionMode");
        MAX_COUNT = getIntent().getIntExtra("MAX_COUNT", 1);
        // Drops picks a previous visit left in the static list, before SelectedImageAdapter is
        // built over that same list.
        selectedImages.clear();

        albums = findViewById(R.id.albums);
        gallery = findViewById(R.id.gallery);
        selectedList = findViewById(R.id.selected_list);
        tabImages = findViewById(R.id.tab_images);
        tabVideos = findViewById(R.id.tab_videos);
        albums.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        gallery.setLayoutManager(new GridLayoutManager(this, 3));
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Both media kinds are queried once per create; switching tabs reuses these maps rather
        // than querying again.
        imageAlbums = getAlbums(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        videoAlbums = getAlbums(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // Only MULTIPLE mode creates selectedImageAdapter, so refresh and remove expect MULTIPLE
        // mode.
        if (selectionMode == SelectionMode.MULTIPLE) {
            findViewById(R.id.selected_layout).setVisibility(View.VISIBLE);
            selectedImageAdapter = new SelectedImageAdapter(this, selectedImages, this);
            selectedList.setAdapter(selectedImageAdapter);
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showType(Type.IMAGE);
            }
        });
        tabVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showType(Type.VIDEO);
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two picks become {"images":["/a.jpg","/b.jpg"]}; with no picks, {"images":[]} is
                // still sent.
                sendToUnity("GetSelectedImages", "images", new JSONArray(selectedImages));
            }
        });
        // Opening on the image tab also fills the gallery with the first image album.
        showType(Type.IMAGE);
    }

    /**
     * Album name to its files, the album being each file's folder, in MediaStore's newest-first
     * order.
     */
    private LinkedHashMap<String, ArrayList<String>> getAlbums(Uri uri) {
        LinkedHashMap<String, ArrayList<String>> albums = new LinkedHashMap<>();
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor, and a null cursor simply yields an empty map.
        try (Cursor c = getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                // The key is only the folder's name, so same-named folders under different parents
                // merge into one album.
                String album = new File(path).getParentFile().getName();
                // LinkedHashMap keeps first-seen order, so the album holding the newest file is
                // position 0.
                if (!albums.containsKey(album)) {
                    albums.put(album, new ArrayList<String>());
                }
                albums.get(album).add(path);
            }
        }
        return albums;
    }

    private void showType(Type type) {
        tabImages.setSelected(type == Type.IMAGE);
        tabVideos.setSelected(type == Type.VIDEO);
        LinkedHashMap<String, ArrayList<String>> shown = type == Type.IMAGE ? imageAlbums : videoAlbums;
        // A fresh adapter over the key list on each switch; its positions match the order of the
        // map values that album() indexes.
        albums.setAdapter(new AlbumAdapter(this, new ArrayList<>(shown.keySet()), type, this));
        if (type == Type.IMAGE) {
            refreshAlbum(0);
        } else {
            refreshVideoAlbum(0);
        }
    }

    private ArrayList<String> album(LinkedHashMap<String, ArrayList<String>> albums, int position) {
        // An empty map gives an empty list instead of indexing; otherwise position 1 is the second
        // folder first seen. A position past the end throws IndexOutOfBoundsException.
        return albums.isEmpty() ? new ArrayList<String>() : new ArrayList<>(albums.values()).get(position);
    }

    @Override
    public void refreshAlbum(int position) {
        // Kept in a field so remove can notify the grid as well as the strip.
        imageAdapter = new ImageAdapter(this, album(imageAlbums, position), selectionMode, this);
        gallery.setAdapter(imageAdapter);
    }

    @Override
    public void refreshVideoAlbum(int position) {
        gallery.setAdapter(new VideoSelAdapter(this, album(videoAlbums, position), this));
    }

    /**
     * Background albums are not offered on this screen, so this callback does nothing.
     */
    @Override
    public void refreshBackgroundAlbum(int position) {
    }

    /**
     * SINGLE mode: the crop gets the photo with this screen's extras.
     */
    @Override
    public void onImageSelected(String imagePath) {
        Intent intent = new Intent(this, CropActivity.class);
        // putExtras copies every extra of this screen's intent, so whatever the caller supplied
        // reaches CropActivity along with originalImage.
        intent.putExtras(getIntent());
        intent.putExtra("originalImage", imagePath);
        startActivity(intent);
        // Finishing means back from the crop does not return to this picker.
        finish();
    }

    @Override
    public void onVideoSelected(String videoPath) {
        // A video skips the selected strip: one tap sends {"path": ...} at once.
        sendToUnity("GetSelectedVideoPath", "path", videoPath);
    }

    @Override
    public void refresh() {
        selectedImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void remove(int position, String path) {
        // Removes by index, so position must match the order in selectedImages.
        selectedImages.remove(position);
        selectedImageAdapter.notifyDataSetChanged();
        imageAdapter.notifyDataSetChanged();
    }

    private void sendToUnity(String method, String key, Object value) {
        try {
            // On JSONException nothing is sent and the screen stays open.
            String json = new JSONObject().put(key, value).toString();
            if (AndroidPlugin.isConnectedWithUnity) {
                // Calls method on the Unity GameObject named SelectImage with the JSON string as
                // its one argument.
                UnityPlayer.UnitySendMessage("SelectImage", method, json);
                finish();
            } else {
                Toast.makeText(this, method + " will be sent to unity!", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
