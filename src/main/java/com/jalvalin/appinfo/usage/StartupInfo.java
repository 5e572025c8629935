/*
 * Record of one usage event: package, class, app label, launch flag, time and event type, with
 * helpers that classify the type.
 */
package com.jalvalin.appinfo.usage;

import android.app.usage.UsageEvents;

/**
 * 应用启动记录
 */
public class StartupInfo {

    public String packageName; // 包名
    public String className;   // 类名
    public String name;   // 应用名称
    public boolean enableLaunch; // 是否可以启动
    public long startupTime; // 启动时间
    public int type; // 类型，对应 UsageEvents.Event

    public StartupInfo() {
    }

    /**
     * name and enableLaunch stay null and false until the caller sets them.
     */
    public StartupInfo(String packageName, String className, long startupTime, int type) {
        this.packageName = packageName;
        this.className = className;
        this.startupTime = startupTime;
        this.type = type;
    }

    /**
     * 是否为应用事件，包含切到前台、切到后台、前台服务启动和停止
     */
    public boolean isAppEvent() {
        // True for the same four event types that UsageUtils keeps; isExitEvent below is true only
        // for moving to the background.
        return type == UsageEvents.Event.MOVE_TO_BACKGROUND
                || type == UsageEvents.Event.MOVE_TO_FOREGROUND
                || type == UsageEvents.Event.FOREGROUND_SERVICE_START
                || type == UsageEvents.Event.FOREGROUND_SERVICE_STOP
                ;
    }
    
    public boolean isExitEvent() {
        return type == UsageEvents.Event.MOVE_TO_BACKGROUND;
    }
}
