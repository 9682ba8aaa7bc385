/*
 * Reports whether a sound's download succeeded, along with that sound.
 */
package com.welrivo.videomaker.interfaces;

import com.welrivo.videomaker.model.sound.Sound;

public interface OnAudioDownloadComplete {

    void onComplete(boolean isSuccess, Sound sound);
}
