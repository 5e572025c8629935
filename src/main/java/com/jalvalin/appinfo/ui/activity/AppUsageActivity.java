/*
 * Lists how long each app was in the foreground today. The adapter starts empty; the list is
 * loaded on a worker thread once usage access is granted, and it is then handed to the adapter on
 * mHandler.
 */
package com.jalvalin.appinfo.ui.activity;

import android.content.Context;

import com.jalvalin.appinfo.ui.adapter.UsageInfoLvwAdapter;
import com.jalvalin.appinfo.usage.AppUsageHelper;
import com.jalvalin.appinfo.usage.UsageInfo;

import java.util.List;

/**
 * 应用使用情况：今天每个应用在前台的时长
 */
public class AppUsageActivity extends UsageStatsActivity {
    private UsageInfoLvwAdapter mAdapter;

    @Override
    protected void initData(Context context) {
        mTitleView.setText("使用情况");
        mAdapter = new UsageInfoLvwAdapter(this, null);
        mListView.setAdapter(mAdapter);
        // Either loads now or first asks for usage access; UsageStatsActivity calls load after the
        // user returns with access granted.
        loadWithUsageAccess();
    }

    @Override
    protected void load() {
        progressStart(this, false);
        new Thread() {
            @Override
            public void run() {
                final List<UsageInfo> list = AppUsageHelper.getTodayUsageList(getApplicationContext());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each load replaces the adapter's list instead of adding to it.
                        mAdapter.setList(list);
                        mAdapter.notifyDataSetChanged();
                        progressEnd();
                    }
                });
            }
        }.start();
    }
}
