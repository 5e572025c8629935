/*
 * Shows app start records, either for all apps or for the one package passed by viewApp. The
 * stored history is loaded on a worker thread, and while the screen is resumed the
 * ActivityListener adds new records to the same list live. Both paths share mList, which is the
 * adapter's backing list, so they need only notify the adapter.
 */
package com.jalvalin.appinfo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalvalin.appinfo.info.AppManager;
import com.jalvalin.appinfo.ui.adapter.StartupInfoLvwAdapter;
import com.jalvalin.appinfo.usage.ActivityListener;
import com.jalvalin.appinfo.usage.StartupInfo;
import com.jalvalin.appinfo.usage.UsageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动记录：所有应用（或 viewApp 给出的一个应用）的前台、后台与服务事件，打开期间持续更新
 */
public class StartupInfoActivity extends UsageStatsActivity implements ActivityListener.OnAppResumeListener {
    private StartupInfoLvwAdapter mAdapter;
    private List<StartupInfo> mList = new ArrayList<>();
    private ActivityListener mActivityListener;
    private String mPackageName;

    /**
     * The extra key must match the one that initData reads, or the screen shows records for every
     * app.
     */
    public static void viewApp(Activity activity, String packageName) {
        Intent intent = new Intent(activity, StartupInfoActivity.class);
        intent.putExtra("packageName", packageName);
        activity.startActivity(intent);
    }

    @Override
    protected void initData(Context context) {
        mPackageName = getIntent().getStringExtra("packageName");
        mTitleView.setText(mPackageName == null ? "启动记录" : "启动记录：" + mAppManager.getAppLabel(mPackageName));
        mAdapter = new StartupInfoLvwAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mActivityListener = new ActivityListener(this);
        mActivityListener.setOnAppResumeListener(this);
        loadWithUsageAccess();
    }

    @Override
    protected void load() {
        progressStart(this, false);
        new Thread() {
            @Override
            public void run() {
                final List<StartupInfo> list = UsageUtils.getMonInfoList(getApplicationContext(), 0, System.currentTimeMillis(), mPackageName);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // History goes in at the front, so live records that arrived while loading
                        // stay after it, in time order.
                        mList.addAll(0, list);
                        mAdapter.notifyDataSetChanged();
                        // Scrolls to the last entry, the newest record.
                        mListView.setSelection(mList.size() - 1);
                        progressEnd();
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listening only while resumed, so events that happen while the screen is paused are not
        // added live.
        mActivityListener.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityListener.stop();
    }

    @Override
    public void onAppResume(StartupInfo startupInfo) {
        // With a package set, records of other apps are dropped; with none, every record is kept.
        if (mPackageName != null && !mPackageName.equals(startupInfo.packageName)) {
            return;
        }
        // The label is looked up here, because the listener supplies only the package name.
        startupInfo.name = AppManager.getAppLabel(this, startupInfo.packageName);
        mList.add(startupInfo);
        mAdapter.notifyDataSetChanged();
    }
}
