/*
 * A receiver that registers itself for package added, removed and replaced broadcasts, plus
 * changed broadcasts when allowed, while it is started. Each broadcast that carries data goes to
 * the listener with its action, the package name taken from the data URI, and the intent.
 * setAllowPackageChanged only counts if it is called before start.
 */
package com.jalvalin.appinfo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the package added, removed, replaced and (when allowed) changed broadcasts and hands
 * each one to the listener with the package's name.
 */
public class PackageStateManager extends BroadcastReceiver {
    private final Context mContext;
    private boolean mAllowPackageChanged;
    private boolean mStarted;
    private OnPackageChangedListener mListener;

    public PackageStateManager(Context context) {
        mContext = context;
    }

    public void setAllowPackageChanged(boolean allow) {
        mAllowPackageChanged = allow;
    }

    public void setOnPackageChangedListener(OnPackageChangedListener listener) {
        mListener = listener;
    }

    public void start() {
        // A second start does nothing, so the receiver is never registered twice.
        if (mStarted) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        if (mAllowPackageChanged) {
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        }
        // Package broadcasts carry a package: URI, and a filter with no data scheme would not
        // match intents that have data.
        filter.addDataScheme("package");
        mContext.registerReceiver(this, filter);
        mStarted = true;
    }

    public void stop() {
        // Skipping when not started avoids unregistering a receiver that was never registered,
        // which Android rejects with an exception.
        if (!mStarted) return;
        mContext.unregisterReceiver(this);
        mStarted = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null && intent.getData() != null) {
            // The scheme-specific part is the package name, e.g. package:com.example.app gives
            // com.example.app.
            mListener.onPackageChanged(intent.getAction(), intent.getData().getSchemeSpecificPart(), intent);
        }
    }

    public interface OnPackageChangedListener {
        void onPackageChanged(String action, String packageName, Intent data);
    }
}
