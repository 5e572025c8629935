/*
 * Reads image resources of an installed package or an APK file. The constructors set up a
 * Resources object and theme, which getImageById and getImagePixel use to load drawables, and
 * record the APK path. parse() reopens that path with ApkModule, lists every drawable and mipmap
 * entry in the resource table, and groups them by category into ImageEntry lists. The static
 * helpers turn a Drawable into its intrinsic dimensions, a WxH label or a bitmap byte count.
 * Loading and parsing failures are caught and reported as null, zero, -1 or skipped entries.
 */
package com.jalvalin.appinfo.parse;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.reandroid.apk.ApkModule;
import com.reandroid.arsc.chunk.PackageBlock;
import com.reandroid.arsc.chunk.TableBlock;
import com.reandroid.arsc.model.ResourceEntry;
import com.reandroid.arsc.value.Entry;
import com.reandroid.arsc.value.ResValue;
import com.jalvalin.appinfo.application.Dbg;
import com.jalvalin.appinfo.info.AppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageResParser {
    private static final String TAG = ImageResParser.class.getSimpleName();

    private Resources mResources;
    private Resources.Theme mTheme;
    private String mDexPath;
    /**
     * Assigned by parse() and destroyed before parse() returns.
     */
    private ApkModule mApkModule;

    public ImageResParser() {
    }

    /**
     * If the package context cannot be created, every field stays null: getImageById then returns
     * null, and parse() returns an empty map.
     */
    public ImageResParser(Context context, String packageName) {
        Context pc = ClassParser.getPackageContext(context, packageName);
        if (pc != null) {
            try {
                mResources = pc.getResources();
                Dbg.print(TAG, "resources init success");

                // Stored for parse(), which reads the resource table directly from the APK file.
                mDexPath = AppManager.getSourceApkFile(context, packageName);
                mTheme = mResources.newTheme();
            }
            catch (Throwable e) {
                Dbg.print(TAG, "ImageResParser", e.toString());
            }
        }
    }

    /**
     * The theme is created only when ResourceParser returns resources for this path.
     */
    public ImageResParser(String dexPath) {
        mDexPath = dexPath;
        mResources = ResourceParser.getResources(dexPath);
        if (mResources != null) {
            Dbg.print(TAG, "resources init success");
            try {
                mTheme = mResources.newTheme();
            }
            catch (Exception e) {
                Dbg.print(TAG, "ImageResParser", e.toString());
            }
        }
    }

    /**
     * Gives e.g. "48x48"; returns null when either side is zero or negative, as for drawables
     * without an intrinsic size.
     */
    public static String makeImageInfo(Drawable draw) {
        if (draw == null) {
            return null;
        }
        int width = 0;
        int height = 0;
        try {
            width = getImageWidth(draw);
            height = getImageHeight(draw);
            if (width > 0 && height > 0) {
                return width + "x" + height;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public Drawable getImageById(int id) {
        try {
            // Any failure, including resources that were never set up, is logged and yields null.
            return mResources.getDrawable(id, mTheme);
        }
        catch (Throwable e) {
            Dbg.print(TAG, "getImageById", e.toString());
        }
        return null;
    }

    public long getImagePixel(int id) {
        Drawable draw = getImageById(id);
        if (draw == null) return -1;
        if (draw.getIntrinsicWidth() <= 0 || draw.getIntrinsicHeight() <= 0) {
            return -1;
        }
        // Widening to long before multiplying keeps large images exact: 50000x50000 is 2.5
        // billion, which would overflow an int.
        return (long)draw.getIntrinsicWidth() * draw.getIntrinsicHeight();
    }

    public static int getImageWidth(Drawable draw) {
        if (draw == null) {
            return 0;
        }
        return draw.getIntrinsicWidth();
    }

    public static int getImageHeight(Drawable draw) {
        if (draw == null) {
            return 0;
        }
        return draw.getIntrinsicHeight();
    }

    /**
     * Only bitmap-backed drawables have a byte count, e.g. a 100x100 ARGB_8888 bitmap gives 40000.
     * Every other drawable gives 0.
     */
    public static int getImageSize(Drawable draw) {
        int size = 0;
        try {
            if (draw instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) draw).getBitmap();
                if (bitmap != null) {
                    size = bitmap.getByteCount();
                }
            }
        }
        catch (Throwable e) {
            Dbg.print(TAG, "getImageSize", e.toString());
        }
        return size;
    }

    /**
     * Returns null only when the APK has no resource table. If loading throws, the map comes back
     * empty. Keys are "mipmap", "drawable" or "bitmap".
     */
    public Map<String, List<ImageEntry>> parse() {
        Map<String, List<ImageEntry>> result = new HashMap<>();
        Iterable<PackageBlock> pkgList = null;
        try {
            mApkModule = ApkModule.loadApkFile(new File(mDexPath));
            TableBlock resTable = mApkModule.getTableBlock();
            if (resTable == null) {
                // The module is released here because this early return skips the shared cleanup
                // at the end.
                mApkModule.destroy();
                return null;
            }
            pkgList = resTable.listPackages();
        }
        catch (Throwable e) {
            Dbg.print(TAG, "parse", e.toString());
        }
        if (pkgList != null) {
            for (PackageBlock pkg : pkgList) {
                Iterator<ResourceEntry> groups = pkg.getResources();
                if (groups != null) {
                    while (groups.hasNext()) {
                        // The try sits inside the loop, so one unreadable entry is logged and
                        // skipped without ending the iteration.
                        try {
                            ResourceEntry eg = groups.next();
                            int resId = eg.getResourceId();

                            String egType = eg.getType();
                            if (egType != null && !egType.isEmpty()) {
                                boolean isDrawable = egType.equals(ImageEntry.IMAGE_TYPE_DRAWABLE);
                                boolean isMipmap = egType.equals(ImageEntry.IMAGE_TYPE_MIPMAP);
                                if (isDrawable || isMipmap) {
                                    String egSpec = eg.getName();
                                    Entry egd = eg.get();

                                    // drawables without a default entry are treated as bitmaps
                                    String type;
                                    if (isMipmap) {
                                        type = ImageEntry.IMAGE_TYPE_MIPMAP;
                                    }
                                    else {
                                        type = egd == null ? ImageEntry.IMAGE_TYPE_BITMAP : ImageEntry.IMAGE_TYPE_DRAWABLE;
                                    }
                                    // Lists are created lazily, so a category with no entries has
                                    // no key at all.
                                    List<ImageEntry> list = result.get(type);
                                    if (list == null) {
                                        list = new ArrayList<>();
                                        result.put(type, list);
                                    }
                                    ResValue rv = egd == null ? null : egd.getResValue();
                                    ImageEntry entry = new ImageEntry();
                                    entry.id = resId;
                                    entry.name = egSpec;
                                    // The path is the default entry's value as text; it is null
                                    // when there is no default entry.
                                    entry.path = rv == null ? null : rv.getValueAsString();
                                    entry.type = type;
                                    list.add(entry);
                                }
                            }
                        }
                        catch (Throwable e) {
                            Dbg.print(TAG, "parse mapEntry", e.toString());
                        }
                    }
                }
            }
        }

        // Runs after the loop, and also when loading threw after mApkModule was assigned.
        try {
            if (this.mApkModule != null) {
                mApkModule.destroy();
            }
        }
        catch (Throwable e) {
            Dbg.print(TAG, "parse", e.toString());
        }
        return result;
    }

    public void setResources(Resources resources) {
        this.mResources = resources;
    }

    public Resources getResources() {
        return mResources;
    }

    /**
     * Returns names such as "drawable" or "mipmap". Unknown ids make Resources throw, and nothing
     * here catches it.
     */
    public String getResourceType(int id) {
        return mResources.getResourceTypeName(id);
    }

}
