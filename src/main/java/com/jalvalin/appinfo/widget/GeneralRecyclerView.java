/*
 * A vertical RecyclerView with two extras: an optional auto-height mode that measures to its
 * content, and a fast-scroll strip along the right edge. A touch that goes down in the rightmost
 * 30dp arms the strip; once the finger has moved more than 10 pixels up or down, each move maps
 * its fraction of the view height to an item position and jumps there, and the event is kept from
 * the list's own scrolling. Up or cancel disarms it. The isAutoHeight XML attribute is read in
 * init and setAutoHeight changes it later; both turn nested scrolling off in auto-height mode.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.application.Dbg;
import com.jalvalin.appinfo.utils.UIUtils;

public class GeneralRecyclerView extends BaseRecyclerView {
    private boolean isAutoHeight;
    private int mScrollBarWidth;
    // 是否可以通过Y坐标滚动内容
    private boolean mScrollEnabled;

    /**
     * Y of the touch down inside the strip, used for the 10-pixel start threshold.
     */
    private int mDownY;

    /**
     * 开始滚动
     */
    private boolean mScrollBegin;

    private int mStartY;

    /**
     * 是否使能快速滚动
     */
    private boolean mFastScroll = true;

    /**
     * Last position jumped to; reset to -1 on touch down so the first move always jumps.
     */
    private int mLastPosition;

    private int mItemCount;

    public GeneralRecyclerView(Context context) {
        super(context);
    }

    public GeneralRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneralRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        setLayoutManager(lm);

        if(attrs != null) {
            TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.GeneralRecyclerView);
            // Without attrs, auto height stays false.
            isAutoHeight = ta.getBoolean(R.styleable.GeneralRecyclerView_isAutoHeight, false);
            ta.recycle();
            //自动高度时禁用嵌套滚动
            setNestedScrollingEnabled(!isAutoHeight);
        }

        // Width of the touch strip at the right edge, in pixels.
        mScrollBarWidth = UIUtils.dip2px(30);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        //自动高度时按内容测量高度
        if (isAutoHeight) {
            // A height spec AT_MOST a huge size lets the list take the full height of its items,
            // so an outer scrolling parent does the scrolling instead.
            super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    public void setAutoHeight(boolean autoHeight) {
        this.isAutoHeight = autoHeight;
        //自动高度时禁用嵌套滚动
        setNestedScrollingEnabled(!isAutoHeight);
    }

    public void setFastScrollEnabled() {
        mFastScroll = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        //禁用快速滚动时执行父类方法
        if (!mFastScroll)
            return super.dispatchTouchEvent(e);

        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mScrollEnabled = false;
                mScrollBegin = false;
                break;

            case MotionEvent.ACTION_DOWN:
                // Left edge of the fast-scroll strip.
                int xs = this.getWidth() - mScrollBarWidth;
                int x = (int) e.getX();

                //点击的x坐标在滚动条范围时，滚动RecyclerView
                if (x >= xs && x < this.getWidth()) {
                    mScrollEnabled = true;
                    mDownY = (int) e.getY();
                    // The item count is captured at touch down and used for the whole drag, which
                    // jumps to the touched item even when an earlier drag ended there.
                    mItemCount = getAdapter().getItemCount();
                    mLastPosition = -1;
                } else {
                    mScrollEnabled = false;
                    mScrollBegin = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mScrollEnabled)
                    break;

                int moveY = (int) e.getY();
                // Once past the threshold, mScrollBegin stays true, so later small moves keep
                // scrolling until up or cancel.
                if (Math.abs(moveY - mDownY) > 10 || mScrollBegin) {
                    mScrollBegin = true;
                    // Example: height 1000, y 250 and 40 items give p of 0.25 and position 10.
                    float p = e.getY() / getHeight();
                    if (mItemCount > 0) {
                        int position = (int) (p * mItemCount);
                        if (position != mLastPosition) {
                            Dbg.print(position);
                            mLastPosition = position;
                            scrollToPosition(mLastPosition);
                        }
                    }
                    // Returning false without calling super keeps the move away from the normal
                    // scroll handling.
                    return false;
                }

                break;
        }

        return super.dispatchTouchEvent(e);
    }

    /**
     * 快速滚动开始后拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While a fast-scroll drag runs, the list takes the gesture so that child rows do not get
        // it.
        if (mScrollBegin)
            return true;
        return super.onInterceptTouchEvent(e);
    }
}
