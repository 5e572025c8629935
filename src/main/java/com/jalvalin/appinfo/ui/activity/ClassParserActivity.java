/*
 * Shows the text that ClassParser produces for one class, read either from an installed package or
 * from a dex file. The target comes from intent extras, set by openClass or openClassFromDex.
 * initData checks those extras and sets up the scrolling text view, then parses on a background
 * thread. The result is posted back to the UI thread, where it fills the view and ends the
 * progress dialog.
 */
package com.jalvalin.appinfo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.application.Dbg;
import com.jalvalin.appinfo.application.MainApp;
import com.jalvalin.appinfo.parse.ClassParser;
import com.jalvalin.appinfo.utils.FileUtils;
import com.jalvalin.appinfo.widget.PlusTextView;
import com.jalvalin.appinfo.widget.TitleView;

public class ClassParserActivity extends BaseActivity {
    private TitleView mTitleView;
    private ClassParser mClassParser;
    private PlusTextView mTextViewer;
    private TextView mTextView;

    private String packageName;
    private String dexPath;
    private String className;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_class_parser);
        mClassParser = new ClassParser(this);
    }

    @Override
    protected void initView() {
        mTextViewer = $(R.id.mTextViewer);
        mTitleView = $(R.id.mTitleView);
    }

    @Override
    protected void initData(Context context) {
        Intent intent = getIntent();
        if (intent != null) {
            packageName = intent.getStringExtra("packageName");
            dexPath = intent.getStringExtra("dexPath");
            className = intent.getStringExtra("className");
        }
        Dbg.print(packageName, dexPath, className);
        // && binds tighter than ||, so the activity closes when className is missing, or when both
        // packageName and dexPath are missing; for example a className with only a dexPath passes.
        if (className == null || packageName == null && dexPath == null) {
            finish();
            return;
        }
        mTextViewer.setScrollTextView(R.layout.tv_text_viewer);
        mTextViewer.setAutoWrap(false);
        mTextView = mTextViewer.getBaseTextView();
        // className is never null here because of the check above, so the title is always the
        // class's simple name.
        mTitleView.setText(className != null ? ClassParser.getSimpleName(className) : FileUtils.getFileName(dexPath));
        // Passing only a tag gives a cancelable dialog with the layout's default text.
        progressStart(null);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // When both extras are present the installed package wins and dexPath is ignored.
                if (packageName != null)
                    mClassParser.setPackage(packageName, className);
                else
                    mClassParser.setDexFile(dexPath, className);
                final CharSequence text = mClassParser.parse();
                // Parsing runs off the UI thread, so the text is handed back to the UI thread
                // before it touches the view.
                MainApp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTextViewer.setText(text);
                        progressEnd();
                    }
                });
            }
        }.start();
    }

    /**
     * Extras use the same keys that initData reads; a null packageName here makes initData fall
     * back to dexPath.
     */
    public static void openClass(Context context, String packageName, String className) {
        Intent intent = new Intent(context, ClassParserActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("className", className);
        context.startActivity(intent);
    }

    public static void openClassFromDex(Context context, String dexPath, String className) {
        Intent intent = new Intent(context, ClassParserActivity.class);
        intent.putExtra("dexPath", dexPath);
        intent.putExtra("className", className);
        context.startActivity(intent);
    }

    @Override
    public void viewClick(View v) {

    }
}
