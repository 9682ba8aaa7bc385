package com.welrivo.videomaker.interfaces;

import com.welrivo.videomaker.model.video.Video;

/**
 * position is the chosen video's place in the themes grid.
 */
public interface OnVideoChanged {
    void onVideoChanged(int position,final Video video);
}
