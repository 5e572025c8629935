/*
 * Turns the usage events in a time range into StartupInfo records, each labelled with its app's
 * name. It keeps only foreground, background and foreground-service start and stop events, and it
 * skips this app's own package. It can narrow the result to one package, and it drops packages for
 * which no label is found. A missing service or a failed query gives an empty list, never null.
 */
package com.jalvalin.appinfo.usage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.jalvalin.appinfo.info.AppManager;
import com.jalvalin.appinfo.info.InfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageUtils {
    /**
     * 查询应用启动记录，返回StartupInfo列表
     * startTime-开始时间、endTime-结束时间、packageName-指定应用
     */
    public static List<StartupInfo> getMonInfoList(Context context, long startTime, long endTime, String packageName) {
        List<StartupInfo> monInfoList = new ArrayList<>();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents queryEvents = null;
        if (usageStatsManager != null) {
            try {
                queryEvents = usageStatsManager.queryEvents(startTime, endTime);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (queryEvents != null) {
            // Caches labels per package so that AppManager.getAppLabel runs once for each labelled
            // package. A null label is not cached, so it is looked up again on that package's next
            // event.
            Map<String, String> monOriginalNames = new HashMap<>();
            while (queryEvents.hasNextEvent()) {
                UsageEvents.Event event = new UsageEvents.Event();
                queryEvents.getNextEvent(event);
                int type = event.getEventType();
                if (type == UsageEvents.Event.MOVE_TO_FOREGROUND
                        || type == UsageEvents.Event.MOVE_TO_BACKGROUND
                        || type == UsageEvents.Event.FOREGROUND_SERVICE_START
                        || type == UsageEvents.Event.FOREGROUND_SERVICE_STOP) {
                    if (event.getPackageName().equals("com.jalvalin.appinfo")) {
                        continue;
                    }
                    // A null packageName keeps events from every package.
                    if (packageName != null) {
                        if (!packageName.equals(event.getPackageName())) {
                            continue;
                        }
                    }
                    String monName = monOriginalNames.get(event.getPackageName());
                    if (monName == null) {
                        monName = AppManager.getAppLabel(context, event.getPackageName());
                        if (monName == null) {
                            continue;
                        } else {
                            monOriginalNames.put(event.getPackageName(), monName);
                        }
                    }
                    StartupInfo startupInfo = InfoManager.makeMonInfo(context, event);
                    startupInfo.name = monName;
                    monInfoList.add(startupInfo);
                }
            }
        }
        return monInfoList;
    }
}
