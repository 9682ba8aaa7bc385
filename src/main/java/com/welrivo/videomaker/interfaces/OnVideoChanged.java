package com.welrivo.videomaker.interfaces;

import com.welrivo.videomaker.model.video.Video;

/**
 * categoryPosition identifies the category the chosen video belongs to.
 */
public interface OnVideoChanged {
    void onVideoChanged(int categoryPosition,final Video video);
}
