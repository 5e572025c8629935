/*
 * Base class for the app's activities. onCreate builds an AppManager, drops the title bar, then
 * calls the subclass hooks in a fixed order: onCreated, then initView, then initData. A subclass
 * must therefore call setContentView inside onCreated before initView looks up its views. Clicks
 * on any view that uses the activity as its listener are passed on to viewClick. A shared progress
 * dialog is also provided: progressStart shows it at once, progressStartDelay posts it on the app
 * handler, and progressEnd cancels both the dialog and any pending post.
 */
package com.jalvalin.appinfo.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.application.MainApp;
import com.jalvalin.appinfo.info.AppManager;
import com.jalvalin.appinfo.utils.ToastUtils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected View mContentView;
    protected AppManager mAppManager;
    private AlertDialog mDialog;
    protected Handler mHandler = MainApp.getHandler();

    protected abstract void onCreated(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void initData(Context context);//初始化数据

    public abstract void viewClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built from the application context before any hook runs, so onCreated, initView and
        // initData can all use mAppManager.
        mAppManager = new AppManager(getApplicationContext());
        // Window features must be requested before any content is added, so this has to come
        // before the onCreated hook calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        onCreated(savedInstanceState);
        initView();
        initData(this);
    }

    @Override
    public void setContentView(int layoutId) {
        // The inflated root is kept in mContentView so getContentView can return it later.
        mContentView = LayoutInflater.from(this).inflate(layoutId, null);
        super.setContentView(mContentView);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        // Unchecked cast: the caller's target type decides T, so asking for the wrong view class
        // fails with a ClassCastException at the call site, not here.
        return (T) super.findViewById(id);
    }


    @Override
    public void onClick(View v) {
        viewClick(v);
    }


    protected void go(Class c) {
        startActivity(new Intent(this, c));
    }

    protected void go(Class c, int requestCode) {
        startActivityForResult(new Intent(this, c), requestCode);
    }

    public void showToast(Object obj) {
        ToastUtils.show(this, obj);
    }

    protected void progressStart() {
        progressStart(null, false);
    }

    /**
     * Reads the tag and msg fields when it runs, not when it is posted, so a second
     * progressStartDelay before the delay ends replaces the first call's values; it goes through
     * the two-argument overload, so the delayed dialog is cancelable.
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressStart(tag, msg);
        }
    };
    private Object tag;
    private CharSequence msg;

    /**
     * Each call builds a new dialog and stores it in mDialog, so progressEnd acts on the most
     * recent one; a failure in show() is only printed and not rethrown.
     */
    protected void progressStart(Object tag, boolean cancelable, CharSequence msg) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        if (msg != null)
            tv_msg.setText(msg);
        mDialog = new AlertDialog.Builder(this).setView(view).create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the dialog, by cancel or by the user, also drops any delayed start
                // still queued, so a second dialog does not pop up after this one closes.
                MainApp.getHandler().removeCallbacks(mProgressRunnable);
            }
        });
        mDialog.setCancelable(cancelable);
        try {
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog appears only if progressEnd is not called within 500 ms; quick jobs end before
     * the post fires and show nothing.
     */
    protected void progressStartDelay(Object tag, CharSequence msg) {
        this.tag = tag;
        this.msg = msg;
        MainApp.getHandler().postDelayed(mProgressRunnable, 500);
    }

    /**
     * Removing the callback as well as cancelling covers the case where the delayed dialog was
     * posted but has not been shown yet.
     */
    public void progressEnd() {
        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.cancel();
        }
        MainApp.getHandler().removeCallbacks(mProgressRunnable);
    }

    public void progressStart(Object tag) {
        progressStart(tag, true, null);
    }

    public void progressStart(Object tag, CharSequence msg) {
        progressStart(tag, true, msg);
    }

    public void progressStart(Object tag, boolean cancelable) {
        progressStart(tag, cancelable, null);
    }

    public AppManager getAppManager() {
        return mAppManager;
    }

    public Handler getHandler() {
        return mHandler;
    }

    protected void setFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @SuppressWarnings("unchecked")
    protected <T extends BaseActivity> T getThis() {
        return (T) this;
    }

    protected View getContentView() {
        return mContentView;
    }

}
