/*
 * Maps the scale mode dialog's selection codes to ImageView scale types through one switch.
 */
package com.jalvalin.appinfo.ui;

import android.widget.ImageView;

/**
 * Selection codes for image scaling, in the order of the scale mode dialog's labels; unknown codes
 * fall back to MATRIX.
 */
public class ImageScaleMode {
    public static final int AUTO = 0;
    public static final int FIT_CENTER = 1;
    public static final int CENTER_INSIDE = 2;
    public static final int CENTER_CROP = 3;
    public static final int CENTER = 4;

    /**
     * Cases match by value, not by the order they appear in: getScaleType(2) gives CENTER_INSIDE
     * and getScaleType(3) gives CENTER_CROP.
     */
    public static ImageView.ScaleType getScaleType(int scaleMode) {

        ImageView.ScaleType type;
        switch (scaleMode) {

            case AUTO:
                // AUTO shares MATRIX with the fallback, so placement is left to the view's image
                // matrix.
                type = ImageView.ScaleType.MATRIX;
                break;

            case FIT_CENTER:
                type = ImageView.ScaleType.FIT_CENTER;
                break;

            case CENTER_CROP:
                type = ImageView.ScaleType.CENTER_CROP;
                break;

            case CENTER_INSIDE:
                type = ImageView.ScaleType.CENTER_INSIDE;
                break;

            case CENTER:
                type = ImageView.ScaleType.CENTER;
                break;

            default:
                type = ImageView.ScaleType.MATRIX;
                break;
        }
        return type;
    }
}
