/*
 * Polls UsageStatsManager on a Timer thread and reports each app that moved to the foreground
 * since the previous poll to an OnAppResumeListener. Each poll gathers its events into a list and
 * posts the list to a Handler, so the listener runs on the thread that built this object rather
 * than on the timer thread. start makes the query window begin at the current time, and getMonList
 * moves the window forward after every query. stop cancels the timer and makes the Handler drop
 * batches that are still queued.
 */
package com.jalvalin.appinfo.usage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalvalin.appinfo.info.InfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityListener {

    /**
     * 应用切到前台时的回调
     */
    public interface OnAppResumeListener {
        public void onAppResume(StartupInfo startupInfo);
    }

    /**
     * Poll period in milliseconds. It is read only when start schedules the task, so a change
     * takes effect from the next start.
     */
    private long interval = 1000L;
    private Timer mTimer;
    private TimerTask mAppTimerTask;
    private UsageStatsManager mStatsManager;
    private Context mContext;
    private Handler mHandler;
    private boolean isAlwaysListener;
    private OnAppResumeListener onAppResumeListener;
    private boolean mStarting;
    /**
     * Set by stop so that batches already posted but not yet handled are thrown away.
     */
    private boolean mBreak;
    private long mLastTime;

    public ActivityListener(Context context) {
        this.mContext = context;
        // Handler(Callback) uses the calling thread's Looper, so the constructor must run on a
        // thread that has one.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (mBreak)
                    return false;
                if (onAppResumeListener == null)
                    return false;
                @SuppressWarnings("unchecked")
                List<StartupInfo> usageStats = (List<StartupInfo>) msg.obj;
                if (usageStats != null) {
                    for (StartupInfo us : usageStats) {
                        onAppResumeListener.onAppResume(us);
                    }
                }
                return false;
            }
        });
        mStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    public void start() {
        if (mStarting)
            return;
        // stop() cancels the Timer and its thread, so each start makes a new one.
        if (mTimer == null)
            mTimer = new Timer();
        mBreak = false;
        mStarting = true;
        // The window starts now, so events from before start are never reported.
        mLastTime = System.currentTimeMillis();
        mAppTimerTask = new TimerTask() {
            @Override
            public void run() {
                List<StartupInfo> monInfoList = getMonList();
                if (monInfoList != null && !monInfoList.isEmpty()) {
                    Message msg = mHandler.obtainMessage(0, monInfoList);
                    mHandler.sendMessage(msg);
                }
            }
        };
        // With zero delay the first poll runs at once, and later polls run every interval
        // milliseconds.
        mTimer.schedule(mAppTimerTask, 0, interval);
    }

    public List<StartupInfo> getMonList() {
        // Queries from mLastTime to now, then moves mLastTime one millisecond past now so the next
        // window does not overlap. For example, a poll at 5000 covers up to 5000 and the next poll
        // starts at 5001. A failed query returns null and leaves mLastTime unchanged, so the next
        // poll also covers the missed span. An empty list means there were no foreground events.
        long time = System.currentTimeMillis();
        UsageEvents queryEvents;
        try {
            queryEvents = mStatsManager.queryEvents(mLastTime, time);
        } catch (Exception ex) {
            return null;
        }
        mLastTime = time + 1;
        if (queryEvents != null) {
            UsageEvents.Event event = new UsageEvents.Event();
            List<StartupInfo> monInfoList = new ArrayList<>();
            while (queryEvents.hasNextEvent()) {
                queryEvents.getNextEvent(event);
                int type = event.getEventType();
                if (type == UsageEvents.Event.MOVE_TO_FOREGROUND)
                    monInfoList.add(InfoManager.makeMonInfo(mContext, event));
            }
            return monInfoList;
        }
        return null;
    }

    public void stop() {
        if (!mStarting)
            return;
        if (mAppTimerTask != null) {
            mAppTimerTask.cancel();
            mAppTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mBreak = true;
        mStarting = false;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setOnAppResumeListener(
            OnAppResumeListener onAppResumeListener) {
        this.onAppResumeListener = onAppResumeListener;
    }

    /**
     * 是否总是监听
     */
    public void setAlwaysListener(boolean alwaysListener) {
        isAlwaysListener = alwaysListener;
    }
}
