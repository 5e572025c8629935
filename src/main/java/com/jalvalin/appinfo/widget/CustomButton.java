/*
 * A Button whose background tint follows the current theme color and switches to the theme's dark
 * color while pressed. onTouchEvent darkens on ACTION_DOWN and restores on up or cancel. updateUI
 * reapplies the current theme color so a theme change takes effect. Tinting needs API 21; below
 * that, the background keeps its default look.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.jalvalin.appinfo.common.ThemeUtils;

public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
        init();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private ColorMatrix cMatrix = new ColorMatrix();

    private void init() {
        // init runs from every constructor, so the button starts in the theme color before its
        // first draw.
        setBkColor(ThemeUtils.getCurrentThemeColor());
    }

    private void setBkColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setBackgroundTintList(ColorStateList.valueOf(color));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and cancel change the tint; move events leave the pressed color in place.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBkColor(ThemeUtils.getCurrentThemeDarkColor());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBkColor(ThemeUtils.getCurrentThemeColor());
                break;
        }
        // Passing the event on keeps the Button's own press state and click handling.
        return super.onTouchEvent(event);
    }

    private void changeState(boolean b) {
        if(b) {
            cMatrix.set(new float[] {
                    1, 0, 0, 0, -30,
                    0, 1, 0, 0, -30,
                    0, 0, 1, 0, -30,
                    0, 0, 0, 1, 0 });
            getBackground().setColorFilter(new ColorMatrixColorFilter(cMatrix));
        } else {
            getBackground().clearColorFilter();
        }
    }

    public void updateUI() {
        // Call after the theme changes. The tint is read once at construction and is not refreshed
        // on its own.
        setBkColor(ThemeUtils.getCurrentThemeColor());
    }
}
