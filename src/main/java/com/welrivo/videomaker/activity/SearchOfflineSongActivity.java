/*
 * Lists audio files from the device's media store that are at least as long as a requested number
 * of seconds, lets the user filter them by typing, previews one with a MediaPlayer, and cuts a
 * slider-chosen time window into a new mp3. onCreate binds views and ads, then setEvents wires the
 * listeners and starts GetData, whose onPostExecute builds the adapter. The adapter calls back
 * into playSong, pauseSong, tooglePaying and isCurrentSound. The isPlaying LiveData starts or
 * pauses the player and runs the timeRunnable loop. CropAudio reads the slider values, writes the
 * cropped file and, when Unity is connected, sends its path and closes this screen.
 */
package com.welrivo.videomaker.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.slider.RangeSlider;
import com.welrivo.videomaker.R;
import com.welrivo.videomaker.adapter.OfflineSongsAdapter;
import com.welrivo.videomaker.adapter.SongsAdapter;
import com.welrivo.videomaker.audiotrimmer.CheapSoundFile;
import com.welrivo.videomaker.interfaces.OnSongPlayCallback;
import com.welrivo.videomaker.model.sound.Sound;
import com.welrivo.videomaker.model.sound.SoundCategory;
import com.welrivo.videomaker.utils.AdmobLoadAds;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.welrivo.videomaker.utils.ConnectivityAndInternetAccess;
import com.welrivo.videomaker.utils.StorageUtils;
import com.welrivo.videomaker.utils.Util;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter callbacks so each list row can start, pause and query playback through
 * this activity.
 */
public class SearchOfflineSongActivity extends AppCompatActivity implements SongsAdapter.DownloadRequest, OnSongPlayCallback {
    RecyclerView recyclerView;
    EditText search;
    View back, empty_view, start_minus, start_add, end_add, end_minus, playing;
    ProgressDialog progressDialog;
    /**
     * Created lazily by the first playSong call and released and nulled in onDestroy, so every use
     * checks for null first.
     */
    public MediaPlayer mediaPlayer;
    ImageView play, playing_img, music_done;
    TextView playing_song_name, start_time, end_time, total_time;
    RangeSlider slider;
    /**
     * The sound last passed to playSong; end_add and CropAudio read it, so they rely on a song
     * having been chosen first.
     */
    Sound currentModel;
    OfflineSongsAdapter adapter;
    /**
     * Window length in seconds, read from the intent in onCreate; it is the slider's minimum
     * separation, the cap on the window, and the minimum song length GetData keeps.
     */
    int duration;

    /**
     * Filled by GetData on a background thread and only handed to the adapter afterwards in
     * onPostExecute.
     */
    ArrayList<Sound> songs = new ArrayList<>();

    /**
     * Each value set here is applied by the observer in setEvents, which switches the play icon,
     * the player and the stop loop together.
     */
    MutableLiveData<Boolean> isPlaying = new MutableLiveData<>();
    Handler handler = new Handler();
    /**
     * Polls every 100 ms while playing and stops at the slider's end. With the slider at 10..25, a
     * position of 25000 ms gives currentSeconds 25 >= 25, so it pauses, seeks to 10000 ms and does
     * not post itself again.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            int currentSeconds = mediaPlayer.getCurrentPosition() / 1000;
            if (currentSeconds >= slider.getValues().get(1)) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(slider.getValues().get(0).intValue() * 1000);
                // The observer also removes pending callbacks, so no stray poll survives the stop.
                isPlaying.setValue(false);
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };


    /**
     * Set in onCreate and cleared in onDestroy, so code elsewhere can reach the live activity or
     * see null once it is gone.
     */
    public static SearchOfflineSongActivity SearchOfflineSongInstance;
    private com.google.android.gms.ads.AdView mAdView;

    private void setEvents() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // On the first run there is no adapter yet, so the background media query builds it;
        // otherwise the existing adapter is reattached.
        if (adapter == null) {
            new GetData().execute();
        } else {
            recyclerView.setAdapter(adapter);

        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The search key only validates and hides the keyboard; the actual filtering happens on
        // every text change in the watcher below.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(search.getText())) {
                        Toast.makeText(SearchOfflineSongActivity.this, "Search can't be empty!", Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    }
                    // Returning true for the search action consumes it, so the editor does not run
                    // its default handling.
                    handled = true;
                }
                return handled;
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before GetData finishes is not applied, because the adapter does not
                // exist yet; only the next change filters.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Setting false before observing makes the first delivered value show the play icon and
        // leave the loop stopped.
        isPlaying.setValue(false);
        isPlaying.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean shouldPlay) {
                play.setImageResource(shouldPlay ? R.drawable.ic_pause : R.drawable.ic_play);
                if (mediaPlayer != null) {
                    if (shouldPlay) {
                        mediaPlayer.start();
                    } else {
                        mediaPlayer.pause();
                    }
                }
                // Removing before posting keeps at most one polling loop alive, even when true is
                // set twice in a row.
                handler.removeCallbacks(timeRunnable);
                if (shouldPlay) {
                    handler.post(timeRunnable);
                }
            }
        });

        // Keeps the selected range no longer than the requested duration
        slider.addOnChangeListener(new RangeSlider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull RangeSlider slider, float value, boolean fromUser) {
                // Only user drags are clamped; values set in code, including the setValues call
                // below, arrive with fromUser false and are skipped, which keeps the listener from
                // re-entering itself.
                if (fromUser) {
                    Log.e("range_value", (slider.getValues().get(0) == value) ? "start" : "end");
                    Log.e("helloo", "change" + value + "," + slider.getValues().get(0) + "," + slider.getValues().get(1));
                    float start = slider.getValues().get(0), end = slider.getValues().get(1);
                    boolean seek = false;
                    // Example with duration 15: dragging start to 40 while end is 60 gives 20 >
                    // 15, so end becomes 55 and the player seeks. Dragging end to 80 with start 50
                    // gives 30 > 15, so start becomes 65. Combined with the minimum separation set
                    // in setUpPlayer, the window stays duration seconds long.
                    if (start == value) {
                        seek = true;
                        if (end - start > duration) {
                            end = start + duration;
                        }
                    } else {
                        if (end - start > duration) {
                            seek = true;
                            start = end - duration;
                        }
                    }

                    slider.setValues(start, end);
                    // The labels are refreshed from the clamped values, not from the raw drag
                    // value.
                    start_time.setText(Util.getStringTime(slider.getValues().get(0).longValue(), true));
                    end_time.setText(Util.getStringTime(slider.getValues().get(1).longValue(), true));
                    float total = slider.getValues().get(1) - slider.getValues().get(0);
                    total_time.setText(Util.getStringTime((long) total, true));

                    // Seeks only when the start moved, so the preview restarts from the new window
                    // start in seconds converted to milliseconds.
                    if (mediaPlayer != null && seek) {
                        mediaPlayer.seekTo(slider.getValues().get(0).intValue() * 1000);
                    }
                }
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getValue is never null here because setEvents stored false before any click can
                // arrive.
                isPlaying.setValue(!isPlaying.getValue());
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Moves the start back 5 seconds, floored at 0; these step buttons are hidden in findIds.
        start_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = slider.getValues().get(0).intValue();
                start -= 5;
                if (start < 0) {
                    start = 0;
                }
                slider.setValues((float) start, slider.getValues().get(1));
            }
        });

        // Moves the start forward 5 seconds but keeps it at least 10 seconds before the end. With
        // start 20 and end 30, 25 exceeds 20, so start becomes 20.
        start_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int end = slider.getValues().get(1).intValue();
                int start = slider.getValues().get(0).intValue();

                start += 5;
                if (start > end - 10) {
                    start = end - 10;
                }
                slider.setValues((float) start, (float) end);
            }
        });

        // Moves the end back 5 seconds but keeps it at least 10 seconds after the start.
        end_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int end = slider.getValues().get(1).intValue();
                int start = slider.getValues().get(0).intValue();

                end -= 5;
                if (end < start + 10) {
                    end = start + 10;
                }
                slider.setValues((float) start, (float) end);
            }
        });

        end_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The upper bound is the song length in whole seconds, parsed from the sound's
                // length text.
                int max = (int) (Util.getMillisFromString(currentModel.getSoundSize()) / 1000);

                int end = slider.getValues().get(1).intValue();

                end += 5;
                if (end > max) {
                    end = max;
                }
                slider.setValues(slider.getValues().get(0), (float) end);
            }
        });

        music_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the preview before cropping starts.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    isPlaying.setValue(false);
                }

                new CropAudio().execute();
            }
        });

    }

    /**
     * Returns 0 when the text cannot be parsed, including null, so a row without a duration fails
     * the length filter in GetData for any positive duration.
     */
    private long getTimeInMillis(String s) {
        long time = 0;
        try {
            time = Long.parseLong(s);
        } catch (NumberFormatException e) {

        }
        return time;
    }

    /**
     * Same parsing with the same 0 fallback, formatted for display through Util.getStringTime.
     */
    private String getTimeInString(String s) {
        long time = 0;
        try {
            time = Long.parseLong(s);
        } catch (NumberFormatException e) {

        }
        return Util.getStringTime(time);
    }

    /**
     * Merges the sounds of every stored category into songs, skipping any already present by
     * equals, then sorts the list by name.
     */
    private void getDatas() {
        ArrayList<Sound> all = new ArrayList<>();
        List<SoundCategory> categories = StorageUtils.getInstance().getSounds().getData();
        for (int i = 0; i < categories.size(); i++) {
            all.addAll(categories.get(i).getSounds());
        }

        for (int i = 0; i < all.size(); i++) {
            if (!songs.contains(all.get(i))) {
                songs.add(all.get(i));
            }
        }

        Collections.sort(songs, new Comparator<Sound>() {
            @Override
            public int compare(Sound o1, Sound o2) {
                // Plain String.compareTo, so the order is case-sensitive.
                return o1.getSoundName().compareTo(o2.getSoundName());
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.screen_bg));
        setContentView(R.layout.activity_search_song);
        SearchOfflineSongInstance = this;
        // Read before setEvents starts GetData, because the background length filter uses it.
        duration = getIntent().getIntExtra("duration", 15);
        // Views must be bound before setEvents attaches listeners to them.
        findIds();
        LoadBanner();
        AdmobLoadAds.getInstance().loadintertialads(this);
        setEvents();
    }

    private void findIds() {
        back = findViewById(R.id.back);
        recyclerView = findViewById(R.id.recycler_view);
        search = findViewById(R.id.search);
        empty_view = findViewById(R.id.empty_view);
        playing = findViewById(R.id.playing);
        start_minus = findViewById(R.id.start_minus);
        start_add = findViewById(R.id.start_add);
        end_add = findViewById(R.id.end_add);
        end_minus = findViewById(R.id.end_minus);
        play = findViewById(R.id.play);
        playing_img = findViewById(R.id.playing_img);
        music_done = findViewById(R.id.music_done);
        playing_song_name = findViewById(R.id.playing_song_name);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        total_time = findViewById(R.id.total_time);
        slider = findViewById(R.id.slider);

        // With the step buttons hidden, the window changes only by dragging the slider.
        start_minus.setVisibility(View.GONE);
        start_add.setVisibility(View.GONE);
        end_add.setVisibility(View.GONE);
        end_minus.setVisibility(View.GONE);

    }

    @Override
    public void downloadItem(int position, Sound item) {


        // Only warns when offline; no download is started here.
        if (!ConnectivityAndInternetAccess.isConnected(this)) {
            Toast.makeText(this, "Internet not available!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void playSong(Sound item, boolean nowPlay) {

        try {
            currentModel = item;
            // The row is marked selected and the slider is reset before the player loads the new
            // file.
            updateCurrentModel();
            setUpPlayer(item);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setLooping(true);
            }
            // reset is needed before setDataSource when the player has already held a song.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getSoundPath(currentModel));
            // prepare runs synchronously on the main thread; any failure in this block ends in the
            // catch and a toast.
            mediaPlayer.prepare();
            // setUpPlayer has just set the start to 0, so this seek is skipped unless the start is
            // already past 0.
            if (slider.getValues().get(0).intValue() > 0) {
                mediaPlayer.seekTo(slider.getValues().get(0).intValue() * 1000);
            }

            if (nowPlay) {
                isPlaying.setValue(true);
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isPlaying.setValue(false);
                    mediaPlayer.seekTo(slider.getValues().get(0).intValue() * 1000);
                }
            });
        } catch (Exception e) {
            Log.e("error", e.toString());
            Toast.makeText(this, "Error playing song!", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateCurrentModel() {
        // Has no effect before GetData has created the adapter.
        if (adapter != null) adapter.updateSelected(currentModel);
    }

    public void setUpPlayer(Sound item) {

        playing_song_name.setText(item.getSoundName());
        start_time.setText("00:00");
        end_time.setText(item.getSoundSize());

        // The minimum separation is set before the values, so the initial 0..duration window
        // already meets it; the upper bound comes from the song's length text in seconds.
        slider.setMinSeparationValue(duration);
        slider.setValues(0f, (float) duration);
        Log.e("changes", (float) (Util.getMillisFromString(item.getSoundSize()) / 1000L) + "," + duration);
        slider.setValueTo((float) (Util.getMillisFromString(item.getSoundSize()) / 1000));
        // Until the user drags, total_time shows the whole song length rather than the window
        // length.
        total_time.setText(item.getSoundSize());
        playing.setVisibility(View.VISIBLE);
    }

    @Override
    public void pauseSong() {
        isPlaying.setValue(false);
    }

    @Override
    public void tooglePaying() {
        // Has no effect before the first playSong has created a player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                isPlaying.setValue(false);
            } else {
                isPlaying.setValue(true);
            }
        }
    }

    @Override
    public boolean isCurrentSound(Sound sound) {
        // Uses Sound.equals, the same test getDatas uses to skip duplicates.
        if (currentModel == null) {
            return false;
        } else {
            return currentModel.equals(sound);
        }
    }

    /**
     * Runs the media store query off the main thread and builds the adapter on the main thread
     * afterwards.
     */
    private class GetData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            String[] projection = {
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DURATION
            };

            // The media store returns rows sorted by display name ascending, so songs needs no
            // further sort.
            Cursor c = getContentResolver().query(uri, projection, null, null, MediaStore.Audio.AudioColumns.DISPLAY_NAME + " ASC");
            if (c != null && c.moveToFirst()) {
                do {
                    String data = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                    String songName = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                    String durationMs = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));


                    // The formatted duration is stored on the Sound for display, while the raw
                    // millisecond text is used only for the length filter below.
                    Sound sound = new Sound(data, 0, "", getTimeInString(durationMs), songName, data, "", songs.size(), "", "", 0, data);
                    // Only songs at least as long as the requested duration are listed
                    if (getTimeInMillis(durationMs) / 1000 >= duration) {
                        songs.add(sound);
                    }
                } while (c.moveToNext());
            }
            // The cursor is closed even when it had no rows.
            if (c != null) {
                c.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter = new OfflineSongsAdapter(SearchOfflineSongActivity.this, songs, SearchOfflineSongActivity.this);
            recyclerView.setAdapter(adapter);
            // Shows the empty view instead of the list whenever songs is empty at a full data set
            // change.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (songs.isEmpty()) {
                        empty_view.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        empty_view.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public String getSoundPath(Sound item) {
        // An http address means a downloaded copy, which is looked up as the sound name plus .mp3
        // in the app's sound folder; anything else is used as a local path.
        if (item.getSoundFullUrl().startsWith("http")) {
            File f = new File(AndroidPlugin.GetSoundPath(this) + item.getSoundName() + ".mp3");
            return f.getPath();
        }
        return item.getSoundFullUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // postValue defers the pause to the main thread while the activity is going to the
            // background.
            isPlaying.postValue(false);
        }
    }

    private class CropAudio extends AsyncTask<Void, Double, Void> {
        String outputpath, DestinationFilePath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            long rightNow = System.currentTimeMillis();
            // The current time in milliseconds makes each cropped file name distinct.
            outputpath = AndroidPlugin.GetSoundCropPath(SearchOfflineSongActivity.this) + rightNow + ".mp3";
            progressDialog = new ProgressDialog(SearchOfflineSongActivity.this);
            progressDialog.setMessage("Cropping file...");
            // The dialog cannot be dismissed by the user; only onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                File outputFile = new File(outputpath);

                // Decodes the selected file; progress is published to onProgressUpdate, which does
                // nothing with it.
                CheapSoundFile soundFile = CheapSoundFile.create(currentModel.getPath(), new CheapSoundFile.ProgressListener() {
                    @Override
                    public boolean reportProgress(double fractionComplete) {

                        publishProgress(fractionComplete);
                        return true;
                    }
                });
                int sampleRate = soundFile.getSampleRate();
                int samplesPerFrame = soundFile.getSamplesPerFrame();
                // Slider positions in seconds become frame indexes from the file's sample rate and
                // samples per frame; the frame count written is end minus start.
                int startFrame = com.welrivo.videomaker.audiotrimmer.Util.secondsToFrames(slider.getValues().get(0), sampleRate, samplesPerFrame);
                int endFrame = com.welrivo.videomaker.audiotrimmer.Util.secondsToFrames(slider.getValues().get(1), sampleRate, samplesPerFrame);
                soundFile.WriteFile(outputFile, startFrame, endFrame - startFrame);
            } catch (Exception e) {
                Log.e("ex", e.toString());
                // Nothing is sent for a crop that failed.
                outputpath = null;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before either the error or the success path.
            progressDialog.dismiss();
            if (outputpath == null) {
                Toast.makeText(SearchOfflineSongActivity.this, "Error cropping song!", Toast.LENGTH_SHORT).show();
                return;
            }
            // If building the JSON fails, an empty message is sent.
            String message = "";
            try {

                JSONObject object = new JSONObject();
                object.put("path", outputpath);
                message = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The path is stored in AndroidPlugin.songname even when Unity is not connected.
            AndroidPlugin.songname = outputpath;
            if (AndroidPlugin.isConnectedWithUnity) {
                // Delivers the JSON path to the Unity object SelectMusic through its
                // GetSelectedMusicPath method, then closes the song selection screen if it is
                // still open, and this screen.
                UnityPlayer.UnitySendMessage("SelectMusic", "GetSelectedMusicPath", message);
                if (SongSelectActivity.SongSelectinstance != null) {
                    SongSelectActivity.SongSelectinstance.finish();
                }
                finish();
            } else {
                Toast.makeText(SearchOfflineSongActivity.this, "GetSelectedMusicPath called on Unity!", Toast.LENGTH_SHORT).show();

            }

        }
    }

    @Override
    public void onDestroy() {
        // Clears the static reference, stops the polling loop and releases the player; nulling it
        // lets a later playSong create a fresh one.
        super.onDestroy();
        SearchOfflineSongInstance = null;
        handler.removeCallbacks(timeRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void LoadBanner() {
        RelativeLayout adContainer = findViewById(R.id.adMobView);
        mAdView = new com.google.android.gms.ads.AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        // The banner unit id comes from shared preferences under "banner", with the string
        // resource as fallback.
        mAdView.setAdUnitId(AndroidPlugin.sharedPreferences.getString("banner", getString(R.string.bannerid)));
        adContainer.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("8FC1376211F2AFBF79F5BBE469BC5BAE")
                .addTestDevice("C0E79AB6A6EEF58C8325681FBECE38DD").build();
        mAdView.loadAd(adRequest);
    }


    @Override
    public void onBackPressed() {
        // The screen closes only when the interstitial helper invokes the callback, so the
        // interstitial is shown before leaving.
        AdmobLoadAds.getInstance().showInterstitial(SearchOfflineSongActivity.this, new AdmobLoadAds.MyCallback() {
            @Override
            public void callbackCall() {
                finish();
            }
        });
    }
}
