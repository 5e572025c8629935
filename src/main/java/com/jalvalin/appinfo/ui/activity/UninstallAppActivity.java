/*
 * Lists packages that have an APK in the system app directories but are not installed. The list is
 * fetched on a worker thread, and on mHandler it fills the adapter and the title gets the number
 * of entries.
 */
package com.jalvalin.appinfo.ui.activity;

import android.content.Context;

import com.jalvalin.appinfo.info.PkgInfo;
import com.jalvalin.appinfo.ui.adapter.UninstallAppLvwAdapter;

import java.util.List;

/**
 * 未安装应用：系统应用目录中有 APK 文件、但没有安装的应用
 */
public class UninstallAppActivity extends TitleListActivity {
    private UninstallAppLvwAdapter mAdapter;

    @Override
    protected void initData(Context context) {
        mTitleView.setText("未安装应用");
        mAdapter = new UninstallAppLvwAdapter(this, null);
        mListView.setAdapter(mAdapter);
        progressStart(this, false);
        new Thread() {
            @Override
            public void run() {
                // The APK files were sorted from the installed ones when the main list loaded.
                final List<PkgInfo> list = mAppManager.getUninstallAppList();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count goes into the title, e.g. three packages give the title
                        // followed by (3).
                        mTitleView.setText("未安装应用(" + list.size() + ")");
                        mAdapter.setList(list);
                        mAdapter.notifyDataSetChanged();
                        progressEnd();
                    }
                });
            }
        }.start();
    }
}
