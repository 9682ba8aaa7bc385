/*
 * Declares one callback that receives the newly chosen category.
 */
package com.welrivo.videomaker.interfaces;

import com.welrivo.videomaker.model.video.Category;

public interface OnCategoryChanged {
    void onCategoryChanged(final Category category);
}
