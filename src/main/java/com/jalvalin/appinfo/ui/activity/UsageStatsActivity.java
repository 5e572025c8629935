package com.jalvalin.appinfo.ui.activity;

import android.content.Intent;

import com.jalvalin.appinfo.info.PermissionUtils;

/**
 * Base of the list screens that read usage stats: the data is loaded once usage access is there,
 * after asking for it when it is missing.
 */
public abstract class UsageStatsActivity extends TitleListActivity {
    /**
     * Only results with this code lead to a load; others go only to super.
     */
    private static final int REQUEST_USAGE_STATS = 1;

    /**
     * Loads the screen's data; called only when usage access is there.
     */
    protected abstract void load();

    protected void loadWithUsageAccess() {
        if (PermissionUtils.canUsageStats(this)) {
            load();
        } else {
            PermissionUtils.requestUsageStats(this, REQUEST_USAGE_STATS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen gives no result, so the access itself is checked again.
        if (requestCode == REQUEST_USAGE_STATS && PermissionUtils.canUsageStats(this)) {
            load();
        }
    }
}
