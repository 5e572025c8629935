package com.jalvalin.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.ui.activity.MainActivity;
import com.jalvalin.appinfo.ui.activity.XmlParserActivity;
import com.jalvalin.appinfo.widget.PlusTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The APK viewers, opened from the app's menu on an APK that the test makes with aapt. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private File apk;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        apk = Apks.make(File.createTempFile("notes", ".apk"), "com.example.notes", "Notes", true);
        PackageInfo info = Device.install("com.example.notes", "Notes", false, true);
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
    }

    @After
    public void tearDown() {
        apk.delete();
    }

    /** The screen that the app's menu item opens for the one app listed. */
    private <T extends android.app.Activity> T openFromAppMenu(String item, Class<T> type) {
        RecyclerView list = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.mListView);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Device.clickListItem(item);
        T activity = Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup().get();
        Device.settle();
        return activity;
    }

    @Test
    public void xmlViewerShowsTheManifestAsTextAndWrapsOnRequest() {
        XmlParserActivity activity = openFromAppMenu("查看AndroidManifest文件", XmlParserActivity.class);
        PlusTextView text = activity.findViewById(R.id.mPlusTextView);
        String shown = text.getBaseTextView().getText().toString();
        assertTrue(shown, shown.startsWith("<manifest") && shown.contains("package=\"com.example.notes\""));

        boolean wrap = Config.xmlAutoWrap;
        activity.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("自动换行");
        assertEquals(!wrap, Config.getPrefs().getBoolean("xmlAutoWrap", wrap));
    }

    @Test
    public void xmlViewerSaysSoWhenTheApkLacksTheFile() {
        Intent intent = new Intent(main, XmlParserActivity.class).putExtra("apk_path", apk.getPath()).putExtra("xml_path", "res/layout/none.xml");
        XmlParserActivity activity = Robolectric.buildActivity(XmlParserActivity.class, intent).setup().get();
        Device.settle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.cannot_read_file), message.getText().toString());
    }
}
