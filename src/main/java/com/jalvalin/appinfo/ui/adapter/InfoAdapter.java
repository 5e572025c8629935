/*
 * Binds a list of GeneralInfo records into a RecyclerView, where each row is either a section
 * title or a name/value pair with an optional expandable detail. onBindViewHolder fills a shared
 * layout and passes name and value text through makeSpanText, which can shorten the text and
 * highlights each occurrence of the search text found by getTextSections. Two inner click
 * listeners serve every row: they read the row index from the view's item_position tag, then
 * toggle the record's isShowFull flag or forward the click to the outside listeners. The search
 * text, full-name flag, value colour and list are read at bind time, so changes appear only after
 * rows are rebound.
 */
package com.jalvalin.appinfo.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.common.TextSection;
import com.jalvalin.appinfo.info.GeneralInfo;
import com.jalvalin.appinfo.info.InfoManager;
import com.jalvalin.appinfo.utils.TxtUtils;
import com.jalvalin.appinfo.widget.NodeView;

import java.util.ArrayList;
import java.util.List;

/**
 * APP、系统信息适配器
 */

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.MyViewHolder> {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private List<GeneralInfo> mInfos;
    /**
     * When false, makeSpanText replaces each name and value with InfoManager.getSimpleName of it
     * before highlighting.
     */
    private boolean isShowFullName = true; //是否显示全名
    private OnViewDetailClickListener onViewDetailClickListener; //展开按钮监听器
    private OnValueClickListener onValueClickListener;
    private int normalColor; //文本非点击颜色
    private int mValueColor; //内容文本颜色
    private int colorHighText; //高亮前景色
    private int colorHighBack; //高亮后景色
    /**
     * Null or empty means no highlighting; otherwise it is matched against a lowercased copy of
     * each displayed text.
     */
    private String mSearchContent; //搜索文本,若存在则高亮相关文本

    /**
     * Shared by every row's detail node: flips the record's expanded state and rebinds just that
     * row, so onBindViewHolder shows or hides the detail text and updates the node. It then
     * notifies the outside listener with the adapter's RecyclerView.
     */
    private View.OnClickListener mInnerViewDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is rewritten on every bind, so it holds the index of the row this view
            // currently shows.
            int position = (Integer) v.getTag(R.id.item_position);
            GeneralInfo generalInfo = mInfos.get(position);
            generalInfo.isShowFull = !generalInfo.isShowFull;
            notifyItemRangeChanged(position, 1);
            if (onViewDetailClickListener != null) {
                onViewDetailClickListener.onViewDetailClick(mRecyclerView, v, position);
            }
        }
    };

    /**
     * Attached only to values whose record reports isValueClickable; it passes the record itself
     * along with its index.
     */
    private View.OnClickListener mInnerValueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.item_position);
            GeneralInfo generalInfo = mInfos.get(position);
            if (onValueClickListener != null) {
                onValueClickListener.onValueClick(v, position, generalInfo);
            }
        }
    };

    public InfoAdapter(Context context, RecyclerView recyclerView, List<GeneralInfo> infos) {
        this.mContext = context;
        this.mRecyclerView = recyclerView;
        this.mInfos = infos;
        // Colours are resolved once here; the name and value colours start equal, and
        // setValueColor can later change only the value colour.
        normalColor = ContextCompat.getColor(context, R.color.text_normal);
        mValueColor = ContextCompat.getColor(context, R.color.text_normal);
        colorHighText = ContextCompat.getColor(context, R.color.high_search_text);
        colorHighBack = ContextCompat.getColor(context, R.color.high_search_back);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return new MyViewHolder(inflater.inflate(R.layout.lv_item_general_info, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        GeneralInfo generalInfo = mInfos.get(position);
        // Title rows hide the whole name/value group, so a recycled holder needs both visibilities
        // set on every bind.
        if (generalInfo.isTitle()) {
            holder.vg_content.setVisibility(View.GONE);
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setText(generalInfo.title);
        } else {
            holder.vg_content.setVisibility(View.VISIBLE);
            holder.tv_title.setVisibility(View.GONE);
            holder.tv_name.setText(makeSpanText(generalInfo.name));
            holder.tv_value.setText(makeSpanText(generalInfo.getValueText()));
        }

        // A nameTextColor of 0 means the record has no colour of its own; the reset is needed
        // because a recycled holder keeps the last colour it was given.
        if (generalInfo.nameTextColor == 0) {
            holder.tv_name.setTextColor(normalColor);
        } else {
            holder.tv_name.setTextColor(generalInfo.nameTextColor);
        }

        if (TxtUtils.has(generalInfo.detail)) {
            holder.nv_detail.setVisibility(View.VISIBLE);
            holder.tv_detail.setText(generalInfo.detail);
        } else {
            // Clearing the text stops a recycled holder from keeping the detail text of a previous
            // record.
            holder.nv_detail.setVisibility(View.GONE);
            holder.tv_detail.setText(null);
        }

        //根据是否展开情况设置view可见性等
        if (generalInfo.isShowFull) {
            holder.tv_detail.setVisibility(View.VISIBLE);
            holder.nv_detail.setExpanded(true);
        } else {
            holder.tv_detail.setVisibility(View.GONE);
            holder.nv_detail.setExpanded(false);
        }

        holder.nv_detail.setTag(R.id.item_position, position);
        holder.nv_detail.setOnClickListener(mInnerViewDetailClickListener);
        holder.tv_value.setTextColor(mValueColor);

        if (generalInfo.isValueClickable()) {
            holder.tv_value.setTag(R.id.item_position, position);
            holder.tv_value.setOnClickListener(mInnerValueClickListener);
        } else {
            // Setting a listener makes a view clickable, so after removing it the flag is also
            // cleared, or a reused row would still react to taps.
            holder.tv_value.setOnClickListener(null);
            holder.tv_value.setClickable(false);
        }

        if (generalInfo.isSpanClickable()) {
            // LinkMovementMethod lets clickable spans inside the value respond to touches; it is
            // removed otherwise so a reused row does not keep it.
            holder.tv_value.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.tv_value.setMovementMethod(null);
        }
    }

    @Override
    public int getItemCount() {
        return mInfos == null ? 0 : mInfos.size();
    }

    /**
     * Refreshes nothing; the new text takes effect when rows are next bound.
     */
    public void setSearchContent(String searchContent) {
        this.mSearchContent = searchContent;
    }

    public void setInfos(List<GeneralInfo> infos) {
        this.mInfos = infos;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup vg_content;
        private TextView tv_title;
        private TextView tv_name;
        private TextView tv_value;
        private NodeView nv_detail;
        private TextView tv_detail;

        public MyViewHolder(View itemView) {
            super(itemView);
            vg_content = itemView.findViewById(R.id.vg_content);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_value = itemView.findViewById(R.id.tv_value);
            nv_detail = itemView.findViewById(R.id.nv_detail);
            tv_detail = itemView.findViewById(R.id.tv_detail);
        }
    }

    public void setOnViewDetailClickListener(OnViewDetailClickListener onViewDetailClickListener) {
        this.onViewDetailClickListener = onViewDetailClickListener;
    }

    public void setValueColor(int valueColor) {
        this.mValueColor = valueColor;
    }

    public void setOnValueClickListener(OnValueClickListener onValueClickListener) {
        this.onValueClickListener = onValueClickListener;
    }

    public interface OnViewDetailClickListener {
        void onViewDetailClick(RecyclerView rv, View v, int position);
    }

    public interface OnValueClickListener {
        void onValueClick(View v, int position, GeneralInfo info);
    }

    //根据搜索关键词对文字添加样式
    private CharSequence makeSpanText(CharSequence charSequence) {
        // Null input returns null, which leaves the TextView empty.
        if (charSequence == null) {
            return null;
        }
        if (!isShowFullName) {
            // Shortening happens before searching, so the highlight ranges index into the text
            // actually shown.
            charSequence = InfoManager.getSimpleName(charSequence.toString());
        }

        SpannableString span = new SpannableString(charSequence);
        if (mSearchContent != null && !mSearchContent.isEmpty()) {
            List<TextSection> sections = getTextSections(charSequence);
            for (TextSection section : sections) {
                // New span objects are made for each match because setting the same span object
                // again on a Spannable moves it instead of adding a second range.
                ForegroundColorSpan fSpan = new ForegroundColorSpan(colorHighText);
                BackgroundColorSpan bSpan = new BackgroundColorSpan(colorHighBack);
                StyleSpan sSpan = new StyleSpan(android.graphics.Typeface.BOLD);

                span.setSpan(sSpan, section.start, section.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(fSpan, section.start, section.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(bSpan, section.start, section.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    /**
     * Collects [start, end) ranges by repeated indexOf on a lowercased copy of the text, resuming
     * just past each match, so matches never overlap: searching "aa" in "aaa" finds 0 to 2,
     * resumes at 2, and stops with one range.
     */
    private List<TextSection> getTextSections(CharSequence text) {
        List<TextSection> list = new ArrayList<>();
        int offset = 0;
        while (true) {
            offset = text.toString().toLowerCase().indexOf(mSearchContent, offset);
            if (offset == -1) {
                break;
            }
            int end = offset + mSearchContent.length();
            if (end > text.length()) {
                end = text.length();
            }
            list.add(new TextSection(offset, end));
            offset += mSearchContent.length();
        }
        return list;
    }

    /**
     * Like setSearchContent, this takes effect only on the next bind.
     */
    public void setShowFullName(boolean showFullName) {
        isShowFullName = showFullName;
    }
}
