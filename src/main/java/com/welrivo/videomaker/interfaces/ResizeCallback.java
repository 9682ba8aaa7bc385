/*
 * Declares one callback that receives the path of a resized file.
 */
package com.welrivo.videomaker.interfaces;

public interface ResizeCallback {
    void onResized(String newPath);
}
