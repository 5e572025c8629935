package com.jalvalin.appinfo.utils;

import android.graphics.Bitmap;

/**
 * Quiet closing of streams and freeing of bitmaps, for finally blocks.
 */
public class IOUtils {
    public static void close(AutoCloseable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recycle(Bitmap bitmap) {
        // A bitmap already recycled is left alone, so calling this twice does no harm.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
