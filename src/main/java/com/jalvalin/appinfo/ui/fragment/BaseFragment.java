/*
 * A base for the app's fragments. onCreateView inflates the layout id from bindView, then calls
 * initView and then initData, in that order, so views are found before initData uses them.
 * onAttach stores the owning activity as a BaseActivity, which getAppManager and the toast helpers
 * rely on. The static newInstance helpers create a fragment by reflection and put its arguments in
 * a Bundle. getPage, getIntArgs and getStringArgs read those arguments back, falling back to
 * defaults.
 */
package com.jalvalin.appinfo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalvalin.appinfo.info.AppManager;
import com.jalvalin.appinfo.ui.activity.BaseActivity;

/**
 * Base Fragment
 *
 */
public abstract class BaseFragment extends Fragment {

    protected BaseActivity mOwnerActivity;
    protected View mContentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be a BaseActivity. Any other host throws
        // ClassCastException.
        mOwnerActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned view
        // itself.
        mContentView = inflater.inflate(bindView(), container, false);
        initView(mContentView);
        initData();
        return mContentView;
    }

    protected abstract int bindView();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected <T extends View> T $(int id) {
        // Searches the activity's whole view tree, not just mContentView. The cast is unchecked.
        return (T) getActivity().findViewById(id);
    }

    protected void showToast(CharSequence text) {
        ((BaseActivity) getActivity()).showToast(text);
    }

    protected void showToast(int resId) {
        ((BaseActivity) getActivity()).showToast(resId);
    }

    protected String getTAG() {
        return getClass().getSimpleName();
    }

    protected AppManager getAppManager() {
        return mOwnerActivity.getAppManager();
    }

    /**
     * Needs a public no-argument constructor. If creation fails, the stack trace is printed and
     * null is returned.
     */
    public static <T extends Fragment> T newInstance(Class<T> clazz, Bundle args) {
        Fragment fragment = null;

        try {
            fragment = clazz.newInstance();
            fragment.setArguments(args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (T) fragment;
    }

    public static <T extends Fragment> T newInstance(Class<T> clazz, int page) {
        Bundle args = new Bundle();
        args.putInt("page", page);
        return newInstance(clazz, args);
    }

    /**
     * Only Integer and String values are stored. A value of any other type leaves the Bundle
     * empty.
     */
    public static <T extends Fragment> T newInstance(Class<T> clazz, String key, Object value) {
        Bundle args = new Bundle();

        if (value instanceof Integer) {
            args.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            args.putString(key, (String) value);
        }

        return newInstance(clazz, args);
    }

    /**
     * Returns 0 when there are no arguments or no "page" key.
     */
    public int getPage() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getInt("page", 0);
        }

        return 0;
    }

    public int getIntArgs(String key, int def) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getInt(key, def);
        }

        return def;
    }

    public String getStringArgs(String key, String def) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getString(key, def);
        }

        return def;
    }
}
