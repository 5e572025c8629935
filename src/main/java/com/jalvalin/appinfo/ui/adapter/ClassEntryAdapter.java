/*
 * Shows a list of ClassEntry records as rows with a name and a package or class icon, and forwards
 * row clicks with their position to a registered listener. The list starts null and counts as zero
 * rows until setEntryList supplies one. setEntryList only swaps the reference and sends no change
 * notification.
 */
package com.jalvalin.appinfo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.parse.ClassEntry;
import com.jalvalin.appinfo.ui.OnRecyclerViewItemClickListener;
import com.jalvalin.appinfo.utils.ImageUtils;

import java.util.List;

public class ClassEntryAdapter extends RecyclerView.Adapter<ClassEntryAdapter.MyViewHolder>
{
	private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
	private List<ClassEntry> mEntryList;
	private Context mContext;
	private RecyclerView mRecyclerView;

	public ClassEntryAdapter(Context context, RecyclerView recyclerView)
	{
		mContext = context;
		mRecyclerView = recyclerView;
	}

	@Override
	public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.lv_item_class_entry, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull MyViewHolder holder, int position)
	{
		ClassEntry classEntry = mEntryList.get(position);
		holder.tv_name.setText(classEntry.name);
		// isPackage picks the icon: a package icon for packages, a class icon otherwise.
		if (classEntry.isPackage)
			ImageUtils.showImage(holder.iv_icon, R.drawable.ic_icon_package);
		else
			ImageUtils.showImage(holder.iv_icon, R.drawable.ic_icon_class);
		// One shared listener serves every row and reads back the position stored here; rebinding
		// updates it for recycled rows.
		holder.itemView.setTag(R.id.item_position, position);
		holder.itemView.setOnClickListener(mInnerViewClickListener);
	}

	class MyViewHolder extends RecyclerView.ViewHolder
	{
		private ImageView iv_icon;
		private TextView tv_name;

		public MyViewHolder(View itemView)
		{
			super(itemView);
			iv_icon = itemView.findViewById(R.id.iv_icon);
			tv_name = itemView.findViewById(R.id.tv_name);
		}
	}

	private View.OnClickListener mInnerViewClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int position = (int) v.getTag(R.id.item_position);
			if (onRecyclerViewItemClickListener != null)
				onRecyclerViewItemClickListener.onItemClick(mRecyclerView, v, position);
		}
	};

	@Override
	public int getItemCount()
	{
		// A null list reports zero rows, so binding never runs before setEntryList.
		return mEntryList == null ? 0 : mEntryList.size();
	}

	public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener)
	{
		onRecyclerViewItemClickListener = listener;
	}

	public void setEntryList(List<ClassEntry> entryList)
	{
		mEntryList = entryList;
	}
}
