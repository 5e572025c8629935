/*
 * Fills ListView rows from StartupInfo records, each showing a formatted time plus either an app
 * event (icon, labelled name, package/class path) or a system event (a fixed icon and a label from
 * makeTypeName). App icons come from the PackageManager on a single background thread. They are
 * posted back through mHandler to the thread that built the adapter, where they are stored in
 * mIconCache and shown. getView reads the same cache, so the map stays on one thread when the
 * adapter is built and used on the UI thread. Each holder remembers the record it shows, so a late
 * icon result can be matched to its row.
 */
package com.jalvalin.appinfo.ui.adapter;

import android.app.usage.UsageEvents;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.usage.CacheApp;
import com.jalvalin.appinfo.usage.StartupInfo;
import com.jalvalin.appinfo.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StartupInfoLvwAdapter extends BaseAdapter {

    private Context mContext;
    private List<StartupInfo> mList; //监测信息列表
    /**
     * Formats startupTime for each row; setShowAllData swaps the pattern, for example
     * 14:03:07.250, or the same time with a leading yyyy-MM-dd date.
     */
    private SimpleDateFormat mDateFormat;
    private boolean mShowAllDate; //显示完整时间
    /**
     * One worker thread, so icon loads run one at a time in the order rows were bound.
     */
    private ExecutorService mExecutorService;
    private Handler mHandler;
    /**
     * Keyed by package name; read and written only on the handler's thread.
     */
    private Map<String, Drawable> mIconCache = new HashMap<>();
    private Drawable mSystemEventIcon; //系统级通知图标

    public StartupInfoLvwAdapter(Context context, List<StartupInfo> list) {
        this.mContext = context;
        this.mList = list;
        // The callback handles no messages; the Handler is used only for post, and it runs posted
        // work on the looper of the thread that constructs the adapter.
        this.mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        mDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        mExecutorService = Executors.newSingleThreadExecutor();
        mSystemEventIcon = ContextCompat.getDrawable(context, R.drawable.ic_system_event);
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once; a reused row takes the holder stored
        // in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.lv_item_mon_info, null);
            holder.itemView = (ViewGroup) convertView;
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_path = convertView.findViewById(R.id.tv_path);
            holder.iv_launch = convertView.findViewById(R.id.iv_launch);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        StartupInfo info = mList.get(position);
        // Recorded so a finished icon load can check that this holder still shows this record.
        holder.info = info;
        // Date treats startupTime as epoch milliseconds.
        holder.tv_time.setText(mDateFormat.format(new Date(info.startupTime)));

        //应用事件
        if(info.isAppEvent()){
            Drawable drawable = mIconCache.get(info.packageName);
            if(drawable != null){
                ImageUtils.showImage(holder.iv_icon, drawable);
            }else{
                // A recycled row shows no icon of its previous app while this one loads.
                holder.iv_icon.setImageDrawable(null);
                mExecutorService.execute(new LoadRunnable(holder, position, info));
            }

            // Adds a state suffix for resumed, paused, and foreground service start or stop
            // events.
            switch (info.type){
                case UsageEvents.Event.ACTIVITY_RESUMED: //activity处于resumed状态
                    holder.tv_name.setText(info.name);
                    break;
                case UsageEvents.Event.ACTIVITY_PAUSED: //activity处于paused状态
                    holder.tv_name.setText(info.name + "（后台）");
                    break;
                case UsageEvents.Event.FOREGROUND_SERVICE_START: //前台服务
                    holder.tv_name.setText(info.name + "（服务启动）");
                    break;
                case UsageEvents.Event.FOREGROUND_SERVICE_STOP:
                    holder.tv_name.setText(info.name + "（服务停止）");
                    break;
            }

            //显示组件path
            holder.tv_path.setVisibility(View.VISIBLE);
            holder.tv_path.setText(info.packageName + "/" + info.className);

            //首选启动项使用不同的文字颜色
            if(info.enableLaunch){
                holder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.mon_text_launch));
            }else{
                holder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.mon_text_normal));
            }
        }else{ //系统事件
            // System events have no package, so the path line is hidden and a shared icon replaces
            // any app icon left from the row's previous use.
            holder.tv_name.setText(makeTypeName(info.type));
            holder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.mon_text_system));
            holder.tv_path.setVisibility(View.GONE);
            holder.iv_icon.setImageDrawable(mSystemEventIcon);
        }

        return convertView;
    }

    private class LoadRunnable implements Runnable{
        private ViewHolder holder;
        private int position;
        private StartupInfo info;

        public LoadRunnable(ViewHolder holder, int position, StartupInfo info) {
            this.holder = holder;
            this.position = position;
            this.info = info;
        }

        @Override
        public void run() {
            // Runs on the executor thread; only the PackageManager call happens here, while the
            // cache and views are touched after posting.
            Drawable drawable = getAppIconReal(info.packageName);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The icon is cached even when this holder has moved on, so the next bind of
                    // the same package finds it.
                    mIconCache.put(info.packageName, drawable);
                    // The holder may have been rebound to another row since the load was queued;
                    // the icon is applied only while it still shows this record.
                    if (holder.info == info) {
                        ImageUtils.showImage(holder.iv_icon, drawable);
                    }
                }
            });
        }
    }

    /**
     * Maps screen, keyguard and device power event types to labels; any other code is shown as its
     * number, so 99 becomes "99".
     */
    private String makeTypeName(int t){
        switch (t){
            case UsageEvents.Event.SCREEN_INTERACTIVE:
                return "屏幕打开";
            case UsageEvents.Event.SCREEN_NON_INTERACTIVE:
                return "屏幕关闭";
            case UsageEvents.Event.KEYGUARD_SHOWN:
                return "屏幕锁定";
            case UsageEvents.Event.KEYGUARD_HIDDEN:
                return "屏幕解锁";
            case UsageEvents.Event.DEVICE_SHUTDOWN:
                return "设备关机";
            case UsageEvents.Event.DEVICE_STARTUP:
                return "设备开机";
            default:
                return String.valueOf(t);
        }
    }

    class ViewHolder{
        StartupInfo info;
        ViewGroup itemView;
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_time;
        TextView tv_path;
        ImageView iv_launch;
    }

    private class CacheInfo{
        StartupInfo info;
        CacheApp app;

        public CacheInfo(StartupInfo info, CacheApp cacheApp) {
            this.info = info;
            this.app = cacheApp;
        }
    }

    /**
     * Only replaces the formatter; rows show the new pattern when they are next drawn.
     */
    public void setShowAllData(boolean showAllData) {
        this.mShowAllDate = showAllData;
        if(mShowAllDate){
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        }else{
            mDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        }
    }

    /**
     * Returns null when the package's icon cannot be loaded, for example when the package is no
     * longer installed; the exception is printed, not thrown.
     */
    public Drawable getAppIconReal(String packageName){
        PackageManager pm = mContext.getPackageManager();
        try{
            return pm.getApplicationIcon(packageName);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged.
     */
    public void setList(List<StartupInfo> list) {
        this.mList = list;
    }
}
