/*
 * Declares sound playback controls: play, toggle, pause and a current-sound check.
 */
package com.welrivo.videomaker.interfaces;

import com.welrivo.videomaker.model.sound.Sound;

public interface OnSongPlayCallback {

    void playSong(Sound sound,boolean autoPlay);

    void tooglePaying();

    boolean isCurrentSound(Sound sound);

    void pauseSong();
}
