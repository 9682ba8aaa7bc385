// Stand-in for NoPlayer (not served by the registry): only the members the app calls,
// played through android.media.MediaPlayer.
package com.novoda.noplayer;

import android.content.Context;

/** The settings are accepted and ignored: every player is MediaPlayer-backed. */
public class PlayerBuilder {

    public PlayerBuilder withPriority(PlayerType playerType) {
        return this;
    }

    public PlayerBuilder allowCrossProtocolRedirects() {
        return this;
    }

    public PlayerBuilder withDowngradedSecureDecoder() {
        return this;
    }

    public NoPlayer build(Context context) {
        return new MediaPlayerNoPlayer(context);
    }
}
