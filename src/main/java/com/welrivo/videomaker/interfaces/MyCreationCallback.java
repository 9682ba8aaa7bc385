/*
 * Reports multi-select count changes, item clicks and toggling multi-select mode.
 */
package com.welrivo.videomaker.interfaces;

import java.io.File;

public interface MyCreationCallback {
    void onMultiSelectItemSelectionChange(int selectionSize);

    void onItemClicked(File file);

    void changeMultiSelectMode(boolean multiSelectModeEnabled);
}
