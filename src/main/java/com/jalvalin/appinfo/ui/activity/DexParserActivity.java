/*
 * Browses the classes inside a dex or apk file as a folder tree. On a worker thread,
 * DexFileParser.parse fills mEntryMap, which maps a dotted package path ("" for the root) to a set
 * of names. The first character of each name marks its kind, and "p" marks a package. enumClass
 * turns one path into a sorted list, with a ".." entry for going up. Clicking an entry either
 * opens a deeper package, goes back up, or opens the class in ClassParserActivity. The back key
 * climbs one level at a time until the root is reached.
 */
package com.jalvalin.appinfo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.application.Dbg;
import com.jalvalin.appinfo.application.MainApp;
import com.jalvalin.appinfo.parse.ClassEntry;
import com.jalvalin.appinfo.parse.DexFileParser;
import com.jalvalin.appinfo.ui.OnRecyclerViewItemClickListener;
import com.jalvalin.appinfo.ui.adapter.ClassEntryAdapter;
import com.jalvalin.appinfo.utils.FileUtils;
import com.jalvalin.appinfo.utils.MathUtils;
import com.jalvalin.appinfo.utils.TxtUtils;
import com.jalvalin.appinfo.widget.GeneralRecyclerView;
import com.jalvalin.appinfo.widget.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DexParserActivity extends BaseActivity implements OnRecyclerViewItemClickListener {
    private TitleView mTitleView;
    private GeneralRecyclerView mParserView;
    private TextView mPathView;
    private ClassEntryAdapter mClassEntryAdapter;
    private List<ClassEntry> mEntryList;
    private String mCurrentPath = "";

    private String mDexPath;
    private Map<String, Set<String>> mEntryMap;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dex_parser);

    }

    @Override
    protected void initView() {
        mParserView = $(R.id.mParserView);
        mTitleView = $(R.id.mTitleView);
        mPathView = $(R.id.mPathView);
    }

    @Override
    protected void initData(Context context) {
        Intent intent = getIntent();
        // The assignment inside the condition stores mDexPath while checking it, so a missing
        // extra finishes the activity before anything else runs.
        if (intent == null || (mDexPath = intent.getStringExtra("dexPath")) == null) {
            finish();
            showToast("路径不存在");
            return;
        }

        String packageName = intent.getStringExtra("packageName");
        mParserView.setVerticalDivider(true);
        mClassEntryAdapter = new ClassEntryAdapter(this, mParserView);
        mParserView.setAdapter(mClassEntryAdapter);

        mClassEntryAdapter.setOnRecyclerViewItemClickListener(this);
        // With no package name, the file name of the dex path is used as the title.
        mTitleView.setText(packageName == null ? FileUtils.getFileName(mDexPath)
                : mAppManager.getAppLabel(packageName));

        // The integer resource id is passed as the tag, so the dialog shows its layout text;
        // cancelable is false, so the user cannot close it while parsing runs.
        progressStart(R.string.please_waiting, false);

        new Thread() {
            @Override
            public void run() {
                super.run();
                // The extension check ignores case; a path ending in neither ".dex" nor ".apk"
                // leaves mEntryMap null and takes the error branch below.
                if (mDexPath.toLowerCase().endsWith(".dex")) {
                    mEntryMap = DexFileParser.parse(new File(mDexPath));
                } else if (mDexPath.toLowerCase().endsWith(".apk")) {
                    mEntryMap = DexFileParser.parse(new File(mDexPath));
                }
                if (mEntryMap == null) {
                    showToast("没有可用的dex文件");
                    finish();
                } else {
                    MainApp.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressEnd();
                            // Starts at the root path "", which is the key for top-level entries.
                            enumClass("");
                        }
                    });
                }
            }
        }.start();
    }

    public static void open(Context context, String dexPath, String packageName) {
        Intent intent = new Intent(context, DexParserActivity.class);
        intent.putExtra("dexPath", dexPath);
        intent.putExtra("packageName", packageName);
        context.startActivity(intent);
    }

    private void enumClass(String path) {
        Dbg.print("enumClass: " + path);

        // A path with no key in the map gives an empty list, apart from the ".." entry for
        // non-root paths.
        Set<String> names = mEntryMap.get(path);

        mEntryList = new ArrayList<>();
        if (names != null)
            for (String it : names) {
                // Names shorter than two characters are skipped, since nothing would remain after
                // the marker; for example "pandroid" becomes a package "android", while any other
                // first character marks a class.
                if (it != null && it.length() >= 2 )
                    mEntryList.add(new ClassEntry(it.substring(1), it.startsWith("p")));
            }
        if (!path.equals("")) {
            // ".." is flagged as a package so it sorts among packages; onItemClick tells it apart
            // by its name.
            mEntryList.add(0, new ClassEntry("..", true));
        }
        mCurrentPath = path;
        // The path bar shows the file name, followed by "/" and the dotted path when below the
        // root, e.g. "classes.dex/com.example".
        mPathView.setText(mCurrentPath.equals("") ? FileUtils.getFileName(mDexPath)
                : FileUtils.getFileName(mDexPath) + "/" + mCurrentPath);
        // Entries are first grouped by isPackage through MathUtils.sign; within a group they are
        // ordered by name, ignoring case.
        Collections.sort(mEntryList, new Comparator<ClassEntry>() {
            @Override
            public int compare(ClassEntry lhs, ClassEntry rhs) {
                int result = MathUtils.sign(lhs.isPackage, rhs.isPackage);
                if (result != 0)
                    return result;
                return lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
            }
        });
        mClassEntryAdapter.setEntryList(mEntryList);
        mClassEntryAdapter.notifyDataSetChanged();
    }

    @Override
    public void viewClick(View v) {

    }


    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {
        // Positions index mEntryList, which is the same list object handed to the adapter in
        // enumClass.
        ClassEntry entry = mEntryList.get(position);
        if (entry.isPackage) {
            if (entry.name.equals("..")) {
                goParent();
            } else {
                // Paths are joined with dots; for example mCurrentPath "com.example" and entry
                // "app" give "com.example.app".
                enumClass(TxtUtils.isEmpty(mCurrentPath)
                        ? entry.name
                        : mCurrentPath + "." + entry.name);
            }
        } else {
            // The class's full dotted name is passed, built the same way as package paths.
            ClassParserActivity.openClassFromDex(this, mDexPath, TxtUtils.isEmpty(mCurrentPath)
                    ? entry.name
                    : mCurrentPath + "." + entry.name);
        }
    }

    private void goParent() {
        enumClass(getParentPath(mCurrentPath));
    }

    /**
     * Cuts off the last dotted segment; for example "com.example.app" gives "com.example", and
     * "com" gives the root "".
     */
    private String getParentPath(String path) {
        if (path == null || path.isEmpty()) return "";
        int index = path.lastIndexOf('.');
        return index != -1 ? path.substring(0, index) : "";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back climbs one level while mCurrentPath has content; at the root it falls through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && TxtUtils.has(mCurrentPath)) {
            goParent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
