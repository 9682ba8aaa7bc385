/*
 * Declares one no-argument callback for reporting an error.
 */
package com.welrivo.videomaker.interfaces;

public interface MainCallback {
    void onError();
}
