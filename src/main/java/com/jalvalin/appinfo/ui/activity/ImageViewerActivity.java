/*
 * Shows image resources from another installed package in a full-screen, swipeable, zoomable
 * pager. openFromApp puts the image list and start index in a static holder and passes only the
 * package name through the intent. initData reads both back and builds a resource parser for that
 * package, and it closes the screen if any input is missing. The adapter creates one view per
 * page, decodes its drawable on a single worker thread, and posts the result back to the UI
 * thread. Page selection updates the counter and name labels, and a menu sets and saves the
 * background colour.
 */
package com.jalvalin.appinfo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.info.AppManager;
import com.jalvalin.appinfo.info.PreviewInfo;
import com.jalvalin.appinfo.parse.ImageEntry;
import com.jalvalin.appinfo.parse.ImageResParser;
import com.jalvalin.appinfo.ui.GeneralMenuDialog;
import com.jalvalin.appinfo.ui.SystemUI;
import com.jalvalin.appinfo.utils.ImageUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageViewerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private List<ImageEntry> mImageList;
    private int mImageIndex;
    private ViewPager mViewPager;
    private TextView mPageTextView, mSizeTextView, mSaveTextView, mBackgroundTextView, mPathView;
    private ImageResParser mImageResParser;
    /**
     * A single worker runs decodes one at a time, in the order pages are instantiated, so a fast
     * swipe queues them up.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Set only in onPageSelected, so it stays 0 until the pager reports a selection.
     */
    private int mCurrentPage;
    private ViewGroup mHeadView, mBottomView;
    private String mPackageName;

    /**
     * The menu position indexes this array directly, so its order and length must match the
     * entries of R.array.preview_background, and a longer menu would go out of bounds.
     */
    public static final int BACK_COLORS[] = new int[]
            {Color.BLACK, Color.GRAY, Color.WHITE};
    /**
     * A static field holds the list instead of intent extras. It lives only as long as the
     * process, so an activity recreated in a new process finds it null and finishes.
     */
    private static PreviewInfo mPreviewInfo;

    /**
     * Each call overwrites the shared holder, so the most recent call's list and index are the
     * ones shown.
     */
    public static void openFromApp(Context context, List<ImageEntry> images, int index,
                                   String packageName) {
        mPreviewInfo = new PreviewInfo(images, index);
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("packageName", packageName);
        AppManager.start(context, intent);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_preview);
    }

    @Override
    protected void initView() {
        mViewPager = $(R.id.mViewPager);
        mPageTextView = $(R.id.mPageTextView);
        mSizeTextView = $(R.id.mSizeTextView);
        mSaveTextView = $(R.id.mSaveTextView);
        mPathView = $(R.id.mPathView);
        mHeadView = $(R.id.mHeadView);
        mBottomView = $(R.id.mBottomView);
        $(R.id.mBackgroundTextView).setOnClickListener(this);
        getContentView().setBackgroundColor(Config.previewBackground);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData(Context context) {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Must be checked before the list and index are read from the holder.
        if (mPreviewInfo == null) {
            finish();
            return;
        }
        mImageList = mPreviewInfo.images;
        mImageIndex = mPreviewInfo.index;
        mPackageName = intent.getStringExtra("packageName");
        if (mPackageName == null || mImageList == null || mImageList.size() == 0) {
            finish();
            return;
        }
        // The parser needs the package name, so it is built only after the null check above.
        mImageResParser = new ImageResParser(this, mPackageName);
        if (mImageResParser.getResources() == null) {
            showToast("没有找到资源");
            finish();
            return;
        }
        setFullScreen();
        SystemUI.setNavigationBarStyle(this, SystemUI.UIStyle.TRANSPARENT);
        SystemUI.setSystemUiFlags(this, true, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        initImages();
    }

    @Override
    public void viewClick(View v) {
        if (v.getId() == R.id.mBackgroundTextView) {
            GeneralMenuDialog dialog = new GeneralMenuDialog<String>(this);
            dialog.setTextGravity(Gravity.CENTER);
            dialog.setDataSource(getResources().getStringArray(
                    R.array.preview_background));
            dialog.setOnMenuItemClickListener(new GeneralMenuDialog.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(GeneralMenuDialog dialog, Object data,
                                            int position) {
                    // Storing the colour in Config as well as in preferences lets initView apply
                    // it the next time the viewer opens.
                    Config.previewBackground = BACK_COLORS[position];
                    Config.getPrefs().edit().putInt("previewBackground",
                            Config.previewBackground).apply();
                    getContentView().setBackgroundColor(Config.previewBackground);
                }
            });
            dialog.show();
        }
    }

    private void initImages() {
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.addOnPageChangeListener(this);
        // An out-of-range start index falls back to the first page; for example, index 5 with 3
        // images opens page 0.
        if (mImageIndex < mImageList.size()) {
            mViewPager.setCurrentItem(mImageIndex, false);
        } else {
            mViewPager.setCurrentItem(0, false);
        }
        // When the start page is 0 the pager's current item does not change, so no selection
        // callback arrives and this call fills the labels.
        updateImagePage();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        updateImagePage();
    }

    private void updateImagePage() {
        // The counter is 1-based, so position 2 of 5 images shows "3/5".
        mPageTextView.setText((mCurrentPage + 1) + "/" + mImageList.size());
        mPathView.setText(mImageList.get(mCurrentPage).name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued decodes, so pages still waiting for a drawable are never
        // loaded.
        mExecutorService.shutdownNow();
    }

    private class MyPagerAdapter extends PagerAdapter {

        // Tapping an image toggles the header and footer bars
        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHeadView.getVisibility() == View.VISIBLE) {
                    mHeadView.setVisibility(View.INVISIBLE);
                    mBottomView.setVisibility(View.INVISIBLE);
                } else {
                    mHeadView.setVisibility(View.VISIBLE);
                    mBottomView.setVisibility(View.VISIBLE);
                }
            }
        };

        @Override
        public int getCount() {
            // A null list yields an empty pager, although initData already finishes when the list
            // is null or empty.
            return mImageList != null ? mImageList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup group, int position) {
            // A fresh view is made for every instantiated page; views are not reused, and
            // destroyItem discards them.
            final PhotoView photoView = new PhotoView(ImageViewerActivity.this);
            photoView.setZoomable(true);
            photoView.setMaximumScale(10f);
            photoView.setOnClickListener(listener);
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Load the drawable off the UI thread, then show it on the UI thread
            final ImageEntry image = mImageList.get(position);
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread; only the UI-thread runnable below touches the
                    // view.
                    final Drawable drawable = mImageResParser.getImageById(image.id);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageUtils.showImage(photoView, drawable);
                        }
                    });
                }
            });
            // The view is added at once and stays blank until the posted runnable sets its
            // drawable.
            group.addView(photoView);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Works because instantiateItem returns the view itself as the page key.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison matches the key returned by instantiateItem, which is the page
            // view itself.
            return view == object;
        }

    }

}
