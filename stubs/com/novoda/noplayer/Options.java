// Stand-in for NoPlayer (not served by the registry): only the members the app calls,
// played through android.media.MediaPlayer.
package com.novoda.noplayer;

public final class Options {
    Options() {
    }
}
