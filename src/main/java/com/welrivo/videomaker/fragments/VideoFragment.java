/*
 * Plays one looping video inside a pager page, using NoPlayer with ExoPlayer as the preferred
 * player. When the view is created, it builds and attaches a player, registers listeners and
 * starts loading the URL. isLoaded turns true once the video is prepared. shouldPlay is set on
 * resume and cleared on pause, and it decides whether a finished preparation starts playback. A
 * tap toggles between play and pause once the video is loaded, and player errors go to the
 * inherited callback.
 */
package com.welrivo.videomaker.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrivo.videomaker.R;
import com.novoda.noplayer.ContentType;
import com.novoda.noplayer.NoPlayer;
import com.novoda.noplayer.NoPlayerView;
import com.novoda.noplayer.Options;
import com.novoda.noplayer.OptionsBuilder;
import com.novoda.noplayer.PlayerBuilder;
import com.novoda.noplayer.PlayerState;
import com.novoda.noplayer.PlayerType;

public class VideoFragment extends BaseFragment {
    private int position;
    private String url;
    NoPlayerView noPlayerView;
    NoPlayer player;
    View play,premium;
    ProgressBar progress;
    /**
     * Shared by both option builds: wait 500 ms before raising quality, and cap the starting
     * bitrate at 2000000 bits per second.
     */
    private static final int HALF_A_SECOND_IN_MILLIS = 500;
    private static final int TWO_MEGABITS = 2_000_000;
    private boolean isLoaded, shouldPlay;
    boolean is_active;

    public static VideoFragment getInstance(int position,String url,boolean is_active)
    {
        VideoFragment fragment=new VideoFragment();
        fragment.position=position;
        fragment.url=url;
        fragment.isLoaded=false;
        fragment.shouldPlay=false;
        fragment.is_active=is_active;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= LayoutInflater.from(context).inflate(R.layout.fragment_video,container,false);
        noPlayerView= view.findViewById(R.id.player);
        play=view.findViewById(R.id.play);
        progress=view.findViewById(R.id.progress);
        premium=view.findViewById(R.id.premium);
        premium.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("onViewCreated",position+" a");
        // A view created again for this fragment gets a new player, so the previous one is released.
        if(player!=null)
        {
            player.release();
        }
        // Allows redirects between http and https, and allows a downgraded secure decoder.
        player = new PlayerBuilder()
                .withPriority(PlayerType.EXO_PLAYER)
                .allowCrossProtocolRedirects()
                .withDowngradedSecureDecoder()
                .build(context);

        player.attach(noPlayerView);
        noPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before preparation finishes are ignored.
                if(!isLoaded)
                    return;
                if (player.isPlaying()) {
                    player.pause();
                    play.setVisibility(View.VISIBLE);
                } else {
                    player.play();
                    play.setVisibility(View.GONE);
                }
            }
        });




        Options options = new OptionsBuilder()
                .withContentType(ContentType.H264)
                .withMinDurationBeforeQualityIncreaseInMillis(
                        HALF_A_SECOND_IN_MILLIS)
                .withMaxInitialBitrate(TWO_MEGABITS)
                .build();

        // If the page resumed before preparation finished, shouldPlay is already true and playback
        // starts here.
        player.getListeners().addPreparedListener(new NoPlayer.PreparedListener() {
            @Override
            public void onPrepared(PlayerState playerState) {
                isLoaded=true;
                if(shouldPlay)
                {
                    player.play();
                }
            }
        });

        player.getListeners().addBufferStateListener(new NoPlayer.BufferStateListener() {
            @Override
            public void onBufferStarted() {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBufferCompleted() {
                progress.setVisibility(View.GONE);
            }
        });

        player.getListeners().addStateChangedListener(new NoPlayer.StateChangedListener() {
            @Override
            public void onVideoPlaying() {
                play.setVisibility(View.GONE);
            }

            @Override
            public void onVideoPaused() {
                play.setVisibility(View.VISIBLE);
            }

            @Override
            public void onVideoStopped() {

            }
        });
        player.getListeners().addErrorListener(new NoPlayer.ErrorListener() {
            @Override
            public void onError(NoPlayer.PlayerError playerError) {
                Log.e("error",playerError.message());
                callback.onError();
            }
        });

        // A null, empty or single-space URL loads nothing, so isLoaded stays false and taps have
        // no effect.
        if(url!=null) {
            if(!url .equals("") &&!url.equals(" "))
            {
                Uri uri = Uri.parse(url);
                if (!uri.equals(null)) {
                    player.loadVideo(uri, options);
                    // Repeating restarts the video from the beginning when it ends.
                    player.setRepeating(true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(player!=null)
        {
            // Releases the current player; onViewCreated also releases an earlier player before
            // building a new one.
            player.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLoaded) {
            try {
                // A page that resumes after preparation always restarts from the beginning.
                player.seekTo(0);
                player.play();
            } catch (IllegalStateException exc) {
                // If seeking or playing throws IllegalStateException, the video is loaded again
                // with the same options. isLoaded is cleared until preparation finishes, and
                // shouldPlay makes the prepared listener start playback.
                Options options = new OptionsBuilder()
                        .withContentType(ContentType.H264)
                        .withMinDurationBeforeQualityIncreaseInMillis(
                                HALF_A_SECOND_IN_MILLIS)
                        .withMaxInitialBitrate(TWO_MEGABITS)
                        .build();
                isLoaded=false;
                player.loadVideo(Uri.parse(url),options);
                player.setRepeating(true);
                shouldPlay = true;

            }
        } else {
            shouldPlay = true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (player.isPlaying()) {
            player.pause();
        }
        // A video still preparing must not start once it is ready while the screen is paused.
        shouldPlay = false;
    }
}
