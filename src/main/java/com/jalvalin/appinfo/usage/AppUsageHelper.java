package com.jalvalin.appinfo.usage;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.jalvalin.appinfo.info.AppManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用使用时长：今天每个应用在前台的时间
 */
public class AppUsageHelper {

    /**
     * Foreground time of each app since midnight, longest first; apps never in the foreground
     * today and packages without a label are left out.
     */
    public static List<UsageInfo> getTodayUsageList(Context context) {
        Calendar calendar = Calendar.getInstance();
        long end = calendar.getTimeInMillis();
        // Midnight of today in the default time zone; end was read before this, so the query runs
        // from midnight to now.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Map<String, Long> times = new HashMap<>();
        // One package can come back in several daily buckets, so foreground times are summed per
        // package, e.g. 125000 and 5000 give 130000.
        for (UsageStats stats : manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, calendar.getTimeInMillis(), end)) {
            Long time = times.get(stats.getPackageName());
            times.put(stats.getPackageName(), (time == null ? 0 : time) + stats.getTotalTimeInForeground());
        }
        List<UsageInfo> list = new ArrayList<>();
        for (Map.Entry<String, Long> entry : times.entrySet()) {
            String name = AppManager.getAppLabel(context, entry.getKey());
            // A zero total means the app never came to the foreground today; a null label drops
            // packages the app cannot name.
            if (entry.getValue() > 0 && name != null) {
                list.add(new UsageInfo(entry.getKey(), name, entry.getValue()));
            }
        }
        Collections.sort(list, new Comparator<UsageInfo>() {
            @Override
            public int compare(UsageInfo o1, UsageInfo o2) {
                // o2 before o1 gives the longest time first.
                return Long.compare(o2.usageTime, o1.usageTime);
            }
        });
        return list;
    }

    /**
     * A length in milliseconds as hours, minutes and seconds, e.g. "1小时5分钟3秒"; the leading
     * zero units are left out, and anything under a second is "0秒".
     */
    public static String getTimeLengthName(long time) {
        // The part under a second is dropped, so 999 ms gives "0秒"; 3723000 ms is 3723 s, or 1
        // hour, 2 minutes and 3 seconds.
        long seconds = time / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) sb.append(hours).append("小时");
        // Zero minutes still print after hours, so 7205000 ms gives "2小时0分钟5秒".
        if (hours > 0 || minutes > 0) sb.append(minutes).append("分钟");
        sb.append(seconds % 60).append("秒");
        return sb.toString();
    }
}
