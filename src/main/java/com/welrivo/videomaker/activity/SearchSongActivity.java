/*
 * Lets the user pick a stored sound that is at least as long as the requested clip, search the
 * list, download missing files, preview a window of the song chosen with a range slider, and crop
 * that window into a new mp3 whose path is sent to the Unity player. onCreate reads the clip
 * duration, binds the views, loads ads and wires every listener in setEvents, where getDatas
 * builds the sorted list for SongsAdapter. The adapter calls back into downloadItem and playSong.
 * The isPlaying LiveData drives playback: its observer starts or pauses the shared MediaPlayer and
 * starts or stops timeRunnable, which halts playback at the slider's end thumb. DownloadTask and
 * CropAudio do their file work off the main thread and report back through the adapter, Toasts and
 * static AndroidPlugin fields.
 */
package com.welrivo.videomaker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.android.gms.ads.AdView;
import com.google.android.material.slider.RangeSlider;
import com.welrivo.videomaker.App;
import com.welrivo.videomaker.R;
import com.welrivo.videomaker.adapter.SongsAdapter;
import com.welrivo.videomaker.audiotrimmer.CheapSoundFile;
import com.welrivo.videomaker.fragments.SongsFragment;
import com.welrivo.videomaker.interfaces.OnSongPlayCallback;
import com.welrivo.videomaker.model.sound.Sound;
import com.welrivo.videomaker.utils.AdmobLoadAds;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.welrivo.videomaker.utils.ConnectivityAndInternetAccess;
import com.welrivo.videomaker.utils.StorageUtils;
import com.welrivo.videomaker.utils.Util;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's download handler and playback callback, so rows drive both downloads and
 * the single shared player.
 */
public class SearchSongActivity extends AppCompatActivity implements SongsAdapter.DownloadRequest, OnSongPlayCallback {
    View back;
    View empty_view, playing;
    RecyclerView recyclerView;
    SongsAdapter adapter;
    EditText search;
    /**
     * songs backs the adapter and is filled by getDatas; downloads gathers every item whose
     * download task has finished, whether it succeeded or failed.
     */
    ArrayList<Sound> songs = new ArrayList<>();
    ArrayList<Sound> downloads = new ArrayList<>();
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
     */
    public static SearchSongActivity SearchSonginstance = null;
    public MediaPlayer mediaPlayer;
    ImageView play;
    ImageView playing_img;
    /**
     * True means the player should run; the observer registered in setEvents turns each new value
     * into start or pause calls.
     */
    MutableLiveData<Boolean> isPlaying = new MutableLiveData<>();
    Handler handler = new Handler();
    /**
     * Polls the play position while playing; once the whole seconds reach the end thumb it pauses,
     * rewinds to the start thumb and flags playback off. Example: thumbs at 10 and 25 and a
     * position of 25 400 ms give 25 >= 25, so the player seeks back to 10 000 ms.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // The player reports milliseconds and the slider holds seconds, so the position is
            // divided by 1000 first; integer division truncates, so the stop is checked against
            // whole seconds.
            if ((mediaPlayer.getCurrentPosition() / 1000) >= slider.getValues().get(1)) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(slider.getValues().get(0).intValue() * 1000);
                isPlaying.setValue(false);
            } else {
                // Re-posting itself keeps the check alive every 100 ms; the isPlaying observer
                // removes it when playback turns off.
                handler.postDelayed(timeRunnable, 100);
            }
        }
    };
    RangeSlider slider;
    View start_add;
    View start_minus;
    View end_add;
    View end_minus;
    TextView playing_song_name;
    TextView start_time;
    TextView end_time;
    TextView total_time;
    Sound currentModel;
    /**
     * Clip length in seconds, 15 unless the intent supplies "duration"; it filters the list in
     * getDatas, sets the slider's minimum thumb separation and caps the window width in the slider
     * listener.
     */
    int duration;
    ProgressDialog progressDialog;
    private AdView mAdView;
    ImageView music_done;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.screen_bg));
        setContentView(R.layout.activity_search_song);
        SearchSonginstance = this;
        duration = getIntent().getIntExtra("duration", 15);
        // The "banner" key in these preferences can replace the bundled banner unit id used by
        // LoadBanner.
        sharedPreferences = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        // Preferences must be loaded before LoadBanner reads them, and findIds must fill the view
        // fields before setEvents attaches listeners to them.
        findIds();
        LoadBanner();
        AdmobLoadAds.getInstance().loadintertialads(this);
        setEvents();
    }

    /**
     * Builds the banner in code and adds it to the adMobView container; the unit id comes from
     * preferences, falling back to the string resource.
     */
    public void LoadBanner() {
        RelativeLayout adMobView = findViewById(R.id.adMobView);
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        String bannerId = sharedPreferences.getString("banner", getString(R.string.bannerid));

        mAdView.setAdUnitId(bannerId);
        adMobView.addView(mAdView);
        // Devices registered with addTestDevice receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("8FC1376211F2AFBF79F5BBE469BC5BAE")
                .addTestDevice("C0E79AB6A6EEF58C8325681FBECE38DD")
                .build();
        mAdView.loadAd(adRequest);
    }

    private void setEvents() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Builds the list and adapter only when none exists yet, so songs is filled once for the
        // adapter.
        if (adapter == null) {
            getDatas();
            adapter = new SongsAdapter(this, songs, this, this);
        }
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Switches between the empty view and the list whenever the adapter reports a full data
        // change; only onChanged is overridden, so per-item notifications such as
        // notifyItemChanged leave the visibility as it is.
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

        // The search key only hides the keyboard, since filtering already happens as the text
        // changes; empty text shows a Toast, and returning true consumes the search action in both
        // cases.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(search.getText())) {
                        Toast.makeText(SearchSongActivity.this, "Search can't be empty!", Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    }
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

                // Filters on every keystroke using the full current text.
                if (adapter != null)
                    adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Seeding false before observing makes the first delivery show the play icon, and no
        // player call happens because none exists yet.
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
                // Removing pending callbacks before posting ensures a second true value cannot
                // start a second polling loop.
                handler.removeCallbacks(timeRunnable);
                if (shouldPlay) {
                    handler.post(timeRunnable);
                }
            }
        });

        // Keeps the selected window no wider than duration. The moved thumb is found by comparing
        // value with the start thumb, and the other thumb is pulled along. Example with duration
        // 15 and thumbs at 10 and 25: dragging the end to 30 gives width 20 > 15, so start becomes
        // 15, the labels update, and the player seeks to 15 000 ms.
        slider.addOnChangeListener(new RangeSlider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull RangeSlider rangeSlider, float value, boolean fromUser) {
                if (fromUser) {
                    boolean start_changed = false;
                    float start = slider.getValues().get(0);
                    float end = slider.getValues().get(1);
                    if (start == value) {
                        start_changed = true;
                        if ((end - start) > duration) {
                            end = start + duration;
                        }
                    } else {
                        if ((end - start) > duration) {
                            start = end - duration;
                            start_changed = true;
                        }
                    }
                    slider.setValues(start, end);
                    // Labels are built from whole seconds; the cast to long drops any fraction of
                    // a second.
                    start_time.setText(Util.getStringTime((long) slider.getValues().get(0).floatValue(), true));
                    end_time.setText(Util.getStringTime((long) slider.getValues().get(1).floatValue(), true));
                    float total = slider.getValues().get(1) - slider.getValues().get(0);
                    total_time.setText(Util.getStringTime((long) total, true));

                    // Seeks only when the start moved, so dragging just the end thumb leaves the
                    // current play position alone.
                    if (mediaPlayer != null) {
                        if (start_changed)
                            mediaPlayer.seekTo(slider.getValues().get(0).intValue() * 1000);
                    }
                }
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getValue is never null here because setEvents stored false before this listener
                // could fire.
                isPlaying.setValue(!isPlaying.getValue());
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Steps the start back 5 seconds, clamped at 0; for example, 3 becomes -2 and then 0.
        start_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int start = slider.getValues().get(0).intValue();
                start = start - 5;
                if (start < 0) start = 0;
                slider.setValues((float) start, slider.getValues().get(1));
            }
        });
        start_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int end = slider.getValues().get(1).intValue();
                int start = slider.getValues().get(0).intValue();
                start = start + 5;
                // Keeps the start at least 10 seconds before the end; for example, end 30 and
                // start 18 give 23, which is clamped to 20.
                if (start > end - 10) start = end - 10;
                slider.setValues((float) start, (float) end);
            }
        });

        end_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = slider.getValues().get(0).intValue();
                int end = slider.getValues().get(1).intValue();
                end = end - 5;
                // Keeps the end at least 10 seconds after the start; for example, start 20 and end
                // 32 give 27, which is raised to 30.
                if (end < start + 10) end = start + 10;
                slider.setValues((float) start, (float) end);
            }
        });
        end_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs currentModel, which is set only after playSong has run for some row; the
                // song length in seconds caps the new end.
                int total = (int) (Util.getMillisFromString(currentModel.getSoundSize()) / 1000);
                int end = slider.getValues().get(1).intValue();
                end = end + 5;
                if (end > total) end = total;
                slider.setValues(slider.getValues().get(0), (float) end);
            }
        });

        music_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback through isPlaying so the observer also cancels the polling loop
                // before cropping begins.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    isPlaying.setValue(false);
                }
                // CropAudio reads currentModel and both slider values, so the window being cropped
                // is the one currently shown.
                new CropAudio().execute();

            }
        });
    }

    /**
     * Flattens every category held by StorageUtils. A sound with an empty size string is always
     * kept; otherwise it is kept only when its parsed length in seconds is at least duration. With
     * duration 15, a sound parsing to 12 s is dropped and one parsing to 20 s is kept.
     */
    private void getDatas() {
        ArrayList<Sound> sounds = new ArrayList<>();
        for (int i = 0; i < StorageUtils.getInstance().getSounds().getData().size(); i++) {
            for (Sound soundsItem : StorageUtils.getInstance().getSounds().getData().get(i).getSounds()) {
                if (!soundsItem.getSoundSize().equals("")) {
                    long sound_size = Util.getMillisFromString(soundsItem.getSoundSize()) / 1000;
                    // only sounds at least as long as the requested duration
                    if (sound_size >= duration)
                        sounds.add(soundsItem);
                } else {
                    sounds.add(soundsItem);
                }

            }
        }
        // contains relies on Sound.equals, so a sound found in several categories or already in
        // songs is added only once.
        for (int j = 0; j < sounds.size(); j++) {
            if (!songs.contains(sounds.get(j))) {
                songs.add(sounds.get(j));
            }
        }

        // String.compareTo is case-sensitive, so names starting with an uppercase letter sort
        // before any lowercase ones.
        Collections.sort(songs, new Comparator<Sound>() {
            @Override
            public int compare(Sound o1, Sound o2) {
                return o1.getSoundName().compareTo(o2.getSoundName());
            }
        });
    }

    /**
     * Binds every view field; the four 5-second step buttons are hidden here even though setEvents
     * still wires them.
     */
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
        start_minus.setVisibility(View.GONE);
        start_add.setVisibility(View.GONE);
        end_add.setVisibility(View.GONE);
        end_minus.setVisibility(View.GONE);
    }

    /**
     * Checks connectivity before starting; the callback refreshes the row at pos, the adapter
     * position passed in by the row.
     */
    @Override
    public void downloadItem(int pos, Sound soundsItem) {
        if (!ConnectivityAndInternetAccess.isConnected(this)) {
            Toast.makeText(this, "Internet not available!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The task runs on the thread pool so several downloads can proceed at once.
        new DownloadTask(pos, soundsItem, soundsItem.getId(), soundsItem.getSoundFullUrl(), soundsItem.getCategoryId(), new SongsFragment.DownloadingCallbacks() {
            @Override
            public void onComplete(boolean success) {
                if (adapter != null)
                    adapter.notifyItemChanged(pos);

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }


    /**
     * Marks the sound as current, resets the slider to 0..duration, then reuses one MediaPlayer.
     * reset, setDataSource and a synchronous prepare must run in that order before any seek or
     * start. The file comes from getSoundPath, so only downloaded sounds can play; any exception
     * ends in a log entry and a Toast.
     */
    @Override
    public void playSong(Sound soundsItem, boolean autoPlay) {
        try {
            currentModel = soundsItem;
            updateCurrentModel();
            setUpPlayer(soundsItem);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setLooping(true);
            }

            mediaPlayer.reset();
            mediaPlayer.setDataSource(getSoundPath(soundsItem));
            mediaPlayer.prepare();
            // Seeks only for a non-zero start thumb; setUpPlayer has just set it to 0.
            if (slider.getValues().get(0).intValue() > 0) {
                mediaPlayer.seekTo(slider.getValues().get(0).intValue() * 1000);
            }
            // Playback starts through isPlaying, so the icon and the polling loop stay in step
            // with the player.
            if (autoPlay)
                isPlaying.setValue(true);
            // When the file end is reached, playback is flagged off and the player rewinds to the
            // start thumb, ready to replay the window.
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
        if (adapter != null) {
            adapter.updateSelected(currentModel);
        }
    }

    /**
     * The slider spans 0 to the song length in seconds and the window starts at 0..duration. A
     * size string parsing to 90 000 ms gives valueTo 90, and the minimum separation equal to
     * duration, together with the listener's cap, keeps the window exactly duration wide.
     */
    public void setUpPlayer(Sound soundsItem) {
        playing_song_name.setText(soundsItem.getSoundName());
        start_time.setText("00:00");
        end_time.setText(soundsItem.getSoundSize());
        slider.setMinSeparationValue(duration);
        slider.setValues(0f, (float) duration);
        slider.setValueTo((float) (Util.getMillisFromString(soundsItem.getSoundSize()) / 1000));
        total_time.setText(soundsItem.getSoundSize());
        playing.setVisibility(View.VISIBLE);
    }

    @Override
    public void pauseSong() {
        isPlaying.setValue(false);
    }

    /**
     * Decides from the player's real state rather than from isPlaying, and does nothing before any
     * song has been prepared.
     */
    @Override
    public void tooglePaying() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                isPlaying.setValue(false);
            } else {
                isPlaying.setValue(true);
            }
        }
    }

    @Override
    public boolean isCurrentSound(Sound model) {
        // Null-safe; matching uses Sound.equals, not identity.
        return currentModel == null ? false : currentModel.equals(model);
    }

    /**
     * Joins the sound folder directly to the name and ".mp3" with no separator added; DownloadTask
     * renames into this same path and CropAudio reads from it.
     */
    public String getSoundPath(Sound model) {
        File outputFile = new File(AndroidPlugin.GetSoundPath(this) + model.getSoundName() + ".mp3");
        return outputFile.getPath();
    }


    /**
     * Streams soundurl into a temporary file prefixed with "_" and renames it to the final path
     * once fully read, showing progress on the row's circular bar. The result is the sound id as a
     * string, or "-1" on failure.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {
        SongsFragment.DownloadingCallbacks callbacks;
        int pos;
        int id;
        String soundurl;
        int catid;
        SongsAdapter.MyViewHolder viewHolder;
        String soundfile;
        Sound soundsItem;

        public DownloadTask(int position, Sound soundsItem, int id, String soundurl, int catid, SongsFragment.DownloadingCallbacks callbacks) {
            this.pos = position;
            this.id = id;
            this.catid = catid;
            this.soundurl = soundurl;
            this.callbacks = callbacks;
            this.soundsItem = soundsItem;
            // The holder is null when the row is off screen; later steps look it up again because
            // rows get recycled.
            viewHolder = (SongsAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            File outputFile = new File(AndroidPlugin.GetSoundPath(SearchSongActivity.this));
            // Marks the item as in flight; both branches of onPostExecute remove it again.
            App.downladingItems.add(soundsItem);
            if (viewHolder != null) {
                viewHolder.circularProgressBar.setProgress(0);
                viewHolder.downloadingView.setVisibility(View.VISIBLE);
                viewHolder.download.setVisibility(View.GONE);
                viewHolder.percent.setText("0%");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // An error status or an IOException returns "-1".
            if (!result.equalsIgnoreCase("-1")) {
                soundfile = AndroidPlugin.GetSoundPath(SearchSongActivity.this) + soundsItem.getSoundName() + ".mp3";
                // On success the row is found from the item's current index in songs; the failure
                // branch uses the pos saved at start.
                int position = songs.indexOf(soundsItem);
                viewHolder = (SongsAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    viewHolder.downloadingView.setVisibility(View.GONE);
                }
                // The callback refreshes pos while the next line refreshes the looked-up position,
                // so the row redraws in its downloaded state.
                callbacks.onComplete(true);
                adapter.notifyItemChanged(position);
                App.downladingItems.remove(soundsItem);
                downloads.add(soundsItem);

            } else {
                if (ConnectivityAndInternetAccess.isConnected(SearchSongActivity.this))
                    Toast.makeText(SearchSongActivity.this, "Download Failed!", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(SearchSongActivity.this, "Internet not available!", Toast.LENGTH_SHORT).show();
                viewHolder = (SongsAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
                if (viewHolder != null) {
                    viewHolder.downloadingView.setVisibility(View.GONE);
                }
                callbacks.onComplete(false);
                App.downladingItems.remove(soundsItem);
                adapter.notifyItemChanged(pos);
                downloads.add(soundsItem);
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(soundurl);
                connection = (HttpURLConnection) url.openConnection();
                // Asking for identity encoding keeps the body uncompressed, so the content length
                // matches the bytes read and the percentage holds.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();


                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "-1";
                }
                // getContentLength returns -1 when the size is unknown, in which case no progress
                // is published.
                int fileLength = connection.getContentLength();
                // download to a temporary file, renamed once complete
                soundfile = AndroidPlugin.GetSoundPath(SearchSongActivity.this) + "_" + soundsItem.getSoundName() + ".mp3";
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(soundfile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies in 4 KB chunks. Example: with fileLength 2 000 000, a total of 500 000
                // publishes 25; total is a long, so total * 100 cannot overflow int.
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        // A cancelled task returns null; AsyncTask then calls onCancelled instead
                        // of onPostExecute.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);


                }
            } catch (IOException e) {
                Log.e("exc", e.toString());
                return "-1";

            } finally {
                // Runs on success and on every error path; failures while closing are ignored so
                // the connection is still disconnected.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // Reached only after a complete read; the rename makes the file visible under the name
            // that getSoundPath and CropAudio expect.
            File tempFile = new File(soundfile);
            File finalFile = new File(AndroidPlugin.GetSoundPath(SearchSongActivity.this) + soundsItem.getSoundName() + ".mp3");
            tempFile.renameTo(finalFile);
            return String.valueOf(id);

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Looks the holder up again on each update because the row may have scrolled away or
            // been recycled; off-screen rows are skipped.
            viewHolder = (SongsAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);

            if (viewHolder != null) {
                viewHolder.circularProgressBar.setProgress(progress[0]);
                viewHolder.percent.setText(progress[0] + "%");

            }
        }
    }

    /**
     * Pauses through isPlaying so the polling loop stops too when the screen loses focus.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            isPlaying.postValue(false);
        }
    }


    /**
     * Clears the static reference, stops polling and releases the player; nulling it makes later
     * null checks skip any player calls.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SearchSonginstance = null;
        handler.removeCallbacks(timeRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The activity closes only inside the callback passed to showInterstitial.
     */
    @Override
    public void onBackPressed() {

        AdmobLoadAds.getInstance().showInterstitial(this, new AdmobLoadAds.MyCallback() {
            @Override
            public void callbackCall() {
                finish();
            }
        });
    }

    /**
     * Writes the slider's window of the current song to a new file named with the current
     * millisecond timestamp in the crop folder, so separate crops get separate names. A
     * non-cancelable dialog blocks input until the crop finishes.
     */
    private class CropAudio extends AsyncTask<Void, Double, Void> {
        String outputpath;
        String DestinationFilePath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String timeStamp = String.valueOf(System.currentTimeMillis());
            outputpath = AndroidPlugin.GetSoundCropPath(SearchSongActivity.this) + timeStamp + ".mp3";
            progressDialog = new ProgressDialog(SearchSongActivity.this);
            progressDialog.setMessage("Cropping file...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                File destFile = new File(outputpath);
                // Parses the downloaded mp3 of currentModel; the listener returns true so parsing
                // continues, and each fraction is passed to publishProgress.
                CheapSoundFile soundFile = CheapSoundFile.create(
                        new File(AndroidPlugin.GetSoundPath(SearchSongActivity.this) + currentModel.getSoundName() + ".mp3").getPath(), new CheapSoundFile.ProgressListener() {
                            @Override
                            public boolean reportProgress(double fractionComplete) {
                                publishProgress(fractionComplete);
                                return true;
                            }
                        });

                int samplesPerSeconds = soundFile.getSampleRate();
                int samplesPerFrame = soundFile.getSamplesPerFrame();

                // Converts both thumb positions from seconds into frame indices using the file's
                // sample rate and samples per frame; their difference is the number of frames
                // written.
                int startFrame = com.welrivo.videomaker.audiotrimmer.Util.secondsToFrames(slider.getValues().get(0), samplesPerSeconds, samplesPerFrame);
                int endFrame = com.welrivo.videomaker.audiotrimmer.Util.secondsToFrames(slider.getValues().get(1), samplesPerSeconds, samplesPerFrame);

                int frameCount = (endFrame - startFrame);
                soundFile.WriteFile(destFile, startFrame, frameCount);
            } catch (Exception e) {
                Log.e("ex", e.toString());
                // Nothing is sent for a crop that failed.
                outputpath = null;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            // Progress values are received but not shown; the dialog keeps only its message.
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before either outcome is handled, so it closes after
            // failures too.
            progressDialog.dismiss();
            if (outputpath == null) {
                Toast.makeText(SearchSongActivity.this, "Error cropping song!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The message is the JSON {"path": outputpath}, and it stays an empty string if
            // building the JSON throws.
            String message = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("path", outputpath);
                message = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The path is stored in AndroidPlugin.songname whether or not Unity is connected.
            AndroidPlugin.songname = outputpath;

            // When connected, the path goes to the Unity object "SelectMusic" through
            // GetSelectedMusicPath, and both SongSelectActivity, if alive, and this screen close;
            // otherwise a Toast appears and the screen stays open.
            if (AndroidPlugin.isConnectedWithUnity) {
                UnityPlayer.UnitySendMessage("SelectMusic", "GetSelectedMusicPath", message);

                if (SongSelectActivity.SongSelectinstance != null) {
                    SongSelectActivity.SongSelectinstance.finish();
                }
                finish();
            } else {
                Toast.makeText(SearchSongActivity.this, "GetSelectedMusicPath called on Unity!", Toast.LENGTH_SHORT).show();
            }


        }
    }
}
