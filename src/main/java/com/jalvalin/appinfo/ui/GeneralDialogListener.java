/*
 * Empty default callback; GeneralMenuDialog calls onResult on dismiss, with isCanel true if
 * nothing was picked.
 */
package com.jalvalin.appinfo.ui;

public class GeneralDialogListener {
    public void onResult(GeneralMenuDialog generalMenuDialog, boolean isCanel) {
    }
}
