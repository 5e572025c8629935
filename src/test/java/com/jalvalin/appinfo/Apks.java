/*
 * Builds test APKs by writing a manifest, and resource files when asked, into a fresh temp
 * directory, then running aapt package on that directory against the framework resources. The temp
 * directory is removed once aapt succeeds. Both make overloads take this one path, and the private
 * helpers write text files, fill PNGs and delete recursively.
 */
package com.jalvalin.appinfo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * APK files for tests, made with Debian's aapt from a manifest and, when asked, a few resources of
 * their own: a layout, two strings, a colour and two PNG images (red 8x8 "icon_red", blue 16x4
 * "icon_blue").
 */
public class Apks {
    public static File make(File apk, String packageName, String label) throws Exception {
        return make(apk, packageName, label, false);
    }

    /**
     * The apk file is overwritten because aapt runs with -f, and it is returned as given.
     * packageName and label go into the manifest text exactly as passed.
     */
    public static File make(File apk, String packageName, String label, boolean resources) throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\"><application android:label=\"" + label + "\"/></manifest>");
        File res = new File(dir, "res");
        if (resources) {
            write(new File(res, "layout/main.xml"), "<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " android:layout_width=\"match_parent\" android:layout_height=\"match_parent\">"
                    + "<TextView android:text=\"@string/hello\" android:textColor=\"@color/accent\""
                    + " android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\"/></LinearLayout>");
            write(new File(res, "values/values.xml"), "<resources><string name=\"hello\">Hello</string>"
                    + "<string name=\"title\">Notes app</string><color name=\"accent\">#ff3366</color></resources>");
            png(new File(res, "drawable/icon_red.png"), 8, 8, Color.RED);
            png(new File(res, "drawable/icon_blue.png"), 16, 8, Color.BLUE);
        }
        // -S is passed only together with resources, because the res directory exists only in that
        // case. -I gives aapt the android: attribute definitions that the manifest and the layout
        // refer to.
        ProcessBuilder aapt = resources
                ? new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-S", res.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                : new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath());
        // stderr is merged into stdout and read to the end before waitFor. This keeps aapt from
        // blocking on a full pipe and puts its whole message into the exception.
        Process process = aapt.redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt: " + output);
        }
        delete(dir);
        return apk;
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /**
     * Every pixel gets the colour's ARGB value, so the image is one solid colour of width by
     * height.
     */
    private static void png(File file, int width, int height, Color color) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ImageIO.write(image, "png", file);
    }

    /**
     * Children are deleted first because File.delete does nothing on a non-empty directory.
     * listFiles returns null for a plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
