/*
 * Declares three refresh callbacks, each taking a list position.
 */
package com.welrivo.videomaker.interfaces;

public interface AlbumCallback {
    void refreshAlbum(int position);

    void refreshVideoAlbum(int position);

    void refreshBackgroundAlbum(int position);

}
