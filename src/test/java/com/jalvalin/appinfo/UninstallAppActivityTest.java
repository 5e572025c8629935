/*
 * Checks that the app finds APK files in a system app folder and compares them with installed
 * packages. setUp writes two APKs into one of those folders but installs only one of their
 * packages. tearDown deletes both APKs, and deletes the folder only if the test created it. One
 * test expects the uninstalled-app screen to list only the APK whose package is missing. The other
 * marks the installed package as an updated system app, then expects its detail screen to show the
 * MD5 of both the system copy and the update.
 */
package com.jalvalin.appinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.ui.activity.AppDetailActivity;
import com.jalvalin.appinfo.ui.activity.MainActivity;
import com.jalvalin.appinfo.ui.activity.UninstallAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UninstallAppActivityTest {
    // One of the system app folders that AppManager.initAllSystemApkFiles scans; the test makes
    // it and takes it away again.
    private static final File FOLDER = new File("/preload/app");
    /**
     * True only when the parent of FOLDER did not exist before setUp, so tearDown never deletes a
     * folder that was already on the machine.
     */
    private boolean madeFolder;

    @Before
    public void setUp() throws Exception {
        // Checked before mkdirs, which would otherwise create the parent and make this always
        // false.
        madeFolder = !FOLDER.getParentFile().exists();
        FOLDER.mkdirs();
        Apks.make(new File(FOLDER, "Gone.apk"), "com.example.gone", "Gone App");
        Apks.make(new File(FOLDER, "Kept.apk"), "com.example.kept", "Kept App");
        // Only com.example.kept is installed, so Gone.apk is the single system APK with no
        // matching package.
        Device.install("com.example.kept", "Kept App", true, false);
    }

    @After
    public void tearDown() throws Exception {
        new File(FOLDER, "Gone.apk").delete();
        new File(FOLDER, "Kept.apk").delete();
        if (madeFolder) {
            FOLDER.delete();
            Files.deleteIfExists(FOLDER.getParentFile().toPath());
        }
    }

    @Test
    public void theDetailOfAnUpdatedSystemAppShowsTheMd5OfEachOfItsFiles() throws Exception {
        // Kept App now runs from an update APK; Kept.apk in the system folder is its original.
        File update = Apks.make(File.createTempFile("kept", ".apk"), "com.example.kept", "Kept App 2");
        // The package is installed again with a fresh PackageInfo so its flags and sourceDir can
        // be changed before the shadow package manager records it.
        PackageInfo info = Device.install("com.example.kept", "Kept App", true, false);
        info.applicationInfo.flags |= ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        // sourceDir now names the temporary update APK, while Kept.apk in FOLDER stays the system
        // original the detail screen compares it with.
        info.applicationInfo.sourceDir = update.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        RecyclerView apps = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.mListView);
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Device.settle();

        RecyclerView rows = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.mInfoView);
        // RecyclerView.findViewHolderForAdapterPosition returns null for rows that are not laid
        // out. The 8000-pixel exact height gives every info row a holder for the loop below.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 8000);
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            // Each row is stored as label to value, so the assertion can look up the two MD5 rows
            // by their labels.
            shown.put(((TextView) row.findViewById(R.id.tv_name)).getText().toString(), ((TextView) row.findViewById(R.id.tv_value)).getText().toString());
        }
        // Both pairs are joined into one string, so a failure shows the expected and shown MD5 of
        // each file together.
        assertEquals(md5(new File(FOLDER, "Kept.apk")) + " " + md5(update), shown.get("原始文件MD5") + " " + shown.get("升级文件MD5"));
        update.delete();
    }

    private static String md5(File file) throws Exception {
        // BigInteger(1, …) reads the digest as a positive number, and %032x pads it to 32 hex
        // digits. For example, a digest whose first byte is 0x0f still prints as "0f…" rather than
        // losing the leading zero.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
    }

    @Test
    public void listsTheSystemApkFilesWhosePackageIsNotInstalled() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        main.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("查看未安装应用");
        Intent intent = shadowOf(main).getNextStartedActivity();
        UninstallAppActivity activity = Robolectric.buildActivity(UninstallAppActivity.class, intent).setup().get();
        Device.settle();

        ListView list = activity.findViewById(R.id.mListView);
        // setUp wrote two APKs but installed only one package, so exactly one row is expected.
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Gone App", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("com.example.gone", ((TextView) row.findViewById(R.id.tv_package)).getText().toString());
    }
}
