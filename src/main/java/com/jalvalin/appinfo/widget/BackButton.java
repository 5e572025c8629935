/*
 * An ImageView showing a back arrow. A click finishes the hosting Activity; in any other context
 * the click does nothing. Its measure step gives wrap-style sizes a fixed 50dp and sets 16dp
 * padding on every side.
 */
package com.jalvalin.appinfo.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.utils.UIUtils;

public class BackButton extends ImageView implements View.OnClickListener {

    public BackButton(Context context) {
        super(context);
        init();
    }

    public BackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setImageResource(R.drawable.ic_back_dark);
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, wrap_content under a bounded parent (AT_MOST) becomes 50dp. An exact 40dp
        // spec stays 40dp.
        int width = calcSize(widthMeasureSpec);
        int height = calcSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // With 16dp padding on each side, a 50dp box leaves 18dp for the icon, which FIT_CENTER
        // scales into that space.
        UIUtils.setPaddingDip(this, 16);
    }

    private int calcSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = size;
        if(mode == MeasureSpec.AT_MOST) {
            result = UIUtils.dip2px(getContext(), 50);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        Context context = getContext();
        // A context that wraps an Activity without being one fails this check, and the click has
        // no effect.
        if(context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
