/*
 * Shows a toast from any thread. The message may be text, a string resource id or any other
 * object, which is turned into text first. The three-argument show resolves the text. It then
 * shows the toast directly when running on the thread MainApp.getUiThread returns, or posts it
 * through MainApp's handler otherwise. The other overloads only choose a context or a duration and
 * pass on to it.
 */
package com.jalvalin.appinfo.utils;

import android.content.Context;
import android.widget.Toast;

import com.jalvalin.appinfo.application.MainApp;
import com.jalvalin.appinfo.common.GlobalHelper;

public class ToastUtils {
    public static void show(final Context context, final Object text, final boolean longToast) {
        if ( context == null) return;
        CharSequence t;
        if (text instanceof CharSequence) {
            t = (CharSequence) text;
        } else if (text instanceof Integer) {
            try {
                // An unknown id throws, and the toast then shows empty text.
                t = context.getString((Integer) text);
            } catch (Exception ex) {
                ex.printStackTrace();
                t = "";
            }
        } else {
            t = String.valueOf(text);
        }
        if (Thread.currentThread() == MainApp.getUiThread()) {
            Toast.makeText(context.getApplicationContext(), t, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } else{
            // Copied into a final local because the anonymous Runnable can only capture
            // effectively final variables.
            final CharSequence finalText = t;
            MainApp.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), finalText, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(Object text) {
        // Does nothing when GlobalHelper has no context.
        Context ctx = GlobalHelper.getContext();
        if (ctx != null)
            show(ctx, text);
    }

    public static void show(final Context context, final Object text) {
        show(context, text, false);
    }

    public static void showLong(final Context context, final Object text) {
        show(context, text, true);
    }

    public static void showOnUiThread(final Context context, final CharSequence msg) {
        MainApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(context, msg, false);
            }
        });
    }

}
