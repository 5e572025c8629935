/*
 * Abstract link span that draws its text in the given color, or a default color, bold and without
 * underline, and leaves click handling to subclasses.
 */
package com.jalvalin.appinfo.ui;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ClassClickableSpan extends ClickableSpan {
    private String className;
    private int color = Color.parseColor("#B33A59");

    public ClassClickableSpan(String className) {
        this.className = className;
    }

    public ClassClickableSpan(String className, int color) {
        this.className = className;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
        ds.setFakeBoldText(true);
    }
}
