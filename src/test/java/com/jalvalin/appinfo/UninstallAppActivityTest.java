package com.jalvalin.appinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvalin.appinfo.ui.activity.MainActivity;
import com.jalvalin.appinfo.ui.activity.UninstallAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UninstallAppActivityTest {
    // One of the system app folders that AppManager.initAllSystemApkFiles scans; the test makes
    // it and takes it away again.
    private static final File FOLDER = new File("/preload/app");
    private boolean madeFolder;

    @Before
    public void setUp() throws Exception {
        madeFolder = !FOLDER.getParentFile().exists();
        FOLDER.mkdirs();
        Apks.make(new File(FOLDER, "Gone.apk"), "com.example.gone", "Gone App");
        Apks.make(new File(FOLDER, "Kept.apk"), "com.example.kept", "Kept App");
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
    public void listsTheSystemApkFilesWhosePackageIsNotInstalled() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        main.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("查看未安装应用");
        Intent intent = shadowOf(main).getNextStartedActivity();
        UninstallAppActivity activity = Robolectric.buildActivity(UninstallAppActivity.class, intent).setup().get();
        Device.settle();

        ListView list = activity.findViewById(R.id.mListView);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Gone App", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("com.example.gone", ((TextView) row.findViewById(R.id.tv_package)).getText().toString());
    }
}
