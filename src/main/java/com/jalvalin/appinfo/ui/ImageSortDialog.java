package com.jalvalin.appinfo.ui;

import android.content.Context;

import com.jalvalin.appinfo.R;

/**
 * The sort picker of the image viewer: auto, name and size, as ImageParserActivity.compare knows
 * them.
 */
public class ImageSortDialog extends ComSortDialog {

    /**
     * The order of the ids is the order of the choices: auto, name, then size.
     */
    public ImageSortDialog(Context context, int sortType) {
        super(context, sortType, R.layout.dialog_image_sort, new int[]{R.id.rb_auto, R.id.rb_name, R.id.rb_size});
    }
}
