// Stand-in for NoPlayer (not served by the registry): only the members the app calls,
// played through android.media.MediaPlayer.
package com.novoda.noplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

final class MediaPlayerNoPlayer implements NoPlayer, SurfaceHolder.Callback {
    private final Context context;
    private final Listeners listeners = new Listeners();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean repeating;
    private boolean prepared;

    MediaPlayerNoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void attach(NoPlayerView view) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        surfaceHolder = view.getSurfaceHolder();
        surfaceHolder.addCallback(this);
        if (mediaPlayer != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public Listeners getListeners() {
        return listeners;
    }

    /**
     * The options argument is ignored and the uri goes straight to android.media.MediaPlayer,
     * which works out the format itself, whereas NoPlayer reads the content type from Options to
     * choose how the video is loaded.
     */
    @Override
    public void loadVideo(Uri uri, Options options) {
        releaseMediaPlayer();
        for (BufferStateListener listener : listeners.bufferState) {
            listener.onBufferStarted();
        }
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> onPrepared(mp));
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                prepared = false;
                notifyError("MediaPlayer error (what=" + what + ", extra=" + extra + ")");
            }
            return true;
        });
        if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            player.setDisplay(surfaceHolder);
        }
        try {
            player.setDataSource(context, uri);
            player.setLooping(repeating);
            player.prepareAsync();
        } catch (Exception e) {
            releaseMediaPlayer();
            notifyError("Cannot load " + uri + ": " + e);
        }
    }

    private void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        for (BufferStateListener listener : listeners.bufferState) {
            listener.onBufferCompleted();
        }
        PlayerState state = new PlayerState();
        for (PreparedListener listener : listeners.prepared) {
            listener.onPrepared(state);
        }
    }

    private void notifyError(String message) {
        PlayerError error = new PlayerError(message);
        for (ErrorListener listener : listeners.error) {
            listener.onError(error);
        }
    }

    @Override
    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeating);
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void play() {
        if (!prepared || mediaPlayer == null) {
            throw new IllegalStateException("Video not prepared");
        }
        mediaPlayer.start();
        for (StateChangedListener listener : listeners.stateChanged) {
            listener.onVideoPlaying();
        }
    }

    @Override
    public void pause() {
        if (!prepared || mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        for (StateChangedListener listener : listeners.stateChanged) {
            listener.onVideoPaused();
        }
    }

    @Override
    public void seekTo(long positionInMillis) {
        if (!prepared || mediaPlayer == null) {
            throw new IllegalStateException("Video not prepared");
        }
        mediaPlayer.seekTo((int) positionInMillis);
    }

    @Override
    public void release() {
        if (releaseMediaPlayer()) {
            for (StateChangedListener listener : listeners.stateChanged) {
                listener.onVideoStopped();
            }
        }
    }

    private boolean releaseMediaPlayer() {
        prepared = false;
        if (mediaPlayer == null) {
            return false;
        }
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        player.release();
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
