/*
 * Builds, shows and returns AlertDialogs for an Activity. Most overloads only fill in defaults,
 * such as the R.string.dialog_title title, an R.string.ok positive button or no negative button.
 * They then forward to one of three builder methods that differ in whether the title and message
 * are resource IDs or text. Each builder creates the dialog and calls show() before returning it,
 * so callers receive a dialog already on screen. A requested negative button gets a null listener
 * and just closes the dialog, except in showAndListener.
 */
package com.jalvalin.appinfo.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.jalvalin.appinfo.R;

public class DialogUtils {

    /**
     * 创建对话框
     * @param activity     Activity对象
     * @param title        标题
     * @param msg          提示信息
     * @param posiTextRes  确定按钮的文本资源ID(为0时不显示确定按钮)
     * @param negTextRes   退出按钮的文本资源ID(为0时不显示退出按钮)
     * @param lsner        确定按钮的监听事件
     */
    public static AlertDialog show(Activity activity, CharSequence title, CharSequence msg, int posiTextRes, int negTextRes, DialogInterface.OnClickListener lsner) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
        dlgBuilder.setTitle(title).setMessage(msg);
        // Here a zero ID leaves out the button, which showOnly relies on for a dialog with no
        // buttons; the int-title builders below add a positive button whatever ID they get.
        if(posiTextRes != 0) dlgBuilder.setPositiveButton(posiTextRes, lsner);
        if(negTextRes != 0) dlgBuilder.setNegativeButton(negTextRes, null);
        AlertDialog dlg = dlgBuilder.create();
        dlg.show();
        return dlg;
    }
    
    /**
     * Resource-ID builder: the positive button is set unconditionally, so posiTextRes is expected
     * to be a valid string ID, while a zero negTextRes still omits the negative button.
     */
    public static AlertDialog show(Activity activity, int titleRes, int msgRes, int posiTextRes, int negTextRes, DialogInterface.OnClickListener lsner) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
        dlgBuilder.setTitle(titleRes).setMessage(msgRes);
        dlgBuilder.setPositiveButton(posiTextRes, lsner);
        if(negTextRes != 0) dlgBuilder.setNegativeButton(negTextRes, null);
        AlertDialog dlg = dlgBuilder.create();
        dlg.show();
        return dlg;
    }
    
    public static AlertDialog show(Activity activity, int titleRes, CharSequence msg, int posiTextRes, int negTextRes, DialogInterface.OnClickListener lsner) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
        dlgBuilder.setTitle(titleRes).setMessage(msg);
        dlgBuilder.setPositiveButton(posiTextRes, lsner);
        if(negTextRes != 0) dlgBuilder.setNegativeButton(negTextRes, null);
        AlertDialog dlg = dlgBuilder.create();
        dlg.show();
        return dlg;
    }

    /**
     * The same lsner is registered on both buttons, so it has to tell them apart by its which
     * argument, DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static AlertDialog showAndListener(Activity activity, int titleRes, CharSequence msg, int posiTextRes, int negTextRes, DialogInterface.OnClickListener lsner) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
        dlgBuilder.setTitle(titleRes).setMessage(msg);
        dlgBuilder.setPositiveButton(posiTextRes, lsner);
        if(negTextRes != 0) dlgBuilder.setNegativeButton(negTextRes, lsner);
        AlertDialog dlg = dlgBuilder.create();
        dlg.show();
        return dlg;
    }
        
    public static AlertDialog show(Activity activity, CharSequence title, CharSequence msg) {
        return show(activity, title, msg, R.string.ok, 0, null);
    }
    
    public static AlertDialog show(Activity activity, int title, int msg) {
        return show(activity, title, msg, R.string.ok, 0, null);
    }    
    
    /**
     * 显示提示对话框
     * @param msg 提示信息
     */
    public static AlertDialog show(Activity activity, CharSequence msg) {
        // The title is resolved with getString so this call reaches the all-CharSequence builder.
        return show(activity, activity.getString(R.string.dialog_title), msg, R.string.ok, 0, null);
    }

    /**
     * 显示提示对话框
     * @param msgId 提示信息资源ID
     */
    public static AlertDialog show(Activity activity, int msgId) {
        return show(activity, R.string.dialog_title, msgId, R.string.ok, 0, null);
    }

    /**
     * 显示对话框
     * @param msg 提示信息
     * @param click 监听事件
     */
    public static AlertDialog show(Activity activity, CharSequence msg, int posiTextRes, DialogInterface.OnClickListener click) {
        return show(activity, activity.getString(R.string.dialog_title), msg, posiTextRes, 0, click);
    }
 
    public static AlertDialog show(Activity activity, CharSequence title, CharSequence msg, int posiTextRes, DialogInterface.OnClickListener click) {
        return show(activity, title, msg, posiTextRes, 0, click);
    }
    
    /**
     * 显示对话框
     * @param msgid 提示信息资源ID
     * @param click 监听事件
     */
    public static AlertDialog show(Activity activity, int msgid, int posiTextRes, DialogInterface.OnClickListener click) {
        return show(activity, R.string.dialog_title, msgid, posiTextRes, 0, click);
    }

    /**
     * 显示对话框
     * @param msgid 提示信息资源ID
     * @param click 监听事件
     */
    public static AlertDialog show(Activity activity, int msgid, int posiTextRes, int negTextRes, DialogInterface.OnClickListener click) {
        // Both IDs are turned into strings here, so this goes through the CharSequence builder,
        // where a zero posiTextRes or negTextRes drops that button.
        return show(activity, activity.getString(R.string.dialog_title), activity.getString(msgid), posiTextRes, negTextRes, click);
    } 
    
    public static AlertDialog showOnly(Activity activity, CharSequence msg) {
        // A null title and zero button IDs give a message-only dialog, which the user can close
        // only by cancelling it, for example with the back key, unless the caller dismisses the
        // returned dialog.
        return show(activity, null, msg, 0, 0, null);
    }
}
