/*
 * Reports picked image or video paths, refreshes, and removals by position.
 */
package com.welrivo.videomaker.interfaces;

public interface ImagesCallback {
    void onImageSelected(String imagePath);

    void onVideoSelected(String videoPath);

    void refresh();

    void remove(int position, String path);
}
