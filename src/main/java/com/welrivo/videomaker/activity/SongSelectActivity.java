/*
 * Lets the user pick a song from an online and an offline page, preview it, and choose a start and
 * end range on a RangeSlider no longer than the "duration" extra. The pages call playSong through
 * OnSongPlayCallback; it sets currentModel, resets the slider in setUpPlayer and prepares one
 * reused MediaPlayer. The isPlaying LiveData drives the play icon, starting and pausing the
 * player, and the timeRunnable loop that stops playback at the end thumb. The done button runs
 * CropAudio, which writes the chosen range to a new mp3 and sends its path as JSON through
 * UnityPlayer. onCreate must call findIds before initViews and setEvents, because both use the
 * views found there.
 */
package com.welrivo.videomaker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.slider.RangeSlider;
import com.welrivo.videomaker.App;
import com.welrivo.videomaker.R;
import com.welrivo.videomaker.audiotrimmer.CheapSoundFile;
import com.welrivo.videomaker.fragments.OfflineSongFragment;
import com.welrivo.videomaker.fragments.OnlineSongFragment;
import com.welrivo.videomaker.interfaces.OnSongPlayCallback;
import com.welrivo.videomaker.model.sound.Sound;
import com.welrivo.videomaker.utils.AndroidPlugin;
import com.welrivo.videomaker.utils.Util;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SongSelectActivity extends AppCompatActivity implements OnSongPlayCallback {

    /**
     * Set in onCreate and cleared in onDestroy, so other code can reach the open picker; it is
     * null when no picker exists.
     */
    public static SongSelectActivity SongSelectinstance;

    ViewPager viewPager;

    View data_layout, loading_view;
    public View back;
    public View search;
    View playing;

    View start_minus;
    View start_add;
    View end_add;
    View end_minus;
    ImageView music_done;

    TextView start_time;
    TextView end_time;
    TextView total_time;

    ImageView play;
    ImageView playing_img;

    TextView playing_song_name;

    /**
     * Tab buttons whose selected state follows the pager page: online is page 0, offline is page
     * 1.
     */
    View onlineSongs,offlineSongs;

    ViewPagerAdapter adapter;

    public MediaPlayer mediaPlayer;
    /**
     * Sound last passed to playSong, and null until then; end_add and CropAudio read it without a
     * null check.
     */
    Sound currentModel;

    ProgressDialog progressDialog;

    /**
     * Single play/pause state: every change updates the icon, starts or pauses the player and
     * starts or stops the time polling loop.
     */
    MutableLiveData<Boolean> isPlaying = new MutableLiveData<>();

    Handler handler = new Handler();

    RangeSlider slider;

    OnlineSongFragment onlineSongFragment;
    OfflineSongFragment offlineSongFragment;

    /**
     * Largest length of the selected range in seconds; 10 unless the intent extra replaces it in
     * initViews.
     */
    int duration = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages keep their category and callbacks in fields, not in arguments, so a recreated
        // picker builds them anew instead of restoring them.
        super.onCreate(null);
        getWindow().setStatusBarColor(getResources().getColor(R.color.screen_bg));
        setContentView(R.layout.activity_song_select);
        SongSelectinstance=this;
        findIds();
        initViews();
        LoadBanner();
        setEvents();
    }

    private AdView mAdView;
    public void LoadBanner(){
        RelativeLayout adLayout = findViewById(R.id.adMobView);
        mAdView = new AdView(SongSelectActivity.this);
        mAdView.setAdSize(AdSize.BANNER);
        // The banner unit id comes from shared preferences, with the string resource as the
        // fallback.
        String bannerId=AndroidPlugin.sharedPreferences.getString("banner",getString(R.string.bannerid));
        mAdView.setAdUnitId(bannerId);
        adLayout.addView(mAdView);

        // Requests from the listed test devices are served test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("8FC1376211F2AFBF79F5BBE469BC5BAE")
                .addTestDevice("C0E79AB6A6EEF58C8325681FBECE38DD")
                .build();

        mAdView.loadAd(adRequest);
    }

    private void initViews() {
        // The same default of 10 applies when the extra is missing; this value goes to both pages
        // and to the search screens.
        duration = getIntent().getIntExtra("duration", 10);

        onlineSongFragment = OnlineSongFragment.getInstance(duration);
        offlineSongFragment = OfflineSongFragment.getInstance(duration);

        onlineSongs.setSelected(true);
        offlineSongs.setSelected(false);

        // The adapter hands back the fragment fields built just above instead of creating new
        // pages.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search only opens once App.isSongsLoaded is set, and it pauses the preview
                // first; page 0 opens online search and any other page opens offline search.
                if (App.isSongsLoaded) {
                    isPlaying.setValue(false);
                    Class cls = SearchSongActivity.class;
                    if (viewPager.getCurrentItem() != 0)
                        cls = SearchOfflineSongActivity.class;
                    Intent intent = new Intent(SongSelectActivity.this, cls);
                    intent.putExtra("duration", duration);
                    startActivity(intent);
                } else
                    Toast.makeText(SongSelectActivity.this, "Please Wait!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setEvents() {
        // Giving isPlaying a value before any click matters: the play button unboxes getValue(),
        // which would throw if the value were still null.
        isPlaying.setValue(false);
        // The observer is tied to the activity lifecycle, so it only delivers changes while the
        // activity is started.
        isPlaying.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean playing) {
                play.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
                if (mediaPlayer != null) {
                    if (playing)
                        mediaPlayer.start();
                    else
                        mediaPlayer.pause();
                }
                // Callbacks are removed before posting, so setting true twice still leaves only
                // one polling loop running.
                handler.removeCallbacks(timeRunnable);
                if (playing) {
                    handler.post(timeRunnable);
                }
            }
        });
        onlineSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already selected does nothing.
                if (!v.isSelected()){
                    onlineSongs.setSelected(true);
                    offlineSongs.setSelected(false);
                    viewPager.setCurrentItem(0);
                }
            }
        });
        offlineSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()){
                    onlineSongs.setSelected(false);
                    offlineSongs.setSelected(true);
                    viewPager.setCurrentItem(1);
                }
            }
        });
        slider.addOnChangeListener(new RangeSlider.OnChangeListener() {
            @Override
            public void onValueChange(RangeSlider slider, float value, boolean fromUser) {
                boolean updatePlayTime = false;
                // Only user drags are clamped here; values set in code skip this branch.
                if (fromUser) {
                    float min = slider.getValues().get(0);
                    float max = slider.getValues().get(1);

                    // Keep the selected range no longer than the allowed duration
                    if (min == value) {
                        if (max - min > duration) {
                            max = min + duration;
                        }
                        updatePlayTime = true;
                    } else {
                        if (max - min > duration) {
                            min = max - duration;
                            updatePlayTime = true;
                        }
                    }

                    slider.setValues(min, max);
                    start_time.setText(Util.getStringTime((long) slider.getValues().get(0).floatValue(), true));
                    end_time.setText(Util.getStringTime((long) slider.getValues().get(1).floatValue(), true));

                    float sec = slider.getValues().get(1) - slider.getValues().get(0);
                    total_time.setText(Util.getStringTime((long) sec, true));

                    if (mediaPlayer != null && updatePlayTime) {
                        // The cast applies before the multiplication, so the start is cut to whole
                        // seconds and then turned into milliseconds; for example, 12.7 becomes
                        // 12000.
                        mediaPlayer.seekTo((int) slider.getValues().get(0).floatValue() * 1000);
                    }
                }
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlaying.setValue(!isPlaying.getValue());
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        start_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the start back 5 seconds and stops at 0.
                int min = (int) slider.getValues().get(0).floatValue() - 5;
                if (min < 0)
                    min = 0;
                slider.setValues((float) min, slider.getValues().get(1));
            }
        });
        start_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int max = (int) slider.getValues().get(1).floatValue();

                int min = (int) slider.getValues().get(0).floatValue() + 5;
                // Keeps the start at least 10 seconds, a fixed value rather than duration, before
                // the end. For example, start 8 and end 20 give 13, which is clamped to 10.
                if (min > max - 10)
                    min = max - 10;
                slider.setValues((float) min, (float) max);
            }
        });
        end_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int min = (int) slider.getValues().get(0).floatValue();
                int max = (int) slider.getValues().get(1).floatValue() - 5;
                // Keeps the end at least 10 seconds after the start. For example, start 5 and end
                // 17 give 12, which is raised to 15.
                if (max < min + 10)
                    max = min + 10;
                slider.setValues((float) min, (float) max);
            }
        });
        end_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Song length in whole seconds, taken from the model's size string; the end thumb
                // may not go past it.
                long length = Util.getMillisFromString(currentModel.getSoundSize()) / 1000;
                int max = (int) slider.getValues().get(1).floatValue() + 5;
                if (max > length) {
                    max = (int) length;
                }
                slider.setValues(slider.getValues().get(0), (float) max);
            }
        });
        music_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the preview before cropping so it does not keep playing while the file is
                // written.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    isPlaying.setValue(false);
                }
                new CropAudio().execute();
            }
        });
    }

    private void findIds() {
        viewPager = findViewById(R.id.viewPager);
        data_layout = findViewById(R.id.data_layout);
        loading_view = findViewById(R.id.loading_view);
        back = findViewById(R.id.back);
        search = findViewById(R.id.search);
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

        onlineSongs = findViewById(R.id.online_songs);
        offlineSongs = findViewById(R.id.offline_songs);
        // All four step buttons start hidden here.
        start_minus.setVisibility(View.GONE);
        start_add.setVisibility(View.GONE);
        end_add.setVisibility(View.GONE);
        end_minus.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets false only when the player is actually playing; postValue delivers the change on a
        // later main-loop pass.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            isPlaying.postValue(false);
        }
    }

    @Override
    public void playSong(Sound model, boolean playnow) {
        try {
            currentModel = model;
            updateCurrentModel();
            setUpPlayer(model);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setLooping(true);
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getSoundPath(model));
            // prepare() blocks until the file is ready; a missing file or bad source is caught
            // below and shows a toast.
            mediaPlayer.prepare();
            if (slider.getValues().get(0).intValue() > 0)
                mediaPlayer.seekTo(slider.getValues().get(0).intValue() * 1000);

            if (playnow) {
                // When playnow is false, the song is prepared but left paused.
                isPlaying.setValue(true);
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    isPlaying.setValue(false);
                    SongSelectActivity.this.mediaPlayer.seekTo(slider.getValues().get(0).intValue() * 1000);
                }
            });
        } catch (Exception e) {
            Log.e("error", e.toString());
            Toast.makeText(SongSelectActivity.this, "Error playing song!", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateCurrentModel() {
        // Both pages receive the current sound, so either one can mark it, whichever page is
        // showing.
        onlineSongFragment.updateCurrentModel(currentModel);
        offlineSongFragment.updateCurrentModel(currentModel);
    }

    public void setUpPlayer(Sound model) {
        playing_song_name.setText(model.getSoundName());
        start_time.setText("00:00");
        end_time.setText(model.getSoundSize());
        // The minimum separation equals duration, and the change listener caps the span at
        // duration, so a user-set range is exactly duration seconds long.
        slider.setMinSeparationValue(duration);
        slider.setValues(0f, (float) duration);
        // The slider maximum is the song length in milliseconds divided by 1000 with integer
        // division, so any fraction of a second is dropped.
        slider.setValueTo(Util.getMillisFromString(model.getSoundSize()) / 1000);
        total_time.setText(model.getSoundSize());

        playing.setVisibility(View.VISIBLE);
    }

    /**
     * Polls every 100 ms while playing. Example: end thumb 15 and position 15040 ms give 15 >= 15,
     * so playback pauses, rewinds to the start thumb and sets isPlaying false.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.getCurrentPosition() / 1000 >= slider.getValues().get(1)) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(slider.getValues().get(0).intValue() * 1000);
                isPlaying.setValue(false);
            } else {
                handler.postDelayed(timeRunnable, 100);
            }
        }
    };

    @Override
    public void pauseSong() {
        isPlaying.setValue(false);
    }

    @Override
    public void tooglePaying() {
        // Does nothing until playSong has created a player.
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
        // Compares with Sound.equals; returns false when nothing has been played yet.
        if (currentModel == null)
            return false;
        return currentModel.equals(model);
    }

    public String getSoundPath(Sound model) {
        Log.e("soundUrl", model.getSoundFullUrl());
        // Sources starting with "http" are read from the downloaded file named after the sound in
        // the sound folder; any other source is used as a local path as is.
        if (model.getSoundFullUrl().startsWith("http")) {
            return new File(AndroidPlugin.GetSoundPath(this) + model.getSoundName() + ".mp3").getPath();
        } else
            return model.getSoundFullUrl();
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            // With this behavior, only the page on screen reaches the resumed state.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return onlineSongFragment;
            else
                return offlineSongFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SongSelectinstance=null;
        // Pending polls are removed before the player is released, so timeRunnable never runs
        // against a released or null player.
        handler.removeCallbacks(timeRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * onPreExecute builds the output path and a modal dialog on the UI thread, doInBackground
     * decodes the song and writes the chosen frames, and onPostExecute closes the dialog and hands
     * the path on.
     */
    private class CropAudio extends AsyncTask<Void, Double, Void> {
        String outputpath;
        String DestinationFilePath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The name is the current time in milliseconds, so each crop writes a new file.
            String fileName = String.valueOf(System.currentTimeMillis());
            outputpath = AndroidPlugin.GetSoundCropPath(SongSelectActivity.this) + fileName + ".mp3";

            progressDialog = new ProgressDialog(SongSelectActivity.this);
            progressDialog.setMessage("Cropping file...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                File outputFile = new File(outputpath);

                // Online songs are read from their downloaded copy
                String filename = currentModel.getSoundFullUrl();
                if (filename.startsWith("http"))
                    filename = new File(AndroidPlugin.GetSoundPath(SongSelectActivity.this) + currentModel.getSoundName() + ".mp3").getPath();
                else
                    filename = currentModel.getPath();

                // Returning true lets decoding continue; progress is published, but
                // onProgressUpdate does nothing with it.
                CheapSoundFile soundFile = CheapSoundFile.create(filename, new CheapSoundFile.ProgressListener() {
                    @Override
                    public boolean reportProgress(double frac) {
                        publishProgress(frac);
                        return true;
                    }
                });

                int sampleRate = soundFile.getSampleRate();
                int samplesPerFrame = soundFile.getSamplesPerFrame();
                float seconds = slider.getValues().get(0);
                // Both thumbs are turned into frame indexes from the file's own sample rate and
                // samples per frame; the frame count written is endFrame minus startFrame.
                int startFrame = com.welrivo.videomaker.audiotrimmer.Util.secondsToFrames(seconds, sampleRate, samplesPerFrame);
                int endFrame = com.welrivo.videomaker.audiotrimmer.Util.secondsToFrames(slider.getValues().get(1), sampleRate, samplesPerFrame);
                soundFile.WriteFile(outputFile, startFrame, endFrame - startFrame);
            } catch (Exception e) {
                // A failed crop clears outputpath, so onPostExecute sends nothing.
                Log.e("ex", e.toString());
                outputpath = null;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            progressDialog.dismiss();
            if (outputpath == null) {
                Toast.makeText(SongSelectActivity.this, "Error cropping song!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The payload is {"path": outputpath}; if building it fails, an empty string is sent
            // instead.
            String json = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("path", outputpath);
                json = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The path is stored on AndroidPlugin even when no receiver is connected.
            AndroidPlugin.songname= outputpath;
            // The message goes out and the picker closes only when connected; otherwise the picker
            // stays open and shows a toast.
            if (AndroidPlugin.isConnectedWithUnity) {
                UnityPlayer.UnitySendMessage(
                        "SelectMusic", // GameObject name in Unity
                        "GetSelectedMusicPath", // C# method to call on it
                        json); // String to send to the method

                finish();
            } else
                Toast.makeText(SongSelectActivity.this, "GetSelectedMusicPath called on Unity!", Toast.LENGTH_SHORT).show();

        }
    }
}
