package com.jalvalin.appinfo.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands text and files to the rest of the system: the clipboard and the share sheet.
 */
public class ShellUtils {
    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label, only the plain text.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void shareFile(Context context, File file) {
        shareFile(context, file, "*/*");
    }

    /**
     * Shares the file through this app's FileProvider, so the receiving app may read it.
     */
    public static void shareFile(Context context, File file, String type) {
        // The authority must match the provider declared as package name plus ".FileProvider", and
        // the file must lie in one of its paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app cannot open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, file.getName());
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
