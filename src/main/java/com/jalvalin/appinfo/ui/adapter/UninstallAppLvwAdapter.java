/*
 * Fills ListView rows with a name, package name and icon for each PkgInfo, reusing inflated rows
 * through a holder kept in each row's tag.
 */
package com.jalvalin.appinfo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.info.PkgInfo;
import com.jalvalin.appinfo.utils.ImageUtils;

import java.util.List;

public class UninstallAppLvwAdapter extends BaseAdapter {

    private Context mContext;
    private List<PkgInfo> mList; //未安装APP列表

    public UninstallAppLvwAdapter(Context context, List<PkgInfo> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view can be shown before any data is set.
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
        // Views are looked up once per inflated row; a reused row takes its holder back and has
        // its name, package and icon set again.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.lv_item_uninstall_app, null);
            holder.itemView = (ViewGroup) convertView;
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_package = convertView.findViewById(R.id.tv_package);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        PkgInfo info = mList.get(position);
        holder.tv_name.setText(info.name);
        holder.tv_package.setText(info.packageName);
        // The icon comes from the record itself; no lookup happens here.
        ImageUtils.showImage(holder.iv_icon, info.icon);

        return convertView;
    }

    class ViewHolder{
        ViewGroup itemView;
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_package;
    }

    /**
     * Swaps the backing list without refreshing; getView reads mList on each call.
     */
    public void setList(List<PkgInfo> list) {
        this.mList = list;
    }
}
