package com.jalvalin.appinfo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.info.PermissionUtils;
import com.jalvalin.appinfo.ui.adapter.UsageInfoLvwAdapter;
import com.jalvalin.appinfo.usage.AppUsageHelper;
import com.jalvalin.appinfo.usage.UsageInfo;
import com.jalvalin.appinfo.widget.TitleView;

import java.util.List;

/**
 * 应用使用情况：今天每个应用在前台的时长
 */
public class AppUsageActivity extends BaseActivity {
    private static final int REQUEST_USAGE_STATS = 1;

    private TitleView mTitleView;
    private ListView mListView;
    private UsageInfoLvwAdapter mAdapter;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list);
    }

    @Override
    protected void initView() {
        mTitleView = $(R.id.mTitleView);
        mListView = $(R.id.mListView);
    }

    @Override
    protected void initData(Context context) {
        mTitleView.setText("使用情况");
        mAdapter = new UsageInfoLvwAdapter(this, null);
        mListView.setAdapter(mAdapter);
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

    private void load() {
        progressStart(this, false);
        new Thread() {
            @Override
            public void run() {
                final List<UsageInfo> list = AppUsageHelper.getTodayUsageList(getApplicationContext());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setList(list);
                        mAdapter.notifyDataSetChanged();
                        progressEnd();
                    }
                });
            }
        }.start();
    }

    @Override
    public void viewClick(View v) {
    }
}
