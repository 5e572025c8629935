/*
 * Keeps app-wide state for the rest of the code: on startup it stores the package name, hands the
 * context to GlobalHelper and loads the saved settings. Its static handler on the main looper is
 * how runOnUiThread gets work onto the main thread.
 */
package com.jalvalin.appinfo.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.common.GlobalHelper;

/**
 * The Application: loads the saved settings and gives the main thread's handler to the rest of
 * the app.
 */
public class MainApp extends Application {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static String sApplicationId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until onCreate runs, so getApplicationId returns null if called before that.
        sApplicationId = getPackageName();
        GlobalHelper.setContext(this);
        Config.load(this);
    }

    public static Handler getHandler() {
        return sHandler;
    }

    public static Thread getUiThread() {
        return Looper.getMainLooper().getThread();
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns; from any other thread
        // it is only queued and runs later.
        if (Thread.currentThread() == getUiThread()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }

    public static String getApplicationId() {
        return sApplicationId;
    }
}
