/*
 * Binds a list of Com entries to RecyclerView rows. Each row shows a name with search matches
 * highlighted, optional attribute tags, an expandable detail panel and, when enabled, an icon and
 * label loaded off the UI thread. onBindViewHolder builds each row from the flags set by setParams
 * and the query set by setSearchContent, while makeName and getTextSections produce the styled
 * name. Icon and label loads run on one background thread and post back to the UI thread, caching
 * the result on the Com so later binds reuse it. Row and arrow clicks read the position tagged
 * onto the view at bind time, and an arrow click flips the Com's expanded flag and rebinds that
 * row.
 */
package com.jalvalin.appinfo.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.application.MainApp;
import com.jalvalin.appinfo.common.TextSection;
import com.jalvalin.appinfo.info.AppRes;
import com.jalvalin.appinfo.info.Com;
import com.jalvalin.appinfo.ui.OnComponentClickListener;
import com.jalvalin.appinfo.ui.OnNodeClickListener;
import com.jalvalin.appinfo.ui.OnRecyclerViewItemClickListener;
import com.jalvalin.appinfo.utils.ImageUtils;
import com.jalvalin.appinfo.widget.AppTagView;
import com.jalvalin.appinfo.widget.GeneralInfoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ComAdapter extends RecyclerView.Adapter<ComAdapter.MyViewHolder> {
    private List<Com> mComs;
    private RecyclerView mRecyclerView;
    /**
     * Passed through to AppTagView.setCom with each Com; the adapter does not branch on it itself.
     */
    private int mType;
    private int mSortType = 0;
    /**
     * Search query for highlighting; getTextSections matches it as given against the lowercased
     * name, and null or empty turns highlighting off.
     */
    private String mSearchContent;
    /**
     * Cached length of mSearchContent, set together with it and used as the width of each
     * highlighted match.
     */
    private int mSearchContentLength;
    private int textColor;
    private int colorHighText;
    private int colorHighBack;
    private Context mContext;
    private boolean mShowFullName;
    private boolean showComAttr;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private OnNodeClickListener onNodeClickListener;
    private OnComponentClickListener onComponentClickListener;
    /**
     * One worker thread, so icon and label loads run one at a time in the order rows were bound.
     */
    private ExecutorService mExecutorService;
    private boolean mShowIconAndLabel;
    private PackageManager mPackageManager;

    /**
     * Colors are resolved once here from the context; textColor is later applied to each holder's
     * detail view.
     */
    public ComAdapter(Context context, RecyclerView recyclerView, List<Com> coms, int type) {
        mContext = context;
        mRecyclerView = recyclerView;
        mComs = coms;
        mType = type;
        textColor = ContextCompat.getColor(context, R.color.text_normal);
        colorHighText = ContextCompat.getColor(context, R.color.high_search_text);
        colorHighBack = ContextCompat.getColor(context, R.color.high_search_back);
        mExecutorService = Executors.newSingleThreadExecutor();
        mPackageManager = context.getPackageManager();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.lv_item_component, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final Com com = mComs.get(position);
        // Records which Com the holder shows now; the background load below compares against it to
        // drop results that arrive after the holder was rebound to another item.
        holder.com = com;
        CharSequence name = makeName(com);
        holder.tv_name.setText(name);

        if (showComAttr) {
            holder.mAppTagView.setVisibility(View.VISIBLE);
            holder.mAppTagView.setCom(com, mType);
        } else {
            holder.mAppTagView.setVisibility(View.GONE);
        }

        // Details are built only for expanded rows; collapsing passes null so hidden rows hold no
        // detail entries.
        if (com.isExpanded) {
            holder.vg_detail.setVisibility(View.VISIBLE);
            holder.giv_detail.setInfos(com.getDetails(mContext, onComponentClickListener));
            holder.iv_arrow.setImageResource(R.drawable.ic_item_state_expanded);
        } else {
            holder.vg_detail.setVisibility(View.GONE);
            holder.giv_detail.setInfos(null);
            holder.iv_arrow.setImageResource(R.drawable.ic_item_state_normal);
        }
        // Icon and label appear only when enabled and the Com has an info object; a cached AppRes
        // is shown at once, otherwise it is loaded in the background.
        if (mShowIconAndLabel && com.info != null) {
            if (com.appRes != null)
                showComRes(holder, com.appRes);
            else
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        Drawable icon = null;
                        String label = null;
                        // A zero resource id means none is declared, so that load is skipped and
                        // the value stays null; any Throwable while loading also leaves it null
                        // instead of failing the bind.
                        if (com.info.icon != 0)
                            try {
                                icon = com.info.loadIcon(mPackageManager);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        if (com.info.labelRes != 0)
                            try {
                                label = com.info.loadLabel(mPackageManager).toString();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        Drawable finalIcon = icon;
                        String finalLabel = label;
                        // The AppRes is cached and views are touched only on the UI thread, and
                        // only while the holder still shows this component.
                        MainApp.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The result is cached even when both values are null, so the load
                                // is not repeated for this Com, and showComRes then hides the info
                                // group.
                                com.appRes = new AppRes(finalIcon, finalLabel);
                                if (holder.com == com) {
                                    showComRes(holder, com.appRes);
                                }
                            }
                        });
                    }
                });
        } else {
            holder.vg_com_info.setVisibility(View.GONE);
        }

        // The position is stored as a tag so one shared listener serves all rows; it is the
        // position at bind time.
        holder.itemView.setTag(R.id.item_position, position);
        holder.itemView.setOnClickListener(onItemClickListener);

        holder.iv_arrow.setTag(R.id.item_position, position);
        holder.iv_arrow.setOnClickListener(onInnerExpandClickListener);
    }

    /**
     * Shows the info group only if the icon or the label is present, and within it each view only
     * for a present value; an AppRes with a label but no icon shows the text and hides the image.
     */
    private void showComRes(@NonNull MyViewHolder holder, AppRes resources) {
        if (resources == null) {
            holder.vg_com_info.setVisibility(View.GONE);
        } else if (resources.icon != null || resources.label != null) {
            holder.vg_com_info.setVisibility(View.VISIBLE);
            if (resources.icon != null) {
                holder.iv_com_icon.setVisibility(View.VISIBLE);
                ImageUtils.showImage(holder.iv_com_icon, resources.icon);
            } else
                holder.iv_com_icon.setVisibility(View.GONE);
            if (resources.label != null) {
                holder.tv_com_name.setVisibility(View.VISIBLE);
                holder.tv_com_name.setText(resources.label);
            } else
                holder.tv_com_name.setVisibility(View.GONE);
        } else {
            holder.vg_com_info.setVisibility(View.GONE);
        }
    }

    /**
     * In full-name mode the path is shown with the part from the last dot to the end in bold, dot
     * included: for com.a.Foo the dot is at 5 and the span covers 5 to 9. A path with no dot, a
     * dot at index 0 or a trailing dot gets no bold. Search matches are then bolded and colored on
     * the same string, so their offsets line up with output.
     */
    private CharSequence makeName(Com com) {
        String fullName;
        SpannableString output;
        if (mShowFullName) {
            fullName = com.getPath();
            int dotPos = fullName.lastIndexOf('.');
            if (dotPos > 0 && dotPos < fullName.length() - 1) {
                output = new SpannableString(fullName);
                output.setSpan(new StyleSpan(Typeface.BOLD), dotPos, fullName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                output = new SpannableString(fullName);
            }
        } else {
            fullName = com.getName();
            output = new SpannableString(fullName);
        }
        if (mSearchContent != null && !mSearchContent.isEmpty()) {
            List<TextSection> textSections = getTextSections(fullName);
            for (TextSection textSection : textSections) {
                ForegroundColorSpan highSearchText = new ForegroundColorSpan(colorHighText);
                BackgroundColorSpan highSearchBack = new BackgroundColorSpan(colorHighBack);
                output.setSpan(new StyleSpan(Typeface.BOLD), textSection.start, textSection.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                output.setSpan(highSearchText, textSection.start, textSection.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                output.setSpan(highSearchBack, textSection.start, textSection.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return output;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mComs == null ? 0 : mComs.size();
    }

    private View.OnClickListener onInnerExpandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag lives on the Com, so it survives view recycling; rebinding this one row
            // makes onBindViewHolder show or hide the details and swap the arrow icon.
            final int position = (int) v.getTag(R.id.item_position);
            mComs.get(position).isExpanded = !mComs.get(position).isExpanded;
            notifyItemRangeChanged(position, 1);
        }
    };

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag(R.id.item_position);
            // Clicks are ignored when no listener is set.
            if (onRecyclerViewItemClickListener != null) {
                onRecyclerViewItemClickListener.onItemClick(mRecyclerView, v, position);
            }
        }
    };

    /**
     * Finds non-overlapping matches by restarting each search just past the previous match. For
     * com.a.MainActivity and query main, the lowercased text matches at 6, giving 6 to 10, and the
     * next search starts at 10. With query aa in aaa only 0 to 2 is found. The end is clamped to
     * the name length.
     */
    private List<TextSection> getTextSections(String fullName) {
        List<TextSection> sections = new ArrayList<>();
        String lowerString = fullName.toLowerCase();
        int indexOf = 0;
        while ((indexOf = lowerString.indexOf(mSearchContent, indexOf)) != -1) {
            int end = indexOf + mSearchContentLength;
            if (end > fullName.length()) {
                end = fullName.length();
            }
            sections.add(new TextSection(indexOf, end));
            indexOf += mSearchContentLength;
        }
        return sections;
    }

    /**
     * Does not notify the adapter; the new flags show only on the next bind, so callers must
     * refresh the list themselves.
     */
    public void setParams(boolean showFullName, boolean showIconAndLabel, boolean showComAttr) {
        mShowFullName = showFullName;
        mShowIconAndLabel = showIconAndLabel;
        this.showComAttr = showComAttr;
    }

    public void setOnNodeClickListener(OnNodeClickListener onNodeClickListener) {
        this.onNodeClickListener = onNodeClickListener;
    }

    /**
     * Replaces the list reference without notifying; rows and count update only after the caller
     * notifies the adapter.
     */
    public void setComs(List<Com> components) {
        mComs = components;
    }

    public void setSortType(int sortType) {
        mSortType = sortType;
    }

    /**
     * Holds the row's views, looked up once per inflated row, and the Com currently bound to it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private Com com;
        private ImageView iv_arrow;
        private TextView tv_name;
        private ViewGroup vg_detail;
        private GeneralInfoView giv_detail;
        private AppTagView mAppTagView;
        private ViewGroup vg_com_info;
        private ImageView iv_com_icon;
        private TextView tv_com_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
            tv_name = itemView.findViewById(R.id.tv_name);
            vg_detail = itemView.findViewById(R.id.vg_detail);
            giv_detail = itemView.findViewById(R.id.giv_detail);
            mAppTagView = itemView.findViewById(R.id.mAppTagView);
            vg_com_info = itemView.findViewById(R.id.vg_com_info);
            iv_com_icon = itemView.findViewById(R.id.iv_com_icon);
            tv_com_name = itemView.findViewById(R.id.tv_com_name);
            // Value color and auto height are set once per holder rather than on each bind.
            giv_detail.setValueColor(textColor);
            giv_detail.setAutoHeight(true);
        }

    }

    /**
     * Calls length() on the argument, so it must not be null; an empty string disables
     * highlighting in makeName.
     */
    public void setSearchContent(String searchContent) {
        mSearchContent = searchContent;
        mSearchContentLength = searchContent.length();
    }

    public void setOnComponentClickListener(OnComponentClickListener onComponentClickListener) {
        this.onComponentClickListener = onComponentClickListener;
    }

}
