/*
 * Shows ImageEntry items in a RecyclerView, each row with a name, an image fetched through the
 * ImageResParser on one background thread, a size description and a selection indicator.
 * onBindViewHolder resets the row, records the entry and its position on the holder and queues
 * loadImage. The result is applied on the UI thread only if the holder still shows the same entry
 * at the same position, and only then is isLoadFinished set. Selection mode and each entry's
 * checked flag control the border and check icon, and clicks and long clicks are forwarded with
 * the position tagged at bind time.
 */
package com.jalvalin.appinfo.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.application.MainApp;
import com.jalvalin.appinfo.common.Size;
import com.jalvalin.appinfo.parse.ImageEntry;
import com.jalvalin.appinfo.parse.ImageResParser;
import com.jalvalin.appinfo.ui.ImageScaleMode;
import com.jalvalin.appinfo.ui.OnRecyclerViewItemClickListener;
import com.jalvalin.appinfo.ui.OnRecyclerViewItemLongClickListener;
import com.jalvalin.appinfo.utils.ImageUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
    private Context mContext;
    private List<ImageEntry> mImageList;
    private RecyclerView mRecyclerView;
    private int mScaleMode;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener;
    private ImageResParser mImageResParser;
    /**
     * A single thread, so images load one at a time in bind order; loads for rows already scrolled
     * past still run, and their results are discarded.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    public ImageAdapter(Context context, List<ImageEntry> imageList, RecyclerView recyclerView, ImageResParser imageResParser) {
        mContext = context;
        mImageList = imageList;
        mRecyclerView = recyclerView;
        mImageResParser = imageResParser;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.lv_item_image_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final ImageEntry imageEntry = mImageList.get(position);
        // Two tags hold the same position: item_image_id is checked by the load callback,
        // item_position by the click listeners.
        holder.itemView.setTag(R.id.item_image_id, position);
        // Cleared before the load is queued and set only when a matching result is applied, so it
        // tells whether the current entry's image has arrived.
        holder.isLoadFinished = false;
        holder.tv_name.setText(imageEntry.name);
        holder.imageEntry = imageEntry;
        loadImage(holder, imageEntry, position);

        holder.itemView.setTag(R.id.item_position, position);
        holder.itemView.setOnClickListener(onClickListener);
        holder.itemView.setOnLongClickListener(onLongClickListener);

        // Selection mode shows the check indicator and a border on every row; outside it the
        // background resource is cleared with 0.
        if (mSelectionMode) {
            holder.iv_selected.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.drawable.bg_selection_border);
        } else {
            holder.iv_selected.setVisibility(View.GONE);
            holder.itemView.setBackgroundResource(0);
        }
        if (imageEntry.checked) {
            holder.iv_selected.setImageResource(R.drawable.ic_checked);
        } else {
            holder.iv_selected.setImageResource(R.drawable.ic_unchecked);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mImageList == null ? 0 : mImageList.size();
    }

    /**
     * The parser call runs on the worker thread, and only view updates are posted to the UI
     * thread. Both the position tag and the entry identity must still match, because a recycled
     * holder may have been rebound before the result arrives.
     */
    private void loadImage(final MyViewHolder holder, final ImageEntry imageEntry, final int position) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final Drawable image = mImageResParser.getImageById(imageEntry.id);

                MainApp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Integer imagePosition = (Integer) holder.itemView.getTag(R.id.item_image_id);
                        if (imagePosition != null && imagePosition == position && holder.imageEntry == imageEntry) {
                            // If the image is null or showImage reports failure, the info text and
                            // image are cleared instead.
                            if (image != null && ImageUtils.showImage(holder.iv_icon, image)) {
                                holder.tv_info.setText(ImageResParser.makeImageInfo(image));
                                // Auto mode picks the scale type from the image size.
                                if (mScaleMode == ImageScaleMode.AUTO) {
                                    Size size = ImageUtils.getResourceSize(image);
                                    // A 512 by 512 image in a 100 by 100 view exceeds it and is
                                    // cropped, while a 48 by 48 one is centered without scaling
                                    // up. A view not yet laid out reports 0 width and height, so
                                    // any positive size is cropped then; a null size falls to
                                    // CENTER_INSIDE.
                                    if (size != null && (size.width > holder.iv_icon.getWidth() || size.height > holder.iv_icon.getHeight())) {
                                        holder.iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    } else {
                                        holder.iv_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    }
                                } else {
                                    holder.iv_icon.setScaleType(ImageScaleMode.getScaleType(mScaleMode));
                                }
                            } else {
                                holder.tv_info.setText(null);
                                ImageUtils.showImage(holder.iv_icon, null);
                            }
                            holder.isLoadFinished = true;
                        }
                    }
                });
            }
        });
    }

    /**
     * Holds the row views plus the bound entry and load state that loadImage checks.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_info;
        private ImageView iv_selected;
        private ViewGroup vg_item;
        public ImageEntry imageEntry;
        public boolean isLoadFinished;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_info = itemView.findViewById(R.id.tv_info);
            iv_selected = itemView.findViewById(R.id.iv_selected);
            vg_item = itemView.findViewById(R.id.vg_item);
        }

    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        onRecyclerViewItemClickListener = listener;
    }

    public void setOnRecyclerViewItemLongClickListener(OnRecyclerViewItemLongClickListener listener) {
        onRecyclerViewItemLongClickListener = listener;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag(R.id.item_position);
            if (onRecyclerViewItemClickListener != null) {
                onRecyclerViewItemClickListener.onItemClick(mRecyclerView, v, position);
            }
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final int position = (int) v.getTag(R.id.item_position);
            if (onRecyclerViewItemLongClickListener != null) {
                onRecyclerViewItemLongClickListener.onItemLongClick(mRecyclerView, v, position);
            }
            // Returning true consumes the long press even without a listener, so no click follows
            // it.
            return true;
        }
    };

    /**
     * Replaces the list without notifying the adapter; callers must refresh it themselves.
     */
    public void setImageList(List<ImageEntry> images) {
        mImageList = images;
    }

    public void setScaleMode(int scaleMode) {
        mScaleMode = scaleMode;
    }

    private boolean mSelectionMode;

    /**
     * Does not rebind rows; the border and indicator change only on the next bind.
     */
    public void setSelectionMode(boolean selectionMode) {
        mSelectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return mSelectionMode;
    }

}
