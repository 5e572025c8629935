/*
 * Builds a row of small colored text tags describing the state of an app or of one of its
 * components. setApp and setCom each clear the row, then add tags in a fixed order, with
 * addStateView creating one tinted TextView per tag. fromWhere names the list tab the row appears
 * in and suppresses tags that tab already implies. For apps, a tag whose type matches filterFlag
 * is inserted at index 0 instead of appended, so it leads the row. mViewList is cleared together
 * with the layout.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.info.App;
import com.jalvalin.appinfo.info.AppManager;
import com.jalvalin.appinfo.info.AppSortType;
import com.jalvalin.appinfo.info.Com;
import com.jalvalin.appinfo.info.InfoType;
import com.jalvalin.appinfo.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class AppTagView extends LinearLayout {

    /**
     * Every tag view added since the last clear, in order of addition; a tag inserted at the front
     * still goes to the end of this list.
     */
    private List<TextView> mViewList = new ArrayList<>();

    public AppTagView(Context context) {
        super(context);
        init();
    }

    public AppTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppTagView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * 添加应用状态图
     * A tag matching filterFlag is inserted at the front.
     */
    public void setApp(App app, int fromWhere, int filterFlag) {
        // Clearing first means a recycled row never keeps tags from the app it showed before.
        removeAllViews();
        mViewList.clear();

        // The system tab leaves out the system tag and the user tab the user tag, so a list already
        // filtered by that origin does not repeat it.
        if (!app.isSystemApp) {
            if(fromWhere != AppManager.TYPE_USER)
                addStateView(getColor(R.color.app_state_user), "用户");
        } else {
            if(fromWhere != AppManager.TYPE_SYSTEM)
                addStateView(getColor(R.color.app_state_system), "系统",
                        filterFlag == AppSortType.TYPE_SYSTEM ? 0 : -1);
        }
        if(app.hasFlags(ApplicationInfo.FLAG_UPDATED_SYSTEM_APP))
            addStateView(getColor(R.color.app_state_update), "已升级",
                    filterFlag == AppSortType.TYPE_UPDATE ? 0 : -1);
        // Core, preload, signature and uninstalled tags take no filter position and are always
        // appended.
        if(app.isCoreApp)
            addStateView(getColor(R.color.app_state_core), "核心");
        if(app.isLaunchApp) {
            if(fromWhere != AppManager.TYPE_LAUNCH)
                addStateView(getColor(R.color.app_state_launch), "执行",
                        filterFlag == AppSortType.TYPE_LAUNCHER ? 0 : -1);
        } else {
            // Non-launchable apps get a plugin tag only in the user tab.
            if(fromWhere == AppManager.TYPE_USER)
                addStateView(getColor(R.color.app_state_plugin), "插件",
                        filterFlag == AppSortType.TYPE_LAUNCHER ? 0 : -1);
        }
        // In the user tab, an app whose sourceDir is null or lies outside /data/app/ is tagged as
        // preloaded.
        if(fromWhere == AppManager.TYPE_USER
                && (app.sourceDir == null || !app.sourceDir.startsWith(AppManager.SOURCE_DIR_DATA)))
            addStateView(getColor(R.color.app_state_preload), "预装");
        if(AppManager.containsFlags(app.privateFlags, ApplicationInfo.PRIVATE_FLAG_SIGNED_WITH_PLATFORM_KEY))
            addStateView(getColor(R.color.app_state_platform_key), "签名");
        // The stopped tag also needs Config.showStoppedTag. When that setting is off, stopped apps
        // get no tag even under the stopped filter.
        if(Config.showStoppedTag && app.hasFlags(ApplicationInfo.FLAG_STOPPED))
            addStateView(getColor(R.color.app_state_stopped), "停止",
                    filterFlag == AppSortType.TYPE_STOPPED ? 0 : -1);
        // Example: a disabled updated system app in the user tab, with filterFlag TYPE_DISABLED,
        // first gets "系统" and "已升级". "禁用" then goes in at index 0, giving 禁用, 系统, 已升级.
        if(app.isDisabled)
            addStateView(getColor(R.color.app_state_disabled), "禁用",
                    filterFlag == AppSortType.TYPE_DISABLED ? 0 : -1);
        if(app.isUninstalled)
            addStateView(getColor(R.color.app_state_uninstalled), "未安装");
        if(app.isHidden)
            addStateView(getColor(R.color.app_state_hidden), "隐藏",
                    filterFlag == AppSortType.TYPE_HIDDEN ? 0 : -1);
        if(app.isSuspended)
            addStateView(getColor(R.color.app_state_suspend), "挂起",
                    filterFlag == AppSortType.TYPE_SUSPENDED ? 0 : -1);
        if(app.isBlockUninstall)
            addStateView(getColor(R.color.app_state_block_uninstall), "阻止卸载",
                    filterFlag == AppSortType.TYPE_BLOCK_UNINSTALL ? 0 : -1);
    }

    /**
     * 添加组件状态图
     */
    public void setCom(Com com, int fromWhere) {
        removeAllViews();
        mViewList.clear();
        if(com.isLauncher) addStateView(getColor(R.color.app_state_launch), "执行");
        if(com.info.exported) {
            addStateView(getColor(R.color.app_state_user), "导出");
        }
        // This reads the component's declared enabled flag, separately from the runtime state
        // tested next, so one component can carry both "默认禁用" and "禁用".
        if(!com.info.enabled) {
            addStateView(getColor(R.color.app_state_default_disabled), "默认禁用");
        }
        // Runtime state shows at most one tag: "禁用" when disabled, "启用" only when explicitly
        // enabled, and nothing for any other state.
        if(com.isDisabled()) {
            addStateView(getColor(R.color.app_state_disabled), "禁用");
        } else if(com.state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED){
            addStateView(getColor(R.color.app_state_system), "启用");
        }
        // In the activity list com.info is an ActivityInfo; a non-null targetActivity marks an
        // activity alias.
        if(fromWhere == InfoType.ACTIVITY) {
            // The cast assumes the caller passes an activity component whenever fromWhere is
            // ACTIVITY.
            ActivityInfo ai = (ActivityInfo) com.info;
            if(ai != null && ai.targetActivity != null)
                addStateView(getColor(R.color.app_state_alias), "链接");
        }
    }

    /**
     * Resolves a color resource id to a color value against this view's context.
     */
    private int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    private TextView addStateView(int color, String name) {
        return addStateView(color, name, -1);
    }

    /**
     * pos below zero appends the tag after the existing ones. A pos of zero places it before all
     * of them.
     */
    private TextView addStateView(int color, String name, int pos) {
        TextView tv = new TextView(getContext());
        tv.setBackgroundResource(R.drawable.bg_app_state);
        // Background tinting exists from API 21. On older devices every tag keeps the plain
        // bg_app_state look. SRC_IN keeps the drawable's shape and fills it with the tag color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tv.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
            tv.setBackgroundTintList(ColorStateList.valueOf(color));
        }
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(10);
        tv.setText(name);
        // 1dp side padding and a 2dp right margin keep the tags compact and separated.
        int pad = UIUtils.dip2px(1.0f);
        tv.setPadding(pad, 0, pad, 0);
        LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = UIUtils.dip2px(2);
        if(pos < 0) addView(tv, lp);
        else addView(tv, pos, lp);
        mViewList.add(tv);
        return tv;
    }
}
