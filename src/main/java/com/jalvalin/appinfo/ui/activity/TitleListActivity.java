package com.jalvalin.appinfo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.widget.TitleView;

/**
 * Base of the screens that show a title (with the back button) over a list.
 */
public abstract class TitleListActivity extends BaseActivity {
    protected TitleView mTitleView;
    protected ListView mListView;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // Subclasses share this layout; it must hold mTitleView and mListView, which initView
        // looks up.
        setContentView(R.layout.activity_list);
    }

    @Override
    protected void initView() {
        mTitleView = $(R.id.mTitleView);
        mListView = $(R.id.mListView);
    }

    @Override
    public void viewClick(View v) {
    }
}
