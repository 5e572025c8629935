/*
 * Binds a list of App records to RecyclerView rows, each showing icon, name, package, a tag view
 * and an optional detail line. The sort type given to setSortType decides which detail, if any,
 * appears. The search text given to setSearchContent is highlighted in name and package with bold,
 * foreground and background spans. Each row stores its bound position as a view tag, and three
 * shared listeners read that tag to forward clicks, long clicks and detail-area clicks to the
 * listeners the caller registered. The setters only store values; nothing here notifies the
 * RecyclerView of changes.
 */
package com.jalvalin.appinfo.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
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
import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.common.TextSection;
import com.jalvalin.appinfo.info.App;
import com.jalvalin.appinfo.info.InfoManager;
import com.jalvalin.appinfo.ui.OnMoreClickListener;
import com.jalvalin.appinfo.ui.OnRecyclerViewItemClickListener;
import com.jalvalin.appinfo.ui.OnRecyclerViewItemLongClickListener;
import com.jalvalin.appinfo.utils.ImageUtils;
import com.jalvalin.appinfo.utils.TimeUtils;
import com.jalvalin.appinfo.widget.AppTagView;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.MyViewHolder>
{
	private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
	private OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener;
	private OnMoreClickListener onMoreClickListener;
	private List<App> mApps;
	/**
	 * Passed unchanged to setApp on the tag view together with mSortType.
	 */
	private int mType;
	private int mSortType = 0;
	private Context mContext;
	private RecyclerView mRecyclerView;
	private String mSearchContent;
	/**
	 * Cached length of mSearchContent, used as the width of each highlight and the step between
	 * searches.
	 */
	private int mSearchContentLength;
	private int colorHighText;
	private int colorHighBack;

	public AppAdapter(Context context, RecyclerView recyclerView, List<App> apps, int type)
	{
		mContext = context;
		mRecyclerView = recyclerView;
		mApps = apps;
		mType = type;
		colorHighText = ContextCompat.getColor(context, R.color.high_search_text);
		colorHighBack = ContextCompat.getColor(context, R.color.high_search_back);
	}

	@Override
	public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// Config.highContrastStyle is read only when a holder is created, so rows already built
		// keep their layout until new holders are made.
		if (Config.highContrastStyle)
			return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.lv_item_app_round, parent, false));
		else
			return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.lv_item_app, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull MyViewHolder holder, int position)
	{
		App app = mApps.get(position);
		holder.tv_name.setText(makeSearchName(app.name));
		holder.tv_package.setText(makeSearchName(app.packageName));
		ImageUtils.showImage(holder.iv_icon, app.icon);
		holder.sv_state.setApp(app, mType, mSortType);
		// The position is stored as a tag because the listeners are shared by all rows; rebinding
		// overwrites it, so a recycled row reports its current position.
		holder.itemView.setTag(R.id.item_position, position);
		holder.itemView.setOnClickListener(onItemClickListener);
		holder.itemView.setOnLongClickListener(onItemLongClickListener);
		holder.vg_detail.setTag(R.id.item_position, position);
		holder.vg_detail.setOnClickListener(onInnerMoreClickListener);
		// Sort types 2 through 8 each have a detail line in makeDetailInfo; for the others the
		// line is hidden and its text cleared so a recycled row shows nothing stale.
		if (mSortType >= 2 && mSortType <= 8)
		{
			holder.tv_info.setVisibility(View.VISIBLE);
			holder.tv_info.setText(makeDetailInfo(app));
		} else
		{
			holder.tv_info.setVisibility(View.GONE);
			holder.tv_info.setText(null);
		}
		holder.sv_state.setVisibility(Config.showAppAttr ? View.VISIBLE : View.GONE);
	}

	private CharSequence makeSearchName(String name)
	{
		// With no search the plain string is returned, which also keeps getTextSections from
		// looping with a zero step.
		if (mSearchContent == null || mSearchContent.isEmpty())
		{
			return name;
		}
		return makeSpannableText(name);
	}

	private SpannableString makeSpannableText(String text)
	{
		SpannableString spannableString = new SpannableString(text);
		List<TextSection> sections = getTextSections(text);
		for (TextSection section : sections)
		{
			// New span objects are made for each section, since setting the same span object again
			// would move it rather than add a second range.
			StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorHighText);
			BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(colorHighBack);
			spannableString.setSpan(boldStyleSpan, section.start, section.end,
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(foregroundColorSpan, section.start, section.end,
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(backgroundColorSpan, section.start, section.end,
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	private List<TextSection> getTextSections(String text)
	{
		List<TextSection> list = new ArrayList<>();
		int from = 0;
		while (true)
		{
			// The lower-cased text is searched for mSearchContent as given. For text Chrome and
			// search ro, the first hit is at 2, giving section 2 to 4; from becomes 4, the next
			// indexOf returns -1, and the loop ends.
			int start = text.toLowerCase().indexOf(mSearchContent, from);
			if (start == -1)
			{
				break;
			}
			int end = start + mSearchContentLength;
			// the lower-cased text may be longer than the original
			if (end > text.length())
			{
				end = text.length();
			}
			list.add(new TextSection(start, end));
			// Advancing past the whole match means overlapping hits are not reported: for text aaa
			// and search aa only 0 to 2 is found.
			from = start + mSearchContentLength;
		}
		return list;
	}

	class MyViewHolder extends RecyclerView.ViewHolder
	{
		private ImageView iv_icon;
		private TextView tv_name;
		private TextView tv_package;
		private AppTagView sv_state;
		private ViewGroup vg_detail;
		private TextView tv_info;

		public MyViewHolder(View itemView)
		{
			super(itemView);
			iv_icon = itemView.findViewById(R.id.iv_icon);
			tv_name = itemView.findViewById(R.id.tv_name);
			tv_package = itemView.findViewById(R.id.tv_package);
			sv_state = itemView.findViewById(R.id.sv_state);
			vg_detail = itemView.findViewById(R.id.vg_detail);
			tv_info = itemView.findViewById(R.id.tv_info);
		}
	}

	private String makeDetailInfo(App app)
	{
		// Example: sort type 6 with uid 10123 yields uid: 10123. Types outside 2 to 8 give null,
		// but onBindViewHolder calls this only inside that range.
		switch (mSortType)
		{
		case 2:
			return InfoManager.makeSizeInfo(app.size);
		case 3:
			return app.sourceDir;
		case 4:
			return TimeUtils.makeDateTime(app.installTime);
		case 5:
			return TimeUtils.makeDateTime(app.updateTime);
		case 6:
			return "uid: " + app.uid;
		case 7:
			return "min SDK: " + app.minSdk;
		case 8:
			return "target SDK: " + app.targetSdk;
		}
		return null;
	}

	private View.OnClickListener onItemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The tag holds the boxed position set in onBindViewHolder; the cast unboxes it.
			int position = (int) v.getTag(R.id.item_position);
			if (onRecyclerViewItemClickListener != null)
				onRecyclerViewItemClickListener.onItemClick(mRecyclerView, v, position);
		}
	};

	private View.OnLongClickListener onItemLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			int position = (int) v.getTag(R.id.item_position);
			if (onRecyclerViewItemLongClickListener != null)
				onRecyclerViewItemLongClickListener.onItemLongClick(mRecyclerView, v, position);
			// Returning true consumes the long click even when no listener is registered.
			return true;
		}
	};

	private View.OnClickListener onInnerMoreClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int position = (int) v.getTag(R.id.item_position);
			if (onMoreClickListener != null)
				onMoreClickListener.onMoreClick(v, position);
		}
	};

	@Override
	public int getItemCount()
	{
		// A null list counts as empty, so the adapter can be attached before setApps supplies
		// data.
		return mApps == null ? 0 : mApps.size();
	}

	public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener)
	{
		onRecyclerViewItemClickListener = listener;
	}

	public void setOnRecyclerViewItemLongClickListener(OnRecyclerViewItemLongClickListener listener)
	{
		onRecyclerViewItemLongClickListener = listener;
	}

	public void setApps(List<App> apps)
	{
		mApps = apps;
	}

	public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener)
	{
		this.onMoreClickListener = onMoreClickListener;
	}

	public void setSortType(int sortType)
	{
		this.mSortType = sortType;
	}

	public void setSearchContent(String search)
	{
		mSearchContent = search;
		// search must be non-null, since its length is read here; an empty string turns
		// highlighting off.
		mSearchContentLength = mSearchContent.length();
	}
}
