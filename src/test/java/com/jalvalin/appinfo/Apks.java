package com.jalvalin.appinfo;

import java.io.File;
import java.nio.file.Files;

/**
 * APK files for tests, made with Debian's aapt from a manifest of their own.
 */
public class Apks {
    public static File make(File apk, String packageName, String label) throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\"><application android:label=\"" + label + "\"/></manifest>");
        Process process = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt: " + output);
        }
        manifest.delete();
        dir.delete();
        return apk;
    }
}
