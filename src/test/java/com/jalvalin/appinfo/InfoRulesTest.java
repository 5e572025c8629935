/*
 * Checks three rules of the info layer under Robolectric. AppManager reads an installed package's
 * APK from its sourceDir and derives manifest values and signing schemes from the META-INF
 * entries. TxtUtils treats the placeholder as invalid even with spaces around it. InfoManager
 * renders a permission's protection level and flags, and italicises system permissions, while the
 * SDK level is forced below 28. That override is static state shared by the whole run, so it is
 * put back in a finally block.
 */
package com.jalvalin.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.jalvalin.appinfo.info.AppManager;
import com.jalvalin.appinfo.info.DeclarePerm;
import com.jalvalin.appinfo.info.InfoManager;
import com.jalvalin.appinfo.info.ManifestInfo;
import com.jalvalin.appinfo.utils.TxtUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The rules by which AppManager reads an APK's META-INF files, TxtUtils tells an invalid value
 * and InfoManager shows permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoRulesTest {

    @Test
    public void manifestAndSignatureFilesOfAnInstalledApkAreRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = Apks.make(File.createTempFile("notes", ".apk"), "com.example.notes", "Notes");
        // The APK that Apks.make built is reopened as a zip file system so META-INF entries can be
        // added to it; closing the try block writes them into the file before the package is
        // pointed at it.
        try (FileSystem zip = FileSystems.newFileSystem(apk.toPath())) {
            Files.createDirectories(zip.getPath("META-INF"));
            // A v1 signature file named after a key alias other than CERT.
            Files.writeString(zip.getPath("META-INF/RELEASE.SF"), "Signature-Version: 1.0\r\nX-Android-APK-Signed: 2, 3\r\n");
            // A value of a lone dot and one of a lone quote.
            Files.writeString(zip.getPath("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\r\nCreated-By: .\r\nBuilt-By: \"\r\n");
        }
        // The returned PackageInfo gets the temp APK as its sourceDir and is installed again, so
        // AppManager opens this file and not the path Device.install gave it.
        PackageInfo info = Device.install("com.example.notes", "Notes", false, true);
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        AppManager manager = new AppManager(context);

        ManifestInfo manifest = manager.getManifestInfo("com.example.notes");
        // Manifest-Version yields 1.0, and the lone dot of Created-By comes through as the gradle
        // version, so a single dot does not count as an invalid value.
        assertEquals("1.0 .", manifest.manifestVersion + " " + manifest.gradleVersion);
        // V1 is found through RELEASE.SF even though its name is not CERT, and V2 and V3 come from
        // the 2, 3 listed in its X-Android-APK-Signed header.
        assertEquals("V1, V2, V3", manager.getSignTypeInfo("com.example.notes"));
        apk.delete();
    }

    @Test
    public void theUnknownPlaceholderIsAnInvalidValue() {
        assertTrue(TxtUtils.isInvalidValue(" Unknown "));
        assertFalse(TxtUtils.isInvalidValue("1.0"));
    }

    @Test
    public void protectionLevelGivesTheLevelAndFlagsBelowApi28() {
        PermissionInfo permission = new PermissionInfo();
        permission.name = "com.example.shop.permission.SYNC";
        permission.protectionLevel = PermissionInfo.PROTECTION_SIGNATURE | PermissionInfo.PROTECTION_FLAG_PRIVILEGED;
        DeclarePerm requested = new DeclarePerm(permission.name);
        requested.pi = permission;
        int sdk = Build.VERSION.SDK_INT;
        // At 27 the pre-28 path is taken, and protectionLevel is split into its base level,
        // signature, and its flags, privileged.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            // The detail holds the level and the flags on separate lines, each named by its label.
            assertEquals("级别: signature\n标志: privileged", InfoManager.makeDefinedPermList(Arrays.asList(permission)).get(0).detail);
            assertTrue(requested.isSystem());
            // A requested permission that isSystem reports as a system one is listed with its name
            // in italics.
            assertTrue(InfoManager.makeRequestedPermList(RuntimeEnvironment.getApplication(), Arrays.asList(requested)).get(0).nameTextItalic);
        } finally {
            // Restored even when an assertion fails, so later tests see the real level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
