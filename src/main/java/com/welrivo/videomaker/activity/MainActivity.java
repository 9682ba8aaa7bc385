/*
 * Shows the themes stored by StorageUtils by category, lets the user search, preview and pick one,
 * makes sure its sound and asset files exist locally, and then hands the theme JSON to Unity.
 * onCreate fills the category strip and shows the first category; the category, video and creation
 * adapters call back into the interface methods here. useTheme chooses between sending at once,
 * downloading after a rewarded ad, or downloading straight away; DownloadTheme runs both downloads
 * off the main thread, reports through the DownloadCallback methods and ends in sendTheme. The
 * creations tab lists the .mp4 files in the creation folder for opening, multi-select and delete.
 */
package com.welrivo.videomaker.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrivo.videomaker.R;
import com.welrivo.videomaker.adapter.CategoryAdapter;
import com.welrivo.videomaker.adapter.MyCreationAdapter;
import com.welrivo.videomaker.adapter.VideoAdapter;
import com.welrivo.videomaker.fragments.VideoFragment;
import com.welrivo.videomaker.interfaces.DownloadCallback;
import com.welrivo.videomaker.interfaces.MainCallback;
import com.welrivo.videomaker.interfaces.MyCreationCallback;
import com.welrivo.videomaker.interfaces.OnCategoryChanged;
import com.welrivo.videomaker.interfaces.OnVideoChanged;
import com.welrivo.videomaker.model.video.Category;
import com.welrivo.videomaker.model.video.Video;
import com.welrivo.videomaker.model.video.VideoResponse;
import com.welrivo.videomaker.utils.AdmobLoadAds;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.welrivo.videomaker.utils.RateShareUtil;
import com.welrivo.videomaker.utils.StorageUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The themes screen: the stored categories and their themes, a preview of the chosen one, its
 * download and hand-over to Unity, and the videos made so far (My creations), with rate, share and
 * settings (language, data refresh, and the quality that Unity reads through GetQualitySetting).
 */
public class MainActivity extends BaseActivity implements OnCategoryChanged, OnVideoChanged, MainCallback,
        DownloadCallback, MyCreationCallback {
    public static MainActivity MainInstance;

    EditText search;
    RecyclerView categories, videos, creations;
    View useTheme, multiSelectBar, themesLayout, creationsLayout, tabThemes, tabCreations;
    ProgressBar downloadProgress;
    TextView selectedCount;
    VideoAdapter videoAdapter;
    MyCreationAdapter creationAdapter;
    /**
     * Backing list of the creation adapter: refilled in showCreations and trimmed after deletes.
     */
    ArrayList<File> creationFiles = new ArrayList<>();
    /**
     * Set by onVideoChanged, the same call that makes the Use theme button visible.
     */
    Video selectedVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MainInstance = this;
        search = findViewById(R.id.search);
        categories = findViewById(R.id.categories);
        videos = findViewById(R.id.videos);
        creations = findViewById(R.id.creations);
        useTheme = findViewById(R.id.use_theme);
        multiSelectBar = findViewById(R.id.multi_select_bar);
        themesLayout = findViewById(R.id.themes_layout);
        creationsLayout = findViewById(R.id.creations_layout);
        tabThemes = findViewById(R.id.tab_themes);
        tabCreations = findViewById(R.id.tab_creations);
        downloadProgress = findViewById(R.id.download_progress);
        selectedCount = findViewById(R.id.selected_count);

        categories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        videos.setLayoutManager(new GridLayoutManager(this, 3));
        creations.setLayoutManager(new GridLayoutManager(this, 3));
        VideoResponse stored = StorageUtils.getInstance().getVideos();
        // With no stored response the strip is empty and no category is chosen, so the grid stays
        // empty too.
        ArrayList<Category> list = stored == null ? new ArrayList<>() : new ArrayList<>(stored.getCategories());
        categories.setAdapter(new CategoryAdapter(this, list, this));
        if (!list.isEmpty()) {
            // Selects the first category in code so the grid is filled on launch.
            onCategoryChanged(list.get(0));
        }
        // Loaded early so a rewarded ad may already be ready when a premium theme is used.
        AdmobLoadAds.getInstance().loadRewardVideoAd(this);
        setEvents();
        // Starts on the themes tab; creations are listed only when their tab opens.
        showCreations(false);
    }

    private void setEvents() {
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (videoAdapter != null) {
                    // Null until a category has been shown, e.g. when no categories are stored.
                    videoAdapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        useTheme.setOnClickListener(v -> useTheme(selectedVideo));
        tabThemes.setOnClickListener(v -> showCreations(false));
        tabCreations.setOnClickListener(v -> showCreations(true));
        findViewById(R.id.select_all).setOnClickListener(v -> creationAdapter.setSelectAll(true));
        findViewById(R.id.close_select).setOnClickListener(v -> creationAdapter.closeMultiSelected());
        // A file is dropped from the list only if its delete succeeded, so files that could not be
        // deleted stay listed.
        findViewById(R.id.delete_selected).setOnClickListener(v -> {
            for (File file : creationAdapter.getMultiSelected()) {
                if (file.delete()) {
                    creationFiles.remove(file);
                }
            }
            creationAdapter.closeMultiSelected();
        });
        findViewById(R.id.rate_app).setOnClickListener(v -> RateShareUtil.getInstance(this).showRateDialogForced());
        findViewById(R.id.share_app).setOnClickListener(v -> RateShareUtil.getInstance(this).shareApp());
        findViewById(R.id.change_language).setOnClickListener(v -> {
            Intent intent = new Intent(this, LanguageSelection.class);
            intent.putExtra("fromMain", true);
            startActivity(intent);
        });
        // true marks the refresh as coming from the themes screen, the same flag LanguageSelection
        // forwards.
        findViewById(R.id.refresh_data).setOnClickListener(v -> AndroidPlugin.refreshApp(this, true));
        Spinner quality = findViewById(R.id.quality);
        // The stored quality is the spinner's position index, 0 when unset, so the order of the
        // spinner's entries defines the values.
        quality.setSelection(sharedPreferences.getInt("quality", 0));
        quality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sharedPreferences.edit().putInt("quality", position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * My creations are the videos in GetCreationPath, newest first.
     */
    private void showCreations(boolean show) {
        tabThemes.setSelected(!show);
        tabCreations.setSelected(show);
        themesLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        creationsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            creationFiles.clear();
            // Only names ending in .mp4 count; listFiles returns null when the folder is missing
            // or unreadable, which the check below handles.
            File[] files = new File(AndroidPlugin.GetCreationPath(this)).listFiles((dir, name) -> name.endsWith(".mp4"));
            if (files != null) {
                for (File file : files) {
                    creationFiles.add(file);
                }
            }
            // Newest first by last-modified time: a file modified at 2000 ms comes before one at
            // 1000 ms.
            creationFiles.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            // A new adapter each time the tab opens, so files changed on disk since the last visit
            // show up.
            creationAdapter = new MyCreationAdapter(this, creationFiles, this);
            creations.setAdapter(creationAdapter);
        }
    }

    @Override
    public void onCategoryChanged(Category category) {
        videoAdapter = new VideoAdapter(this, new ArrayList<>(category.getVideos()), this);
        videos.setAdapter(videoAdapter);
        // Reapplies the current search text so the filter survives a category switch.
        if (search.getText().length() > 0) {
            videoAdapter.filter(search.getText().toString());
        }
    }

    @Override
    public void onVideoChanged(int position, Video video) {
        videoAdapter.setSelected(position);
        selectedVideo = video;
        useTheme.setVisibility(View.VISIBLE);
        // replace swaps out any earlier preview, so the container holds one preview at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.preview_container, VideoFragment.getInstance(position, video.getVideoUrl(), true))
                .commit();
    }

    @Override
    public void onError() {
        Toast.makeText(this, "This preview can't be played!", Toast.LENGTH_SHORT).show();
    }

    private File soundFile(Video video) {
        // Plain concatenation: a theme named Rose maps to the sound folder path followed by
        // Rose.mp3, so that path must end with a separator.
        return new File(AndroidPlugin.GetSoundPath(this) + video.getThemeName() + ".mp3");
    }

    private File particleFile(Video video) {
        return new File(AndroidPlugin.GetParticlePath(this) + video.getThemeName() + ".unity3d");
    }

    /**
     * A downloaded theme goes to Unity at once. A premium one that is not downloaded is fetched
     * only after a rewarded ad's reward.
     */
    private void useTheme(Video video) {
        // Both files present counts as downloaded whatever isPremium says, so a premium theme is
        // rewarded only once.
        if (soundFile(video).exists() && particleFile(video).exists()) {
            sendTheme(video);
        } else if (video.isPremium() == 1) {
            if (AdmobLoadAds.getInstance().isrewardedready()) {
                // The download starts only from the reward callback.
                AdmobLoadAds.getInstance().showRewardAd(this, () -> new DownloadTheme(video).execute());
            } else {
                Toast.makeText(this, "No ad is ready yet, please try again later!", Toast.LENGTH_SHORT).show();
                // Starts loading another rewarded ad so a later tap may succeed.
                AdmobLoadAds.getInstance().loadRewardVideoAd(this);
            }
        } else {
            new DownloadTheme(video).execute();
        }
    }

    private void sendTheme(Video video) {
        try {
            // Starts from the theme's own fields as JSON and adds the two local paths, e.g.
            // sound_path ending in the theme name plus .mp3.
            JSONObject theme = new JSONObject(AndroidPlugin.deserialize(video));
            theme.put("sound_path", soundFile(video).getPath());
            theme.put("particle_path", particleFile(video).getPath());
            if (AndroidPlugin.isConnectedWithUnity) {
                UnityPlayer.UnitySendMessage("SelectTheme", "GetSelectedTheme", theme.toString());
                // The screen closes only after a send to Unity; otherwise it stays and shows a
                // toast.
                finish();
            } else {
                Toast.makeText(this, "GetSelectedTheme will be sent to unity!", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressListener(float percent) {
        downloadProgress.setVisibility(View.VISIBLE);
        // The float is truncated, e.g. 37.9 shows as 37.
        downloadProgress.setProgress((int) percent);
    }

    @Override
    public void onCompleteListener() {
        downloadProgress.setVisibility(View.GONE);
    }

    @Override
    public void onFailedListener() {
        downloadProgress.setVisibility(View.GONE);
        Toast.makeText(this, "Download Failed!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMultiSelectItemSelectionChange(int selectionSize) {
        selectedCount.setText(selectionSize + " selected");
    }

    @Override
    public void onItemClicked(File file) {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("filepath", file.getPath());
        // No ads extra is added, so leaving that preview never shows the interstitial.
        intent.putExtra("fromMain", true);
        startActivity(intent);
    }

    @Override
    public void changeMultiSelectMode(boolean multiSelectModeEnabled) {
        multiSelectBar.setVisibility(multiSelectModeEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainInstance = null;
    }

    /**
     * Downloads the theme's sound and asset files, each to a "_" file renamed when complete, and
     * reports through DownloadCallback: the sound is the first half of the progress, the asset the
     * second.
     */
    private class DownloadTheme extends AsyncTask<Void, Float, Boolean> {
        final Video video;

        DownloadTheme(Video video) {
            this.video = video;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, making the bar visible at 0.
            onProgressListener(0);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // && short-circuits: the asset is fetched only after the sound succeeds, and its
            // progress starts at 50.
            return download(video.getAudioUrl(), soundFile(video), 0) && download(video.getObjectUrl(), particleFile(video), 50);
        }

        private boolean download(String url, File to, int start) {
            // Bytes go to a "_"-prefixed file in the same folder, so an interrupted download never
            // leaves a file at the final path that useTheme would treat as complete.
            File part = new File(to.getParent(), "_" + to.getName());
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Asks for an unencoded body so Content-Length matches the bytes actually read.
                connection.setRequestProperty("Accept-Encoding", "identity");
                // Any status other than 200 is a failure, and nothing is written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // -1 when the server sends no length; then no progress is published for this half.
                int length = connection.getContentLength();
                try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(part)) {
                    byte[] data = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                        total += count;
                        if (length > 0) {
                            // Maps this file onto its half of the bar: start 50 with 500 of 1000
                            // bytes read gives 50 + 50 * 500 / 1000 = 75.
                            publishProgress(start + 50f * total / length);
                        }
                    }
                }
                // The streams are already closed here by try-with-resources; a failed rename
                // returns false.
                return part.renameTo(to);
            } catch (Exception e) {
                // Any exception, such as a malformed URL or an IO error, is logged and reported as
                // failure.
                Log.e("DownloadTheme", e.toString());
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            // Each publishProgress call arrives here on the main thread with one value.
            onProgressListener(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Success hides the bar and sends the theme, which may finish this screen; failure
            // hides the bar and shows a toast.
            if (success) {
                onCompleteListener();
                sendTheme(video);
            } else {
                onFailedListener();
            }
        }
    }
}
