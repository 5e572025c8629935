/*
 * Helpers that put Bitmap, Drawable or resource-ID images into an ImageView and read an image's
 * size. drawableToBitmap turns a Drawable into a Bitmap, which saveImage writes out as PNG. For a
 * BitmapDrawable it hands back the drawable's own bitmap; any other drawable is painted onto a new
 * one. saveImage uses that difference to decide whether to recycle the bitmap after writing.
 */
package com.jalvalin.appinfo.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jalvalin.appinfo.application.Dbg;
import com.jalvalin.appinfo.common.Size;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    /**
     * 显示图片
     * @param view  要显示图片的ImageView
     * @param obj   要显示的图片资源
     * @param idOnFailed  失败时显示的图片资源Id
     * @return  是否成功显示图片
     */
    public static boolean showImage(ImageView view, Object obj, int idOnFailed) {
        try{
            // Dispatch is on runtime type, with an Integer read as a resource ID. Null or any
            // other type returns false without touching the view, and idOnFailed is used only when
            // setting the image throws.
            if (obj instanceof Bitmap) {
                view.setImageBitmap((Bitmap)obj);
                return true;
            } else if (obj instanceof Drawable) {
                view.setImageDrawable((Drawable)obj);
                return true;
            } else if(obj instanceof Integer){
                view.setImageResource((Integer)obj);
                return true;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            if (idOnFailed != 0) {
                view.setImageResource(idOnFailed);
            }
        }

        return false;
    }

    public static boolean showImage(ImageView view, Object obj) {
        return showImage(view, obj, 0);
    }

    public static Size getResourceSize(Object obj) {
        if (obj instanceof Bitmap) {
            Bitmap bitmap = (Bitmap)obj;
            return new Size(bitmap.getWidth(), bitmap.getHeight());
        } else if (obj instanceof Drawable) {
            Drawable drawable = (Drawable)obj;
            // Drawables without an intrinsic size report -1 here, so the Size can carry negative
            // values.
            return new Size(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return null;
    }

    /**
     * Drawable 转换成Bitmap
     * @param drawable 要转换的Drawable
     * @return 转换后的Bitmap，失败时返回null
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int defWidth, int defHeight) {
        if (null == drawable) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }   
        
        Bitmap bitmap;
        try {
            int iHeight = drawable.getIntrinsicHeight();
            int iWidth = drawable.getIntrinsicWidth();
            // Non-positive intrinsic sizes fall back to the defaults, so a ColorDrawable, which
            // reports -1, becomes a defWidth by defHeight bitmap.
            int width = (iWidth > 0 ? iWidth : defWidth);    // 取 drawable 的长宽 
            int height = (iHeight > 0 ? iHeight : defHeight);
            // An opaque drawable needs no alpha, so it gets RGB_565 at two bytes per pixel;
            // anything else gets ARGB_8888 at four.
            bitmap = Bitmap.createBitmap(width, height,
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bitmap);  // 将 drawable 内容画到画布中 
            // draw paints only within the drawable's bounds, so they are set to cover the whole
            // bitmap first.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);

            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean saveImage(Drawable drawable, File file) {
        if (drawable == null) {
            return false;
        }
        // The 100 by 100 size applies only when the drawable has no intrinsic size.
        Bitmap bitmap = drawableToBitmap(drawable, 100, 100);
        if (bitmap == null) return false;
        
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();     
        }

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            return true;
        } catch (Throwable e) {
            Dbg.print("saveImage", e.toString());
        } finally {
            IOUtils.close(output);
            // A BitmapDrawable's own bitmap, which drawableToBitmap returns directly, stays in use.
            if (!(drawable instanceof BitmapDrawable)) {
                IOUtils.recycle(bitmap);
            }
        }

        return false;
    }
}
