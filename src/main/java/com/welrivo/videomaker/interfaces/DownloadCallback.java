/*
 * Reports download progress as a float, then completion or failure.
 */
package com.welrivo.videomaker.interfaces;

public interface DownloadCallback {
    void onProgressListener(float percent);

    void onCompleteListener();

    void onFailedListener();
}
