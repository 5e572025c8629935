/*
 * Fills ListView rows from UsageInfo records with an app name, a usage-duration label from
 * AppUsageHelper, and the app's icon. Icons are loaded from the PackageManager on one background
 * thread and posted back through mHandler to the thread that built the adapter. There they are
 * cached by package name and shown only if the row's holder still displays the same record. Failed
 * loads fall back to a default icon.
 */
package com.jalvalin.appinfo.ui.adapter;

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
import com.jalvalin.appinfo.usage.AppUsageHelper;
import com.jalvalin.appinfo.usage.UsageInfo;
import com.jalvalin.appinfo.utils.ImageUtils;
import com.jalvalin.appinfo.utils.TxtUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UsageInfoLvwAdapter extends BaseAdapter {

    private Context mContext;
    private List<UsageInfo> mList; //使用信息列表
    private SimpleDateFormat mDateFormat;
    private boolean mShowAllDate; //显示完整时间
    private ExecutorService mExecutorService;
    private Handler mHandler;
    /**
     * Keyed by package name and used only on the handler's thread; it also holds the default icon
     * for packages whose icon could not be loaded.
     */
    private Map<String, Drawable> mIconCache = new HashMap<>();
    private Drawable mDefaultApkIcon; // 默认APK图标

    public UsageInfoLvwAdapter(Context context, List<UsageInfo> list) {
        this.mContext = context;
        this.mList = list;
        // Handles no messages; it exists to post icon results back to the looper of the
        // constructing thread.
        this.mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        mDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        // A single worker, so icon loads run one after another in bind order.
        mExecutorService = Executors.newSingleThreadExecutor();
        mDefaultApkIcon = ContextCompat.getDrawable(context, R.drawable.ic_default_apk_icon);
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
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.lv_item_usage_info, null);
            holder.itemView = (ViewGroup) convertView;
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        UsageInfo info = mList.get(position);
        // Stored so a later icon result can tell whether this holder still shows this record.
        holder.info = info;
        // Falls back to the package name when TxtUtils.has finds no app name.
        holder.tv_name.setText(TxtUtils.has(info.name) ? info.name : info.packageName);
        // usageTime is turned into display text by AppUsageHelper, not by mDateFormat.
        holder.tv_time.setText(AppUsageHelper.getTimeLengthName(info.usageTime));

        // A cache hit shows the icon at once; until a result is cached, each bind of that package
        // queues another load.
        Drawable drawable = mIconCache.get(info.packageName);
        if(drawable != null){
            ImageUtils.showImage(holder.iv_icon, drawable);
        }else{
            // A recycled row shows no icon of its previous app while this one loads.
            holder.iv_icon.setImageDrawable(null);
            mExecutorService.execute(new LoadRunnable(holder, position, info));
        }

        return convertView;
    }

    private class LoadRunnable implements Runnable{
        private ViewHolder holder;
        private int position;
        private UsageInfo info;

        public LoadRunnable(ViewHolder holder, int position, UsageInfo info) {
            this.holder = holder;
            this.position = position;
            this.info = info;
        }

        @Override
        public void run() {
            // Runs on the worker thread; a null result means the lookup failed.
            Drawable drawable = getAppIconReal(info.packageName);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed lookup caches the default icon, so a package whose icon cannot be
                    // loaded is tried only once. The holder may now show a different row, which
                    // keeps its own icon.
                    Drawable icon = drawable == null ? mDefaultApkIcon : drawable; //失败时使用默认图标
                    mIconCache.put(info.packageName, icon);
                    if (holder.info == info) {
                        ImageUtils.showImage(holder.iv_icon, icon);
                    }
                }
            });
        }
    }

    class ViewHolder{
        UsageInfo info;
        ViewGroup itemView;
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_time;
        TextView tv_path;
        ImageView iv_launch;
    }

    /**
     * Swaps the formatter pattern between time-only and full date-time.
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
     * Returns null if the icon cannot be loaded; the worker's posted task turns that into the
     * default icon.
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
     * Replaces the list without notifying the view.
     */
    public void setList(List<UsageInfo> list) {
        this.mList = list;
    }
}
