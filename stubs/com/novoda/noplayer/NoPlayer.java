// Stand-in for NoPlayer (not served by the registry): only the members the app calls,
// played through android.media.MediaPlayer.
package com.novoda.noplayer;

import android.net.Uri;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface NoPlayer {

    void attach(NoPlayerView view);

    Listeners getListeners();

    void loadVideo(Uri uri, Options options);

    void setRepeating(boolean repeating);

    boolean isPlaying();

    /** @throws IllegalStateException if no video is prepared */
    void play();

    void pause();

    /** @throws IllegalStateException if no video is prepared */
    void seekTo(long positionInMillis);

    void release();

    interface PreparedListener {
        void onPrepared(PlayerState playerState);
    }

    interface BufferStateListener {
        void onBufferStarted();

        void onBufferCompleted();
    }

    interface StateChangedListener {
        void onVideoPlaying();

        void onVideoPaused();

        void onVideoStopped();
    }

    interface ErrorListener {
        void onError(PlayerError error);
    }

    final class PlayerError {
        private final String message;

        public PlayerError(String message) {
            this.message = message;
        }

        public String message() {
            return message;
        }
    }

    /**
     * Only these four kinds of listener can be added here, and none can be removed, whereas
     * NoPlayer's own Listeners also has remove methods and further kinds of listener.
     */
    final class Listeners {
        final List<PreparedListener> prepared = new CopyOnWriteArrayList<>();
        final List<BufferStateListener> bufferState = new CopyOnWriteArrayList<>();
        final List<StateChangedListener> stateChanged = new CopyOnWriteArrayList<>();
        final List<ErrorListener> error = new CopyOnWriteArrayList<>();

        public void addPreparedListener(PreparedListener listener) {
            prepared.add(listener);
        }

        public void addBufferStateListener(BufferStateListener listener) {
            bufferState.add(listener);
        }

        public void addStateChangedListener(StateChangedListener listener) {
            stateChanged.add(listener);
        }

        public void addErrorListener(ErrorListener listener) {
            error.add(listener);
        }
    }
}
