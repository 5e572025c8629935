package com.jalvalin.appinfo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.info.PermissionUtils;
import com.jalvalin.appinfo.widget.TitleView;

/**
 * Base of the list screens that read usage stats: a title over a list; the data is loaded once
 * usage access is there, after asking for it when it is missing.
 */
public abstract class UsageStatsActivity extends BaseActivity {
    private static final int REQUEST_USAGE_STATS = 1;

    protected TitleView mTitleView;
    protected ListView mListView;

    protected abstract void load();

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list);
    }

    @Override
    protected void initView() {
        mTitleView = $(R.id.mTitleView);
        mListView = $(R.id.mListView);
    }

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

    @Override
    public void viewClick(View v) {
    }
}
