/*
 * Converts between dp and pixels, sets view padding and size, builds a list divider, shows popup
 * menus and opens or hides the soft keyboard. The Dip setters convert through the system density,
 * then follow the same setPadding or LayoutParams path as the pixel setters, where a null argument
 * keeps the current value. Popup menus made by makePopupMenu or showPopupMenu are displayed
 * through the five-argument showPopupMenu. It uses reflection on AppCompat's private popup fields
 * to set width and position, and falls back to a plain show when that fails.
 */
package com.jalvalin.appinfo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.MenuRes;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.application.Dbg;

import java.lang.reflect.Field;

public class UIUtils {
    
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.625 gives 26.25 + 0.5, truncated to 26.
        return (int) (dpValue * scale + 0.5f);
    }
    public static int dip2px(float dpValue) {
        // Density comes from Resources.getSystem(), so no Context is needed. setPaddingDip and
        // setViewSizeDip use this overload.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounded like dip2px: 31 px at density 2 gives 15.5 + 0.5, truncated to 16.
        return (int) (pxValue / scale + 0.5f);
    }

    public static void setPadding(View view, int padding) {
        view.setPadding(padding, padding, padding, padding);
    }
    public static void setPadding(View view, Integer left, Integer top, Integer right, Integer bottom) {
        // A null side keeps the current padding, so (v, 8, null, null, null) changes only the
        // left.
        int paddingLeft = left==null ? view.getPaddingLeft() : left, paddingTop = top==null? view.getPaddingTop() : top;
        int paddingRight = right==null ? view.getPaddingRight() : right, paddingBottom = bottom==null ? view.getPaddingBottom() : bottom;
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public static void setPaddingDip(View view, float padDip) {
        setPadding(view, dip2px(padDip));
    }
    public static void setPaddingDip(View view, Float left, Float top, Float right, Float bottom) {
        int paddingLeft = left==null ? view.getPaddingLeft() : dip2px(left), paddingTop = top==null ? view.getPaddingTop() : dip2px(top);
        int paddingRight = right==null ? view.getPaddingRight() : dip2px(right), paddingBottom = bottom==null ? view.getPaddingBottom() : dip2px(bottom);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public static void setViewSize(View view, Integer width, Integer height){
        // Does nothing when the view has no LayoutParams yet. Reassigning them through
        // setLayoutParams makes the view lay out again.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if(lp!=null){
            if (width!=null) lp.width = width;
            if (height!=null) lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    public static void setViewSizeDip(View view, Float width, Float height){
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (width != null) lp.width = dip2px(width);
            if (height != null) lp.height = dip2px(height);
            view.setLayoutParams(lp);
        }
    }

    public static void setViewHeight(View view, int height){
        setViewSize(view, null, height);
    }

    public static void setViewHeight(View view, float height){
        // The cast truncates rather than rounds, so 10.9 becomes 10.
        setViewSize(view, null, (int)height);
    }

    public static void setViewHeightDip(View view, float height){
        setViewSizeDip(view, null, height);
    }

    public static void setViewWidth(View view, int width){
        setViewSize(view, width, null);
    }

    public static void setViewWidth(View view, float width){
        setViewSize(view, (int)width, null);
    }

    public static void setViewWidthDip(View view, float width){
        setViewSizeDip(view, width, null);
    }

    public static DividerItemDecoration getRecyViewDivider(Context context){
        // Vertical divider drawn with the app's indented divider drawable.
        DividerItemDecoration dd=new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.list_divider_indent);
        dd.setDrawable(drawable);
        return dd;
    }

    public static PopupMenu showPopupMenu(Context context, @MenuRes int menuId, View anchor, Integer x, Integer y, Integer maxWidth, PopupMenu.OnMenuItemClickListener clickListener){
        // Builds the menu, attaches the listener and shows it immediately. The popup is returned
        // so the caller can dismiss it or change its items.
        final PopupMenu popup = new PopupMenu(context, anchor);
        popup.inflate(menuId);
        popup.setOnMenuItemClickListener(clickListener);
        showPopupMenu(popup, anchor, x, y, maxWidth);
        return popup;
    }

    public static PopupMenu makePopupMenu(Context context, @MenuRes int menuId, View anchor, PopupMenu.OnMenuItemClickListener clickListener) {
        // Same setup as showPopupMenu without displaying it. Pass the result to
        // showPopupMenu(popup, anchor, ...) later.
        final PopupMenu popup = new PopupMenu(context, anchor);
        popup.inflate(menuId);
        popup.setOnMenuItemClickListener(clickListener);
        return popup;
    }

    public static PopupMenu showPopupMenu(Context context, @MenuRes int menuId, View anchor, PopupMenu.OnMenuItemClickListener clickListener){
        return showPopupMenu(context, menuId, anchor, null, null, null, clickListener);
    }

    public static void showPopupMenu(PopupMenu popup, View anchor){
        showPopupMenu(popup, anchor, null, null, null);
    }

    public static void showPopupMenu(PopupMenu popup, View anchor, Integer x, Integer y, Integer maxWidth) {
        try {
            @SuppressLint("DiscouragedPrivateApi")
            Field mpop = popup.getClass().getDeclaredField("mPopup");
            mpop.setAccessible(true);
            MenuPopupHelper mHelper = (MenuPopupHelper) mpop.get(popup);
            // Fixes the popup's content width to maxWidth. The fields belong to StandardMenuPopup,
            // so setting them on a popup of another class throws and also leads to the plain show.
            if (maxWidth != null && maxWidth > 0) {
                @SuppressLint("PrivateApi")
                Class<?> popupCls = Class.forName("androidx.appcompat.view.menu.StandardMenuPopup");
                Field mHasContentWidth = popupCls.getDeclaredField("mHasContentWidth");
                mHasContentWidth.setAccessible(true);
                mHasContentWidth.setBoolean(mHelper.getPopup(), true);
                Field mContentWidth = popupCls.getDeclaredField("mContentWidth");
                mContentWidth.setAccessible(true);
                mContentWidth.setInt(mHelper.getPopup(), maxWidth);
            }
            // The position is applied only when both x and y are given.
            if (x != null && y != null) {
                // Shifts the vertical offset up by the anchor's height: y = 100 with a 40 px tall
                // anchor passes 60.
                mHelper.show(x, y - anchor.getHeight());
            } else
                mHelper.show();
        } catch (Exception ex) {
            Dbg.print("showTaskMenu", ex.toString());
            popup.show();
        }
    }
    
    public static void showInputKeyboard(Context context, EditText editText){
        InputMethodManager ims = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard for this field without any extra show flags.
        ims.showSoftInput(editText, 0);
    }
    
    public static void closeKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The decor view's window token closes the keyboard for the whole window,
                // whichever view holds focus. Any throwable is ignored.
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        } catch (Throwable ignore) {}
    }
    
    public static void closeKeyboard(View view) {
        try {
            Context context = view.getContext();
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Uses the given view's own window token. Errors are ignored, as in the Activity
                // overload.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Throwable ignore) {}
    }
    
}
