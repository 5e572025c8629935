package com.jalvalin.appinfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalvalin.appinfo.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on Robolectric, its host here: a device with a user app that has a launcher
 * activity, a user app without one and a system app; the real MainActivity as the launcher
 * starts it; each tab's title and the rows of the first tab printed; a screenshot of the window
 * saved as target/screenshot.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // A user app with a launcher activity, a user app without one, and a system app with uid
        // 1000.
        Device.install("com.example.notes", "Notes", false, true);
        Device.install("com.example.sync", "Sync", false, false);
        Device.install("android.system.clock", "Clock Service", true, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lists load on worker threads; the rows exist only after this.
        Device.settle();

        ViewPager pager = activity.findViewById(R.id.mViewPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("tab " + i + ": " + pager.getAdapter().getPageTitle(i));
        }
        RecyclerView list = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.mListView);
        // Only rows laid out on screen are printed, not every item of the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  row " + i + ": " + ((TextView) row.findViewById(R.id.tv_name)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.tv_package)).getText());
        }

        View window = activity.getWindow().getDecorView();
        // The decor view must have been laid out; createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels.
        window.draw(new Canvas(bitmap));
        // A relative path, so the run must start where target/ exists, as under Maven.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
